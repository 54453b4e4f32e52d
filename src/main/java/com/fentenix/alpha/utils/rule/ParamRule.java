/*
 * Splits a "TYPE:args" rule at its first colon and fills the one field that matches the type.
 */
package com.fentenix.alpha.utils.rule;

import android.text.TextUtils;

import java.io.Serializable;

//param-rule
public class ParamRule implements Serializable {
	private String type = "NULL";
	public RangeValue range;
	public EnumRange enumRange;
	public IntRange intRange;
	public MultiRange multiRange;

	public void parse(String args) {
		if( TextUtils.isEmpty(args)) return;

		int start = args.indexOf(':');
		// With no colon, or a colon at index 0, type stays "NULL" and every range field stays
		// null.
		if( start <= 0) return;

		type = args.substring(0, start);
		args = args.substring(start + 1);

		// An unknown type keeps its name in type but leaves all four fields null.
		if( "RANGE".equals(type)) range = new RangeValue(args);
		else if( "IRANGE".equals(type)) intRange = new IntRange(args);
		else if( "ENUM".equals(type)) enumRange = new EnumRange(args);
		else if( "MULTI".equals(type)) multiRange = new MultiRange(args);
	}
}
