package com.qihoo.gamecenter.sdk.suspend.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;

/** The settings (2087): the container shows SettingView, compact in landscape. */
public class SettingModule implements ActionDispatcher.ActivityModule {
	public void run(final ActivityControl control, final Intent intent) {
		((ActivityCallback) control).setActivityControl(new BaseActivityControl(control) {
			@Override
			public void onCreateControl(Bundle savedInstanceState) {
				// The base control is set up before the content view.
				super.onCreateControl(savedInstanceState);
				Activity activity = (Activity) control;
				// Portrait when the extra is missing; here the control is the container Activity
				// itself.
				activity.setContentView(new SettingView(activity, intent.getBooleanExtra("screen_orientation", false)));
			}
		});
	}
}
