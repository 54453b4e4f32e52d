package com.qihoo.gamecenter.sdk.pay.channel;

import android.app.Activity;

import com.heepay.plugin.api.HPlugin;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayListener;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayResultCode;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;

import org.json.JSONObject;

/**
 * Pays an order with WeChat; the pay server makes the order and names the way. Heepay's WeChat page
 * answers nothing: the order is kept for the pay screen to ask about when it shows again
 * (weixin_wap_pay). The iPayNow plug-in answers respCode "00" paid, anything else not paid.
 */
public class WeixinPay {
	public void pay(final Activity activity, final String params, final PayListener listener) {
		new AppPayOrder(activity, params, new AppPayOrder.OrderCallback(listener) {
			@Override
			protected void onOrder(JSONObject order, final String orderId) {
				if ("HEEPAY".equals(order.optString("pay_channel"))) {
					// The order is kept so the pay screen can ask about it when it shows again,
					// since Heepay's page reports no result.
					APayContainer.pendingWxUrl = orderId;
					PrefUtil.putBoolean(activity, "weixin_wap_pay", true);
					// Heepay's argument is token_id, agent_id, the order id and 30, comma-joined
					// in this order.
					HPlugin.pay(activity, order.optString("token_id") + "," + order.optString("agent_id") + "," + orderId + ",30");
					// ONGOING rather than SUCCESS, because the outcome is only known once the pay
					// screen asks.
					listener.onPayResult(PayResultCode.ONGOING, orderId, "HEEPAY_WEIXIN");
					return;
				}
				// The receiver is set before pay, so the result has somewhere to go.
				WechatPayPlugin.getInstance().init(activity).setCallResultReceiver(new ReceivePayResult() {
					@Override
					public void onIpaynowTransResult(ResponseParams result) {
						// Only "00" counts as paid; a null respCode is a failure.
						PayResultCode resultCode = "00".equals(result.respCode) ? PayResultCode.SUCCESS : PayResultCode.FAILURE;
						listener.onPayResult(resultCode, orderId, result.respMsg);
					}
				}).pay(params + "&order_id=" + orderId);
			}
		}).execute();
	}
}
