package cn.pp.pwdkeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.keyboard.PasswordKeyboard;

/**
 * Shows {@link PasswordKeyboard} in a dialog at the bottom of an activity (its wide layout in
 * landscape), collects up to six digits and reports them to an {@link IPwdKeyboard}.
 */
public class PPKeyboard implements KeyboardListener, DialogInterface.OnCancelListener {
	/**
	 * At most this many digits are kept; confirm is enabled only at exactly this many.
	 */
	private static final int MAX_DIGITS = 6;

	private final Activity activity;
	private final StringBuilder pwd = new StringBuilder();
	/**
	 * Must be set before pwdKeyboardShow; the show and every key call it without a null check.
	 */
	private IPwdKeyboard pwdListener;
	private PasswordKeyboard keyboard;
	private Dialog dialog;

	public PPKeyboard(Activity activity) {
		this.activity = activity;
	}

	public void setOnPwdKeyboardListener(IPwdKeyboard listener) {
		pwdListener = listener;
	}

	public void pwdKeyboardShow() throws PwdKeyboardException {
		if (activity.isFinishing()) {
			throw new PwdKeyboardException("activity is finishing");
		}
		keyboard = PasswordKeyboard.getInstance();
		keyboard.setListener(this);
		boolean wide = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(keyboard.createKeyboard(activity, wide));
		// A background colour of 0 is fully transparent, so only the keyboard's own view shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setOnCancelListener(this);
		// Each show starts from no digits, with confirm disabled until six are entered.
		pwd.setLength(0);
		keyboard.confirmButton.setEnabled(false);
		dialog.show();
		pwdListener.onShow();
	}

	public void pwdKeyboardDismiss() {
		if (dialog != null && dialog.isShowing()) {
			close(0);
		}
	}

	@Override
	public void onKeyInput(String digit) {
		// A seventh digit is dropped, with no onPwdChange.
		if (pwd.length() < MAX_DIGITS) {
			pwd.append(digit);
			changed(pwd.length() - 1);
		}
	}

	@Override
	public void onClear() {
		int old = pwd.length();
		pwd.setLength(0);
		// Reported even when nothing was entered (0 to 0).
		changed(old);
	}

	@Override
	public void onFunctionKey(int key) {
		// Key 1 closes with the digits entered so far, reported with keyCode 1.
		if (key == 1) {
			close(1);
		} else if (key == 2 && pwd.length() > 0) {
			pwd.setLength(pwd.length() - 1);
			changed(pwd.length() + 1);
		}
	}

	/** Back key or a touch outside: the dialog closes itself. */
	@Override
	public void onCancel(DialogInterface d) {
		// The dialog closes itself on cancel, so only the listener is told here.
		pwdListener.onDismiss(pwd.toString(), pwd.length(), 0);
	}

	private void close(int keyCode) {
		// dismiss() does not fire onCancel, so the listener hears of this close only once.
		dialog.dismiss();
		pwdListener.onDismiss(pwd.toString(), pwd.length(), keyCode);
	}

	private void changed(int oldCount) {
		for (int i = 0; i < MAX_DIGITS; i++) {
			// The first pwd.length() dots are filled; with 3 digits, dots 0 to 2.
			keyboard.pinDots[i].setImageDrawable(i < pwd.length() ? keyboard.ovalBackground() : null);
		}
		keyboard.confirmButton.setEnabled(pwd.length() == MAX_DIGITS);
		pwdListener.onPwdChange(oldCount, pwd.length());
	}
}
