/*
 * Entry points for turning rule strings into ParamRule objects and for reading a "RATE:n"
 * percentage.
 */
package com.fentenix.alpha.utils.rule;

import android.text.TextUtils;

public class RuleParser {

	/**
	 解析规则字符串为ParamRule
	 */
	public static ParamRule parseRule(String args) {
		ParamRule mParamRule = new ParamRule();
		mParamRule.parse(args);
		return mParamRule;
	}

	/**
	 * 解析比例 RATE:n
	 */
	public static int parseRate(String content) {
		// E.g. "RATE:5" gives 5. "RATE:0", a negative rate or another prefix gives 0. A
		// non-integer after the colon throws NumberFormatException.
		if( TextUtils.isEmpty(content)) return 0;
		int start = content.indexOf(':');
		if( start <= 0) return 0;
		String prefix = content.substring(0, start);
		int rate = Integer.valueOf(content.substring(start + 1));
		if( "RATE".equals(prefix) && rate > 0) return rate;
		return 0;
	}
}
