package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

public class WxCodeStore {
	/** Keeps the last WeChat sign-in code. */
	public static void save(Context context, String code) {
		// Each save overwrites the code kept under "weixin_code".
		PrefUtil.putString(context, "weixin_code", code);
	}
}
