package com.fentenix.alpha.utils;

/**
 * The pay types a game passes to FenteNix.startPay (its int as a string), the same ids the pay
 * server gives its pay types.
 */
public class PayTypeChecker {

	public static final String ALIPAY = "1";
	public static final String WECHAT = "2";
	public static final String QQ = "3";
	public static final String UNIONPAY = "4";

	public static boolean isAlipay(String payType) {
		return ALIPAY.equals(payType);
	}

	public static boolean isWechatPay(String payType) {
		return WECHAT.equals(payType);
	}

	public static boolean isQQPay(String payType) {
		return QQ.equals(payType);
	}

	public static boolean isUnionPay(String payType) {
		return UNIONPAY.equals(payType);
	}

	/** A type whose pay page hands the payment to another app than WeChat (Alipay, QQ). */
	public static boolean isAppPayType(String payType) {
		return isAlipay(payType) || isQQPay(payType);
	}
}
