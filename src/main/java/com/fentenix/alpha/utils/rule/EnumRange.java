/*
 * Parses a comma-separated list of integers, multiplies each by 100 and keeps them sorted together
 * with their minimum and maximum.
 */
package com.fentenix.alpha.utils.rule;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class EnumRange implements Serializable {
	private List values = new ArrayList();
	private int min;					//最小值
	private int max;					//最大值

	public EnumRange(String args) {
		this.parse(args);
	}

	/**
	 * E.g. "5,1,3" yields values [100, 300, 500], min 100 and max 500. Empty input leaves the list
	 * empty and both bounds 0. A non-integer item throws NumberFormatException out of the
	 * constructor.
	 */
	private void parse(String args) {
		if( TextUtils.isEmpty(args)) return;

		String[] array = args.split(",");
		if( array == null) return;

		List arrays = new ArrayList();
		Collections.addAll(arrays, array);
		Iterator iterator= arrays.iterator();
		while( iterator.hasNext()) {
			String value = (String) iterator.next();
			values.add(Integer.valueOf(Integer.valueOf(value).intValue() * 100));
		}

		if( values != null && values.size() > 0) {
			Collections.sort(values);
			max = (Integer) Collections.max(values);
			min = (Integer) Collections.min(values);
		}
	}
}
