/*
 * Shows a centred, translucent dark rounded box holding a small spinner and a white status line.
 * setQueryStatus maps a numeric status to a message and a spinner visibility through updateStatus.
 */
package com.lanbevan.updatesdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UpdateProgressLayout extends RelativeLayout{
	private ProgressBar progressBar;
	private TextView statusText;
	private RelativeLayout rootLayout;
	private LinearLayout container;

	public UpdateProgressLayout(Context context) {
		super(context);
		initLayout(context);
	}

	public UpdateProgressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public UpdateProgressLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	private void initLayout(Context context) {
		
		LayoutParams rllp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rootLayout = this;
		rootLayout.setLayoutParams(rllp);
		rootLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		
//		setup container
		int paddingTop = ThemeManager.getInstance().dpToPx(8);
		int paddingLeft = ThemeManager.getInstance().dpToPx(12);
		int radius = ThemeManager.getInstance().dpToPx(5);
		rllp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
		container = new LinearLayout(context);
		container.setGravity(Gravity.CENTER);
		container.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
		// 0x9C000000 is black with alpha 0x9C (156 of 255, about 61%), so content behind the box
		// stays faintly visible; the same 5dp radius rounds all four corners.
		ThemeManager.getInstance().setRoundBackground(container,
				0x9C000000, radius,radius,radius,radius);
		rootLayout.addView(container, rllp);
		
//		setup spinner
		int progressWidth = ThemeManager.getInstance().dpToPx(22);
		int progressHeight = ThemeManager.getInstance().dpToPx(22);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(progressWidth,
				progressHeight);
		// The spinner's 5dp right margin separates it from the text.
		llp.setMargins(0, 0, ThemeManager.getInstance().dpToPx(5), 0);
		progressBar = new ProgressBar(context,null,android.R.attr.progressBarStyleSmall);
		progressBar.setIndeterminate(false);
		container.addView(progressBar, llp);
		
//		setup text
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		textParams.setMargins(ThemeManager.getInstance().dpToPx(5), 0, 0, 0);
		statusText = new TextView(context);
		// Until a status is set, the spinner shows beside this initial message.
		statusText.setText("正在查询最新版本信息");
		statusText.setTextColor(Color.WHITE);
		statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		container.addView(statusText, rllp);
		
		rootLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A null or empty message keeps the current text, so the spinner can be toggled on its own.
	 * GONE, unlike INVISIBLE, frees the spinner's space, so the centred text moves to the middle
	 * of the box.
	 */
	private void updateStatus(String msg, boolean showProgress) {
		if (!TextUtils.isEmpty(msg)) {
			statusText.setText(msg);
		}
		if (showProgress) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * @param status 0: 已经是最新版本, 1:正在获取, 2:获取失败, 3:无网络
	 */
	public void setQueryStatus(int status) {
		// Only status 1 shows the spinner; any code outside 0 to 3 falls to default and leaves the
		// text and spinner as they were.
		switch (status) {
		case 0:
			updateStatus("已经是最新版本", false);
			break;
		case 1:
			updateStatus("正在为您获取版本信息", true);
			break;
		case 2:
			updateStatus("获取失败，请稍后再试", false);
			break;
		case 3:
			updateStatus("无网络，请重试", false);
			break;
		default:
			break;
		}
	}
	
}
