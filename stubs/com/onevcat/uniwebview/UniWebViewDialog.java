package com.onevcat.uniwebview;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the web view plugin's dialog: a plain dialog that joins the manager when made,
 * and is listed as showing once the game shows it.
 */
public class UniWebViewDialog extends Dialog {
	public UniWebViewDialog(Context context) {
		super(context);
		// The content that the web view would fill.
		setContentView(new FrameLayout(context));
		UniWebViewManager.Instance().allDialogs().add(this);
	}

	@Override
	public void show() {
		super.show();
		if (!UniWebViewManager.Instance().getShowingWebViewDialogs().contains(this)) {
			UniWebViewManager.Instance().getShowingWebViewDialogs().add(this);
		}
	}

	public void goBackGround() {
		hide();
	}

	public void goForeGround() {
		show();
	}

	public void HideSystemUI() {
		getWindow().getDecorView().setSystemUiVisibility(
				  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public void updateContentSize() {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		getWindow().setLayout(metrics.widthPixels, metrics.heightPixels);
	}
}
