package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.register.view.CustomDialog;

/**
 * After a login with a random account (function code 269, the random account login's finish
 * prompt): tells the user the account's name, to log in with it again. Answers {"errno":0} when the
 * user confirms.
 */
public class AccountModule implements ActionDispatcher.ActivityModule {
	private Activity activity;

	private class PromptControl extends BaseActivityControl {
		PromptControl(ActivityControl control) {
			super(control);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			// Built in onCreateControl, once the activity is up, not in run().
			CustomDialog dialog = new CustomDialog(activity, null);
			// The name is read when the dialog is made.
			dialog.addMessageView(null, "帐号：" + AccountInfo.getAccountName());
			dialog.setPositiveButton(null, new CustomDialog.ClickCallback() {
				@Override
				public void onClick2(View v) {
					((ActivityCallback) activity).execCallback("{\"errno\":0}");
					// The caller hears the answer before the activity finishes, and only on
					// confirm.
					activity.finish();
				}
			});
			// Back cannot close the dialog; its button is the only way out.
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	@Override
	public void run(ActivityControl activityControl, Intent intent) {
		// Kept for the control, which needs it in onCreateControl and in the click.
		activity = (Activity) activityControl;
		((ActivityCallback) activity).setActivityControl(new PromptControl(activityControl));
	}
}
