/*
 * Unity game activity that adds native services the game can call. It starts the anti-cheat client
 * only when the running package is in a fixed list, and forwards pause, resume and destroy to that
 * client. It also sends pause and resume to any showing web view dialogs. Activity results go
 * first to the in-app purchase manager and then to both account-library workarounds. The other
 * public methods query the network, Wi-Fi, battery, storage, memory and version, or set window
 * flags and the clipboard; apart from the purchase manager, this class holds no state of its own.
 */
package jp.co.cyvitec.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galnenia.auth.GalneniaAccount;
import com.onevcat.uniwebview.UniWebViewDialog;
import com.onevcat.uniwebview.UniWebViewManager;
import com.unity3d.player.UnityPlayer;
import com.wellbia.xigncode.XigncodeClient;
import com.wellbia.xigncode.XigncodeClientSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.belnelio.logpushlib.UnityActivity;

public class GameActivity extends UnityActivity implements XigncodeClientSystem.Callback {
	
	/**
	 * Request code given to both account workarounds enabled in onCreate; onActivityResult passes
	 * every result on to both of them.
	 */
	private static final int GalneniaAuthActivityResultCode = 1001;
    /**
     * Delay in milliseconds before immersive flags are reapplied after the window regains focus.
     */
    public static final int DEFAULT_SLEEP_IMMERSIVE = 300;
	protected static final String LOG_TAG = "UniWebView";

	/**
	 * Returns the single purchase manager created with this activity, the same instance
	 * setup_InAppPurchaseManager configures and onActivityResult consults.
	 */
	public InAppPurchaseManager getInAppPurchaseManager()
	{
		return this.mInAppPurchaseManage;
	}
	
	private InAppPurchaseManager mInAppPurchaseManage = new InAppPurchaseManager();
	
	public void onCreate(Bundle bundle) { 
		super.onCreate(bundle);

		try {
			// Loads and initialises the AsyncTask class on the UI thread during onCreate; if the
			// class is missing, the stack trace is only printed and startup continues.
			Class.forName("android.os.AsyncTask");
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
		}

		
		//ロリポップ以下でアソビモIDを利用する場合は以下を呼び出し    GameActivityの_onCreate関数内に記述しておく。
		GalneniaAccount.getInstance().enableAvoidKitkatBug(GalneniaAuthActivityResultCode);
		GalneniaAccount.getInstance().enableAvoidLolipopBug(GalneniaAuthActivityResultCode);
		
		// Any nonzero result from initialize is reported through the same OnHackDetected path as a
		// detection, with info "InitFail".
		if (IsEnableXIGNCODE()) {
			int startResult = XigncodeClient.getInstance().initialize(this, "YOUR_XIGNCODE_LICENSE", "", this);
			if(startResult != 0 )
			{
				OnHackDetected(startResult,"InitFail");
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
	  super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	  // login() runs for this request code whether or not the permission was granted.
	  if (requestCode == GalneniaAccount.REQUESTCODE_GET_ACCOUNTS) {
	    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	    }
	    GalneniaAccount.getInstance().login();
	  }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the condition in onCreate, so cleanup only runs where initialize could have run.
		if (IsEnableXIGNCODE()) {
			XigncodeClient.getInstance().cleanup();
		}
	}
	
	/* Wellbia methods */
	@Override
	public void OnHackDetected(int code, String info) 
	{
		
		// The code is printed as eight uppercase hex digits: 0x1234 gives "00001234" and -1 gives
		// "FFFFFFFF". Only that string, not info, reaches the OnHackDetected method of the Unity
		// object named XignCode.
		Log.d("XignCode", "OnHackDetected: " + info + ", code: " + String.format("%08X", code));
		UnityPlayer.UnitySendMessage("XignCode", "OnHackDetected",String.format("%08X", code));
	}

	
	@Override
	public void OnLog(String log) 
	{
	}
	
	@Override
	public int SendPacket(byte[] packet) 
	{
		return 0;
	}
	
	//dynamicアプリチェック
	public boolean IsEnableXIGNCODE(){
		// Only this package enables the anti-cheat client; super.getPackageName() is used so the
		// check skips this class's PackageManager-based override.
		List<String> XCPkgs = Arrays.asList("com.galnenia.btooom_jp");
		return XCPkgs.contains(super.getPackageName());
	}

	public String Xigncode_GetCookieCode2(String cs) 
	{	
		// When the client is disabled, the fixed string "DEVELOPER" is returned and cs is ignored.
		String _cookie = "DEVELOPER";
		if (IsEnableXIGNCODE()) {
			_cookie = XigncodeClient.getInstance().getCookie2(cs);
        }
		return _cookie;
	}
	
	public void Xigncode_SetUserInfo(String info)
	{
		if (IsEnableXIGNCODE()) {
			XigncodeClient.getInstance().setUserInfo(info);
		}
	}
	/* Wellbia methods */
	
	public void onPause() {
		super.onPause();
		//hide all dialogs.
	    ShowAllWebViewDialogs(false);
	    	        
		if (IsEnableXIGNCODE()) {
			XigncodeClient.getInstance().onPause();
		}
		
	}

	public void onResume() {
		super.onResume();
		//hide all dialogs immediately, then show again 200 mill-sec later.
		ShowAllWebViewDialogs(false);
		// new Handler() binds to the looper of the calling thread, here the UI thread; when the
		// delayed task runs, ShowAllWebViewDialogs(true) reads the showing list again.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		@Override
		public void run() {
			ShowAllWebViewDialogs(true); 
		    }
		}, 200);
	    
		if (IsEnableXIGNCODE()) {
			XigncodeClient.getInstance().onResume();
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    Log.d(LOG_TAG, "Rotation: "+newConfig.orientation);
	    // Every dialog the manager holds, not only the showing ones, is resized and has its system
	    // bars hidden again after a rotation or other configuration change.
	    for (UniWebViewDialog webViewDialog : UniWebViewManager.Instance().allDialogs()) {
	        webViewDialog.updateContentSize();
	        webViewDialog.HideSystemUI();
	    }
	}
	
	protected void ShowAllWebViewDialogs(boolean show) {
		// Only dialogs reported as showing are touched; system UI is hidden in both branches, so
		// the bars stay away whichever direction the dialog moves.
		ArrayList<UniWebViewDialog> webViewDialogs = UniWebViewManager.Instance().getShowingWebViewDialogs();
		for (UniWebViewDialog webViewDialog : webViewDialogs) {
		    if (show) {
		        Log.d(LOG_TAG, webViewDialog + "goForeGround");
		        webViewDialog.goForeGround();
		        webViewDialog.HideSystemUI();
		    } else {
		        Log.d(LOG_TAG, webViewDialog + "goBackGround");
		        webViewDialog.goBackGround();
			    webViewDialog.HideSystemUI();
		    }
		}
	}
	
	public boolean setup_InAppPurchaseManager(String license)
	{
		return this.mInAppPurchaseManage.setup(this, license);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The purchase manager gets the first claim, and the superclass sees the result only when
		// the manager reports it unhandled. Both account handlers receive every result, whatever
		// the request code.
		if (!this.mInAppPurchaseManage.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		GalneniaAccount.getInstance().onActivityResultAuthForAvoidLolipopBug(requestCode, resultCode, data);
		GalneniaAccount.getInstance().onActivityResultAuthForAvoidKitkatBug(requestCode, resultCode, data);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Losing focus does nothing; on gain, the immersive flags are reapplied
		// DEFAULT_SLEEP_IMMERSIVE ms later.
		if(hasFocus)
		{
			setImmersiveStickyEx(DEFAULT_SLEEP_IMMERSIVE);
		}
	}
	
	/**
	 * True when an active network exists and reports available, of any type; false if the context,
	 * the service or the active network is missing.
	 */
	public boolean isNetworkReachable()
	{
		boolean bIsReachable = false;
		Context	applicationContext = this.getApplicationContext();
		if( applicationContext != null )
		{
			ConnectivityManager connectivityManager =
					(ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if( connectivityManager != null )
			{
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if( networkInfo != null && networkInfo.isAvailable() )
				{
					bIsReachable = true;
				}
			}
		}
		return bIsReachable;
	}

	public boolean isNetworkReachableMobile()
	{
		boolean bIsReachable = false;
		Context	applicationContext = this.getApplicationContext();
		if( applicationContext != null )
		{
			ConnectivityManager connectivityManager =
					(ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if( connectivityManager != null )
			{
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if( networkInfo != null && networkInfo.isAvailable() )
				{
					// Only TYPE_MOBILE and TYPE_MOBILE_DUN count; any other type, such as Wi-Fi,
					// leaves the result false.
					switch(networkInfo.getType())
					{
					case ConnectivityManager.TYPE_MOBILE:
					case ConnectivityManager.TYPE_MOBILE_DUN:
						bIsReachable = true;
						break;
					}
				}
			}
		}
		return bIsReachable;
	}

	public boolean isNetworkReachableWiFi()
	{
		boolean bIsReachable = false;
		Context	applicationContext = this.getApplicationContext();
		if( applicationContext != null )
		{
			ConnectivityManager connectivityManager =
					(ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if( connectivityManager != null )
			{
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if( networkInfo != null && networkInfo.isAvailable() )
				{
					// Only TYPE_WIFI counts. This and isNetworkReachableMobile can therefore both
					// be false while isNetworkReachable is true, for example on Ethernet.
					switch(networkInfo.getType())
					{
					case ConnectivityManager.TYPE_WIFI:
						bIsReachable = true;
						break;
					}
				}
			}
		}
		return bIsReachable;
	}

	public void setKeepScreen(final boolean keep) {
		// The window is fetched on the calling thread, but the flag changes on the UI thread, so
		// the game thread can call this.
		final Window window = this.getWindow();
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (keep) {
					window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}
	public String getVersionName() {
		// Returns an empty string when there is no context or the package lookup fails.
		String versionName = "";
		Context context = this.getApplicationContext();
		if (context == null)
			return "";
		
		PackageManager pm = context.getPackageManager();

		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}
	public String getFilesDirPath() {
		String path = "";
		Context context = this.getApplicationContext();

		if(context == null)
		{
			return "";
		}

		File dir = context.getFilesDir();

		if(dir != null)
		{
			path = dir.getPath();
		}

		return path;
	}
	public long getStorageFreeSpace(String path) {

		// -1 marks failure. A null path makes new File throw, and the catch keeps -1. A path on no
		// partition is not an exception; getFreeSpace returns 0 for it.
		long ret = -1;

		try
		{
			File f = new File(path);
			ret = f.getFreeSpace();
		}
		catch(Exception e)
		{

		}

		return ret;
	}
	public long getMemoryUsage() {
		// Bytes currently allocated on the native heap; this excludes the Java heap and is not
		// total process memory.
		return android.os.Debug.getNativeHeapAllocatedSize();
	}
	public void clearShowWhenLockedFlags() {
		//clear the flags that dismiss the keyguard and show the window over the lock screen.
		final Window window = this.getWindow();
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			}
		});
	}
	protected int getSystemUiVisibilityFlags() {
		// The layout flags size content as if the bars were absent, and the hide flags remove the
		// navigation and status bars. IMMERSIVE_STICKY lets a swipe reveal the bars briefly before
		// they hide again.
		int uiOptions = 
				  View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		return uiOptions;
	}
	public void setImmersiveSticky() {
		// A delay of zero sets the flags as soon as the UI thread runs the posted task.
		setImmersiveStickyEx(0);
    }
	protected void setImmersiveStickyEx(final int sleepTime) {
		// Below KitKat nothing happens, since IMMERSIVE_STICKY needs API 19.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			final Window window = this.getWindow();
			this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// A positive delay, such as 300 on focus gain, reposts a call with 0 after
					// sleepTime ms. That call takes the path below, so each request sets the flags
					// once.
					if (sleepTime > 0) {
						//apply the flags after the wait, without blocking the UI thread.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								setImmersiveStickyEx(0);
							}
						}, sleepTime);
						return;
					}

					window.getDecorView().setSystemUiVisibility(getSystemUiVisibilityFlags());
				}
			});
		}
    }

	/**
	 * Overrides Activity.getPackageName. The name comes back through a PackageManager lookup of
	 * super's name, and any exception yields an empty string.
	 */
	public String getPackageName()
    {
        String pkgName = "";
        ApplicationInfo appliInfo = null;

        try {
            appliInfo=
                this.getPackageManager()
                .getApplicationInfo(super.getPackageName(), PackageManager.GET_ACTIVITIES);
        }
        catch (Exception e) {
            return pkgName;
        }

        pkgName = appliInfo.packageName;
        return pkgName;
    }

	public void gotoHome()
	{
		// Brings up the launcher in a new task, sending the game to the background without
		// finishing it.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
    
	public void setClipboardString(String label, String value)
	{
		Context applicationContext = this.getApplicationContext();
		if( applicationContext != null )
		{
			// The Clipboard object runs as a Runnable on the UI thread; without a context nothing
			// is copied.
			Clipboard cb = new Clipboard(applicationContext, label, value);
			this.runOnUiThread(cb);
		}
	}

	public long getWifiAddress()
	{
		long ipAddr = 0;
		Context applicationContext = this.getApplicationContext();
		if( applicationContext != null )
		{
			WifiManager wifi = (WifiManager)applicationContext.getSystemService(Context.WIFI_SERVICE);
			if( wifi != null )
			{
				if( wifi.isWifiEnabled() )
				{
					WifiInfo info = wifi.getConnectionInfo();
					int ip = info.getIpAddress();
					// getIpAddress returns a signed int, and masking with 0xFFFFFFFFL keeps it
					// unsigned: -1062731519 becomes 3232235777. With Wi-Fi off, the result stays
					// 0.
					ipAddr = ip & 0xFFFFFFFFL;
				}
			}
		}

		return ipAddr;
	}
        
	/**
	 * Maps RSSI onto 0..max, or returns -1 when the context or the Wi-Fi service is missing.
	 */
	public int getWifiSignalStrength( int max )
	{
		Context	applicationContext = this.getApplicationContext();
		if( applicationContext == null )
		{
			return -1;
		}

		WifiManager wifi = (WifiManager)applicationContext.getSystemService(Context.WIFI_SERVICE);
		if( wifi == null )
		{
			return -1;
		}

		WifiInfo info = wifi.getConnectionInfo();
		int rssi = info.getRssi();
		int level;
		
		// Before API 14 the scaling is done here. RSSI at or below -100 gives 0, at or above -55
		// gives max, and values between scale linearly: rssi -70 with max 4 gives (30*4)/45 = 2 by
		// integer division.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			final int MIN_RSSI = -100;
			final int MAX_RSSI = -55;
			
			if( rssi <= MIN_RSSI )
			{
				level = 0;
			}
			else if( rssi < MAX_RSSI )
			{
				level = ((rssi - MIN_RSSI) * max) / (MAX_RSSI - MIN_RSSI);
			}
			else
			{
				level = max;
			}
		}
		else {        	
			// calculateSignalLevel takes a count of levels, hence max + 1 to get results from 0 to
			// max.
			level = WifiManager.calculateSignalLevel(info.getRssi(), max + 1);
		}
		
		return level;
	}

	public float getBatteryLevel() {
		float lv = 0.0f;
		IntentFilter intentfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// With a null receiver, registerReceiver only returns the sticky battery intent. A missing
		// intent throws inside the try and yields -1, and a scale of 0 or below yields 0. Level 45
		// at scale 100 gives 0.45.
		Intent batteryStatus = this.registerReceiver(null, intentfilter);
		try {
			int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			if (scale <= 0) {
				lv = 0.0f;
			}
			else {
				int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				lv = (float)level / (float)scale;
			}
		} catch(Exception e) {
			e.printStackTrace();
			lv = -1.0f;
		}
		return lv;
	}
}
