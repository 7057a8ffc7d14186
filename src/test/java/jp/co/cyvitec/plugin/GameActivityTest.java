/*
 * Drives a GameActivity launched by Robolectric through the calls the game makes on it, and checks
 * what each call changes. That covers logs, web view dialogs, permission and activity results,
 * network and window state, device facts, the home intent and the clipboard. The account's
 * debugOutput flag is turned on before launch, so calls that end in AuthUtil.DebugOutput show up
 * under the GalneniaAccount tag. logs gathers the messages of one tag from ShadowLog. Each test
 * gets a fresh activity from setup, which takes it through creation to a resumed, visible state.
 */
package jp.co.cyvitec.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.WindowManager;

import com.galnenia.auth.GalneniaAccount;
import com.onevcat.uniwebview.UniWebViewDialog;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private ActivityController<GameActivity> controller;
	private GameActivity activity;

	@Before
	public void launch() {
		// This is set before setup, so any account message from launch onward would be logged.
		// loginRunsOnceTheAccountsRequestIsAnswered expects exactly three, so launch itself is
		// expected to log none under that tag.
		GalneniaAccount.getInstance().debugOutput = true;
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void launchReportsTheRefusedAntiCheatStartToTheGame() {
		// Launch is expected to log exactly one message under the Unity tag: the refused
		// anti-cheat start, reported with code E0010001.
		assertEquals(List.of("XignCode.OnHackDetected(E0010001)"), logs("Unity"));
	}

	@Test
	public void antiCheatBridgeReachesTheClient() {
		// With the anti-cheat client refused, the cookie code is expected to be empty, and
		// SetUserInfo only has to return without throwing.
		assertEquals("", activity.Xigncode_GetCookieCode2("seed"));
		activity.Xigncode_SetUserInfo("user");
	}

	@Test
	public void webViewDialogsFollowTheActivity() {
		// Both dialogs join UniWebViewManager's list of all dialogs when made, but only shown is
		// added to its showing list. That list is what the activity is expected to bring back on
		// resume.
		UniWebViewDialog shown = new UniWebViewDialog(activity);
		UniWebViewDialog hidden = new UniWebViewDialog(activity);
		shown.show();

		// Pausing hides the shown dialog. Resume alone does not bring it back: the activity is
		// expected to reshow it from a delayed task, run here by idling the main looper for 200
		// ms.
		controller.pause();
		assertFalse(shown.isShowing());
		controller.resume();
		assertFalse(shown.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(shown.isShowing());
		// hidden was never shown, so it stays hidden even though it is in the all-dialogs list.
		assertFalse(hidden.isShowing());
		// The reshown dialog is also expected to take the activity's immersive system UI flags.
		assertEquals(activity.getSystemUiVisibilityFlags(), shown.getWindow().getDecorView().getSystemUiVisibility());

		// A landscape configuration change is expected to resize every dialog made, shown or not,
		// to the new display width.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, shown.getWindow().getAttributes().width);
		assertEquals(width, hidden.getWindow().getAttributes().width);
	}

	@Test
	public void loginRunsOnceTheAccountsRequestIsAnswered() {
		String[] permissions = {"android.permission.GET_ACCOUNTS"};
		// Every answer to the accounts request runs login, whether granted, denied or empty.
		// Request code 7 is ignored, so exactly three logins are expected.
		activity.onRequestPermissionsResult(GalneniaAccount.REQUESTCODE_GET_ACCOUNTS, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
		activity.onRequestPermissionsResult(GalneniaAccount.REQUESTCODE_GET_ACCOUNTS, permissions, new int[] {PackageManager.PERMISSION_DENIED});
		activity.onRequestPermissionsResult(GalneniaAccount.REQUESTCODE_GET_ACCOUNTS, new String[0], new int[0]);
		activity.onRequestPermissionsResult(7, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(List.of("login", "login", "login"), logs("GalneniaAccount"));
	}

	@Test
	public void activityResultsGoToThePurchaseManagerAndBothAccountWorkarounds() {
		// Before setup_InAppPurchaseManager the purchase manager claims no result, so nothing is
		// logged under CyvitecPlugin.
		activity.onActivityResult(InAppPurchaseManager.PURCHASE_REQUEST_CODE, Activity.RESULT_OK, null);
		assertTrue(logs("CyvitecPlugin").isEmpty());

		activity.setup_InAppPurchaseManager("key");
		activity.onActivityResult(InAppPurchaseManager.PURCHASE_REQUEST_CODE, Activity.RESULT_OK, null);
		// Code 1001 is expected to reach both account workarounds, logged as AvoidLolipopBug then
		// AvoidKitkatBug. The earlier 10001 result reaches neither, and its RESULT_OK is logged as
		// -1.
		activity.onActivityResult(1001, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("purchase result:-1"), logs("CyvitecPlugin"));
		assertEquals(List.of("AvoidLolipopBug result:0", "AvoidKitkatBug result:0"), logs("GalneniaAccount"));
	}

	@Test
	public void inAppPurchaseSetupNeedsAKey() {
		assertTrue(activity.setup_InAppPurchaseManager("key"));
		// An empty key leaves the manager not set up, following setup's TextUtils.isEmpty check.
		assertFalse(activity.setup_InAppPurchaseManager(""));
	}

	@Test
	public void networkReachability() {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network at all reads as unreachable.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(activity.isNetworkReachable());

		// TYPE_MOBILE_DUN is expected to count as mobile and not as Wi-Fi.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE_DUN, 0, true, true));
		assertTrue(activity.isNetworkReachable());
		assertTrue(activity.isNetworkReachableMobile());
		assertFalse(activity.isNetworkReachableWiFi());

		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		assertTrue(activity.isNetworkReachableWiFi());
		assertFalse(activity.isNetworkReachableMobile());

		// A disconnected network is unreachable even when its type is Wi-Fi.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, false));
		assertFalse(activity.isNetworkReachable());
		assertFalse(activity.isNetworkReachableWiFi());
	}

	@Test
	public void windowFlags() {
		activity.setKeepScreen(true);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		activity.setKeepScreen(false);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// Both lock-screen flags are expected to be cleared by the one call.
		activity.clearShowWhenLockedFlags();
		assertEquals(0, activity.getWindow().getAttributes().flags & (WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD));

		activity.setImmersiveSticky();
		assertEquals(activity.getSystemUiVisibilityFlags(), activity.getWindow().getDecorView().getSystemUiVisibility());
		// Losing focus leaves the flags alone. Regaining focus reapplies immersive mode only after
		// DEFAULT_SLEEP_IMMERSIVE milliseconds on the main looper, not at once.
		activity.getWindow().getDecorView().setSystemUiVisibility(0);
		activity.onWindowFocusChanged(false);
		assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility());
		activity.onWindowFocusChanged(true);
		assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameActivity.DEFAULT_SLEEP_IMMERSIVE));
		assertEquals(activity.getSystemUiVisibilityFlags(), activity.getWindow().getDecorView().getSystemUiVisibility());
	}

	@Test
	public void appAndDeviceFacts() throws Exception {
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), activity.getPackageName());
		assertEquals("1.0", activity.getVersionName());
		assertEquals(activity.getFilesDir().getPath(), activity.getFilesDirPath());
		assertTrue(activity.getStorageFreeSpace(activity.getFilesDirPath()) >= 0);
		// A null path gives -1 rather than throwing.
		assertEquals(-1, activity.getStorageFreeSpace(null));
		assertTrue(activity.getMemoryUsage() >= 0);

		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {10, 0, 0, (byte) 200}));
		shadowOf(wifi).setConnectionInfo(info);
		wifi.setWifiEnabled(true);
		assertEquals(0xC800000AL, activity.getWifiAddress());
		assertEquals(4, activity.getWifiSignalStrength(4));
		wifi.setWifiEnabled(false);
		// With Wi-Fi off the address is 0, even though connection info is still set.
		assertEquals(0, activity.getWifiAddress());

		// With no sticky battery broadcast the level is -1. Otherwise it is level divided by
		// scale, 45 / 100 = 0.45. A scale of 0 gives 0 instead of a division by zero.
		assertEquals(-1.0f, activity.getBatteryLevel(), 0.0f);
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 45);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		activity.sendStickyBroadcast(battery);
		assertEquals(0.45f, activity.getBatteryLevel(), 0.0001f);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 0);
		activity.sendStickyBroadcast(battery);
		assertEquals(0.0f, activity.getBatteryLevel(), 0.0f);
	}

	@Test
	public void gotoHomeAndClipboard() {
		activity.gotoHome();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// The home intent carries FLAG_ACTIVITY_NEW_TASK and no other flag.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());

		// The clip is read straight after the call with no looper idling, so the write is expected
		// to finish before the call returns on the main thread.
		activity.setClipboardString("label", "value");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("label", clipboard.getPrimaryClip().getDescription().getLabel());
		assertEquals("value", clipboard.getPrimaryClip().getItemAt(0).getText());
	}
}
