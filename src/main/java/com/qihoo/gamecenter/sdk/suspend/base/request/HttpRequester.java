package com.qihoo.gamecenter.sdk.suspend.base.request;

import android.content.Context;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.suspend.common.FloatLogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** The float window's server requests by name: a GET with the parameters, or a POST of a second set. */
public class HttpRequester {
	/**
	 * A name missing here gets an empty answer without any request.
	 */
	private static final Map<String, String> URLS = new HashMap<String, String>();

	static {
		URLS.put("float_info", "https://float.example/float/info");
		URLS.put("float_menu", "https://float.example/float/menu");
		URLS.put("personal_info", "https://float.example/personal/info");
	}

	/** extra, when given, is added to the query as it is; cacheable lets the answer come from the HTTP cache. */
	public static ResultData request(Context context, String name, Map params, String extra, boolean cacheable) {
		return send(name, params, null, extra, cacheable);
	}

	public static ResultData request(Context context, String name, Map params, Map postParams, String extra) {
		return send(name, params, postParams, extra, false);
	}

	private static ResultData send(String name, Map params, Map postParams, String extra, boolean cacheable) {
		ResultData result = new ResultData();
		String url = URLS.get(name);
		// An unknown name returns errno -1 and null JSON.
		if (url == null) {
			return result;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			// extra is appended unencoded. Example: params {a=1} and extra "b=2" give "…?a=1&b=2".
			// Empty params give "…?&b=2".
			conn = (HttpURLConnection) new URL(url + "?" + encode(params) + (extra == null ? "" : "&" + extra)).openConnection();
			// The POST form always passes false here.
			conn.setUseCaches(cacheable);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Writing a body turns the request into a POST, and postParams go as an encoded form.
			if (postParams != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(encode(postParams).getBytes("UTF-8"));
				out.close();
			}
			in = conn.getInputStream();
			result.json = new JSONObject(HttpUtils.readString(in));
			// An answer without errno counts as -1, though its JSON is kept.
			result.errno = result.json.optInt("errno", -1);
		} catch (Exception e) {
			// Any failure leaves errno -1. The JSON stays null unless it was parsed before the
			// failure.
			FloatLogger.logError("HttpRequester", e);
		} finally {
			IoUtils.close(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	private static String encode(Map params) {
		Uri.Builder builder = new Uri.Builder();
		if (params != null) {
			for (Object key : params.keySet()) {
				Object value = params.get(key);
				// A null value is sent as an empty parameter.
				builder.appendQueryParameter(String.valueOf(key), value == null ? "" : String.valueOf(value));
			}
		}
		String query = builder.build().getEncodedQuery();
		// Gives "" for no parameters.
		return query == null ? "" : query;
	}
}
