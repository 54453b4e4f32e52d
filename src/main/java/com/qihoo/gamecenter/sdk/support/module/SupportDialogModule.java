package com.qihoo.gamecenter.sdk.support.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;

/**
 * The quit dialog (function code 2050): QuitView over the dimmed game, which answers the player's
 * choice ({"which": .., "label": ..}); Back answers as its close. A game that shows its own quit
 * dialog (QuitView.quitViewEnabled off) gets none.
 */
public class SupportDialogModule implements ActionDispatcher.ActivityModule {
	private QuitView quitView;

	@Override
	public void run(ActivityControl control, final Intent intent) {
		final Activity activity = (Activity) control;
		// This must come before setContentView.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		((ActivityCallback) control).setActivityControl(new BaseActivityControl(control) {
			@Override
			public void onCreateControl(Bundle savedInstanceState) {
				super.onCreateControl(savedInstanceState);
				// When the game shows its own quit dialog, the activity closes at once, showing
				// nothing and sending no answer.
				if (!QuitView.quitViewEnabled) {
					activity.finish();
					return;
				}
				// 0x66000000 is black at alpha 0x66 (102 of 255, about 40%), which dims the game
				// behind.
				activity.getWindow().setBackgroundDrawable(new ColorDrawable(0x66000000));
				quitView = new QuitView(activity, intent);
				activity.setContentView(quitView);
			}

			@Override
			public void onBackPressedControl() {
				// quitView is null when the activity closed in onCreateControl, and then Back only
				// finishes. Otherwise Back is answered as a close with which 0 before the finish.
				if (quitView != null) {
					quitView.markBackKeyExit();
					quitView.finishQuit(activity, 0, "返回键/X关闭");
				}
				activity.finish();
			}
		});
	}
}
