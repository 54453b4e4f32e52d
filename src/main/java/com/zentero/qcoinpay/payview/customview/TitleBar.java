/*
 * Draws a dark title bar with an optional left view, an optional right view and a single-line
 * title between them. The constructors that take views call setupViews. It pins the left view to
 * the left edge and the right view to the right edge, both vertically centered, then adds the
 * title with 80dp side margins. The single-argument constructor adds nothing. setupViews must run
 * before setTitle is used, and it must have received a left view before setLeftClickListener is
 * used.
 */
package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.framework.listener.ClickListener;
import com.zentero.qcoinpay.resource.DrawableProvider;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.common.LocalizedStrings.StringKey;
import com.zentero.qcoinpay.utils.DisplayUtils;

public class TitleBar extends RelativeLayout {

    protected View leftView;
    protected View rightView;
    protected TextView titleView;
    protected Context context;
    protected DrawableProvider resourceManager;

    /**
     * Each given view must already carry RelativeLayout.LayoutParams, because they are cast and
     * given alignment rules; createBackButton's view meets this. A null view is skipped, and its
     * field stays unset.
     */
    protected void setupViews(View left, View right) {
        setBackgroundColor(Color.parseColor("#383736"));
        if (left != null) {
            leftView = left;
            RelativeLayout.LayoutParams lp =
                    (android.widget.RelativeLayout.LayoutParams) left.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            addView(leftView, lp);
        }
        if (right != null) {
            rightView = right;
            RelativeLayout.LayoutParams lp =
                    (android.widget.RelativeLayout.LayoutParams) right.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            addView(rightView, lp);
        }
        // The title is added last, so it draws above the side views where they overlap. It starts
        // with the localized app title.
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine();
        titleView.setText(LocalizedStrings.get(StringKey.app_title));

        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        // The same 80dp on both sides keeps the text centered in the bar while reserving room for
        // the side views.
        int margin = DisplayUtils.dpToPx(context, 80f);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        addView(titleView, lp);
    }

    public TitleBar(Context context) {
        super(context);
        this.context = context;
        resourceManager = DrawableProvider.getInstance(context);
    }

    /**
     * The left view is a back arrow from createBackButton; rightView may be null.
     */
    public TitleBar(Context context, View rightView) {
        super(context);
        this.context = context;
        resourceManager = DrawableProvider.getInstance(context);
        setupViews(createBackButton(), rightView);
    }

    public TitleBar(Context context, View leftView, View rightView) {
        super(context);
        this.context = context;
        resourceManager = DrawableProvider.getInstance(context);
        setupViews(leftView, rightView);
    }

    /**
     * Builds an ImageView that shows one drawable normally and another while pressed, both looked
     * up by numeric id. It gets a generated id. Its height is top padding + 20dp + bottom padding,
     * about 48dp in all, which leaves a 20dp slot for the arrow.
     */
    public View createBackButton() {
        ImageView iv = new ImageView(context);
        Drawable arrowSingle = resourceManager.getDrawable(1073741832);

        Drawable pressedArrow = resourceManager.getDrawable(1073741833);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{
            -android.R.attr.state_pressed
        }, arrowSingle);
        stateListDrawable.addState(new int[]{
            android.R.attr.state_pressed
        }, pressedArrow);
        iv.setImageDrawable(stateListDrawable);
        iv.setId(DisplayUtils.generateViewId());
        int arrowWidth = DisplayUtils.dpToPx(context, 20f);
        int padding_left = DisplayUtils.dpToPx(context, 15f);
        int padding_right = DisplayUtils.dpToPx(context, 15f);
        int padding_top = DisplayUtils.dpToPx(context, 14f);
        int padding_bottom = DisplayUtils.dpToPx(context, 14f);
        iv.setPadding(padding_left, padding_top, padding_right, padding_bottom);
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        padding_top + arrowWidth + padding_bottom);
        iv.setLayoutParams(lp);
        return iv;
    }

    /**
     * The listener goes to the left view given to setupViews, which must not have been null.
     */
    public void setLeftClickListener(ClickListener leftClickListener) {
        leftView.setOnClickListener(leftClickListener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

}
