package com.qihoo.gamecenter.sdk.pay.util;

import com.qihoo.gamecenter.sdk.common.AppContext2;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

/**
 * The pay password's state as the pay screens last learned it: whether it is set (1) or not (0),
 * the amount (fen) above which it is asked for and whether that limit is on. The password belongs
 * to a logged-in account that isn't a guest.
 */
public class PayCheckUtils {
	/** The limit when the server gave none: 60 yuan. */
	private static final long DEFAULT_LIMIT = 6000;

	/**
	 * These fields are static and never saved: each process starts at state 0, no limit set and
	 * the switch off.
	 */
	private static int pwdState;
	private static long limit;
	private static boolean limitSwitchOn;

	public static int getPwdState() {
		return pwdState;
	}

	public static void setPwdState(int state) {
		pwdState = state;
	}

	public static boolean isPwdSet() {
		return pwdState == 1;
	}

	/** The coin pay password's switch the coin-pay pages saved (1 on). */
	public static int getQcoinPwdState() {
		// This is 0 while there's no main activity to read the prefs with.
		return AppContext2.mainActivity == null ? 0 : PrefUtil.getInt(AppContext2.mainActivity, "qcoin_pwd_switch");
	}

	public static boolean isPwdUser() {
		// Logged-out users and guests have no pay password. The isPwd... and isPay... checks below
		// all answer this one rule.
		return AccountInfo.isLoggedIn() && !AccountInfo.isGuestAccount();
	}

	public static boolean isPwdEnabled() {
		return isPwdUser();
	}

	public static boolean isPwdSupported() {
		return isPwdUser();
	}

	public static boolean isPayPwdSupported() {
		return isPwdUser();
	}

	public static boolean isPayPasswordEnabled() {
		return isPwdUser();
	}

	public static long getLimit() {
		// 0 means not set, so a limit of 0 can't be kept; it reads as 6000.
		return limit == 0 ? DEFAULT_LIMIT : limit;
	}

	public static long getPwdLimit() {
		return getLimit();
	}

	/**
	 * The limit is taken as an int, so no limit above Integer.MAX_VALUE fen can be set.
	 */
	public static void setLimit(int value) {
		limit = value;
	}

	public static boolean isLimitSwitchOn() {
		return limitSwitchOn;
	}

	public static void setLimitSwitchOn(boolean on) {
		limitSwitchOn = on;
	}
}
