package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;

import java.util.Map;

import org.json.JSONObject;

/** Ends the user's Alipay agreement: execute(account). */
public class UnbindAliPayTask extends PayHttpTask<UnbindAliPayTask.UnbindResult> {
	public UnbindAliPayTask(Context context, HttpCallback<UnbindResult> callback) {
		super(context, callback);
	}

	@Override
	protected String getUrl(String... params) {
		return PayUrls.UNBIND;
	}

	@Override
	protected Map<String, String> getParams(String... params) {
		// The single argument of execute(account) goes out as account, the only parameter sent.
		return params("account", at(params, 0));
	}

	@Override
	protected UnbindResult parseJson(JSONObject content) {
		return new UnbindResult(content);
	}

	public static class UnbindResult {
		private final JSONObject json;

		UnbindResult(JSONObject json) {
			this.json = json;
		}

		public int getResultCode() {
			// A reply without errno reads as -1.
			return json.optInt("errno", -1);
		}

		public String getErrorMessage() {
			// This is an empty string when the reply has no errmsg.
			return json.optString("errmsg");
		}
	}
}
