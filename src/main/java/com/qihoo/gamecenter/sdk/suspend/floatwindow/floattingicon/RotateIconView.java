package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;

/** The ring over the float icon while it is dragged: one step round each tick. */
public class RotateIconView extends ImageView {
	static final int RING = 0x04000102;

	public RotateIconView(Context context) {
		super(context);
		DrawableLoader.getInstance(context).setImageResource(this, RING);
	}

	/** A new icon of this manager: the ring starts upright. */
	public void bind(FloatingIconManager manager) {
		setRotation(0);
	}

	public void rotate() {
		// 30 degrees per tick, a full turn every 12 ticks; the angle stays within 0 to 330.
		setRotation((getRotation() + 30) % 360);
	}

	public void release() {
		// Stops any running animation and sets the ring upright again.
		clearAnimation();
		setRotation(0);
	}
}
