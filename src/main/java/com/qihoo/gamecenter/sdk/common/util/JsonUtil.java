/*
 * Small helpers around org.json: building an error_code, error_msg and content envelope, turning a
 * Map into a JSON string, parsing a string leniently, and reading values without null checks.
 * Failures are logged or absorbed, and these helpers never throw JSON errors to callers.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	/**
	 * error_code is stored as a string, so 0 becomes "0". Content that isn't a JSONObject is
	 * re-parsed from its String.valueOf form; if that isn't JSON, the original object is stored
	 * unchanged, and null content becomes "".
	 */
	public static JSONObject toJsonObject(int errorCode, String msg, Object obj) {
		JSONObject json = new JSONObject();

		try {
			json.put("error_code", String.valueOf(errorCode));
			json.put("error_msg", msg);

			if (obj != null) {
				if (!(obj instanceof JSONObject)) {
					try {
						obj = new JSONObject(String.valueOf(obj));
					} catch (JSONException e) {
					}
				}
			}
			if (obj == null)
				json.put("content", "");
			else
				json.put("content", obj);
		} catch (JSONException e) {
			Logger.e("JsonUtil", e.toString());
		}
		
		Logger.d("JsonUtil", "toJSONObject, result is ", json.toString());
		return json;
	}

	/**
	 * toJsonObject always returns a new object, so this always returns the envelope as a string.
	 */
	public static String toJsonString(int errorCode, String msg, Object obj) {
		String restXml = null;
		JSONObject json = toJsonObject(errorCode, msg, obj);
		if (json != null)
			restXml = json.toString();
		return restXml;
	}

	/**
	 * Entries with null or empty keys are skipped, and null values are dropped because org.json's
	 * put removes the key. A non-String key throws ClassCastException, which is logged, leaving
	 * only the entries added before it. A null or empty map gives "{}".
	 */
	public static String mapToJsonString(Map map) {
		JSONObject json = new JSONObject();
		try {
			if (map != null && !map.isEmpty()) {
				Entry<String, Object> entry = null;
				String k = null;
				Object v = null;

				Set<Entry<String, Object>> entrySet = map.entrySet();
				for (Iterator<Entry<String, Object>> it = entrySet.iterator(); it
						.hasNext();) {
					entry = it.next();
					k = null;
					v = null;
					if (entry != null) {
						k = entry.getKey();
						v = entry.getValue();
						if (!TextUtils.isEmpty(k))
							json.put(k, v);
					}
				}
			}
		} catch (Exception exception) {
			Logger.e("JsonUtil", exception.toString());
		}
		return json.toString();
	}

	/**
	 * Returns null for empty input or for text that isn't a JSON object.
	 */
	public static JSONObject parseJsonObject(String json) {
		JSONObject jsonObj = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				jsonObj = new JSONObject(json);
			} catch (JSONException e) {
				Logger.e("JsonUtil", e.toString());
			}
		}
		return jsonObj;
	}

	/** The key's value as an int ("1" too); 0 when it is missing or json is null. */
	public static int getInt(JSONObject json, String key) {
		return json == null ? 0 : json.optInt(key);
	}

	/** The key's value as a string; "" when it is missing or json is null. */
	public static String optString(JSONObject json, String key) {
		return json == null ? "" : json.optString(key);
	}
}
