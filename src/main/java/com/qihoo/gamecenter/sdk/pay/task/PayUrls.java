package com.qihoo.gamecenter.sdk.pay.task;

/** The pay server's requests (their URLs lived in classes the sources lack). */
public class PayUrls {
	public static final String HOST = "https://pay-api.example";
	/**
	 * Every URL is built from HOST. As constant expressions they are copied into the classes that
	 * use them, so a change needs those recompiled.
	 */
	public static final String CREATE_ORDER = HOST + "/order/create";
	public static final String ORDER_STATUS = HOST + "/order/status";
	public static final String BANK_ORDER = HOST + "/bank/order";
	public static final String BANK_CONFIRM = HOST + "/bank/confirm";
	public static final String BANK_SMS = HOST + "/bank/sms";
	public static final String BANK_BIND = HOST + "/bank/bind";
	public static final String CARD_ORDER = HOST + "/card/order";
	public static final String SIGN_STATUS = HOST + "/daikou/sign_status";
	public static final String UNBIND = HOST + "/daikou/unbind";
	public static final String PWD_STATUS = HOST + "/pwd/status";
	public static final String PWD_INFO = HOST + "/pwd/info";
	public static final String PWD_VERIFY = HOST + "/pwd/verify";
	public static final String COUPON_LIST = HOST + "/coupon/list";
	public static final String COUPON_COUNT = HOST + "/coupon/count";
	public static final String COUPON_EXCHANGE = HOST + "/coupon/exchange";
	public static final String COIN_BALANCE = HOST + "/coin/balance";
	public static final String WEB_PAY = HOST + "/web/pay";
}
