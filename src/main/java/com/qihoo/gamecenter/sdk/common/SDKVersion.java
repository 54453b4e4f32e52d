/*
 * Holds the SDK's version constants: a fixed version code and type, plus mutable static fields for
 * a plugin version and a newer version, which starts out equal to SDK_VERSION_CODE.
 */
package com.qihoo.gamecenter.sdk.common;

public class SDKVersion {

	/**
	 * SDK版本名称。
	 */
	private final static String SDK_VERSION_NAME = "";

	/**
	 * SDK版本号。
	 */
	private final static int SDK_VERSION_CODE = 678;

	/**
	 * SDK类型
	 */
	public final static String SDK_TYPE = "SOCIAL_PAY";

	/**
	 * 当前使用插件版本号
	 */
	public static int PLUGIN_VERSION_CODE = 0;

	/**
	 * 新版本号.
	 */
	public static String SDK_NEW_VERSION_NAME = "";

	/**
	 * 新版本号int.
	 */
	public static int SDK_NEW_VERSION_CODE = SDK_VERSION_CODE;

}
