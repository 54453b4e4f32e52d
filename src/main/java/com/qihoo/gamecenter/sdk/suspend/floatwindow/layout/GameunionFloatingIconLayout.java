package com.qihoo.gamecenter.sdk.suspend.floatwindow.layout;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.IconSizeUtil;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.RotateIconView;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.info.FloatInfo;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;

/** The float icon's window: the icon (the game's from FloatInfo, else the default), the drag ring, a red point and a hint. */
public class GameunionFloatingIconLayout extends FrameLayout {
	static final int ICON = 0x04000100;
	static final int RED_POINT = 0x04000101;

	public GameunionFloatingIconLayout(Context context, FloatInfo floatInfo) {
		super(context);
		DrawableLoader loader = DrawableLoader.getInstance(context);
		int size = IconSizeUtil.getIconSize(context);
		FrameLayout iconView = new FrameLayout(context);
		iconView.setId(ViewIds.ICON_VIEW);
		ImageView icon = new ImageView(context);
		icon.setId(ViewIds.ICON_IMAGE);
		// The default image is set first and replaced only when the game gave a non-empty URL.
		loader.setImageResource(icon, ICON);
		if (floatInfo != null && !TextUtils.isEmpty(floatInfo.iconUrl)) {
			loader.loadImage(icon, floatInfo.iconUrl, ICON, ICON, ICON);
		}
		iconView.addView(icon, new LayoutParams(size, size));
		// Added after the icon, so the ring draws over it.
		RotateIconView ring = new RotateIconView(context);
		ring.setId(ViewIds.ROTATE_ICON);
		iconView.addView(ring, new LayoutParams(size, size));
		ImageView redPoint = new ImageView(context);
		redPoint.setId(ViewIds.RED_POINT);
		loader.setImageResource(redPoint, RED_POINT);
		// INVISIBLE rather than GONE, so the point keeps its place in the corner.
		redPoint.setVisibility(View.INVISIBLE);
		// A quarter of the icon in its top right corner; 36 px for a 144 px icon.
		iconView.addView(redPoint, new LayoutParams(size / 4, size / 4, Gravity.TOP | Gravity.RIGHT));
		ImageView hint = new ImageView(context);
		hint.setId(ViewIds.HINT_IMAGE);
		hint.setVisibility(View.GONE);
		iconView.addView(hint, new LayoutParams(size, size));
		// The window is the icon's square, and every child is stacked inside it.
		addView(iconView, new LayoutParams(size, size, Gravity.TOP | Gravity.LEFT));
	}
}
