package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpCallback;

import java.util.Map;

import org.json.JSONObject;

/** Confirms a bank-card order: execute(confirm token, SMS code, pay password). */
public class BankPayConfirmTask extends PayHttpTask<BankPayConfirmTask.Result> {
	private final Intent intent;

	public BankPayConfirmTask(Context context, Intent intent, HttpCallback<Result> callback) {
		super(context, callback);
		this.intent = intent;
	}

	@Override
	protected String getUrl(String... params) {
		return PayUrls.BANK_CONFIRM;
	}

	@Override
	protected Map<String, String> getParams(String... params) {
		return params("confirm_token", at(params, 0), "sms_code", at(params, 1), "pay_pwd", at(params, 2),
				"access_token", intent.getStringExtra("access_token"));
	}

	@Override
	protected Result parseJson(JSONObject content) {
		return new Result(content);
	}

	public static class Result {
		private final JSONObject json;

		Result(JSONObject json) {
			this.json = json;
		}

		public boolean isSuccess() {
			return json.optInt("error_code", -1) == 0;
		}

		/** The server refused the SMS code (error_code 2). */
		public boolean isVerifyCodeError() {
			return json.optInt("error_code", -1) == 2;
		}

		public String getOrderId() {
			return json.optString("order_id");
		}

		public String getMessage() {
			return json.optString("error_msg");
		}
	}
}
