package com.qihoo.gamecenter.sdk.pay.flow;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayListener;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayResultCode;
import com.qihoo.gamecenter.sdk.pay.channel.AppPayOrder;
import com.qihoo.gamecenter.sdk.pay.task.PayUrls;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;
import com.qihoo.gamecenter.sdk.pay.web.WebPayView;

import org.json.JSONObject;

/**
 * Pays an order on the pay server's web page (the Alipay agreement pay): the order is made, its
 * page opens over the pay screen, and when the page hands back (or the user leaves it) the order
 * goes to the listener as being paid, for the pay screen to ask the server how it stands.
 */
public class WebPayFlow {
	private final Activity activity;
	private final Intent intent;
	private final PayListener listener;
	private final String params;

	public WebPayFlow(APayContainer container, Activity activity, Intent intent, PayListener listener,
			boolean rechargeOnly, String params) {
		this.activity = activity;
		this.intent = intent;
		this.listener = listener;
		this.params = params;
	}

	public void start() {
		// The listener hears of the start before the order request goes out.
		listener.onPayStart();
		new AppPayOrder(activity, params, new AppPayOrder.OrderCallback(listener) {
			@Override
			protected void onOrder(JSONObject order, final String orderId) {
				final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
				// This is a copy of the pay intent, so the original gets no pay_url. For example,
				// order 123 with params "a=1" gives WEB_PAY + "?order_id=123&a=1".
				Intent page = new Intent(intent).putExtra("pay_url", PayUrls.WEB_PAY + "?order_id=" + orderId + "&" + params);
				dialog.setContentView(new WebPayView(activity, page) {
					@Override
					public void paySuccess() {
						// Success only closes the dialog; the dismiss listener reports it.
						dialog.dismiss();
					}
				});
				// Every way the dialog closes reports ONGOING with the order id, whether by
				// paySuccess, Back or anything else. The pay screen then asks the server how the
				// order stands.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						listener.onPayResult(PayResultCode.ONGOING, orderId, "");
					}
				});
				dialog.show();
			}
		}).execute();
	}
}
