package com.qihoo.gamecenter.sdk.support.component;

import android.app.Activity;
import android.app.ProgressDialog;

/** One "loading" dialog at a time, over the activity that waits. */
public enum LoadingDialog {
	INSTANCE;

	private ProgressDialog dialog;

	public void show(Activity activity, String message) {
		// Any earlier dialog is closed first, so at most one is held.
		dismiss();
		// The dialog is indeterminate and the user cannot cancel it; only dismiss closes it.
		dialog = ProgressDialog.show(activity, null, message, true, false);
	}

	public void dismiss() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
