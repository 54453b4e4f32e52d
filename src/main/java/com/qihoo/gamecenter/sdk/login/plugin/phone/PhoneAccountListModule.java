package com.qihoo.gamecenter.sdk.login.plugin.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.LoginPluginConstants;
import com.qihoo.gamecenter.sdk.login.plugin.qq.QQLoginHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ sign-in (function code 271) on a see-through activity: answers {"errno":"1"} when QQ signed
 * the user in (QQLoginHelper keeps the openid and token), "2" when the user cancelled, "-1" with
 * QQ's message when it failed.
 */
public class PhoneAccountListModule implements ActionDispatcher.ActivityModule {
	private Activity activity;
	/**
	 * Only the first answer counts. A second answer from the listener or Back is ignored, so the
	 * activity finishes once.
	 */
	private boolean answered;

	private final IUiListener listener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			answer("1", "");
		}

		@Override
		public void onError(UiError error) {
			answer("-1", error != null ? error.errorMessage : "");
		}

		@Override
		public void onCancel() {
			answer("2", "");
		}
	};

	private void answer(String errno, String errmsg) {
		if (answered) {
			return;
		}
		answered = true;
		// errno is sent as a string. CANCEL stands if building the JSON fails.
		String result = LoginPluginConstants.ResultCode.CANCEL;
		try {
			result = new JSONObject().put("errno", errno).put("errmsg", errmsg).toString();
		} catch (Exception e) {
		}
		((ActivityCallback) activity).execCallback(result);
		activity.finish();
	}

	private class QQControl extends BaseActivityControl {
		QQControl(ActivityControl control) {
			super(control);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			// QQ's result comes back through onActivityResultControl below.
			QQLoginHelper.getInstance(activity).login(activity, listener);
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
			QQLoginHelper.getInstance(activity).onActivityResult(requestCode, resultCode, data, listener);
		}

		@Override
		public void onBackPressedControl() {
			// Back answers as a cancel, "2".
			answer("2", "");
		}
	}

	@Override
	public void run(ActivityControl activityControl, Intent intent) {
		// answer uses activity, so the listener must not fire before run.
		activity = (Activity) activityControl;
		((ActivityCallback) activity).setActivityControl(new QQControl(activityControl));
	}
}
