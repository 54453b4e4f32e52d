package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.content.Intent;

/**
 * Told that a verification step ended: the step, an Activity result code and its data.
 */
public interface VerifyCallback {

	/**
	 * resultCode takes Activity's codes, e.g. Activity.RESULT_OK.
	 */
	void onResult(int step, int resultCode, Intent data);
}
