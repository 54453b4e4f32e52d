package com.qihoo.gamecenter.sdk.support.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.support.bbs.view.BBSView;

/**
 * The SDK's web page (function codes 2049 and 2057): BBSView over the whole window, showing
 * page_url (else the forum). The page is laid out before it starts, as it sizes its bars by its
 * own size; Back goes back in the page before it closes.
 */
public class SupportWebModule implements ActionDispatcher.ActivityModule {
	/**
	 * This is the request code of the page's file chooser. onActivityResultControl answers only
	 * this code.
	 */
	private static final int FILE_CHOOSER = 1;

	private Activity activity;
	private BBSView bbsView;

	@Override
	public void run(ActivityControl control, final Intent intent) {
		activity = (Activity) control;
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		((ActivityCallback) control).setActivityControl(new BaseActivityControl(control) {
			@Override
			public void onCreateControl(Bundle savedInstanceState) {
				super.onCreateControl(savedInstanceState);
				// screen_orientation defaults to false when absent.
				bbsView = new BBSView(activity, intent, intent.getBooleanExtra("screen_orientation", false));
				bbsView.setFileChooserActivityCode(FILE_CHOOSER);
				activity.setContentView(bbsView);
				bbsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// A layout pass can report width 0. The listener waits for a real size and
						// removes itself, so start runs once.
						if (bbsView.getWidth() > 0) {
							bbsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							bbsView.start();
						}
					}
				});
			}

			@Override
			public void onBackPressedControl() {
				// handleBack is false when the page has nowhere to go back to. Only then does the
				// activity close.
				if (!bbsView.handleBack()) {
					activity.finish();
				}
			}

			@Override
			public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
				super.onActivityResultControl(requestCode, resultCode, data);
				if (requestCode != FILE_CHOOSER) {
					return;
				}
				ValueCallback uploadMsg = bbsView.getUploadMsg();
				if (uploadMsg != null) {
					// A cancel or no data answers null, so the page's chooser still completes. The
					// callback is cleared so it is not answered twice.
					uploadMsg.onReceiveValue(data == null || resultCode != Activity.RESULT_OK ? null : data.getData());
					bbsView.setUploadMsg(null);
				}
				ValueCallback uploadMsg2 = bbsView.getUploadMsg2();
				if (uploadMsg2 != null) {
					// parseResult gives the picked Uris as an array, or null on a cancel.
					uploadMsg2.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
					bbsView.setUploadMsg2(null);
				}
			}

			@Override
			public void onPauseControl() {
				super.onPauseControl();
				// The page is paused and resumed with the activity.
				bbsView.pause();
			}

			@Override
			public void onResumeControl() {
				super.onResumeControl();
				bbsView.resume();
			}

			@Override
			public void onDestroyControl() {
				super.onDestroyControl();
				// The page is destroyed with the activity.
				bbsView.destroy();
			}
		});
	}
}
