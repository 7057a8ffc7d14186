package com.galnenia.auth;

import android.content.Intent;

import com.galnenia.auth.util.AuthUtil;

/**
 * Stand-in for the account sign-in service, which is not rebuilt here: it calls no server and
 * reports each call through AuthUtil.DebugOutput.
 */
public class GalneniaAccount {
	public static final int REQUESTCODE_GET_ACCOUNTS = 1002;

	private static final GalneniaAccount instance = new GalneniaAccount();

	/** Set by the game; AuthUtil logs only while it is on. */
	public boolean debugOutput = false;

	private int avoidKitkatBugRequestCode;
	private int avoidLolipopBugRequestCode;

	public static GalneniaAccount getInstance() {
		return instance;
	}

	public void enableAvoidKitkatBug(int requestCode) {
		avoidKitkatBugRequestCode = requestCode;
	}

	public void enableAvoidLolipopBug(int requestCode) {
		avoidLolipopBugRequestCode = requestCode;
	}

	public void onActivityResultAuthForAvoidKitkatBug(int requestCode, int resultCode, Intent data) {
		if (requestCode == avoidKitkatBugRequestCode) {
			AuthUtil.DebugOutput("AvoidKitkatBug result:" + resultCode);
		}
	}

	public void onActivityResultAuthForAvoidLolipopBug(int requestCode, int resultCode, Intent data) {
		if (requestCode == avoidLolipopBugRequestCode) {
			AuthUtil.DebugOutput("AvoidLolipopBug result:" + resultCode);
		}
	}

	public void login() {
		AuthUtil.DebugOutput("login");
	}
}
