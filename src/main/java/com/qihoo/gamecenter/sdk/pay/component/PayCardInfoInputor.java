package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.util.PayCallback2;

/**
 * The number and password of a game card or a phone card. The keyboard's done key on the password
 * sends 65291 to the callback.
 */
public class PayCardInfoInputor extends LinearLayout {
	public static final String KEY_NUMBER = "number";
	public static final String KEY_PASSWORD = "password";

	private final EditText numberInput;
	private final EditText passwordInput;
	private PayCallback2 callback;

	public PayCardInfoInputor(Activity activity, boolean mobileCard) {
		super(activity);
		setOrientation(VERTICAL);
		numberInput = new EditText(activity);
		numberInput.setHint(mobileCard ? "话费卡卡号" : "游戏卡卡号");
		numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		addView(numberInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		passwordInput = new EditText(activity);
		passwordInput.setHint("卡密码");
		passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (callback != null) {
					// Every editor action on the password field reaches the callback, not only the
					// done key. Returning true consumes the action even when no callback is set.
					callback.onCallback(65291, v);
				}
				return true;
			}
		});
		addView(passwordInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 65281 landscape, 65282 portrait: the fields are laid out alike. */
	public void setLayoutMode(int mode) {
	}

	public void setCallback(PayCallback2 callback) {
		this.callback = callback;
	}

	public String getValue(String key) {
		// Any key other than KEY_NUMBER, null included, reads the password field.
		return (KEY_NUMBER.equals(key) ? numberInput : passwordInput).getText().toString();
	}

	/** The field to fix and what is wrong, or null when both are filled. */
	public Pair<View, String> validate() {
		// Text of only spaces counts as empty. The number is checked first, so when both are empty
		// the number field is the one reported.
		if (getValue(KEY_NUMBER).trim().length() == 0) {
			return new Pair<View, String>(numberInput, "请输入卡号");
		}
		if (getValue(KEY_PASSWORD).trim().length() == 0) {
			return new Pair<View, String>(passwordInput, "请输入卡密码");
		}
		return null;
	}
}
