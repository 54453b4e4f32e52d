package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.qihoo.gamecenter.sdk.pay.PayCoinPwdView;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback2;

/**
 * A pay panel floating over the game: the subclass's content (built for the screen's mode, 65281
 * landscape or 65282 portrait) above a confirm button whose click the subclass handles. In password
 * mode the subclass's password keyboard shows with the panel instead, and the password typed there is
 * submitted; for a coin payment the coin password view asks the pay server and hands the listener its
 * answer (65315, the code and the pay token or message). The owner's listener gets 65285 when the pay
 * is given up (with true: ask first).
 */
public abstract class PayComponentBase {
	protected Activity activity;
	protected Intent intent;
	protected PayCallback2 listener;
	protected int orientation;
	/** The panel pays with coins: its password is the coin password. */
	protected boolean coinPay;

	private Dialog panel;
	private Button confirmButton;
	private ProgressBar progress;
	private boolean pwdMode;

	protected abstract View createContentView(int screenOrientation);

	protected abstract View.OnClickListener createConfirmClickListener();

	/** Shows the coupon that applies now (the subclass's). */
	protected void updateCouponView() {
	}

	/** Shows the coupon and the pay type that apply now, and the password mode they need (the subclass's). */
	public void refreshPayView() {
		updateCouponView();
	}

	/** The password keyboard (the subclass's); its callback gets 65301 with true when it was left. */
	public void showPwdKeyboard(PayCallback2 resultCallback) {
	}

	/** Hands the password typed on the keyboard on (the subclass's). */
	public void submitPwdConfirm() {
	}

	/** The panel's activity and pay intent; screen_orientation true (the default) is landscape. */
	public void initData(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
		// The intent must not be null. Call this before the first setFloatVisible(true), because
		// build() reads activity and orientation.
		this.orientation = intent.getBooleanExtra("screen_orientation", true) ? 65281 : 65282;
	}

	public void setListener(PayCallback2 listener) {
		this.listener = listener;
	}

	private void build() {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		// The content is made only once, on the first show, for the orientation held at that time.
		layout.addView(createContentView(orientation), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		progress = new ProgressBar(activity);
		progress.setVisibility(View.GONE);
		layout.addView(progress, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		confirmButton = new Button(activity);
		confirmButton.setOnClickListener(createConfirmClickListener());
		layout.addView(confirmButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		panel = new Dialog(activity);
		// The back key does not close the panel. The pay is given up only through cancelPay or the
		// close paths that report 65285.
		panel.setCancelable(false);
		panel.setContentView(layout);
		// This runs after confirmButton exists, so setConfirmText and setPwdMode called from a
		// subclass's refresh take effect. Before build() both of them do nothing.
		refreshPayView();
	}

	public void setConfirmText(String text) {
		if (confirmButton != null) {
			confirmButton.setText(text);
			// Null or empty text hides the button.
			confirmButton.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
		}
	}

	/** While the pay password is asked for, the panel waits for it. */
	public void setPwdMode(boolean pwdMode) {
		this.pwdMode = pwdMode;
		if (confirmButton != null) {
			// Password mode keeps the button off. setLoading and setEnabled respect this and never
			// turn it back on.
			confirmButton.setEnabled(!pwdMode);
		}
	}

	/** Shows the panel (built on first show), with the password keyboard in password mode, or hides it for a dialog in front. */
	public void setFloatVisible(boolean visible) {
		if (visible) {
			if (panel == null) {
				build();
			}
			// For a finishing activity the panel is still built, but neither it nor a keyboard is
			// shown.
			if (!activity.isFinishing()) {
				panel.show();
				// When both flags are set, the coin password view is used and the keyboard is not
				// shown.
				if (pwdMode && coinPay) {
					showCoinPwdView();
				} else if (pwdMode) {
					showPwdKeyboard(new PayCallback2() {
						@Override
						public void onCallback(int code, View view, Object... args) {
							// The keyboard must pass at least one argument. Anything other than
							// TRUE submits the password. A listener must already be set.
							if (Boolean.TRUE.equals(args[0])) {
								listener.onCallback(65285, null, true);
							} else {
								submitPwdConfirm();
							}
						}
					});
				}
			}
		} else if (panel != null) {
			// hide keeps the built panel for the next show; dismiss does not.
			panel.hide();
		}
	}

	private void showCoinPwdView() {
		final Dialog dialog = new Dialog(activity);
		PayCoinPwdView pwdView = new PayCoinPwdView(activity, orientation);
		pwdView.buildLayout();
		pwdView.closeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On both paths the coin dialog closes before the listener hears.
				dialog.dismiss();
				listener.onCallback(65285, null, true);
			}
		};
		pwdView.setPayAction(new PayCallback2() {
			@Override
			public void onCallback(int code, View view, Object... args) {
				dialog.dismiss();
				// The pay server's answer (code and arguments) is handed on unchanged.
				listener.onCallback(code, view, args);
			}
		});
		dialog.setCancelable(false);
		dialog.setContentView(pwdView);
		dialog.show();
	}

	public void setLoading(boolean loading) {
		if (progress != null) {
			progress.setVisibility(loading ? View.VISIBLE : View.GONE);
			// progress and confirmButton are created together in build(), so one null check covers
			// both.
			confirmButton.setEnabled(!loading && !pwdMode);
		}
	}

	/** Off while the owner handles a step (its confirm button doesn't answer). */
	public void setEnabled(boolean enabled) {
		if (confirmButton != null) {
			confirmButton.setEnabled(enabled && !pwdMode);
		}
	}

	/** The user gave the pay up: the listener gets 65285. */
	public void cancelPay() {
		dismiss();
		if (listener != null) {
			// No extra argument is passed, unlike the close paths that pass true.
			listener.onCallback(65285, null);
		}
	}

	public void dismiss() {
		if (panel != null) {
			panel.dismiss();
		}
	}
}
