package com.qihoo.gamecenter.sdk.pay.flow;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayListener;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayResultCode;
import com.qihoo.gamecenter.sdk.pay.task.PayHttpTask;
import com.qihoo.gamecenter.sdk.pay.task.PayUrls;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.main.PayAct;

import java.util.Map;

import org.json.JSONObject;

/**
 * Pays an order with coins: the pay server makes the coin-pay order (its token and key), reported
 * as ongoing with its id, and the coin-pay page pays it, answering request 2 (result 100 paid).
 */
public class Bi360PayFlow {
	private final Activity activity;
	private final Intent intent;
	private final PayListener listener;

	public Bi360PayFlow(Activity activity, Intent intent, PayListener listener) {
		this.activity = activity;
		this.intent = intent;
		this.listener = listener;
	}

	public void start() {
		new PayHttpTask<JSONObject>(activity, new HttpCallback<JSONObject>() {
			@Override
			public void onResult(int code, String message, JSONObject order) {
				// A missing answer, or an error_code other than 0 (missing reads as -1), ends in
				// ORDER_FAILURE. The message is the task's when there is no JSON, else the
				// server's error_msg.
				if (order == null || order.optInt("error_code", -1) != 0) {
					listener.onPayResult(PayResultCode.ORDER_FAILURE, "", order == null ? message : order.optString("error_msg"));
					return;
				}
				// ONGOING, with the order id, goes out before the coin-pay page opens.
				listener.onPayResult(PayResultCode.ONGOING, order.optString("order_id"), "");
				Intent page = QcoinActivity.createIntent(activity, PayAct.class);
				page.putExtra("token", order.optString("token"));
				page.putExtra("seckey", order.optString("seckey"));
				// The page's answer comes back to the activity's onActivityResult under request
				// code 2.
				activity.startActivityForResult(page, 2);
			}
		}) {
			@Override
			protected String getUrl(String... params) {
				return PayUrls.CREATE_ORDER;
			}

			@Override
			protected Map<String, String> getParams(String... params) {
				Map<String, String> map = PayIntentUtil.buildOrderParams(activity, intent, false);
				// This replaces any bank_code that buildOrderParams already put in the map.
				map.put("bank_code", "360bi");
				return map;
			}

			@Override
			protected JSONObject parseJson(JSONObject content) {
				return content;
			}
		}.execute();
	}
}
