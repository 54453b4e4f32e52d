package com.qihoo.gamecenter.sdk.login.plugin.net;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringKey;

/** The login servers' errors as the login screens tell them. */
public class ErrorMessages {

	/** An account name that can't name a stored account: none. */
	public static boolean isInvalidAccount(Context context, String account) {
		// Whitespace-only names count as invalid too.
		return account == null || TextUtils.isEmpty(account.trim());
	}

	/**
	 * The screens' text for a mobile number login's errno (the login screen's table for those
	 * logins); "" for one it has none for, whose server text (original) then stands.
	 */
	public static String getMessage(int errno, String original) {
		// 105000 and 105001 share one message. Every other errno, 0 included, gives "".
		switch (errno) {
		case 1030:
			return LoginStrings.get(StringKey.serverret_phonenum_empty);
		case 1034:
			return LoginStrings.get(StringKey.serverret_phone_length);
		case 221:
			return LoginStrings.get(StringKey.serverret_account_disabled);
		case 222:
			return LoginStrings.get(StringKey.serverret_account_invalid);
		case 105000:
		case 105001:
			return LoginStrings.get(StringKey.serverret_login_failed);
		default:
			return "";
		}
	}
}
