package com.qihoo.gamecenter.sdk.common.account;

import android.text.TextUtils;

/**
 * What kind of login an account name is, as the account service's auto login takes it.
 */
public class AccountUtil {

	/** 1 for a mobile number (11 digits, starting with 1), 2 for an e-mail address, 0 for a user name. */
	public static int getLoginType(String account) {
		// Null and "" count as a user name, the same as any text without "@".
		if (TextUtils.isEmpty(account)) {
			return 0;
		}
		// matches() must cover the whole text, so a 12-digit number starting with 1 is not a
		// mobile number.
		if (account.matches("1\\d{10}")) {
			return 1;
		}
		return account.contains("@") ? 2 : 0;
	}
}
