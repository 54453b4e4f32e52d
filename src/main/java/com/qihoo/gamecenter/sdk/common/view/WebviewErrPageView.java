/*
 * Shows a full-size error overlay that starts hidden and, being clickable, sits over the views
 * beneath it. In its centre, a white box stacks an icon, a title, a subtitle and a retry button
 * vertically. The caller supplies the retry click listener at construction and the subtitle text
 * through setViewTips. showErrorPage chooses whether the subtitle and button show and then makes
 * the overlay visible, while hide removes it.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.BackgroundDrawables;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

/*
 * Webview 错误提示
 */
public class WebviewErrPageView extends LinearLayout {
	private View.OnClickListener retryListener;
	private TextView tipsText;
	private Button retryButton;
	
	public WebviewErrPageView(final Context context, View.OnClickListener retryListener) {
		super(context);
		// Assigned before initViews because initViews reads it to attach the retry button's
		// listener.
		this.retryListener = retryListener;
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		this.setLayoutParams(progressParams);
		setGravity(Gravity.CENTER);
		setVisibility(GONE);
		setClickable(true); // 拦截对下层界面的点击
		
		initViews(context);
	}
	
	private void initViews(Context context) {
		// Container
		LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout container = new LinearLayout(context);
		container.setLayoutParams(containerParam);
		container.setGravity(Gravity.CENTER);
		container.setOrientation(LinearLayout.VERTICAL);
		// A minimum of 150 by 180 dp keeps the box from shrinking around short or empty texts.
		container.setMinimumWidth(DisplayUtil.dip2px(context, 150));
		container.setMinimumHeight(DisplayUtil.dip2px(context, 180));
		container.setBackgroundColor(0xFFFFFFFF);
		addView(container);

		// Icon (the third argument is the layout weight)
		ImageView icon = new ImageView(context);
		icon.setLayoutParams(new LinearLayout.LayoutParams(
						DisplayUtil.dip2px(context, 67),
						DisplayUtil.dip2px(context, 82),
						Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		icon.setImageDrawable(BackgroundDrawables.getDrawable(context,  "", 67108880));
		icon.setScaleType(ScaleType.FIT_XY);
		
		// Title
		TextView tips = new TextView(context);
		LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				DisplayUtil.dip2px(context, 18),
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// 13 dp above and 6 dp below the title separate it from the icon and the subtitle.
		tipsParams.setMargins(0, DisplayUtil.dip2px(context, 13), 0, DisplayUtil.dip2px(context, 6));
		tips.setLayoutParams(tipsParams);
		tips.setText("");
		tips.setTextColor(0xFF49BFF5);
		tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.7f);
		tips.setGravity(Gravity.CENTER);

		// Sub title
		tipsText = new TextView(context);
		LinearLayout.LayoutParams tips1Params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				DisplayUtil.dip2px(context, 17),
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// A 14 dp bottom margin spaces the subtitle from the retry button.
		tips1Params.setMargins(0, 0, 0, DisplayUtil.dip2px(context, 14));
		tipsText.setLayoutParams(tips1Params);
		tipsText.setText("");
		tipsText.setTextColor(0xFF666666);
		tipsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
		tipsText.setGravity(Gravity.CENTER);
		
		// Retry button
		retryButton = new Button(context);
		// Zero padding lets the 30 dp tall button centre its text without the default inset.
		retryButton.setPadding(0, 0, 0, 0);
		retryButton.setLayoutParams(new LinearLayout.LayoutParams(
						DisplayUtil.dip2px(context, 100),
						DisplayUtil.dip2px(context, 30),
						Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		BackgroundDrawables.setButtonDrawables(context, retryButton, 201326606, 201326607, 201326606);
		retryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
		retryButton.setTextColor(0xFF49BFF5);
		retryButton.setText("");
		retryButton.setGravity(Gravity.CENTER);
		// A null listener leaves the button with no click handler; it still shows and takes taps.
		if (null != retryListener) {
			retryButton.setOnClickListener(retryListener);
		}
		// Children are added in the order they stack, from top to bottom.
		container.addView(icon);
		container.addView(tips);
		container.addView(tipsText);
		container.addView(retryButton);
	}
	
	public void setViewTips(String tips) {
		this.tipsText.setText(tips);
	}
	
	/**
	 * For non-HTTP errors the subtitle and button become INVISIBLE rather than GONE. They still
	 * take their space, so the box keeps the same size and layout in both cases.
	 */
	public void showErrorPage(boolean isHttpErr) {
		if (!isHttpErr) {
			this.tipsText.setVisibility(View.INVISIBLE);
			retryButton.setVisibility(View.INVISIBLE);
		} else {
			this.tipsText.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.VISIBLE);
		}
		setVisibility(View.VISIBLE);
	}

	/**
	 * Only hides the overlay; the texts and child visibility stay as they were until the next
	 * showErrorPage.
	 */
	public void hide() {
		setVisibility(View.GONE);
	}

}
