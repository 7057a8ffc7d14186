package jp.co.cyvitec.plugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import com.galnenia.btooom_jp.R;

/**
 * Receives the local notification alarms that NotificationManager sets and posts each one under
 * its tag and id.
 */
public class NotificationReceivedActivity extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		android.app.NotificationManager manager = (android.app.NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		boolean sound = intent.hasExtra("sound");
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android 8 the sound belongs to the channel, so alarms with and without sound use
			// one channel each.
			String channelId = sound ? "sound" : "silent";
			NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.app_name), android.app.NotificationManager.IMPORTANCE_DEFAULT);
			if (!sound) {
				channel.setSound(null, null);
			}
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context);
			if (sound) {
				builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			}
		}

		// A tap opens the app.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
				.setSmallIcon(R.drawable.status_icon)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("message"))
				.setNumber(Integer.parseInt(intent.getStringExtra("badge")))
				.setAutoCancel(true);
		manager.notify(intent.getStringExtra("tag"), intent.getIntExtra("id", 0), builder.build());
	}
}
