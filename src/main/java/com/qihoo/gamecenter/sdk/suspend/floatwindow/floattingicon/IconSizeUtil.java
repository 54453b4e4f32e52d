package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

/** Sizes of the float icon: the icon, and its window (the same square). */
public class IconSizeUtil {
	public static int getIconSize(Context context) {
		// 48 dp; for example 144 px at density 3.
		return DisplayUtil.dip2px(context, 48f);
	}

	public static int getLayoutSize(Context context) {
		return getIconSize(context);
	}
}
