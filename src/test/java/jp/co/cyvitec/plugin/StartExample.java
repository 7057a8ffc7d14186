/*
 * Prints, instead of asserting, what the game reads after launch: package, version, reachability,
 * and a battery level from an 80/100 broadcast. It then prints a freshly registered push id and
 * whether a local alarm a minute ahead was set.
 */
package jp.co.cyvitec.plugin;

import android.content.Intent;
import android.os.BatteryManager;

import com.onevcat.uniwebview.UniWebViewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part, outside the default test run: Robolectric launches GameActivity from the
 * manifest, and the calls below are those the game's scripts make.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		// Set before launch so that log messages from start-up onward print to standard output as
		// they happen.
		ShadowLog.stream = System.out;
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

		new UniWebViewDialog(activity).show();
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 80);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		activity.sendStickyBroadcast(battery);
		System.out.println("package name: " + activity.getPackageName());
		System.out.println("version name: " + activity.getVersionName());
		System.out.println("network reachable: " + activity.isNetworkReachable());
		System.out.println("battery level: " + activity.getBatteryLevel());

		NotificationManager notifications = new NotificationManager();
		notifications.GCMRegister();
		// Reuses the notification test's wait, allowing about five seconds for the background
		// registration.
		NotificationManagerTest.awaitRegistration(notifications);
		System.out.println("registration id: " + notifications.getRegistrationId());
		// Set a minute ahead, with sound and badge 1, so the alarm is still pending when it is
		// checked on the next line.
		notifications.setNotificationAlarm("example", 1, System.currentTimeMillis() + 60000, "Title", "Message", "", true, 1);
		System.out.println("alarm set: " + notifications.checkNotificationAlarm("example", 1));
	}
}
