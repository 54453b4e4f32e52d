package com.qihoo.gamecenter.sdk.suspend.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stats.StatReporter;

import java.util.HashMap;

/** The float window's stat events, each with the game's package. */
public class EventReporter {
	public static void report(String event, String packageName, Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The package goes under "pkg".
		params.put("pkg", packageName);
		StatReporter.onEventWithParams(context, event, params);
	}
}
