/*
 * Builds a full-size, centered, clickable layout holding one 27dp loading image, and spins that
 * image with a repeating rotation while shown. The constructor only sets up the view and the
 * animation; the spin starts with show and stops with hide.
 */
package com.qihoo.gamecenter.sdk.qrpay;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class PluginLoadingView extends LinearLayout {
    private ImageView loadingImage;
    RotateAnimation rotateAnimation;
    private PayResources resourceLoader;

    public PluginLoadingView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 17.0F));
        setGravity(Gravity.CENTER);
        setVisibility(VISIBLE);
        // Being clickable lets this view consume touches on the area it fills.
        setClickable(true);

        initViews(context);

    }

    private void initViews(Context context) {
        resourceLoader = PayResources.getInstance(context);
        LayoutParams params = new LayoutParams(
                DisplayUtil.dipToPx(context, 27.0F),
                DisplayUtil.dipToPx(context, 27.0F), 17.0F);

        loadingImage = new ImageView(context);
        loadingImage.setLayoutParams(params);
        addView(loadingImage);

        // loading icon resource
        resourceLoader.loadImage(loadingImage, 1073742039);

        // One full turn about the image's own center; with a 1000 ms duration, a repeat count of
        // -1 (infinite) and a linear interpolator, it turns at a steady 360 degrees per second
        // until cleared.
        rotateAnimation = new RotateAnimation(
                0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    public void show() {
        loadingImage.setVisibility(VISIBLE);
        loadingImage.startAnimation(rotateAnimation);

    }

    public void hide() {
        loadingImage.clearAnimation();
        // GONE rather than INVISIBLE, so the image takes no layout space until show is called
        // again.
        loadingImage.setVisibility(GONE);

    }
}
