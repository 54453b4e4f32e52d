package com.qihoo.gamecenter.sdk.support.horselamp.ui;

import android.content.Context;
import android.widget.TextView;

/** A one-line text that scrolls: a marquee runs only in a focused TextView, so this one always is. */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
	}

	/**
	 * Always reporting focus keeps the marquee scrolling even while another view has the real
	 * focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
