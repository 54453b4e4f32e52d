/*
 * Stand-in for the vendor's safe-pay keyboard SDK (a separate product): the keyboard's view. It shows
 * the keys and keeps the six digits typed; its listener hears each change, a complete password, and
 * a password refused (200 all one digit, 300 a run of digits).
 */
package com.qihoo.safepay.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

public class KeyboardView extends GridLayout {
	public interface OnKeyboardLegalActionListener {
		void onCompleted();

		void onChanged(int count);

		void onError(int errorCode);
	}

	protected final StringBuilder typed = new StringBuilder();
	private OnKeyboardLegalActionListener listener;

	public KeyboardView(Context context) {
		super(context);
		setColumnCount(3);
	}

	public void setKeyboard(Keyboard keyboard) {
		removeAllViews();
		for (final String key : keyboard.keys) {
			Button button = new Button(getContext());
			button.setText(key);
			button.setEnabled(key.length() > 0);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					press(key);
				}
			});
			addView(button);
		}
	}

	public void setOnKeyboardLegalActionListener(OnKeyboardLegalActionListener listener) {
		this.listener = listener;
	}

	private void press(String key) {
		if (Keyboard.DELETE.equals(key)) {
			if (typed.length() > 0) {
				typed.deleteCharAt(typed.length() - 1);
			}
		} else if (typed.length() < 6) {
			typed.append(key);
		}
		if (listener == null) {
			return;
		}
		listener.onChanged(typed.length());
		if (typed.length() == 6) {
			int error = check(typed.toString());
			if (error != 0) {
				typed.setLength(0);
				listener.onChanged(0);
				listener.onError(error);
			} else {
				listener.onCompleted();
			}
		}
	}

	private static int check(String pwd) {
		boolean same = true;
		boolean up = true;
		boolean down = true;
		for (int i = 1; i < pwd.length(); i++) {
			int d = pwd.charAt(i) - pwd.charAt(i - 1);
			same &= d == 0;
			up &= d == 1;
			down &= d == -1;
		}
		return same ? 200 : (up || down) ? 300 : 0;
	}
}
