/*
 * Stand-in for the Weibo SDK (a separate product): the calls the SDK makes, each doing what it can
 * without the Weibo app, which isn't installed here. Installing has nothing to set up.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

	public static void install(Context context, AuthInfo info) {
	}
}
