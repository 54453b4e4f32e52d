package com.qihoo.gamecenter.sdk.login.plugin.accountBind.helper;

import android.app.Activity;
import android.view.View;

import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifyProgress;

public class AccountBindHelper {

	/** Shows or hides the activity's VerifyProgress; without one there is nothing to do. */
	public static void setProgressVisible(Activity activity, boolean visible) {
		// Finds the view by the class tag VerifyProgress sets on itself; only the first match is
		// used. activity must not be null.
		View view = activity.getWindow().getDecorView().findViewWithTag(VerifyProgress.class);
		if (view instanceof VerifyProgress) {
			VerifyProgress progress = (VerifyProgress) view;
			if (visible) {
				progress.showProgress();
			} else {
				progress.hide();
			}
		}
	}
}
