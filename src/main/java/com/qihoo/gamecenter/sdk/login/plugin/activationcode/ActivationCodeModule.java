package com.qihoo.gamecenter.sdk.login.plugin.activationcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.LoginPluginConstants;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.register.view.CustomDialog;

import org.json.JSONObject;

/**
 * The game's activation code (function code 270): the user types it, and the game gets it
 * ({"errno":0,"activation_code":..}) to check; cancelling answers CANCEL.
 */
public class ActivationCodeModule implements ActionDispatcher.ActivityModule {
	private Activity activity;

	/**
	 * The activity must implement ActivityCallback. Each button answers once and finishes, so the
	 * caller gets exactly one result.
	 */
	private void answer(String result) {
		((ActivityCallback) activity).execCallback(result);
		activity.finish();
	}

	private class CodeControl extends BaseActivityControl {
		CodeControl(ActivityControl control) {
			super(control);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			final EditText code = new EditText(activity);
			code.setHint("激活码");
			code.setSingleLine();
			CustomDialog dialog = new CustomDialog(activity, null);
			dialog.addMessageView(code, null);
			dialog.setPositiveButton(LoginStrings.get(StringKey.confirm), new CustomDialog.ClickCallback() {
				@Override
				public void onClick2(View v) {
					// CANCEL is sent only if building the JSON fails. An empty input still answers
					// errno 0 with an empty code.
					String result = LoginPluginConstants.ResultCode.CANCEL;
					try {
						result = new JSONObject().put("errno", 0).put("activation_code", code.getText().toString().trim()).toString();
					} catch (Exception e) {
					}
					answer(result);
				}
			});
			dialog.setNegativeButton(LoginStrings.get(StringKey.cancel), new CustomDialog.ClickCallback() {
				@Override
				public void onClick2(View v) {
					answer(LoginPluginConstants.ResultCode.CANCEL);
				}
			});
			// Not cancelable, so back or a tap outside can't close the dialog without an answer.
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	@Override
	public void run(ActivityControl activityControl, Intent intent) {
		// Kept first because CodeControl builds its dialog on this activity.
		activity = (Activity) activityControl;
		((ActivityCallback) activity).setActivityControl(new CodeControl(activityControl));
	}
}
