package com.qihoo.gamecenter.sdk.pay.util;

import android.view.View;

/**
 * How a pay view or task reports to its owner: a code (65285 and up, the owner's switch), the view
 * it came from and what goes with it.
 */
public interface PayCallback2 {
	/**
	 * args may be empty; what they hold depends on the code.
	 */
	void onCallback(int code, View view, Object... args);
}
