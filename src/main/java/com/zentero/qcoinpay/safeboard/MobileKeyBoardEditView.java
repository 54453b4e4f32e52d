package com.zentero.qcoinpay.safeboard;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.widget.EditText;

/**
 * The six-digit pay password box. Typed on the number keyboard it holds the digits (shown as
 * dots); beside the safe keyboard, which keeps the digits itself, it shows only how many were
 * typed (setLength).
 */
public class MobileKeyBoardEditView extends EditText {
	public static final int PASSWORD_LENGTH = 6;

	public MobileKeyBoardEditView(Context context) {
		super(context);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// The dots hide the text, so setLength's placeholder zeros are never seen as digits.
		setTransformationMethod(PasswordTransformationMethod.getInstance());
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH) });
		setGravity(Gravity.CENTER);
		setSingleLine(true);
	}

	/** Shows count digits typed on the safe keyboard. */
	public void setLength(int count) {
		StringBuilder dots = new StringBuilder();
		// A count above 6 shows 6, and 0 or less empties the box; setLength(3) sets "000".
		for (int i = 0; i < count && i < PASSWORD_LENGTH; i++) {
			dots.append('0');
		}
		setText(dots);
	}

	public void clear() {
		setText("");
	}

	public void refreshView() {
		requestLayout();
		invalidate();
	}
}
