package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogHolder;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.util.PayChannelUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.view.PayCenter;

import java.util.List;

/**
 * The pay centre (1025, 1035, 1036): PayCenter in the hosting activity, at its first channel; the
 * activity hands it its results, resumes and Back. A login that expired (action_code 4010201 or 4009911 in a new intent)
 * ends the pay with that code.
 */
public class Pay implements ActionDispatcher.ActivityModule {
	private Activity activity;
	private Intent intent;
	private PayCenter payCenter;

	@Override
	public void run(ActivityControl control, Intent intent) {
		// The control must also be an ActivityCallback. A failure to set the control is logged,
		// not thrown.
		this.activity = (Activity) control;
		this.intent = intent;
		try {
			((ActivityCallback) activity).setActivityControl(new PayControl(control));
		} catch (Throwable e) {
			PayLogger.error("Pay", "error on set control", e.getLocalizedMessage());
		}
	}

	private class PayControl extends BaseActivityControl {
		PayControl(ActivityControl control) {
			super(control);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			// Built in onCreateControl; the resume, result and Back hooks all use it.
			payCenter = new PayCenter(activity, intent, null);
			activity.setContentView(payCenter);
			// The centre opens at its first channel (the one its list marks); the one-channel
			// codes pick theirs themselves.
			int code = intent.getIntExtra("function_code", 0);
			List<PayType> types = PayChannelUtils.getPayTypes(activity, intent);
			// An empty channel list leaves the centre with no channel picked.
			if (code != 1035 && code != 1036 && !types.isEmpty()) {
				payCenter.onPayTypeChanged(types.get(0), intent);
			}
		}

		@Override
		public void onResumeControl() {
			super.onResumeControl();
			payCenter.onResume();
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
			payCenter.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public void onBackPressedControl() {
			// Back reaches the activity only when the centre returns true; false means the centre
			// kept it.
			if (payCenter.onBackKeyPressed()) {
				super.onBackPressedControl();
			}
		}

		@Override
		public void onNewIntentControl(Intent newIntent) {
			super.onNewIntentControl(newIntent);
			// A null intent or a missing code reads as -1 and is ignored.
			int code = newIntent == null ? -1 : newIntent.getIntExtra("action_code", -1);
			if (code == 4010201 || code == 4009911) {
				// The loading and pay dialogs are closed before finishing, so none is left
				// showing.
				LoadingDialogHolder.INSTANCE.dismiss();
				if (PayDialog.getCurrent() != null) {
					PayDialog.getCurrent().dismiss();
				}
				((ActivityCallback) activity).execCallback(PayIntentUtil.buildCallbackResult(code));
				activity.finish();
			}
		}
	}
}
