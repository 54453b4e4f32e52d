package com.zentero.qcoinpay.config;

/**
 * The coin-pay session of the current user (account id, Q and T cookies) and whether the account
 * has a mobile payment password ("Y" / "N").
 */
public class PayConfig {
    public static String qid;
    public static String qCookie;
    public static String tCookie;
    /**
     * Compared against "Y"; null or any other value reads as no password.
     */
    public static String hasMobilePwd;
}
