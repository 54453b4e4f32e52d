/*
 * Sends a named statistics event. It tags the parameter map with the key under "reportKey", logs
 * every pair when debug logging is on, and passes the map to StatReporter with the fixed codes 1
 * and 50034.
 */
package com.qihoo.sdkplugging.update;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.DebugLogger;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EventReporter {
	/**
	 * An empty or null key drops the event silently. A null map is replaced by a new one, while a
	 * caller's map is changed in place, and its own "reportKey" entry is overwritten.
	 */
	public static void reportEvent(String reportKey, HashMap<String, String> params) {
		if (TextUtils.isEmpty(reportKey)) {
			return;
		}
		if (params == null) {
			params = new HashMap<>();
		}
		params.put("reportKey", reportKey);
		if (DebugLogger.enabled) {
			StringBuilder sb = new StringBuilder();
			sb.append("上报服务器打点参数：");
			Set<Map.Entry<String, String>> entries = params.entrySet();
			for (Map.Entry<String, String> entry : entries) {
				sb.append(entry.getKey() + ":" + entry.getValue() + "  ");
			}
			Logger.debug("UsePluginWebSocket", sb.toString());
		}
		StatReporter.report(1, 50034, params);
	}
}
