package jp.co.cyvitec.plugin;

import android.content.Context;

import com.galnenia.btooom_jp.R;

/**
 * Push settings of the app.
 */
public class GCMIntentService {
	/**
	 * Returns the push sender id from the app's string resource gcm_sender_id.
	 */
	public static String getSenderId(Context context) {
		return context.getString(R.string.gcm_sender_id);
	}
}
