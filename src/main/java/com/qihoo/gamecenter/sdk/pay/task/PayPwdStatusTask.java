package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;

import java.util.Map;

import org.json.JSONObject;

/** Asks whether the user has a pay password: execute(user id). */
public class PayPwdStatusTask extends PayHttpTask<PayPwdStatusTask.PwdStatus> {
	public PayPwdStatusTask(Context context, HttpCallback<PwdStatus> callback) {
		super(context, callback);
	}

	@Override
	protected String getUrl(String... params) {
		return PayUrls.PWD_STATUS;
	}

	@Override
	protected Map<String, String> getParams(String... params) {
		// Overrides the account's qid; a null argument keeps the account's.
		return params("qid", at(params, 0));
	}

	@Override
	protected PwdStatus parseJson(JSONObject content) {
		// False when has_password is absent or is anything but 1.
		return new PwdStatus(content.optInt("has_password") == 1);
	}

	public static class PwdStatus {
		private final boolean hasPassword;

		PwdStatus(boolean hasPassword) {
			this.hasPassword = hasPassword;
		}

		public boolean hasPassword() {
			return hasPassword;
		}
	}
}
