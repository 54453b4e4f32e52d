package com.qihoo.gamecenter.sdk.social.dispatch;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.LoginDispatcher;
import com.qihoo.gamecenter.sdk.matrix.MatrixSdk;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;

/**
 * Starts a function code for Matrix.execute: a code served with only a context runs in its
 * dispatcher's execute and answers the callback from there; every other code opens its page in
 * ContainerActivity, which answers the callback when the page ends.
 */
public class SocialPayStarter {

	/** The login codes (0x101-0x110) go to LoginDispatcher, every other code to DispatcherPay. */
	public static PluginDispatcher getDispatcher(int functionCode) {
		// 257 to 272 inclusive is 0x101 to 0x110.
		if (functionCode >= 257 && functionCode <= 272) {
			return new LoginDispatcher();
		}
		return new DispatcherPay();
	}

	public void start(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
		// These codes run in their dispatcher without a page. 257 and 265-267 fall in the login
		// range and go to LoginDispatcher; 519, 2052 and 2070 go to DispatcherPay.
		switch (functionCode) {
		case 257:
		case 265:
		case 266:
		case 267:
		case 519:
		case 2052:
		case 2070:
			getDispatcher(functionCode).execute(context, functionCode, intent, callback);
			break;
		default:
			// Every other code, login codes included, goes through ContainerActivity.
			MatrixSdk.invokeActivity(context, intent, callback);
			break;
		}
	}
}
