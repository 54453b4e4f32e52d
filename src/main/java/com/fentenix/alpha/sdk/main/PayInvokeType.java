/*
 * String constants naming how a payment is loaded; SdkMainPayHub opens its web page only for WEB
 * and DAT.
 */
package com.fentenix.alpha.sdk.main;

/**
 * 载入方式
 */
public class PayInvokeType {
	public final static String NO = "";
	public final static String WEB = "WEB";// WEB 支付
	public final static String DAT = "DAT";
	public final static String SDK = "SDK";// SDK支付
	public final static String SMS = "SMS";// SDK短信支付
	public final static String UDS = "";
}
