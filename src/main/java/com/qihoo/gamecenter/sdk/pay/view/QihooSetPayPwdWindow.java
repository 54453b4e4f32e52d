package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdManageView;

/** The set-pay-password window (1034): the pay password's management, shown once it has a size. */
public class QihooSetPayPwdWindow extends FrameLayout {
	private final Activity activity;
	private final Intent intent;

	public QihooSetPayPwdWindow(Activity activity, Intent intent) {
		super(activity);
		this.activity = activity;
		this.intent = intent;
	}

	/**
	 * The content is built only here, not in the constructor, and each call adds one more
	 * PayPwdManageView.
	 */
	public void show() {
		addView(new PayPwdManageView(activity, intent));
	}
}
