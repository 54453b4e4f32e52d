package com.zentero.qcoinpay;

/** The coin-pay module's entry points (only what the pay screens call so far). */
public class QcoinUtil {
	private static String resFullPath;

	/** The path (in the assets) of the packed art the coin-pay pages name; the pack itself isn't read. */
	public static void setResFullPath(String path) {
		resFullPath = path;
	}
}
