package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/** A one-line text of the pay header that scrolls when it is too long: it always counts as focused. */
public class PayFixHeaderMarqueeView extends TextView {
	public PayFixHeaderMarqueeView(Context context) {
		super(context);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		// A marquee scrolls only in a focused view. Reporting focus keeps it scrolling without
		// taking input focus.
		return true;
	}
}
