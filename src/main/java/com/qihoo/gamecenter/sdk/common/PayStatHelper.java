package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stats.StatReporter;

import java.util.HashMap;

/** Reports a step of a payment (an order or a pay request starting or ending) to the SDK's stats. */
public class PayStatHelper {
	/**
	 * isPay tells a pay step from another; isEnd marks the end of a step, whose outcome is success;
	 * reason is the failure's message.
	 */
	public static void report(Context context, boolean isPay, String event, boolean isEnd, boolean success, String reason) {
		HashMap params = new HashMap();
		params.put("pay", String.valueOf(isPay));
		if (isEnd) {
			params.put("result", success ? "success" : "fail");
		}
		if (reason != null) {
			params.put("reason", reason);
		}
		StatReporter.onEventWithParams(context, event, params);
	}
}
