package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;

import java.util.Map;

import org.json.JSONObject;

/** Asks for the user's coin balance: execute(qid, access token). */
public class QihooBiBalanceTask extends PayHttpTask<QihooBiBalanceTask.QihooBiBalanceResult> {
	public QihooBiBalanceTask(Context context, HttpCallback<QihooBiBalanceResult> callback) {
		super(context, callback);
	}

	@Override
	protected String getUrl(String... params) {
		return PayUrls.COIN_BALANCE;
	}

	@Override
	protected Map<String, String> getParams(String... params) {
		// These override the account's values the base sends; null arguments keep them.
		return params("qid", at(params, 0), "access_token", at(params, 1));
	}

	@Override
	protected QihooBiBalanceResult parseJson(JSONObject content) {
		return new QihooBiBalanceResult(content);
	}

	public static class QihooBiBalanceResult {
		private final JSONObject json;

		QihooBiBalanceResult(JSONObject json) {
			this.json = json;
		}

		public boolean isSuccess() {
			return getErrorCode() == 0;
		}

		public int getErrorCode() {
			return json.optInt("errno", -1);
		}

		/** In coins. */
		public long getBalance() {
			// A long, 0 when absent.
			return json.optLong("balance");
		}
	}
}
