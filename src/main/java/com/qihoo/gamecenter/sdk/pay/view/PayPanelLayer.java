package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback2;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

/**
 * The quick-pay panel (1033): PayFloater's panel over the activity. Its "other pay types" (65286)
 * hands the order to the full pay centre (1025).
 */
public class PayPanelLayer implements ActionDispatcher.ActivityModule {
	private Activity activity;
	private Intent intent;
	private PayFloater payFloater;

	@Override
	public void run(ActivityControl control, Intent intent) {
		this.activity = (Activity) control;
		this.intent = intent;
		try {
			((ActivityCallback) activity).setActivityControl(new PanelControl(control));
		} catch (Throwable e) {
			PayLogger.error("PayPanelLayer", "error on set control", e.getLocalizedMessage());
		}
	}

	private class PanelControl extends BaseActivityControl {
		PanelControl(ActivityControl control) {
			super(control);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			payFloater = new PayFloater(activity, intent);
			payFloater.listener = new PayCallback2() {
				@Override
				public void onCallback(int code, View view, Object... args) {
					if (code == 65286) {
						Intent payCentre = new Intent(intent);
						payCentre.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
						payCentre.putExtra("function_code", 1025);
						activity.startActivity(payCentre);
						activity.finish();
					}
				}
			};
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
			payFloater.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public void onBackPressedControl() {
			payFloater.onBack();
		}

		@Override
		public void onDestroyControl() {
			payFloater.onDismiss();
			super.onDestroyControl();
		}
	}
}
