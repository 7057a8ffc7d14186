package com.onevcat.uniwebview;

import java.util.ArrayList;

/**
 * Stand-in for the web view plugin's manager: it lists every dialog made, and those the game
 * has shown.
 */
public class UniWebViewManager {
	private static final UniWebViewManager instance = new UniWebViewManager();
	private final ArrayList<UniWebViewDialog> dialogs = new ArrayList<UniWebViewDialog>();
	private final ArrayList<UniWebViewDialog> showingDialogs = new ArrayList<UniWebViewDialog>();

	public static UniWebViewManager Instance() {
		return instance;
	}

	public ArrayList<UniWebViewDialog> allDialogs() {
		return dialogs;
	}

	public ArrayList<UniWebViewDialog> getShowingWebViewDialogs() {
		return showingDialogs;
	}
}
