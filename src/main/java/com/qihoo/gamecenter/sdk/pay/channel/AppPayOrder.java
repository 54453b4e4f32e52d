package com.qihoo.gamecenter.sdk.pay.channel;

import android.content.Context;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayListener;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayResultCode;
import com.qihoo.gamecenter.sdk.pay.task.PayHttpTask;
import com.qihoo.gamecenter.sdk.pay.task.PayUrls;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The pay server's order for a pay app's channel, from the order query PayIntentUtil builds: its
 * answer (error_code 0 with order_id and what the channel's app takes, or the refusal's error_msg),
 * or null.
 */
public class AppPayOrder extends PayHttpTask<JSONObject> {
	private final String query;

	public AppPayOrder(Context context, String query, HttpCallback<JSONObject> callback) {
		super(context, callback);
		this.query = query;
	}

	@Override
	protected String getUrl(String... params) {
		// Every pay-app channel uses the same URL; only the query differs.
		return PayUrls.CREATE_ORDER;
	}

	@Override
	protected Map<String, String> getParams(String... params) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// The leading "?" lets Uri read the string as a query: "a=1&b=2" gives a=1 and b=2. A
		// repeated name keeps its first value, decoded, and the LinkedHashMap keeps names in the
		// order first seen.
		Uri uri = Uri.parse("?" + query);
		for (String name : uri.getQueryParameterNames()) {
			map.put(name, uri.getQueryParameter(name));
		}
		return map;
	}

	@Override
	protected JSONObject parseJson(JSONObject content) {
		// The whole content is returned, refusals included; OrderCallback sorts them.
		return content;
	}

	/** A channel's use of the order: a refused order tells the listener ORDER_FAILURE with the server's reason, a made one goes to onOrder. */
	public abstract static class OrderCallback implements HttpCallback<JSONObject> {
		private final PayListener listener;

		public OrderCallback(PayListener listener) {
			this.listener = listener;
		}

		@Override
		public void onResult(int code, String message, JSONObject order) {
			// A missing error_code counts as a refusal (-1). With no answer at all, the HTTP
			// layer's message is the reason, and the order id is "".
			if (order == null || order.optInt("error_code", -1) != 0) {
				listener.onPayResult(PayResultCode.ORDER_FAILURE, "", order == null ? message : order.optString("error_msg"));
			} else {
				onOrder(order, order.optString("order_id"));
			}
		}

		protected abstract void onOrder(JSONObject order, String orderId);
	}
}
