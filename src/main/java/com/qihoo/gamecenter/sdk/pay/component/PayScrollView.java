package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.widget.ScrollView;

/** The pay screens' scrolling frame: it has no scroll bar. */
public class PayScrollView extends ScrollView {
	/**
	 * Only the vertical bar is turned off; scrolling works as usual.
	 */
	public PayScrollView(Context context) {
		super(context);
		setVerticalScrollBarEnabled(false);
	}
}
