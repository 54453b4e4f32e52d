package com.fentenix.alpha.view.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one wait dialog of the payment SDK: a new show replaces the one on screen, and dismiss
 * closes it from wherever the wait ends (the pay page closes the one the order opened).
 */
public class LoadingDialog {

	private static ProgressDialog dialog;

	public static void show(Activity activity, String msg) {
		dismiss();
		dialog = ProgressDialog.show(activity, null, msg, true);
	}

	public static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
