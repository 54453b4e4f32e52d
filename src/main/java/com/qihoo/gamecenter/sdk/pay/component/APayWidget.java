package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/** A panel of the pay centre, laid out for the screen's mode (65281 landscape, 65282 portrait). */
public abstract class APayWidget extends RelativeLayout {
	protected PayResources resourceHelper;

	public APayWidget(Context context) {
		super(context);
		resourceHelper = PayResources.getInstance(context);
	}

	public abstract void setMode(int mode);

	public void setOrientationMode(int mode) {
		// Same as setMode.
		setMode(mode);
	}

	/** The anchor's place inside the container (x, y in outXY). */
	public static void locateIn(View anchor, ViewGroup container, int[] outXY) {
		// outXY needs at least two slots.
		int[] a = new int[2];
		int[] c = new int[2];
		anchor.getLocationInWindow(a);
		container.getLocationInWindow(c);
		// Both positions are window coordinates, so the difference is the anchor's offset in the
		// container: an anchor at (120, 300) in a container at (20, 100) gives (100, 200).
		outXY[0] = a[0] - c[0];
		outXY[1] = a[1] - c[1];
	}
}
