package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.text.TextUtils;

/**
 * The ticket (QT, "Q=...;T=...") the phone security service hands over for a silent login: parse
 * takes it apart at the separator, getTicket gives it back without empty parts or spaces.
 */
public class SsoTicket {
	/**
	 * Empty until parse runs; parse with a null QT empties it again.
	 */
	private static String ticket = "";

	public static void parse(String qt, String separator) {
		StringBuilder sb = new StringBuilder();
		if (qt != null) {
			for (String part : TextUtils.split(qt, separator)) {
				if (!TextUtils.isEmpty(part.trim())) {
					// Blank parts are dropped and the rest trimmed: " Q=1 ; ;T=2" with ";" gives
					// "Q=1;T=2".
					sb.append(sb.length() > 0 ? separator : "").append(part.trim());
				}
			}
		}
		ticket = sb.toString();
	}

	public static String getTicket() {
		return ticket;
	}
}
