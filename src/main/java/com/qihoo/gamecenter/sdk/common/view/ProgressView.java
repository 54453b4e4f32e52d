/*
 * Shows a centred overlay that fills its parent and holds a box with a minimum size of 300 by 90
 * dp, containing a spinning icon, an error icon and a black tip label. The overlay starts hidden.
 * showProgress and showProgressWithTips start the spinner and make the overlay visible. showError
 * swaps the spinner for the error icon without changing the overlay's visibility, and hide removes
 * the overlay and stops the rotation. Icons and text are switched in place, so the box keeps one
 * layout for both the loading and the error case.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.BackgroundDrawables;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

/*
 * Loading 加载
 */
public class ProgressView extends LinearLayout {

    /**
     * Box holding the icons and label; it is kept so setProgressBgTransparent can later remove its
     * background.
     */
    private View container;
    private TextView tipsText;
    private ImageView spinner;
    private ImageView loadingIcon;
    private ImageView errorIcon;

    public ProgressView(final Context context) {
        super(context);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        this.setLayoutParams(progressParams);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
        setClickable(true); // 加载过程禁止点击界面

        initViews(context);
    }

    private void initViews(Context context) {
        // Container
        LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(containerParam);
        container.setGravity(Gravity.CENTER);
        container.setMinimumWidth(DisplayUtil.dip2px(context, 300));
        container.setMinimumHeight(DisplayUtil.dip2px(context, 90));
        container.setBackgroundDrawable(BackgroundDrawables.getDrawable(context,  "", -1073741813));
        addView(container);
        this.container = container;

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Shared by the image frame and the error icon, giving both an 8 dp gap before the label.
        imageParams.rightMargin = DisplayUtil.dip2px(context, 8);

        // Image container
        FrameLayout imageContainer = new FrameLayout(context);
        imageContainer.setLayoutParams(imageParams);
        {
            // Both icons share one 25 dp square params object and sit in the same frame, so they
            // overlap at one spot.
            FrameLayout.LayoutParams progressIconParams = new FrameLayout.LayoutParams(
                    DisplayUtil.dip2px(context, 25),
                    DisplayUtil.dip2px(context, 25));
            // 加载图标
            ImageView spinner = new ImageView(context);
            spinner.setLayoutParams(progressIconParams);
            this.spinner = spinner;

            ImageView loadingIcon = new ImageView(context);
            loadingIcon.setLayoutParams(progressIconParams);
            loadingIcon.setVisibility(View.GONE);
            this.loadingIcon = loadingIcon;

            imageContainer.addView(this.spinner);
            imageContainer.addView(this.loadingIcon);
        }
        container.addView(imageContainer);

        // The error icon sits beside the frame as a separate child. startSpinner hides it and
        // showError shows it, so after either call only one of the spinner and the error icon is
        // visible.
        ImageView errorIcon = new ImageView(context);
        errorIcon.setLayoutParams(imageParams);
        this.errorIcon = errorIcon;
        container.addView(errorIcon);

        // progress content
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView loading = new TextView(context);
        loading.setLayoutParams(contentParams);
        loading.setTextColor(0xFF000000);
        // Size is set in dp rather than sp, so the label ignores the user's font scale. Padding
        // and font padding are removed to keep the box tight around the text.
        loading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
        loading.setPadding(0, 0, 0, 0);
        loading.setIncludeFontPadding(false);
        container.addView(loading);
        tipsText = loading;
    }

    private void startSpinner(ImageView spinner) {
        // Clears the error state first, so calling showProgress after showError brings the spinner
        // back.
        errorIcon.setVisibility(View.GONE);
        this.spinner.setVisibility(View.VISIBLE);
        spinner.setBackgroundDrawable(BackgroundDrawables.getDrawable(getContext(), "", 1073741833));
        // Builds a fresh rotation on every call, one second per turn, linear and endless, about
        // the icon's centre; each showProgress therefore restarts the spin from 0 degrees.
        RotateAnimation a = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, (float) 0.5,
                Animation.RELATIVE_TO_SELF, (float) 0.5);
        a.setRepeatCount(Animation.INFINITE);
        a.setDuration(1000);
        a.setInterpolator(new LinearInterpolator());
        spinner.setAnimation(a);
    }

    public void setViewTips(String tips) {
        this.tipsText.setText(tips);
    }

    public void showProgress() {
        startSpinner(this.spinner);
        setVisibility(View.VISIBLE);
    }

    /**
     * Sets the text before showing, so the overlay appears with the new tips rather than the
     * previous ones.
     */
    public void showProgressWithTips(String tips) {
        setViewTips(tips);
        showProgress();
    }

    public void hide() {
        // Stops the animation as well as hiding the view, so nothing keeps rotating while the view
        // is gone.
        setVisibility(View.GONE);
        spinner.clearAnimation();
    }

    public void showError() {
        // Leaves the overlay's own visibility and the tips text unchanged; callers set any message
        // through setViewTips.
        spinner.clearAnimation();
        spinner.setVisibility(View.GONE);
        errorIcon.setVisibility(View.VISIBLE);
        errorIcon.setBackgroundDrawable(BackgroundDrawables.getDrawable(getContext(), "", 1073741836));
    }


    public void setProgressBgTransparent() {
        // Returns quietly if the box is absent. Passing null as the background leaves the box with
        // no drawable, so only the icons and text show over the overlay.
        if (null == container) {
            return;
        }

        container.setBackgroundDrawable(null);
    }
}
