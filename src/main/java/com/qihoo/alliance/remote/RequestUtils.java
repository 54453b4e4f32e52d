package com.qihoo.alliance.remote;

import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.http.HttpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;

/** The app-info request's parts: the encoded package list and the answer's text. */
public class RequestUtils {
	/** The package names (comma-separated) as Base64 of their UTF-8 bytes, the query's "n". */
	public static String encrypt(String pkgNames) throws UnsupportedEncodingException {
		// Plain Base64, reversible without a key. NO_WRAP keeps line breaks out of the query
		// value.
		return Base64.encodeToString(pkgNames.getBytes("UTF-8"), Base64.NO_WRAP);
	}

	/** The answer's body, unpacked when it came gzipped. */
	public static String readBody(HttpResponse response) throws IOException {
		// A read failure is thrown as IOException, not returned as null.
		return HttpUtils.readString(HttpUtils.getInputStream(response.getEntity()));
	}
}
