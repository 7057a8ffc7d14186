package jp.co.cyvitec.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import jp.co.cyvitec.plugin.util.LogMng;

/**
 * Keeps the store's licence key for in-app purchases and claims the results of its own purchase
 * request. The store is a billing service that is not rebuilt here, so no purchase is made.
 */
public class InAppPurchaseManager {
	public static final int PURCHASE_REQUEST_CODE = 10001;

	private Activity mActivity = null;
	private String mLicenseKey = null;
	private boolean mSetupDone = false;

	public boolean setup(Activity activity, String licenseKey) {
		mActivity = activity;
		mLicenseKey = licenseKey;
		mSetupDone = !TextUtils.isEmpty(licenseKey);
		return mSetupDone;
	}

	/**
	 * Returns true only for a result of its own purchase request once set up.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (!mSetupDone || requestCode != PURCHASE_REQUEST_CODE) {
			return false;
		}
		LogMng.logDebug("purchase result:" + resultCode);
		return true;
	}
}
