package jp.co.cyvitec.plugin.util;

import android.util.Log;

/**
 * Writes the plug-in's messages to the Android log under one tag; a null message is written as
 * "null".
 */
public class LogMng {
	private static final String TAG = "CyvitecPlugin";

	public static void logDebug(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void logWarn(String message) {
		Log.w(TAG, String.valueOf(message));
	}
}
