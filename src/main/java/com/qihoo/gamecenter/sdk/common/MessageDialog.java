package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * The trace of the login steps (service, sign-on, SMS, one-key, their errno): a tester's overlay,
 * kept to the log here.
 */
public class MessageDialog {

	public static void show(Context context, String title, boolean isError, String detail, boolean a, boolean b,
			boolean c) {
		if (isError) {
			Logger.error("MessageDialog", title, " ", detail);
		} else {
			Logger.debug("MessageDialog", title, " ", detail);
		}
	}
}
