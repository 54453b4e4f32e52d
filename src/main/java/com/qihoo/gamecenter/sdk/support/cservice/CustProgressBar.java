package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

/** A spinner: the asset's image turning while loading. */
public class CustProgressBar extends ImageView {

	public CustProgressBar(Activity activity, String assetPng) {
		super(activity);
		try {
			// A missing or unreadable asset is logged and leaves the view without an image.
			setImageBitmap(BitmapFactory.decodeStream(activity.getAssets().open(assetPng)));
		} catch (Exception e) {
			SupportLog.error("CustProgressBar", "no image ", assetPng, e);
		}
	}

	public void startLoading() {
		// The image turns around its own centre, at 0.5 of its width and height.
		RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// One full turn per second at an even speed, repeating until stopLoading.
		turn.setDuration(1000);
		turn.setRepeatCount(Animation.INFINITE);
		turn.setInterpolator(new LinearInterpolator());
		startAnimation(turn);
	}

	public void stopLoading() {
		clearAnimation();
	}
}
