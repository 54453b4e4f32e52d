package com.qihoo.gamecenter.sdk.login.plugin.net;

import android.content.Context;
import android.text.TextUtils;

/** The login servers' errors as the login screens tell them. */
public class ErrorMessages {

	/** An account name that can't name a stored account: none. */
	public static boolean isInvalidAccount(Context context, String account) {
		return account == null || TextUtils.isEmpty(account.trim());
	}
}
