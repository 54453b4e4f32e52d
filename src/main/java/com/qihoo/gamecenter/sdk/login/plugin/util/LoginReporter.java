package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.HashUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The login and real-name steps' stat events, and registration with its password rule. */
public class LoginReporter {
	static final String REGISTER_URL = "https://login.example/sdk/reg?";

	/**
	 * Registers the account at the login server, a signed request (ActivityLauncher.buildSignedUrl)
	 * with the password's digest, which logins send too; the captcha and its id (sc) go when the
	 * server asked for one (errno 5010, 5011 a wrong one). Runs on the caller's thread; null when
	 * there is no readable answer.
	 */
	public static ServerResponse register(Activity activity, String name, String password, String captcha, String sc) {
		// appid and nonce are the plain pairs; the account's fields go in the second list, which
		// is passed twice to buildSignedUrl.
		List<ActivityLauncher.NameValuePair2> plain = new ArrayList<ActivityLauncher.NameValuePair2>();
		plain.add(new ActivityLauncher.NameValuePair2("appid", DisplayUtil.getAppId(activity)));
		plain.add(new ActivityLauncher.NameValuePair2("nonce", ActivityLauncher.createNonce()));
		List<ActivityLauncher.NameValuePair2> secret = new ArrayList<ActivityLauncher.NameValuePair2>();
		secret.add(new ActivityLauncher.NameValuePair2("username", name));
		// The password leaves only as its digest, the same one logins send, so registration and
		// login must keep using one digest.
		secret.add(new ActivityLauncher.NameValuePair2("password", HashUtils.digest(password)));
		// Captcha and sc go in every request, null when the server asked for none.
		secret.add(new ActivityLauncher.NameValuePair2("captcha", captcha));
		secret.add(new ActivityLauncher.NameValuePair2("sc", sc));
		// One key builds the URL and reads the answer, so it is fetched once for both.
		String key = ActivityLauncher.getDesKey();
		String url = ActivityLauncher.buildSignedUrl(REGISTER_URL, plain, secret, secret, key);
		String answer = HttpServerAgentWrap.requestUrl(activity, url);
		return ActivityLauncher.parseServerResponse("LoginReporter", activity, answer, key, url);
	}

	/** A step of the login or real-name flow (its number) with its value (a code or a name). */
	public static void report(Context context, int step, String value) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("step", String.valueOf(step));
		params.put("value", value);
		StatReporter.onEvent(context, "login_step", params);
	}

	public static void reportStep(Context context, int step) {
		// A step with no value reports an empty string.
		report(context, step, "");
	}

	/** The server's answer to an SMS login ("up_line_sms" or "down_line_sms"), under that event. */
	public static void report(String result, String smsType, Activity activity) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("result", result);
		StatReporter.onEvent(activity, smsType, params);
	}

	/** A password of one character repeated, such as "aaaaaa" or "111111". */
	public static boolean isPoorPassword(String password) {
		// Null or empty is not a poor password; a single character is, since the loop below never
		// runs.
		if (password == null || password.length() == 0) {
			return false;
		}
		for (int i = 1; i < password.length(); i++) {
			// Every character is compared with the first: "aaaaab" fails at i = 5, "111111"
			// passes.
			if (password.charAt(i) != password.charAt(0)) {
				return false;
			}
		}
		return true;
	}
}
