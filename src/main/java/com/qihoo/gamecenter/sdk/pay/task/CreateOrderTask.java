package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback2;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Makes the pay server's order for a coin recharge of the pay intent. The callback gets 65313 with
 * the new order id, or 65314 with the failure's message.
 */
public class CreateOrderTask extends PayHttpTask<String> {
	private final Intent intent;
	private PayCallback2 payCallback;

	public CreateOrderTask(Context context, Intent intent) {
		// The cast picks the constructor. Both take a callback type named HttpCallback, so a bare
		// null would not compile.
		super(context, (HttpCallback<String>) null);
		this.intent = intent;
	}

	public void setCallback(PayCallback2 callback) {
		this.payCallback = callback;
	}

	public void start() {
		execute();
	}

	@Override
	protected String getUrl(String... params) {
		return PayUrls.CREATE_ORDER;
	}

	@Override
	protected Map<String, String> getParams(String... params) {
		// Always ordered as a recharge (true).
		return PayIntentUtil.buildOrderParams(context, intent, true);
	}

	@Override
	protected String parseJson(JSONObject content) {
		// Null on a non-zero or absent error_code, or on a missing order_id. deliver reports all
		// of these as 65314.
		return content.optInt("error_code", -1) == 0 ? content.optString("order_id", null) : null;
	}

	@Override
	protected void deliver(int code, String message, String orderId) {
		if (payCallback != null) {
			if (orderId != null) {
				payCallback.onCallback(65313, null, orderId);
			} else {
				payCallback.onCallback(65314, null, message);
			}
		}
	}
}
