package jp.co.cyvitec.plugin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts a value on the clipboard as plain text under its label; run on the UI thread.
 */
public class Clipboard implements Runnable {
	private Context mContext;
	private String mLabel;
	private String mValue;

	public Clipboard(Context context, String label, String value) {
		mContext = context;
		mLabel = label;
		mValue = value;
	}

	@Override
	public void run() {
		ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(mLabel, mValue));
	}
}
