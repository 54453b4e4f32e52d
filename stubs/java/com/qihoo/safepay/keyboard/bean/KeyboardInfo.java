/*
 * Stand-in for the vendor's safe-pay keyboard SDK (a separate product): the keyboard's settings.
 */
package com.qihoo.safepay.keyboard.bean;

import android.content.Context;

public class KeyboardInfo {
	public final int mode;

	private KeyboardInfo(int mode) {
		this.mode = mode;
	}

	/** The standard digit keyboard for a pay mode. */
	public static KeyboardInfo newStandardInstance(Context context, int mode) {
		return new KeyboardInfo(mode);
	}
}
