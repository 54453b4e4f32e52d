/*
 * Builds a full-screen dimmed overlay that stays hidden until show() fills in a title and body
 * text, then displays a fixed-size card with an OK button and an optional details button. The
 * constructor builds the whole view tree once; show() only changes text, the details button's
 * visibility and the statistics map. Both button handlers and show() report events with the same
 * statParams map, so whatever show() last put in it goes with every later button click. Clicks
 * reach the caller only after setOnPlanningClickListener() has supplied a listener.
 */
package com.qihoo.gamecenter.sdk.support.planning.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;

public class PlanningView extends LinearLayout {
	private DrawableLoader styler;
	private Context context;
	private TextView contentView, titleView;
	private Button okButton;
	private RelativeLayout container;
	private Button detailButton;
	private PlanningListener listener;
	/**
	 * Shared by show() and both click handlers; entries are only added or overwritten, never
	 * removed, so a url from an earlier show() stays in place when a later call passes none.
	 */
	private HashMap statParams = new HashMap();

	public PlanningView(Context context) {
		super(context);
		this.context = context;
		styler = DrawableLoader.getInstance(context);
		initViews();
	}

	private void initViews() {
		this.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.setOrientation(LinearLayout.VERTICAL);
		// The alpha byte 0xA0 (160 of 255) lets the screen behind show through darkened.
		this.setBackgroundColor(0xA0000000);
		this.setGravity(Gravity.CENTER);
		// Starts hidden; show() is the only code here that makes the overlay visible.
		this.setVisibility(View.GONE);

		// 背景
		container = new RelativeLayout(context);
		LinearLayout.LayoutParams RELParams = new LinearLayout.LayoutParams(
				DisplayUtil.dp(context, 280f), DisplayUtil.dp(context, 206f));
		container.setLayoutParams(RELParams);
		this.addView(container);

		LinearLayout wrapper = new LinearLayout(context);
		styler.setBackgroundResource(wrapper, 0x0C00004B);
		RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The 6dp top margin pushes the card background down, so the title layer, which is added
		// to the same RelativeLayout later and therefore drawn on top, overlaps the card's top
		// edge.
		wrapperParams.setMargins(0, DisplayUtil.dp(context, 6f), 0, 0);
		wrapper.setLayoutParams(wrapperParams);
		wrapper.setOrientation(LinearLayout.VERTICAL);
		wrapper.setGravity(Gravity.CENTER_HORIZONTAL);
		container.addView(wrapper);

		contentView = new TextView(context);
		contentView.setTextColor(Color.BLACK);
		contentView.setSingleLine(false);
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				DisplayUtil.sp(context, 14f));
		contentView.setTextColor(0xFF333333);
		// The 45dp top padding keeps the body text clear of the overlapping title layer.
		contentView.setPadding(DisplayUtil.dp(context, 28f),
				DisplayUtil.dp(context, 45f), DisplayUtil.dp(context, 28f),
				DisplayUtil.dp(context, 20f));
		contentView.setGravity(Gravity.CENTER);
		// Zero height with weight 1 lets the text take whatever height the buttons leave inside
		// the fixed 206dp container; together with ScrollingMovementMethod, longer text scrolls
		// instead of pushing the buttons out.
		android.widget.LinearLayout.LayoutParams scrollViewParams = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1);
		contentView.setClickable(false);
		wrapper.addView(contentView, scrollViewParams);

		LinearLayout contentButtons = new LinearLayout(context);
		LinearLayout.LayoutParams contentButtonsParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentButtonsParams.bottomMargin = DisplayUtil.dp(context, 15f);
		contentButtonsParams.leftMargin = DisplayUtil.dp(context, 33f);
		contentButtonsParams.rightMargin = DisplayUtil.dp(context, 32f);
		contentButtons.setOrientation(HORIZONTAL);
		contentButtons.setGravity(Gravity.CENTER_VERTICAL);
		wrapper.addView(contentButtons, contentButtonsParams);

		okButton = new Button(context);
		LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(
				DisplayUtil.dp(context, 100f), DisplayUtil.dp(context, 35f));
		okButton.setLayoutParams(okParams);
		okButton.setPadding(0, 0, 0, 0);
		okButton.setText("知道了");
		okButton.setGravity(Gravity.CENTER);
		okButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				DisplayUtil.sp(context, 14.7f));
		okButton.setTextColor(Color.WHITE);
		styler.setStateBackgroundResources(okButton, 0xC000002D, 0xC000002E, 0);
		// Without a listener the click does nothing, not even the statistics event.
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View e) {
				if (listener != null) {
					StatReporter.onEventWithParams(context,
							"360sdk_huodong_ok_btn_style2", statParams);
					listener.onOkClick();
				}
			}
		});
		contentButtons.addView(okButton);

		LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(
				DisplayUtil.dp(context, 100f), DisplayUtil.dp(context, 35f));
		detailButton = new Button(context);
		detailParams.leftMargin = DisplayUtil.dp(context, 15f);
		detailButton.setLayoutParams(detailParams);
		detailButton.setPadding(0, 0, 0, 0);
		detailButton.setText("查看详情");
		detailButton.setGravity(Gravity.CENTER);
		detailButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				DisplayUtil.sp(context, 14.7f));
		detailButton.setTextColor(Color.WHITE);
		styler.setStateBackgroundResources(detailButton, 0xC000002B,
				0xC000002C, 0);
		// Hidden by default; only show() with a non-empty url reveals it, and nothing here hides
		// it again.
		detailButton.setVisibility(View.GONE);
		detailButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View e) {
				if (listener != null) {
					StatReporter.onEventWithParams(context,
							"360sdk_huodong_info_btn_style2", statParams);
					listener.onDetailClick();
				}
			}
		});
		contentButtons.addView(detailButton);

		// 标题
		String title = "最新游戏活动";
		String title2 = "五一充值送豪礼";
		LinearLayout titleLayer = new LinearLayout(context);
		styler.setBackgroundResource(titleLayer, 0xC0000002);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				DisplayUtil.dp(context, 170f), DisplayUtil.dp(context, 38f));
		imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleLayer.setLayoutParams(imageParams);
		titleLayer.setPadding(0, DisplayUtil.dp(context, 7f), 0,
				DisplayUtil.dp(context, 12f));
		titleLayer.setGravity(Gravity.CENTER);
		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtil.sp(context, 16f));
		titleView.setTextColor(Color.WHITE);
		titleView.setSingleLine();
		titleView.setIncludeFontPadding(false);
		// The text size must already be set at this point, because measureText uses the paint's
		// current size; the label width is fixed to the width of the second sample string, and
		// setSingleLine keeps longer titles on one line within that width.
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				(int) titleView.getPaint().measureText(title2),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleView.setLayoutParams(titleParams);
		titleView.setGravity(Gravity.CENTER);
		titleView.setText(title);
		titleLayer.addView(titleView);
		container.addView(titleLayer);
	}

	/**
	 * content must not be null, since startsWith is called on it directly; only text that begins
	 * exactly with the lowercase prefix is parsed as HTML, so "<HTML>" or leading whitespace is
	 * shown as plain text.
	 */
	public void show(String title, String content, String url, int activityid) {

		if (content.startsWith("<html>")) {
			contentView.setText(Html.fromHtml(content));
		} else {
			contentView.setText(content);
		}
		titleView.setText(title);
		if (!TextUtils.isEmpty(url)) {
			detailButton.setVisibility(View.VISIBLE);
			statParams.put("url", url);
		}
		// For example, activityid 42 is stored as the string "42", so every event from this view
		// carries it.
		statParams.put("activityid", String.valueOf(activityid));
		// The same event name is reported twice, once without parameters and once with the current
		// statParams.
		QHStatDo.event("360sdk_huodong_style2", null);
		StatReporter.onEventWithParams(context, "360sdk_huodong_style2",
				statParams);
		this.setVisibility(View.VISIBLE);
		postInvalidate();
	}

	public void setOnPlanningClickListener(PlanningListener listener2) {
		this.listener = listener2;
	}

	/**
	 * Callbacks for the two buttons; each one runs after that button's statistics event is sent.
	 */
	public interface PlanningListener {
		public void onOkClick();

		public void onDetailClick();
	}
}
