/*
 * Stand-in for the Alipay SDK (outside code, a separate product): billing is never done here. pay
 * answers at once that the user cancelled: resultStatus 6001, nothing paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	/** orderInfo is the signed order; showLoading asks for a progress view. */
	public String pay(String orderInfo, boolean showLoading) {
		// Returns at once and ignores the order; the Alipay SDK's pay blocks while the user pays.
		return "resultStatus={6001};memo={cancelled};result={}";
	}
}
