package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;

import java.util.Map;

import org.json.JSONObject;

/** Orders a payment by a game or phone card: execute(card number, card password[, face value]). */
public class CardOrderTask extends PayHttpTask<CardOrderTask.Result> {
	private final Intent intent;

	public CardOrderTask(Context context, HttpCallback<Result> callback, Intent intent) {
		super(context, callback);
		this.intent = intent;
	}

	@Override
	protected String getUrl(String... params) {
		return PayUrls.CARD_ORDER;
	}

	@Override
	protected Map<String, String> getParams(String... params) {
		// Not a recharge when the intent has no isRecharge extra.
		Map<String, String> map = PayIntentUtil.buildOrderParams(context, intent, intent.getBooleanExtra("isRecharge", false));
		map.put("card_no", at(params, 0));
		map.put("card_pwd", at(params, 1));
		// With no face value the entry is null, and the base fetch drops it.
		map.put("face_value", at(params, 2));
		return map;
	}

	@Override
	protected Result parseJson(JSONObject content) {
		return new Result(content);
	}

	public static class Result extends OrderAnswer {
		Result(JSONObject json) {
			super(json);
		}
	}
}
