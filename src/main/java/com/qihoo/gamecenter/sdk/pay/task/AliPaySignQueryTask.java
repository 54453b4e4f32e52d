package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * Asks whether the user signed the Alipay agreement (daikou): execute(app key or user id). Unsigned,
 * the answer has the page to sign it on; signed, the agreement's account.
 */
public class AliPaySignQueryTask extends PayHttpTask<AliPaySignQueryTask.QueryResult> {
	public AliPaySignQueryTask(Context context, HttpCallback<QueryResult> callback) {
		super(context, callback);
	}

	@Override
	protected String getUrl(String... params) {
		// The base fetch also sends qid, access token, app key and channel.
		return PayUrls.SIGN_STATUS;
	}

	@Override
	protected Map<String, String> getParams(String... params) {
		// Sent as "key". A missing argument is dropped, not sent empty.
		return params("key", at(params, 0));
	}

	@Override
	protected QueryResult parseJson(JSONObject content) {
		return new QueryResult(content);
	}

	public static class QueryResult {
		private final JSONObject json;

		QueryResult(JSONObject json) {
			this.json = json;
		}

		public int getErrno() {
			// -1 when the answer has no errno.
			return json.optInt("errno", -1);
		}

		public int getResultCode() {
			return getErrno();
		}

		/**
		 * Like the getters below, an empty string when the field is absent.
		 */
		public String getSignUrl() {
			return json.optString("sign_url");
		}

		public String getSignToken() {
			return json.optString("sign_token");
		}

		public String getAccountId() {
			return json.optString("account_id");
		}

		public String getAccountName() {
			return json.optString("account_name");
		}
	}
}
