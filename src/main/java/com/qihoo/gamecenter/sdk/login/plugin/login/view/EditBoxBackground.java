package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

/**
 * The login forms' input box: white, with a grey border and rounded corners.
 */
public class EditBoxBackground {

	/**
	 * Each call makes a new drawable, so no two inputs share one; border 1dp, corners 4dp, in
	 * pixels.
	 */
	public static Drawable create(Context context) {
		GradientDrawable box = new GradientDrawable();
		box.setColor(0xffffffff);
		box.setStroke(DisplayUtil.dpToPx(context, 1), 0xffcccccc);
		box.setCornerRadius(DisplayUtil.dpToPx(context, 4));
		return box;
	}
}
