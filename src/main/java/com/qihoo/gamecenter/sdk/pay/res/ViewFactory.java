package com.qihoo.gamecenter.sdk.pay.res;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Plain views the pay screens build alike: a text, a grey tip, a divider line. */
public class ViewFactory {
	public static TextView createTextView(Context context, ViewGroup.LayoutParams params) {
		TextView text = new TextView(context);
		text.setTextColor(Color.BLACK);
		text.setLayoutParams(params);
		return text;
	}

	public static TextView createTipTextView(Context context, ViewGroup.LayoutParams params) {
		// createTextView sets black; this overrides it to grey.
		TextView tip = createTextView(context, params);
		tip.setTextColor(Color.GRAY);
		return tip;
	}

	/** A line of the given height (px) across its parent. */
	public static View createDivider(Context context, int height) {
		View line = new View(context);
		line.setBackgroundColor(0xffdddddd);
		// LinearLayout params, so the line is meant for a LinearLayout parent. MATCH_PARENT spans
		// its width.
		line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		return line;
	}
}
