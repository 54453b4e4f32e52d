/*
 * Parses a "min-max" string, e.g. "10-40", into bounds scaled by 100 (1000 and 4000).
 */
package com.fentenix.alpha.utils.rule;

import android.text.TextUtils;

import java.io.Serializable;

public class IntRange implements Serializable {
	private int min;					//最小值
	private int max;					//最大值

	public IntRange(String args) {
		this.parse(args);
	}

	private void parse(String args) {
		if( TextUtils.isEmpty(args)) return;

		int start = args.indexOf('-');
		// Empty input, no dash, or a leading dash (index 0, so "-5-10" is rejected) leaves both
		// bounds 0.
		if( start <= 0) return;

		String valueMin = args.substring(0, start);
		String valueMax = args.substring(start + 1);

		min = Integer.valueOf(valueMin).intValue() * 100;
		max = Integer.valueOf(valueMax).intValue() * 100;
	}
}
