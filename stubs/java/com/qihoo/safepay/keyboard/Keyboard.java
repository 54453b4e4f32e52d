/*
 * Stand-in for the vendor's safe-pay keyboard SDK (a separate product): a keyboard's keys, the ten
 * digits and a delete key.
 */
package com.qihoo.safepay.keyboard;

import android.content.Context;

import com.qihoo.safepay.keyboard.bean.KeyboardInfo;

public class Keyboard {
	public static final String DELETE = "\u232b";
	final String[] keys = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE };
	final KeyboardInfo info;

	public Keyboard(Context context, KeyboardInfo info) {
		this.info = info;
	}
}
