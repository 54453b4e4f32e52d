package com.qihoo.gamecenter.sdk.common.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	public static class HttpResult {
		public int statusCode;
		public String strResult;
	}

	/** POSTs body (UTF-8) to url; gives the status and the answer's text, or null when the request fails. */
	public static HttpResult post(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 15 s each to connect and to read; a timeout ends in the catch and gives null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			try {
				IoUtils.write(body == null ? "" : body, out);
			} finally {
				IoUtils.close(out);
			}
			HttpResult result = new HttpResult();
			result.statusCode = conn.getResponseCode();
			// From status 400 up the body is on the error stream, and getInputStream would throw
			// instead.
			InputStream in = result.statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
			try {
				result.strResult = in == null ? "" : com.qihoo.gamecenter.sdk.common.http.HttpUtils.readString(in);
			} finally {
				IoUtils.close(in);
			}
			return result;
		} catch (Exception e) {
			Logger.e("HttpUtils", "post ", url, " error: ", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
