/*
 * Share channel that puts the given URL on the clipboard as plain text with an empty label,
 * reports success (1, "", "") at once and shows a toast; create keeps one static instance until
 * release clears it.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

public class CopySharer extends BaseSharer {

	private ClipboardManager clipboardManager;
	private static CopySharer instance;
	
	/**
	 * The arguments are used only when no instance exists; later calls return the first instance
	 * with its context and callback.
	 */
	public static CopySharer create(Context context, String tag, ShareCallback callback) {
		if (instance == null) {
			instance = new CopySharer(context, tag, callback);
		}
		return instance;
	}
	
	public CopySharer(Context context, String tag, ShareCallback callback) {
		super(context, tag, callback);
		init();
	}

	@Override
	public void init() {
		// Both share methods use this manager directly, so it must be set before either of them is
		// called.
		clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void release() {
		this.instance = null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void shareWebPage(String actionUrl, String title, String msg, String iconUrl, boolean isProcessImage) {
		ClipData clipData = ClipData.newPlainText("", actionUrl);
    	clipboardManager.setPrimaryClip(clipData);
    	
    	if (callback != null) {
    		callback.onShareResult(1, "", "");
    	}
    	
    	ToastUtil.show(context, "复制成功");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void shareImage(String url, boolean isProcessImage) {
		ClipData clipData = ClipData.newPlainText("", url);
    	clipboardManager.setPrimaryClip(clipData);
    	
    	if (callback != null) {
    		callback.onShareResult(1, "", "");
    	}
    	
    	ToastUtil.show(context, "复制成功");
	}
}
