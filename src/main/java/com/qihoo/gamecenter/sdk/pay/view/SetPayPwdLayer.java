/*
 * Activity module that shows the set-pay-password window. run sets the screen orientation and
 * installs PayPwdActivityControl, whose hooks build the window on create and show it on the first
 * focus. When the activity is destroyed, it returns the stored pay_pwd_switch as a canceled
 * result.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ActionDispatcher.ActivityModule;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

public class SetPayPwdLayer implements ActivityModule {

	private Activity activity;
	private QihooSetPayPwdWindow payPwdWindow;
	private Intent intent;
	private boolean windowShown = false;

	@Override
	public void run(ActivityControl control, Intent intent) {
		// The control must be an Activity; a failed cast here is not caught.
		activity = (Activity)control;
		this.intent = intent;

		// 设置横屏（根据不同的Theme正竖屏）
		SupportUtils.setScreenOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, activity);

		// A failure to install the control is only logged, leaving the activity's existing control
		// in place.
		try {
            ((ActivityCallback) activity).setActivityControl(new PayPwdActivityControl(control));
		} catch (Throwable e) {
			SupportLog.error("QihooSetPayPwdLayer", "error on set control", e.getLocalizedMessage());
			e.printStackTrace();
		}

	}

	class PayPwdActivityControl extends BaseActivityControl {

		public PayPwdActivityControl(ActivityControl control) {
			super(control);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);

            // 去掉窗口背景
			activity.getWindow().setBackgroundDrawable(null);

			// Built here, so focus handling relies on onCreateControl having run first.
			payPwdWindow = new QihooSetPayPwdWindow(activity, intent);
			activity.setContentView(payPwdWindow);
		}

		@Override
		public void onWindowFocusChangedControl(boolean hasFocus) {
			super.onWindowFocusChangedControl(hasFocus);
			// 仅在第一次获取焦点时显示
			if (windowShown) {
				return;
			}
			payPwdWindow.show();
			windowShown = true;
		}

		@Override
		public void onDestroyControl() {
			Intent data = new Intent();
			data.putExtra("pay_pwd_switch", PrefUtil.getValue(activity, "pay_pwd_switch"));
			// The result is always RESULT_CANCELED; callers read pay_pwd_switch from the data.
			activity.setResult(Activity.RESULT_CANCELED, data);
			super.onDestroyControl();
		}
	}
}
