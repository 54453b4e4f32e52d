package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

/** The user's coupons (1031): their lists, the code exchange and the coupon ad. */
public class PayPageLayer implements ActionDispatcher.ActivityModule {
	@Override
	public void run(ActivityControl control, final Intent intent) {
		// The control is taken to be the activity itself.
		final Activity activity = (Activity) control;
		try {
			((ActivityCallback) activity).setActivityControl(new BaseActivityControl(control) {
				@Override
				public void onCreateControl(Bundle savedInstanceState) {
					super.onCreateControl(savedInstanceState);
					// The Handler belongs to the thread running onCreateControl.
					activity.setContentView(new QiHooCouponRecordView(activity, intent, new Handler()));
				}
			});
		} catch (Throwable e) {
			PayLogger.error("PayPageLayer", "error on set control", e.getLocalizedMessage());
		}
	}
}
