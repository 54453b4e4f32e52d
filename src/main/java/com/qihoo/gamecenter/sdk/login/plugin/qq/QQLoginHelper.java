package com.qihoo.gamecenter.sdk.login.plugin.qq;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ sign-in through the QQ SDK: the signed-in user's openid and access token are kept for the
 * login that follows (the 257 relaunch with qq_openid and qq_access).
 */
public class QQLoginHelper {
	/**
	 * Built once, from the first activity's QQ app id. Later calls ignore their argument. Tencent
	 * keeps only the application context.
	 */
	private static QQLoginHelper instance;
	private static String openId;
	/**
	 * Static: these outlive any instance and are read after the sign-in activity has finished.
	 */
	private static String accessToken;

	private final Tencent tencent;

	private QQLoginHelper(Activity activity) {
		tencent = Tencent.createInstance(DisplayUtil.getQqAppId(activity), activity.getApplicationContext());
	}

	public static synchronized QQLoginHelper getInstance(Activity activity) {
		if (instance == null) {
			instance = new QQLoginHelper(activity);
		}
		return instance;
	}

	public boolean isQQInstalled(Activity activity) {
		return tencent.isQQInstalled(activity);
	}

	/** Signs in; a completed sign-in keeps the user's openid and token before the listener hears it. */
	public void login(Activity activity, final IUiListener listener) {
		// Cleared first, so a failed or cancelled sign-in leaves both null rather than a previous
		// user's values.
		openId = null;
		accessToken = null;
		tencent.login(activity, "all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				if (response instanceof JSONObject) {
					// Missing keys give null, not "". A non-JSON response leaves both null yet
					// still reports completion.
					openId = ((JSONObject) response).optString("openid", null);
					accessToken = ((JSONObject) response).optString("access_token", null);
				}
				listener.onComplete(response);
			}

			@Override
			public void onError(UiError error) {
				listener.onError(error);
			}

			@Override
			public void onCancel() {
				listener.onCancel();
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, IUiListener listener) {
		// The listener given here receives the result.
		Tencent.onActivityResultData(requestCode, resultCode, data, listener);
	}

	public static String getOpenId() {
		return openId;
	}

	public static String getAccessToken() {
		return accessToken;
	}
}
