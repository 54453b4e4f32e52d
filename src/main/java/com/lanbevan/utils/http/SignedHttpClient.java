/*
 * Fetches a URL over HttpURLConnection and, when signing is enabled, checks the plain-HTTP
 * response body against an RSA-encrypted digest sent in a response header. requestUrl tags the
 * request through signRequest with one timestamp, reads the body, then passes that same timestamp
 * to verifyResponse, which flattens the headers and calls checkSignature. A failed check makes
 * requestUrl return null and sets the per-instance verifyFailed flag. fetchWithFallback reads that
 * flag to decide on its single retry at the backup URL.
 */
package com.lanbevan.utils.http;

import android.text.TextUtils;

import com.lanbevan.utils.ContextHolder;
import com.lanbevan.utils.DeviceIdUtils;
import com.lanbevan.utils.LogUtils;
import com.lanbevan.utils.Md5Utils;
import com.lanbevan.utils.UrlUtils;
import com.lanbevan.utils.crypto.RsaCipher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignedHttpClient {

	String logTag = "HttpRequest";

	/**
	 * Set only when a signature check fails, and cleared at the start of each signed request, so
	 * it describes the latest signed call on this instance; with signing disabled it stays false.
	 */
	public boolean verifyFailed = false;

	private boolean signatureEnabled = false;

	public static int encVersion = 1;

	public String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDAsagQrTRKMG6y896gomvvsU0v " +
			"yCvzmCXRUzB62vNofwVGmwaKmZP8icUeHTKQXaDZa+gln7jxtvQdVVRQzNXeYhwR " +
			"woZQpTMIcEoAP2zesLJmNRMjj6spqXpieL6bRG6CnpM0PgqTIBisZtNnI/VU+v6I " +
			"ArrNy9w4oYUfEIa5rwIDAQAB";

	public SignedHttpClient(boolean enableSignature) {
		this.signatureEnabled = enableSignature;
	}

	/**
	 * Only an empty or null body together with verifyFailed causes the one retry; the backup
	 * result is returned as is, even if it is empty too.
	 */
	public String fetchWithFallback(String url) {
		String ret = requestUrl(url);
		if(TextUtils.isEmpty(ret) && verifyFailed){
			ret = requestUrl(UrlUtils.toBackupUrl(url));
		}
		return ret;
	}

	private void signRequest(URLConnection connection, String url, long ts) {
		// Cleared before the early returns so an earlier failure does not carry over into this
		// request.
		verifyFailed = false;
		if (!UrlUtils.isEnabled()) {
			return;
		}
		
		if (url.toLowerCase().startsWith("https://")) {
			return;
		}

		LogUtils.log(logTag, "request: url: " + url);
		LogUtils.log(logTag, "request: ver: " + encVersion);
		LogUtils.log(logTag, "request: timeStamp: " + ts);

		// Uses the same ts that requestUrl later hands to verifyResponse, so the header sent and
		// the digest checked agree.
		connection.setRequestProperty("X-ENC-V", String.valueOf(encVersion));
		connection.setRequestProperty("X-ENC-TS", String.valueOf(ts));

		if (!url.contains("m2=") && LogUtils.isDebug()) {
			new RuntimeException("beforeConnect url without m2");
		}
	}

	/**
	 * Returns true without checking for https URLs or an empty body; otherwise the check uses the
	 * device's m2 value and the request timestamp.
	 */
	private boolean verifyResponse(URLConnection connection , String url, String response, long ts) {
		if (url.startsWith("https://") || TextUtils.isEmpty(response)) {
			return true;
		}

		Map<String, String> headerFields = new HashMap<String, String>();
		Map<String, List<String>> originHeader = connection.getHeaderFields();
		for (Map.Entry<String, List<String>> entry : originHeader.entrySet()) {
			List<String> value = entry.getValue();

			// Several values for one header are joined with ';', e.g. [a, b] becomes "a;b".
			StringBuilder sb = new StringBuilder();
			sb.append(value.get(0));
			for (int i = 1; i < value.size(); i++) {
				sb.append(";");
				sb.append(value.get(i));
			}

			headerFields.put(entry.getKey(), sb.toString());
		}

		String m2 = DeviceIdUtils.getAppStoreImei(ContextHolder
					.getContext());
		return checkSignature(headerFields, response, m2, ts);
	}

	/**
	 * Valid only if X-ENC-S is present, decrypts with publicKey, and equals, ignoring case, the
	 * MD5 of body + m2 + timestamp; e.g. body "ok", m2 "abc", ts 1000 hashes the string
	 * "okabc1000".
	 */
	private boolean checkSignature(Map<String, String> respHeader,
			String response, String m2, long timeStamp) {
		String xencS = null;
		if (respHeader != null) {
			xencS = respHeader.get("X-ENC-S");
		}

		LogUtils.log(logTag, "response: X-ENC-S " + xencS);

		String signatureOrigin = null;

		if (!TextUtils.isEmpty(xencS)) {
			RsaCipher cipher = new RsaCipher();
			cipher.setPublicKey(publicKey);

			signatureOrigin = cipher.decrypt(xencS);
			LogUtils.log(logTag, "response: X-ENC-S： " + signatureOrigin);
		}

		LogUtils.log(logTag, "response: m2: " + m2 + " timeStamp: " + timeStamp);
		LogUtils.log(logTag, "response: " + response);

		String signatureLocal = Md5Utils.md5(response + m2 + timeStamp);
		LogUtils.log(logTag, "response: signatureLocal " + signatureLocal);

		if ((signatureOrigin != null)
				&& signatureOrigin.equalsIgnoreCase(signatureLocal)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the body, "" when any exception occurs, or null when the signature check fails.
	 * Lines are joined without their line breaks, so a multi-line body is hashed in that joined
	 * form.
	 */
	private String requestUrl(String requestUrl) {
		String resultBuffer = "";
		BufferedReader reader = null;
		try {
			URL url = new URL(requestUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");

			// Taken once so the header sent and the digest checked use the same value.
			long ts = System.currentTimeMillis();
			if (signatureEnabled) {
				signRequest(conn, requestUrl, ts);
			}

			conn.connect();
			reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));

			String body = "";
			String buffer = null;
			while ((buffer = reader.readLine()) != null) {
				body += buffer;
			}
			if (signatureEnabled){
				boolean valid = verifyResponse(conn,requestUrl, body, ts);
				if (!valid) {
					resultBuffer = null;
					verifyFailed = true;
					return resultBuffer;
				}
			}
			resultBuffer = body;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Also runs on the early null return, so the reader is closed on every path that
			// opened it.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return resultBuffer;
	}
}
