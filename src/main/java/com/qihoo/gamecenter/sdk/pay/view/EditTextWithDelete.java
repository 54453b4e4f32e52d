package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/** An edit box with a clear button at its right end while it holds text. */
public class EditTextWithDelete extends EditText {
	private final Drawable clearIcon;

	public EditTextWithDelete(Context context) {
		super(context);
		clearIcon = PayResources.getInstance(context).getDrawable(0x40000023);
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// The icon shows only while there's text, so an empty box has nothing to tap.
				setCompoundDrawablesWithIntrinsicBounds(null, null, s.length() > 0 ? clearIcon : null, null);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right drawable (left, top, right, bottom).
		Drawable right = getCompoundDrawables()[2];
		// Only a release inside the icon's width, inside the right padding, counts. With width
		// 400, padding 10 and a 40 px icon that is x > 350. It clears the box and consumes the
		// event.
		if (right != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > getWidth() - getPaddingRight() - right.getIntrinsicWidth()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
