package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

/** The pay centre's title bar: back on the left, the title, the menu on the right. */
public class PayHeaderView extends RelativeLayout {
	public interface OnButtonClickListener {
		void onButtonClick(View v);
	}

	private final TextView titleView;
	private final Button backButton;
	private final Button menuButton;

	public PayHeaderView(Activity activity, Intent intent) {
		super(activity);
		setBackgroundColor(0xff3d3d3d);
		// 48 dp, converted to pixels for this screen.
		setMinimumHeight(DisplayUtil.dip2px(activity, 48));
		titleView = new TextView(activity);
		titleView.setTextColor(Color.WHITE);
		// The size is in dp, not sp, so the system font scale doesn't change it.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		titleView.setGravity(Gravity.CENTER);
		LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The title is centred in the whole bar, not between the buttons, so a long title can run
		// under them.
		center.addRule(CENTER_IN_PARENT);
		addView(titleView, center);
		backButton = new Button(activity);
		backButton.setText("返回");
		LayoutParams left = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		left.addRule(ALIGN_PARENT_LEFT);
		left.addRule(CENTER_VERTICAL);
		addView(backButton, left);
		menuButton = new Button(activity);
		menuButton.setText("菜单");
		LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		right.addRule(ALIGN_PARENT_RIGHT);
		right.addRule(CENTER_VERTICAL);
		addView(menuButton, right);
	}

	public void setTitleTxt(String title) {
		titleView.setText(title);
	}

	public void setBackBtn(final OnButtonClickListener listener) {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener set here must not be null; it runs on every tap.
				listener.onButtonClick(v);
			}
		});
	}

	public void setMenuBtn(final OnButtonClickListener listener) {
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onButtonClick(v);
			}
		});
	}

	/** Lays the bar out again (after the screen came back). */
	public void refresh() {
		requestLayout();
	}
}
