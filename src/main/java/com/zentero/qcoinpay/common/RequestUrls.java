package com.zentero.qcoinpay.common;

/** The coin-pay server's addresses; fields, so the host can be switched at run time. */
public class RequestUrls {
    /**
     * Static and non-final: a value assigned at run time is what every later read in the process
     * sees.
     */
    public static String GET_ORDER_INFO_URL = "https://coinpay.example/order/info";
    public static String SEND_SMS_CODE_URL = "https://coinpay.example/sms/send";
    public static String VERIFY_SMS_CODE_URL = "https://coinpay.example/sms/verify";
    public static String setMobilePwdUrl = "https://coinpay.example/mobilepwd/set";
    public static String PAY_URL = "https://coinpay.example/pay";
    public static String SET_PAY_PWD_URL = "https://coinpay.example/paypwd/set";
    public static String PAY_SMS_URL = "https://coinpay.example/paypwd/sms";
    public static String RESET_PAY_PWD_URL = "https://coinpay.example/paypwd/reset";
}
