package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

/** The login switches the server's init data turns on (1) or off (0), kept for the login screens. */
public class LoginSwitchPrefs {
	/**
	 * All of these keys live in PrefUtil's default file. Until the server's data has been saved,
	 * each getter gives the def its caller passes.
	 */
	public static void setOnekeyLogin(Context context, int value) {
		PrefUtil.putInt(context, "login_switch_onekey", value);
	}

	public static int getOnekeyLogin(Context context, int def) {
		return PrefUtil.getInt(context, "login_switch_onekey", def);
	}

	public static void setDownLogin(Context context, int value) {
		PrefUtil.putInt(context, "login_switch_down", value);
	}

	public static int getDownLogin(Context context, int def) {
		return PrefUtil.getInt(context, "login_switch_down", def);
	}

	public static void setRegWithRandom(Context context, int value) {
		PrefUtil.putInt(context, "login_switch_reg_random", value);
	}

	public static int getRegWithRandom(Context context, int def) {
		return PrefUtil.getInt(context, "login_switch_reg_random", def);
	}

	public static void setWechatLogin(Context context, int value) {
		PrefUtil.putInt(context, "login_switch_wechat", value);
	}

	public static int getWechatLogin(Context context, int def) {
		return PrefUtil.getInt(context, "login_switch_wechat", def);
	}

	public static void setQqLogin(Context context, int value) {
		PrefUtil.putInt(context, "login_switch_qq", value);
	}

	public static int getQqLogin(Context context, int def) {
		return PrefUtil.getInt(context, "login_switch_qq", def);
	}

	public static void setWeiboLogin(Context context, int value) {
		PrefUtil.putInt(context, "login_switch_weibo", value);
	}

	public static int getWeiboLogin(Context context, int def) {
		return PrefUtil.getInt(context, "login_switch_weibo", def);
	}

	/**
	 * The keys are fixed strings; renaming one loses the value stored on devices that already have
	 * it.
	 */
	public static void setRegisterAgreement(Context context, int value) {
		PrefUtil.putInt(context, "login_switch_agreement", value);
	}

	public static int getRegisterAgreement(Context context, int def) {
		return PrefUtil.getInt(context, "login_switch_agreement", def);
	}
}
