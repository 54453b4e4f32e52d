package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

/** A row of a feedback thread: the post's time above its text, the player's own on the right. */
public class RepliedListItemView extends LinearLayout {
	private final TextView timeView;
	private final TextView contentView;

	public RepliedListItemView(Activity activity) {
		super(activity);
		setOrientation(VERTICAL);
		// 10dp converted to pixels for the screen's density.
		int pad = DisplayUtil.dip2px(activity, 10.0f);
		setPadding(pad, 0, pad, 0);
		timeView = new TextView(activity);
		timeView.setTextColor(0xFF999999);
		addView(timeView);
		contentView = new TextView(activity);
		contentView.setTextColor(Color.BLACK);
		// The text gets half padding above and below, and full padding at the sides.
		contentView.setPadding(pad, pad / 2, pad, pad / 2);
		addView(contentView);
	}

	/**
	 * Returns this, so a row can be bound and handed back in one step.
	 */
	public View bind(ReplyItem item) {
		timeView.setText(item.time);
		contentView.setText(item.content);
		// Type 0 is the player's own post, shown blue on the right; any other type is grey on the
		// left.
		boolean own = item.type == 0;
		contentView.setBackgroundColor(own ? 0xFFDDEEFF : 0xFFEEEEEE);
		setGravity(own ? Gravity.RIGHT : Gravity.LEFT);
		return this;
	}
}
