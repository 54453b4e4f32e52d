package com.qihoo.gamecenter.sdk.common;

/**
 * The JSON results the SDK hands the game's callback when it can't run a call. Their messages are
 * hidden text: each reads as its own name.
 */
public class SdkStrings {
	/** An error result; the one %s is the message. */
	public static final String ERROR_FORMAT = "{\"error_code\":\"-1\",\"error_msg\":\"%s\"}";

	/** The result of a call made before Matrix.setActivity. */
	public static final String notInitResult = String.format(ERROR_FORMAT, "notInitResult");
}
