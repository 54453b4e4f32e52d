package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.Context;
import android.widget.ImageView;

/** The personal centre's skin picture, drawn to fill its strip. */
public class FloatingImageView extends ImageView {
	public FloatingImageView(Context context) {
		super(context);
		// Fills the strip, keeping the picture's ratio and cropping the edges that overflow.
		setScaleType(ScaleType.CENTER_CROP);
	}
}
