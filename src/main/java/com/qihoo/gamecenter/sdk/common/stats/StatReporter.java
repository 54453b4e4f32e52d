package com.qihoo.gamecenter.sdk.common.stats;

import android.app.Application;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

/**
 * Fires the SDK's stat events into the stats SDK (QHStatDo). Every name that fires an event ends
 * in {@link #onEvent(Context, String, Map)}; the others only build the parameter map.
 */
public class StatReporter {
	private static Context appContext;

	public static void init(Application application) {
		// Keeps the application context, so no activity is held. It is used when a caller passes a
		// null context.
		appContext = application.getApplicationContext();
	}

	public static void onEvent(Context context, String eventId, Map params) {
		Logger.debug("StatReporter", "event ", eventId, " ", params);
		// Before init, a null context goes on to QHStatDo as null.
		QHStatDo.event(context != null ? context : appContext, eventId, params);
	}

	public static void onEvent(Context context, String eventId) {
		onEvent(context, eventId, null);
	}

	public static void onEventWithParams(Context context, String eventId, Map params) {
		onEvent(context, eventId, params);
	}

	public static void reportEvent(Context context, String eventId, Map params) {
		onEvent(context, eventId, params);
	}

	public static void onSimpleEvent(Context context, String eventId) {
		onEvent(context, eventId, null);
	}

	public static void report(Context context, String eventId) {
		onEvent(context, eventId, null);
	}

	/** A push event: the push status (or type) goes into the parameters as "status". */
	public static void onPushEvent(Context context, String eventId, int status, Map params) {
		// Works on a copy, so the caller's map doesn't get "status". A "status" already in params
		// is overwritten.
		HashMap all = params != null ? new HashMap(params) : new HashMap();
		all.put("status", String.valueOf(status));
		onEvent(context, eventId, all);
	}

	public static void reportTypedEvent(Context context, String eventId, int type, Map params) {
		onPushEvent(context, eventId, type, params);
	}

	/** keys[i] = values[i]; a value without a key is dropped. */
	public static HashMap buildParams(String[] keys, String[] values) {
		HashMap map = new HashMap();
		// Stops at the shorter array: keys ["a","b"] with values ["1"] give {a=1}.
		for (int i = 0; i < keys.length && i < values.length; i++) {
			// A repeated key keeps its last value.
			map.put(keys[i], values[i]);
		}
		return map;
	}

	public static HashMap zipToMap(String[] keys, String[] values) {
		return buildParams(keys, values);
	}

	public static HashMap pairParams(String key, String value) {
		return buildParams(new String[] { key }, new String[] { value });
	}

	public static HashMap singletonMap(String key, String value) {
		return pairParams(key, value);
	}

	/** The reason of a failure, under the key the pay events use ("PayFailedReason"). */
	public static HashMap reasonParams(String reason) {
		// The pay events read this exact key, so the text must stay as it is.
		return pairParams("PayFailedReason", reason);
	}

	public static HashMap buildReasonMap(String reason) {
		return reasonParams(reason);
	}
}
