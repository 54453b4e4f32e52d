package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.Logger;

/** The pay area's logger: the SDK's {@link Logger} (log, debug, info, error by tag). */
public class PayLogger extends Logger {
	/** Nothing to set up: the flag names the pay's debug mode, and the SDK's logger always writes. */
	public static void init(Context context, String debugFlag) {
	}
}
