/*
 * Stand-in for the iPayNow WeChat pay plug-in (outside code, a separate product): a pay's result.
 */
package com.ipaynow.wechatpay.plugin.manager.route.dto;

public class ResponseParams {
	public String respCode;
	public String errorCode;
	public String respMsg;
}
