package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * What a confirm dialog reports: the right button confirms, the left one cancels, and Back
 * dismisses. The dialog itself stays up; the listener hides it.
 */
public interface DialogListener {

	/**
	 * Called while the dialog is still shown; hiding it is the listener's job.
	 */
	void onConfirm();

	void onCancel();

	void onDismiss();
}
