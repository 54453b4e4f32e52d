/*
 * Displays a single-line text bubble that must sit inside a RelativeLayout. The constructor builds
 * it hidden at a fixed 33.5dp height, pinned to the parent's left. updatePosition later moves it
 * by top and left margins relative to a given point and sets its text. The view starts INVISIBLE,
 * and nothing here makes it visible, so a caller must do that after positioning it.
 */
package com.zentero.qcoinpay.payview.customview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.zentero.qcoinpay.resource.DrawableProvider;
import com.zentero.qcoinpay.utils.DisplayUtils;

public class BubbleView extends LinearLayout {

    private static final String TAG = "BubbleView";
    private TextView textView;
    private DrawableProvider resourceManager;
    private Activity activity;

    public BubbleView(Activity activity) {
        super(activity);
        this.activity = activity;
        resourceManager = DrawableProvider.getInstance(this.activity);

        resourceManager.applyBackground(this, -1073741819);
        // The fixed 33.5dp height here is reused in updatePosition's offset, so the two values
        // must change together.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(this.activity, 33.5f));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        this.setLayoutParams(rlp);

        LinearLayout.LayoutParams contentParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.CENTER_VERTICAL;
        textView = new TextView(this.activity);
        textView.setSingleLine();
        textView.setLayoutParams(contentParams);
        textView.setTextSize(12.0f);
        textView.setTextColor(0xffd90000);
        this.addView(textView);
        // Hidden until a caller positions it and shows it.
        this.setVisibility(View.INVISIBLE);
    }

    public void updatePosition(int top, int leftMargin, String bubbleText) {
        // The offset is the bubble height minus 10px, so the bubble's bottom edge lands 10px below
        // top. For example, if dpToPx returns 67, the offset is 57, and top 300 gives topMargin
        // 243, putting the bottom at 243 + 67 = 310.
        int offset = DisplayUtils.dpToPx(activity, 33.5f) - 10;
        // The cast relies on the RelativeLayout params set in the constructor still being in
        // place; any other params type throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        params.topMargin = top - offset;
        params.leftMargin = leftMargin;
        this.setLayoutParams(params);
        this.textView.setText(bubbleText);

        Logger.log(TAG, "params.topMargin= " + params.topMargin + "params.leftMargin="
                + params.leftMargin);
        // This log line casts getParent() to RelativeLayout, so the view must already be attached
        // to a RelativeLayout when this runs.
        Logger.log(TAG, "top= " + top + "   leftMargin=" + leftMargin
                + "((RelativeLayout) this.getParent()).getWidth()="
                + ((RelativeLayout) this.getParent()).getWidth() + "   offset=" + offset);

    }

}
