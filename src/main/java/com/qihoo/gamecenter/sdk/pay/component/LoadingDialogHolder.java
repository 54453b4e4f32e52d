package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/** The one loading dialog of the pay screens: a message while a request runs. */
public enum LoadingDialogHolder {
	INSTANCE;

	private ProgressDialog dialog;
	private Context owner;

	/** Shows the message, in the dialog already showing if there is one. */
	public void show(Context context, String message) {
		// Same context and still showing: the message is swapped in place, so back-to-back
		// requests don't flash a new dialog.
		if (dialog != null && dialog.isShowing() && owner == context) {
			dialog.setMessage(message);
			return;
		}
		dismiss();
		// A finishing activity cannot show a window, so nothing shows; the old dialog is already
		// gone.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dialog = new ProgressDialog(context);
		owner = context;
		// Not cancelable: only dismiss ends it.
		dialog.setCancelable(false);
		dialog.setMessage(message);
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when it wasn't showing, so the next show builds a new dialog.
		dialog = null;
	}

	public void dismissLoading() {
		// dismissLoading and hide are dismiss under other names.
		dismiss();
	}

	public void hide() {
		dismiss();
	}
}
