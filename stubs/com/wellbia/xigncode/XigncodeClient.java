package com.wellbia.xigncode;

import android.content.Context;

/**
 * Stand-in for the anti-cheat client, a service under licence that is not rebuilt here: it
 * always refuses the licence, and a refused client gives an empty cookie.
 */
public class XigncodeClient {
	/** The code that initialize returns for a refused licence. */
	public static final int LICENSE_REFUSED = 0xE0010001;

	private static final XigncodeClient instance = new XigncodeClient();

	public static XigncodeClient getInstance() {
		return instance;
	}

	public int initialize(Context context, String license, String param, XigncodeClientSystem.Callback callback) {
		return LICENSE_REFUSED;
	}

	public String getCookie2(String seed) {
		return "";
	}

	public void setUserInfo(String info) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void cleanup() {
	}
}
