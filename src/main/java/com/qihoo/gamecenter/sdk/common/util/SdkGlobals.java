package com.qihoo.gamecenter.sdk.common.util;

/**
 * Shared static state; loginChannel stays null until something sets it.
 */
public class SdkGlobals {
	/** The login plug-in's channel, set by MatrixSdk when the SDK starts. */
	public static String loginChannel;
}
