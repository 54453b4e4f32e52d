/*
 * Holds the support module's version name and number as compile-time constants.
 */
package com.qihoo.gamecenter.sdk.support;

public class SupportVersion {
	

	public static final String VERSION_NAME = "1002.1.4";

	/**
	 * 版本号
	 */
	public static final int VERSION_CODE = 678;

}
