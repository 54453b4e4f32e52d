package com.qihoo.gamecenter.sdk.support.netdiagnose;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.config.ReportConfig;
import com.qihoo.gamecenter.sdk.common.diagnose.DiagnoseListener;
import com.qihoo.gamecenter.sdk.common.diagnose.NetDiagTool;
import com.qihoo.gamecenter.sdk.support.netdiagnose.ui.NetDiagnoseMainView;

/**
 * The diagnosis page NetDiagTool runs (set at the SDK start): NetDiagnoseMainView over the whole
 * screen in a dialog; its close ends the dialog and tells the caller the diagnosis is over.
 */
public class NetDiagnoseListener implements NetDiagTool.Listener {
	@Override
	public void onDiagnose(Activity activity, ReportConfig.Callback config, final DiagnoseListener callback) {
		// This theme makes the dialog cover the whole screen with no title.
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final NetDiagnoseMainView view = new NetDiagnoseMainView(activity, config, new NetDiagnoseMainView.CloseListener() {
			@Override
			public void onClose() {
				dialog.dismiss();
				// callback may be null. The dialog still closes.
				if (callback != null) {
					callback.onFinish();
				}
			}
		});
		dialog.setContentView(view);
		// The dialog cannot be cancelled, so Back or a touch outside cannot end it without the
		// view's close, which reports onFinish.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface d, int keyCode, android.view.KeyEvent event) {
				// Only the key-up of Back goes to the view. Key-down is not consumed, but the
				// dialog cannot be cancelled.
				if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_UP) {
					view.onBackPressed();
					return true;
				}
				return false;
			}
		});
		dialog.show();
	}
}
