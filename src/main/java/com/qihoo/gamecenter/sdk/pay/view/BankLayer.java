package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.task.PayOrderResult.PayResult;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback2;

/**
 * The bank-card layer of the float panel: it shows a card payment's outcome (a title and message,
 * the order's tip when there is one). Its button ends the pay: the callback gets 65285.
 */
public class BankLayer extends PayDialog {
	private final String bankCode;
	private PayCallback2 callback;
	private int payType;
	private boolean fullScreen;

	public BankLayer(Activity activity, Intent intent, String bankCode) {
		super(activity);
		this.bankCode = bankCode;
		initialize(0);
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	/** Floating over the game (no dimming behind it). */
	public void setFloating(boolean floating) {
		// false leaves the window flags as they are; dimming isn't turned back on.
		if (floating) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	public void setShowTitle(boolean show) {
		setTitleBarVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setCallback(PayCallback2 callback) {
		this.callback = callback;
	}

	/** Shows the layer sized width x height (full screen when so set). */
	public void show(int width, int height) {
		// The window is sized after show(). A full-screen layer ignores width and height.
		show();
		getWindow().setLayout(fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : width,
				fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : height);
	}

	/** type 0 paid, 1 failed; the result's tip goes under the message. */
	public void showResult(int type, String title, String message, PayResult result) {
		setTitle(title, false);
		setShowTitle(true);
		// The tip line is added only when there's a result and its tip isn't empty.
		setMessage(message + (result == null || result.getTip().length() == 0 ? "" : "\n" + result.getTip()),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					// No args go with 65285. Without a callback the button does nothing here.
					callback.onCallback(65285, v);
				}
			}
		});
		show();
	}

	public void setEnabled(boolean enabled) {
		setButtonsEnabled(enabled);
	}
}
