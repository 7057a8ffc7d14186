package jp.co.cyvitec.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import jp.co.cyvitec.plugin.util.LogMng;

/**
 * Caches the push registration id and asks the push service for a new one.
 */
public class GCMRegistrar {
	private static final String PREFERENCES = "GCMRegistrar";
	private static final String PROPERTY_REG_ID = "registration_id";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the cached id, or "" when there is none.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void clearCache(Context context) {
		getPreferences(context).edit().remove(PROPERTY_REG_ID).apply();
	}

	/**
	 * Registers off the main thread, then caches the new id and broadcasts it on DISPLAY_MESSAGE
	 * within this app; a refusal is only logged.
	 */
	public static void registerInBackground(final Context context) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return GoogleCloudMessaging.getInstance(context).register(GCMIntentService.getSenderId(context));
				} catch (IOException e) {
					LogMng.logWarn(e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(String regId) {
				if (regId == null) {
					return;
				}
				getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).apply();
				Intent intent = new Intent("jp.co.cyvitec.plugin.DISPLAY_MESSAGE");
				intent.setPackage(context.getPackageName());
				intent.putExtra("registration_id", regId);
				context.sendBroadcast(intent);
			}
		}.execute();
	}
}
