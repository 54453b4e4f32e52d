package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;

/** The personal centre (2081): installs its control on the container. */
public class PersonalCenterModule implements ActionDispatcher.ActivityModule {
	/**
	 * A missing extra means portrait; FloatWindow sets it true in landscape.
	 */
	public void run(ActivityControl control, Intent intent) {
		((ActivityCallback) control).setActivityControl(
				new PersonalCenterControl(control, intent.getBooleanExtra("screen_orientation", false)));
	}
}
