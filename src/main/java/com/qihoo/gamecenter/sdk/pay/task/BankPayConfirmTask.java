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
		// The intent's access token overrides the account's one sent by the base; a null extra
		// keeps the account's. A missing SMS code or password is not sent.
		return params("confirm_token", at(params, 0), "sms_code", at(params, 1), "pay_pwd", at(params, 2),
				"access_token", intent.getStringExtra("access_token"));
	}

	@Override
	protected Result parseJson(JSONObject content) {
		return new Result(content);
	}

	public static class Result extends OrderAnswer {
		Result(JSONObject json) {
			super(json);
		}

		/** The server refused the SMS code (error_code 2). */
		public boolean isVerifyCodeError() {
			return getErrorCode() == 2;
		}
	}
}
