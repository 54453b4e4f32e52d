package com.qihoo.gamecenter.sdk.pay.channel;

import android.app.Activity;
import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayListener;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayResultCode;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pays an order with the Alipay app: the pay server makes the order, Alipay's PayTask pays it and
 * answers resultStatus 9000 paid, 8000 being processed, anything else not paid (6001 cancelled).
 */
public class ZfbPay {
	public void pay(final Activity activity, final String params, final PayListener listener) {
		new AppPayOrder(activity, params, new AppPayOrder.OrderCallback(listener) {
			@Override
			protected void onOrder(JSONObject order, final String orderId) {
				// PayTask.pay blocks while Alipay runs, so it runs off the main thread, and the
				// listener is told on it in onPostExecute.
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... none) {
						// The order id is appended to the same query the order was made from.
						return new PayTask(activity).pay(params + "&order_id=" + orderId, true);
					}

					@Override
					protected void onPostExecute(String result) {
						String status = field(result, "resultStatus");
						PayResultCode resultCode = "9000".equals(status) ? PayResultCode.SUCCESS
								: "8000".equals(status) ? PayResultCode.ONGOING : PayResultCode.FAILURE;
						listener.onPayResult(resultCode, orderId, field(result, "memo"));
					}
				}.execute();
			}
		}).execute();
	}

	/** A field of Alipay's answer "name={value};...". */
	private static String field(String result, String name) {
		// Values are read between braces: "resultStatus={9000};memo={}" gives "9000". A null
		// result or a missing field gives "", which means FAILURE.
		Matcher m = Pattern.compile(name + "=\\{([^}]*)\\}").matcher(result == null ? "" : result);
		return m.find() ? m.group(1) : "";
	}
}
