/*
 * Stand-in for the iPayNow WeChat pay plug-in (outside code, a separate product): WeChat isn't
 * installed here, so pay answers the receiver at once that nothing was paid (respCode "02").
 */
package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;

public class WechatPayPlugin {
	private static final WechatPayPlugin INSTANCE = new WechatPayPlugin();
	private ReceivePayResult receiver;

	public static WechatPayPlugin getInstance() {
		return INSTANCE;
	}

	public WechatPayPlugin init(Activity activity) {
		return this;
	}

	public WechatPayPlugin setCallResultReceiver(ReceivePayResult receiver) {
		this.receiver = receiver;
		return this;
	}

	/** params: the signed order. */
	public void pay(String params) {
		if (receiver != null) {
			ResponseParams result = new ResponseParams();
			result.respCode = "02";
			result.errorCode = "not_installed";
			result.respMsg = "WeChat is not installed";
			receiver.onIpaynowTransResult(result);
		}
	}
}
