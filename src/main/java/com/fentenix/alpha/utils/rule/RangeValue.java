/*
 * Keeps only the number after the first dash, scaled by 100.
 */
package com.fentenix.alpha.utils.rule;

import android.text.TextUtils;

import java.io.Serializable;

//ex. 0-400
public class RangeValue implements Serializable {
	private int min;					//'-'之后的值乘以100

	public RangeValue(String args) {
		this.parse(args);
	}

	private void parse(String args) {
		if( TextUtils.isEmpty(args)) return;

		// E.g. "0-400" gives min 40000. Empty input, no dash or a leading dash leaves min 0.
		int start = args.indexOf('-');
		if( start <= 0) return;

		String valueMin = args.substring(start + 1);
		min = Integer.valueOf(valueMin).intValue() * 100;
	}
}
