/*
 * Checks the plug-in's NotificationManager across four areas: push registration through
 * GCMRegistrar and its shared preference cache, local alarms set and cancelled in the
 * AlarmManager, the notifications those alarms post through NotificationReceivedActivity, and
 * CalendarUnit's repeat intervals. Each test launches a GameActivity first and then works with a
 * new manager. Registration runs on a background task and only caches and broadcasts the id on the
 * main thread, so awaitRegistration polls until an id appears.
 */
package jp.co.cyvitec.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {
	private Context context;
	private NotificationManager manager;

	@Before
	public void start() {
		// The manager's constructor takes no context, so a launched activity is expected to supply
		// the one it uses.
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		context = activity.getApplicationContext();
		manager = new NotificationManager();
	}

	/** Waits for the background registration, then runs what it posts to the main thread. */
	static void awaitRegistration(NotificationManager manager) throws InterruptedException {
		// Up to 250 rounds of 20 ms, about five seconds. On timeout it returns silently and leaves
		// the failure to the caller's assertions.
		for (int i = 0; i < 250 && manager.getRegistrationId().isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void pushId() throws Exception {
		manager.GCMRegister();
		awaitRegistration(manager);
		String id = manager.getRegistrationId();
		assertNotEquals("", id);
		// The byte form is expected to be the id's UTF-8 encoding.
		assertArrayEquals(id.getBytes(StandardCharsets.UTF_8), manager.getRegistrationIdByte());

		// Every registration gives a new random id, so the equal id right after GCMRegister, with
		// no wait, shows the new manager read the cache instead of registering again.
		NotificationManager cached = new NotificationManager();
		cached.GCMRegister();
		assertEquals(id, cached.getRegistrationId());

		// A broadcast on the same action without registration_id must leave the id unchanged.
		Intent message = new Intent("jp.co.cyvitec.plugin.DISPLAY_MESSAGE").setPackage(context.getPackageName()).putExtra("message", "hello");
		context.sendBroadcast(message);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(id, manager.getRegistrationId());

		// Below API 33 only senders holding the app's C2D_MESSAGE permission reach the receiver.
		int sdk = Build.VERSION.SDK_INT;
		// older is built while SDK_INT reads 32, so it sets up its receiver as on those versions.
		// The real value is restored right after, so the rest of the test runs normally.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
		NotificationManager older = new NotificationManager();
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(context.getPackageManager()).installPackage(other);
		// A broadcast from another package that carries a registration id must not reach older,
		// whose id is expected to stay empty.
		context.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("jp.co.cyvitec.plugin.DISPLAY_MESSAGE").putExtra("registration_id", "other"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", older.getRegistrationId());
		// Clearing the shared cache makes GCMRegister register afresh instead of reading the
		// cached id.
		older.clearRegistrationId();
		older.GCMRegister();
		awaitRegistration(older);
		assertNotEquals("", older.getRegistrationId());
		id = older.getRegistrationId();

		// Unregistering empties both the id and its byte form.
		manager.GCMUnregister();
		assertEquals("", manager.getRegistrationId());
		assertEquals(0, manager.getRegistrationIdByte().length);

		manager.clearRegistrationId();
		manager.GCMRegister();
		awaitRegistration(manager);
		assertNotEquals("", manager.getRegistrationId());
		// Comparing with older's id shows that this second fresh registration gave yet another id.
		assertNotEquals(id, manager.getRegistrationId());
	}

	@Test
	public void alarmsAreScheduledFoundAndCancelled() {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Three alarms: one-shot, repeating with unit 32 (an hour), and repeating with unit 4,
		// which CalendarUnit maps to 0. So only the 2000 ms alarm gets an interval.
		manager.setNotificationAlarm("once", 1, 1000L, "t", "m", "d", false, 0);
		manager.setNotificationAlarmRepeating("hourly", 2, 2000L, "t", "m", "d", false, 0, 32);
		manager.setNotificationAlarmRepeating("unknown", 3, 3000L, "t", "m", "d", false, 0, 4);

		assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			// The alarms are told apart by their trigger times, so each time must be set to a
			// distinct value.
			assertEquals(alarm.getTriggerAtMs() == 2000L ? AlarmManager.INTERVAL_HOUR : 0L, alarm.getIntervalMs());
		}
		assertTrue(manager.checkNotificationAlarm("once", 1));
		assertTrue(manager.checkNotificationAlarm("hourly", 2));
		assertTrue(manager.checkNotificationAlarm("unknown", 3));

		// Cancelling by ids alone removes all three, whatever their tags.
		manager.notificationAlarmCancelIds(new int[] {1, 2, 3});
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertFalse(manager.checkNotificationAlarm("once", 1));
		assertFalse(manager.checkNotificationAlarm("hourly", 2));
		assertFalse(manager.checkNotificationAlarm("unknown", 3));
	}

	@Test
	public void firedAlarmsPostNotificationsThatCanBeRemoved() {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		ShadowNotificationManager notifications = shadowOf((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		// The first alarm has sound and badge 3, the second neither. On API 26 and up they land on
		// the "sound" and "silent" channels that NotificationReceivedActivity creates.
		manager.setNotificationAlarm("event", 5, 1000L, "Title", "Message", "d", true, 3);
		manager.setNotificationAlarm("other", 6, 2000L, "Other", "Text", "d", false, 0);
		// Fires each alarm in turn until none is left. Their broadcasts reach
		// NotificationReceivedActivity only when the looper is idled below.
		while (shadowOf(alarms).peekNextScheduledAlarm() != null) {
			shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		}
		shadowOf(Looper.getMainLooper()).idle();

		Notification posted = notifications.getNotification("event", 5);
		assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Message", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(3, posted.number);
		assertEquals("sound", posted.getChannelId());
		assertEquals("silent", notifications.getNotification("other", 6).getChannelId());

		// Cancelling by tag and id is expected to remove the posted notification too, leaving only
		// the other one, which notificationCancelAll then removes.
		manager.notificationAlarmCancel("event", 5);
		assertNull(notifications.getNotification("event", 5));
		assertEquals(1, notifications.size());
		manager.notificationCancelAll();
		assertEquals(0, notifications.size());
	}

	@Test
	public void unsupportedCallsWarnAndGiveNothing() {
		// Both checks are expected to give nothing: false, and an empty string for the data.
		assertFalse(manager.checkNotification("event", 5));
		assertEquals("", manager.getNotificationAlarmData("event", 5));
	}

	@Test
	public void repeatIntervalsOfFixedLength() {
		// Each fixed-length unit maps to milliseconds. 8 and 512 are not among the five handled
		// codes, so they give 0.
		assertEquals(1000L, CalendarUnit.getRepeatIntervalMillis(128));
		assertEquals(60000L, CalendarUnit.getRepeatIntervalMillis(64));
		assertEquals(AlarmManager.INTERVAL_HOUR, CalendarUnit.getRepeatIntervalMillis(32));
		assertEquals(AlarmManager.INTERVAL_DAY, CalendarUnit.getRepeatIntervalMillis(16));
		assertEquals(7 * AlarmManager.INTERVAL_DAY, CalendarUnit.getRepeatIntervalMillis(256));
		assertEquals(0L, CalendarUnit.getRepeatIntervalMillis(8));
		assertEquals(0L, CalendarUnit.getRepeatIntervalMillis(512));
	}
}
