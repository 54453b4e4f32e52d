/*
 * Builds the flat, rounded-corner buttons for the network diagnosis screens. createButton styles a
 * CustButton's text and padding, then gives it state backgrounds that createRoundedBackground
 * makes from the normal and pressed colours.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;

public class ButtonFactory {
	
	/**
	 * Text size is 12 run through DisplayUtil.scaleTextSize and applied in dip units.
	 * DrawableLoader gets three drawables, the last a fresh one in the pressed colour rather than
	 * the same pressed instance. The pressed and disabled styles are set up only after the
	 * backgrounds.
	 */
	public static CustButton createButton(Context context, int textColor, String text, int normalBgColor, int pressedBgColor, View.OnClickListener clickListener) {
		CustButton button = new CustButton(context);
		button.setIncludeFontPadding(false);
		button.setPadding(0, 0, 0, 0);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 12.0F));
		button.setTextColor(textColor);
		button.setText(text);
		Drawable normal = createRoundedBackground(context, normalBgColor);
		Drawable pressed = createRoundedBackground(context, pressedBgColor);
		DrawableLoader.getInstance(context).setStateBackground(button, normal, pressed, createRoundedBackground(context, pressedBgColor));
		button.initPressedStyle();
		button.initDisabledStyle();
		button.setOnClickListener(clickListener);
		return button;
	}
	
	/**
	 * The 3dp corner radius is converted to pixels for the current display before it is applied to
	 * a filled rectangle.
	 */
	public static Drawable createRoundedBackground(Context context, int color) {
		int radius = DisplayUtil.dip2px(context, 3.0F);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(color); 
		drawable.setCornerRadius(radius); 
		return drawable;
	}
}
