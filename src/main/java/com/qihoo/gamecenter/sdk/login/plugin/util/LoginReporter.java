package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stats.StatReporter;

import java.util.HashMap;

/** The login and real-name steps' stat events, and the password rule of registration. */
public class LoginReporter {

	/** A step of the login or real-name flow (its number) with its value (a code or a name). */
	public static void report(Context context, int step, String value) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("step", String.valueOf(step));
		params.put("value", value);
		StatReporter.onEvent(context, "login_step", params);
	}

	public static void reportStep(Context context, int step) {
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
		if (password == null || password.length() == 0) {
			return false;
		}
		for (int i = 1; i < password.length(); i++) {
			if (password.charAt(i) != password.charAt(0)) {
				return false;
			}
		}
		return true;
	}
}
