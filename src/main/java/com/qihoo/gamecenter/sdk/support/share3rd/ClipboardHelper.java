package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

public class ClipboardHelper {
	/** Puts the text on the clipboard; false when there is none or the clipboard refused it. */
	public static boolean copy(Context context, String text) {
		// This returns false for a null context or empty text, and the clipboard is left
		// untouched.
		if (context == null || TextUtils.isEmpty(text)) {
			return false;
		}
		// Any exception here, including one from a missing clipboard service, returns false.
		try {
			ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setPrimaryClip(ClipData.newPlainText("", text));
			return true;
		} catch (Exception e) {
			SupportLog.error("ClipboardHelper", "copy error: ", e);
			return false;
		}
	}
}
