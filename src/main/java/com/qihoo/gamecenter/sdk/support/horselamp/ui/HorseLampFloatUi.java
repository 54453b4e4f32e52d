/*
 * Builds a 35dp-high strip entirely in code, as children of this FrameLayout: a left icon loaded
 * from a URL, a marquee text area on a background, and a right close icon. Taps on the text and on
 * the close icon are forwarded to an OnLampClickListener. That listener should be set through
 * setViewOnclikListen before the strip is shown, because both handlers call it directly. The
 * noClick flag is fixed at construction; it decides both whether the text is underlined and
 * whether content taps reach the listener.
 */
package com.qihoo.gamecenter.sdk.support.horselamp.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;

public class HorseLampFloatUi extends FrameLayout {
	private OnLampClickListener clickListener;
	
	public interface OnLampClickListener {
		public void onCloseClick();

		public void onContentClick();
	}
	
	public void setViewOnclikListen(OnLampClickListener onLampClickListener) {
		this.clickListener = onLampClickListener;
	}
	
	private Context context;
	
	private ImageView lefticonIv;
	private ImageView closeIconIv;
	private String content;
	private String imurl;
	private boolean noClick = false;
	
	
	/**
	 * The whole layout is built in the constructor, so imurl, content and noClick are assigned
	 * before initLayout reads them.
	 */
	public HorseLampFloatUi(Context context, String imurl, String content, boolean noClick) {
		super(context);
		this.context = context;
		this.imurl = imurl;
		this.content = content;
		this.noClick = noClick;
		initLayout(this.context);
	}
	
	private void initLayout(Context context) {
		// The root takes the full parent width at 35dp high; the children below are sized to that
		// same height.
		FrameLayout.LayoutParams rootLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context,
						35f));
		rootLp.setMargins(0, 0, 0, 0);
		setPadding(0, 0, 0, 0);
		setLayoutParams(rootLp);
		
		FrameLayout lefticon = new FrameLayout(context);
		FrameLayout.LayoutParams lefticonParams = new FrameLayout.LayoutParams(
				DisplayUtil.dip2px(context, 40f), DisplayUtil
						.dip2px(context, 35f), Gravity.LEFT
						| Gravity.CENTER);
		lefticonParams.setMargins(0, 0, 0, 0);
		lefticon.setPadding(0, 0, 0, 0);
		lefticon.setLayoutParams(lefticonParams);
		FrameLayout.LayoutParams iconIvParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lefticonIv = new ImageView(context);
		lefticonIv.setScaleType(ImageView.ScaleType.FIT_XY);
		lefticonIv.setLayoutParams(iconIvParams);
		
		// The same resource id is passed for all three display options, so every state shows the
		// same drawable.
		DrawableLoader.getInstance(context).loadImage(lefticonIv, imurl,
					67108962, 67108962,
					67108962);
		
		lefticon.addView(lefticonIv);
		
		addView(lefticon);
		
		FrameLayout clipLayout = new FrameLayout(context);
		FrameLayout.LayoutParams clipParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(
						context, 35f), Gravity.LEFT
						| Gravity.CENTER);
		// Margins equal to the 40dp icon widths keep the text between the two icons; for example,
		// a 360dp-wide strip leaves 280dp for the text.
		clipParams.leftMargin = DisplayUtil.dip2px(context, 40f);
		clipParams.rightMargin = DisplayUtil.dip2px(context, 40f);
		clipLayout.setLayoutParams(clipParams);
		DrawableLoader.getInstance(context).setBackgroundResource(clipLayout, 67108960);
		
		MarqueeTextView clipTv = new MarqueeTextView(context);
		clipLayout.addView(clipTv);
		
		// A repeat limit of -1 scrolls forever; TextView marquee ellipsizing also needs
		// single-line text and a view able to take focus, which the next three calls provide.
		clipTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		clipTv.setMarqueeRepeatLimit(-1);
		clipTv.setSingleLine(true);
		clipTv.setFocusable(true);
		clipTv.setFocusableInTouchMode(true);
		FrameLayout.LayoutParams clipTvParam = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT
						| Gravity.CENTER);
		clipTv.setLayoutParams(clipTvParam);
		clipTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		clipTv.setTextColor(Color.parseColor(
 "#FFFFFF"));
		clipTv.setGravity(Gravity.LEFT | Gravity.CENTER);
		
		if (!noClick) {
			// WARNING: 给TextView 添加 下划线
			clipTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			clipTv.setText(content);
		} else {
			// Non-clickable text keeps the default paint flags, so it has no underline.
			clipTv.setText(content, TextView.BufferType.NORMAL);
		}
		
		clipTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click listener is attached even when noClick is true; this check is what
				// stops content taps from reaching the listener.
				if (!noClick) {
					clickListener.onContentClick();
				}
			}
		});
		
		addView(clipLayout);
		
		FrameLayout.LayoutParams closeIconIvParams = new FrameLayout.LayoutParams(
				DisplayUtil.dip2px(context, 40f), DisplayUtil
						.dip2px(context, 35f), Gravity.RIGHT
						| Gravity.CENTER);
		closeIconIv = new ImageView(context);
		closeIconIv.setScaleType(ImageView.ScaleType.FIT_XY);
		DrawableLoader.getInstance(context).setImageResource(closeIconIv,
				67108963);
		closeIconIv.setLayoutParams(closeIconIvParams);
		closeIconIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Close taps are forwarded whatever the value of noClick.
				clickListener.onCloseClick();
			}
		});
		addView(closeIconIv);
		
	}
	
}
