package com.qihoo.gamecenter.sdk.support.module;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo360.mobilesafe.clearsdkwrapper.ProcessClearWrapper;

/** The game speed-up (function code 2068, MEMORY_CLEAR): the plug-in's 20016 clear, then done. */
public class SupportPanelModule implements ActionDispatcher.ActivityModule {
	@Override
	public void run(ActivityControl control, Intent intent) {
		Activity activity = (Activity) control;
		// The clear is started, then the container activity finishes at once without showing a
		// page.
		new ProcessClearWrapper(activity).boot();
		activity.finish();
	}
}
