package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.Tencent;

/**
 * Shares to a QQ friend or QZone. The tag is the QQ app id; QQ's answer comes back as the
 * activity's result (handleResult) to the IUiListener of BaseSharer.
 */
public class QQSharer extends BaseSharer {

	/**
	 * There is one sharer per process. Until release, create returns it and ignores the new tag
	 * and callback.
	 */
	private static QQSharer instance = null;

	private Tencent tencent;
	private boolean qzone;

	public static QQSharer create(Context context, String tag, ShareCallback callback) {
		if (instance == null) {
			instance = new QQSharer(context, tag, callback);
		}
		return instance;
	}

	private QQSharer(Context context, String tag, ShareCallback callback) {
		super(context, tag, callback);
	}

	public static QQSharer getInstance() {
		return instance;
	}

	public void setQzone(boolean qzone) {
		this.qzone = qzone;
	}

	public void handleResult(int requestCode, int resultCode, Intent data) {
		// QQ's result is handed to Tencent with this sharer as the listener.
		Tencent.onActivityResultData(requestCode, resultCode, data, this);
	}

	@Override
	public void init() {
		// tencent stays null until init runs, and share needs it.
		tencent = Tencent.createInstance(tag, context);
	}

	@Override
	public void release() {
		// This only forgets the instance, so the next create builds a new one with its own tag and
		// callback.
		instance = null;
	}

	@Override
	public void shareWebPage(String actionUrl, String title, String msg, String iconUrl, boolean isProcessImage) {
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("summary", msg);
		params.putString("targetUrl", actionUrl);
		params.putString("imageUrl", iconUrl);
		share(params);
	}

	@Override
	public void shareImage(String url, boolean isProcessImage) {
		Bundle params = new Bundle();
		params.putString("imageUrl", url);
		share(params);
	}

	private void share(Bundle params) {
		// qzone stays set for later shares until changed.
		if (qzone) {
			// context is cast to Activity, so the sharer must be created with an activity.
			tencent.shareToQzone((Activity) context, params, this);
		} else {
			tencent.shareToQQ((Activity) context, params, this);
		}
	}
}
