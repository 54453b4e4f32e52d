/*
 * Builds a list footer row with a circular progress image beside a text label, sized by the caller
 * through AbsListView layout params so a list can host it. showLoading makes the row visible and
 * starts an endless one-second rotation, and the state field records that loading is shown so
 * repeat calls return early. A click on the row runs the retry callback and then showLoading, but
 * only while state is 2; any other value, including the initial -1 and the loading value 1, makes
 * clicks do nothing.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.BackgroundDrawables;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

public class ListLoadingFooterView extends LinearLayout {

    private ProgressBar progressBar;
    private TextView tipsView;

    private RetryCallback callback;
    /**
     * Display state: -1 before any call and 1 once showLoading has run. showLoading reads it to
     * skip restarts, and the click listener acts only on 2.
     */
    private int state = -1;

    public ListLoadingFooterView(Context context, int width, int height) {
        super(context);
        initView(width, height);
    }

    public void setCallback(RetryCallback callback) {
        this.callback = callback;
    }

    public void showLoading() {
        // Guard against restarting; without it each call would replace the running animation with
        // a new one starting at 0 degrees.
        if (1 == state) {
            return;
        }

        this.setVisibility(View.VISIBLE);
        // Drops any earlier animation before attaching the new one, so at most one rotation runs
        // on the bar.
        progressBar.clearAnimation();

        // Pivots at 0.5 of the view's own width and height, so the bar spins about its centre.
        // With infinite repeat, 1000 ms per turn and a linear interpolator, it turns at a steady
        // 360 degrees per second.
        RotateAnimation animation = new RotateAnimation(0,
                360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        progressBar.setIndeterminate(true);
        progressBar.setAnimation(animation);

        progressBar.setVisibility(View.VISIBLE);
        // Text is cleared while loading, but the label stays visible so its place in the row is
        // kept.
        tipsView.setText("");
        tipsView.setVisibility(View.VISIBLE);
        state = 1;
    }

    private void initView(int width, int height) {
        final Context context = getContext();
        // AbsListView params let a list host this view directly, for example as a footer; width
        // and height come straight from the constructor.
        this.setLayoutParams(new AbsListView.LayoutParams(width, height));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        // Progress Layout
        FrameLayout progressLayout = new FrameLayout(context);
        // A 25 dp square frame stacks the background image under the progress bar, and the 10 dp
        // right margin separates it from the tips label.
        LinearLayout.LayoutParams progressLayoutParams = new LinearLayout.LayoutParams(
                DisplayUtil.dip2px(context, 25),
                DisplayUtil.dip2px(context, 25));
        progressLayoutParams.rightMargin = DisplayUtil.dip2px(context, 10);
        progressLayout.setLayoutParams(progressLayoutParams);
        // progress bg
        {
            ImageView bg = new ImageView(context);
            bg.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            bg.setScaleType(ImageView.ScaleType.FIT_XY);
            bg.setImageDrawable(BackgroundDrawables.getDrawable(context,  "", 1073741834));
            progressLayout.addView(bg);
        }
        // progress bar
        {
            progressBar = new ProgressBar(context);
            FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            progressBar.setLayoutParams(progressParams);
            Drawable progressDrawable = BackgroundDrawables.getDrawable(context,  "", 1073741833);
            progressBar.setIndeterminateDrawable(progressDrawable);
            progressLayout.addView(progressBar);
        }

        addView(progressLayout);

        tipsView = new TextView(context);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tipsView.setLayoutParams(tipParams);
        addView(tipsView);

        // The whole row is the click target, so a tap anywhere on it can trigger retry.
        setOnClickListener(clickListener);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (2 == state) {

                // The callback is optional; without one, a tap in state 2 still restarts the
                // loading display.
                if (callback != null) {
                    callback.onRetry();
                }

                showLoading();
            }
        }
    };

    public interface RetryCallback {
        void onRetry();
    }
}
