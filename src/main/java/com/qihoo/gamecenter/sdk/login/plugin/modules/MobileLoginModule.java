package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.LoginPluginConstants;
import com.qihoo.gamecenter.sdk.login.plugin.register.realname.RealNameRegisterMainLayout;

/**
 * Real-name registration (function code 260): hosts RealNameRegisterMainLayout, which ends the
 * activity with its result (103). Back goes to the layout first; when it doesn't keep Back, the
 * caller hears CANCEL; any other end of the page answers null.
 */
public class MobileLoginModule implements ActionDispatcher.ActivityModule {
	private Activity activity;
	private Intent intent;
	private RealNameRegisterMainLayout layout;

	private class RealNameControl extends BaseActivityControl {
		RealNameControl(ActivityControl control) {
			super(control);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			// layout stays null until this runs. Back before then skips the layout's check and
			// answers CANCEL at once.
			layout = new RealNameRegisterMainLayout(activity, intent);
			activity.setContentView(layout);
		}

		@Override
		public void onBackPressedControl() {
			// When the layout takes Back (a step back inside the page), the activity stays open
			// and the caller hears nothing.
			if (layout != null && layout.handleBackPressed()) {
				return;
			}
			((ActivityCallback) activity).execCallback(LoginPluginConstants.ResultCode.CANCEL);
			activity.finish();
		}

		@Override
		public void onDestroyControl() {
			// the page's other ends (its result 103, the close button) reach the caller too; the
			// container answers once, so after Back's CANCEL this one is dropped
			((ActivityCallback) activity).execCallback(null);
			// The callback goes out before the base control's teardown.
			super.onDestroyControl();
		}
	}

	@Override
	public void run(ActivityControl activityControl, Intent intent) {
		// The control passed in must be an Activity that also implements ActivityCallback, or
		// these casts fail.
		activity = (Activity) activityControl;
		this.intent = intent;
		((ActivityCallback) activity).setActivityControl(new RealNameControl(activityControl));
	}
}
