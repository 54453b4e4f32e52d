package com.zentero.qcoinpay.utils;

/**
 * Static values for the whole process; extraData is null until it is set.
 */
public class AppConfig {
    /** Folder of the module's resources, handed in by the page that starts a payment. */
    public static String extraData;
    /** The module's version, shown on the pay page and sent with the risk data. */
    public static String version = "1.0";
}
