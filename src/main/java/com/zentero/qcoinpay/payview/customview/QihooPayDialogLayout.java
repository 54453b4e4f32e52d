/*
 * Builds a dialog body in code as a vertical stack: a title row, a message area, and a row of two
 * equal-width buttons split by a 1px divider. The constructors create nothing; init must run once
 * before any public view field is used, since it sets context and creates those views. This
 * layout's own background is borderColor. The 1px gaps between rows and the transparent divider
 * let it show through as separator lines. Each section's background rounds only the corners it
 * places at the dialog's outer edge.
 */
package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Layout:
 * <ul>
 * <li>Tile area</li>
 * <li>Message area</li>
 * <li>Button area</li>
 * </ul>
 */
public class QihooPayDialogLayout extends LinearLayout {

    public TextView titleView;
    public TextView messageView;
    public Context context;
    public LinearLayout titleLayout;
    public LinearLayout messageLayout;
    public LinearLayout buttonLayout;
    public Button leftButton;
    public View divider;
    public Button rightButton;
    /**
     * The sizes below are in dp and pass through dpToPx before use. The text sizes go to
     * setTextSize, which treats them as sp.
     */
    private int titleHeight = 50;
    private int buttonHeight = 50;
    private int messagePadding = 38;
    private int titlePaddingLeft = 18;
    private int cornerRadius = 4;
    private int titleTextSize = 18;
    private int messageTextSize = 16;
    private int buttonTextSize = 16;
    /**
     * borderColor fills the whole layout behind the sections. fillColor and pressedColor are each
     * section's normal and pressed colors.
     */
    private int borderColor = Color.parseColor("#cccccc");
    private int fillColor = Color.parseColor("#f8f8f8");
    private int pressedColor = Color.parseColor("#ded8db");
    private int textColor = Color.parseColor("#333333");

    public QihooPayDialogLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QihooPayDialogLayout(Context context) {
        super(context);
    }

    /**
     * Throws IllegalArgumentException when getContext() is null; otherwise it caches the context
     * that dpToPx and the build methods read, so it must run before them. The sections are added
     * in title, message, button order, which is their top-to-bottom order. Each call adds another
     * full set of views.
     */
    public void init() {
        if (getContext() == null) {
            throw new IllegalArgumentException("context is null");
        }

        context = getContext();

        setOrientation(LinearLayout.VERTICAL);
        // All four corners are rounded in borderColor. This background is only visible in the 1px
        // gaps left between sections.
        setBackgroundDrawable(createCornerDrawable(borderColor, dpToPx(cornerRadius),
                dpToPx(cornerRadius), dpToPx(cornerRadius), dpToPx(cornerRadius)));

        buildTitleArea();
        buildMessageArea();
        buildButtonRow();
    }

    private void buildButtonRow() {
        buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftButton = new Button(context);
        leftButton.setSingleLine(true);
        leftButton.setTextSize(buttonTextSize);
        leftButton.setTextColor(textColor);
        leftButton.setBackgroundDrawable(leftButtonBackground());
        // Both buttons get width 0 and weight 1, so they split the row width left after the 1px
        // divider evenly.
        LinearLayout.LayoutParams leftButtonParams =
                new LinearLayout.LayoutParams(0, dpToPx(buttonHeight));
        leftButtonParams.weight = 1;
        buttonLayout.addView(leftButton, leftButtonParams);

        // The divider is transparent and 1px wide, so the borderColor background behind the row
        // shows as a vertical line between the buttons.
        divider = new View(context);
        divider.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams dividerParams =
                new LinearLayout.LayoutParams(1, dpToPx(buttonHeight));
        buttonLayout.addView(divider, dividerParams);

        rightButton = new Button(context);
        rightButton.setSingleLine(true);
        rightButton.setTextSize(buttonTextSize);
        rightButton.setTextColor(textColor);
        rightButton.setBackgroundDrawable(rightButtonBackground());
        LinearLayout.LayoutParams rightButtonParams =
                new LinearLayout.LayoutParams(0, dpToPx(buttonHeight));
        rightButtonParams.weight = 1;
        buttonLayout.addView(rightButton, rightButtonParams);

        LinearLayout.LayoutParams buttonLayoutParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        // This 1px gap above the button row shows the border color as a horizontal line under the
        // message area.
        buttonLayoutParams.topMargin = 1;
        addView(buttonLayout, buttonLayoutParams);
    }

    private void buildMessageArea() {
        messageLayout = new LinearLayout(context);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        // Passing true gives square corners in both states, because the message area touches
        // neither the top nor the bottom of the dialog.
        messageLayout.setBackgroundDrawable(createDialogBackground(true));

        messageView = new TextView(context);
        messageView.setTextSize(messageTextSize);
        messageView.setTextColor(textColor);
        int messagePaddingPx = dpToPx(messagePadding);
        // The same dp padding on all four sides. With MATCH_PARENT width and CENTER gravity, the
        // message text is centered inside that padded box.
        messageView.setPadding(messagePaddingPx, messagePaddingPx, messagePaddingPx,
                messagePaddingPx);
        LinearLayout.LayoutParams messageParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        messageView.setGravity(Gravity.CENTER);
        messageLayout.addView(messageView, messageParams);
        LinearLayout.LayoutParams messageLayoutParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        addView(messageLayout, messageLayoutParams);
    }

    private void buildTitleArea() {
        titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setBackgroundDrawable(titleBackground());
        titleView = new TextView(context);
        titleView.setTextSize(titleTextSize);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(textColor);
        int titlePaddingLeftPx = dpToPx(titlePaddingLeft);
        // Only left padding is applied. The title TextView has wrap-content width in a vertical
        // LinearLayout with no gravity, so it starts at the left edge. Its CENTER gravity centers
        // the text vertically within the fixed titleHeight.
        titleView.setPadding(titlePaddingLeftPx, 0, 0, 0);
        titleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        dpToPx(titleHeight));
        titleLayout.addView(titleView, titleParams);
        LinearLayout.LayoutParams titleLayoutParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        // The 1px gap below the title shows the border color as a line above the message area.
        titleLayoutParams.bottomMargin = 1;
        addView(titleLayout, titleLayoutParams);
    }

    /**
     * Both states round only the top-left and top-right corners, matching the dialog's outer
     * rounded top.
     */
    private Drawable titleBackground() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        int roundPx = dpToPx(cornerRadius);
        GradientDrawable backgroundDrawable =
                createCornerDrawable(fillColor, roundPx, roundPx, 0, 0);
        stateListDrawable.addState(new int[]{
            -android.R.attr.state_pressed
        }, backgroundDrawable);

        GradientDrawable pressedDrawable =
                createCornerDrawable(pressedColor, roundPx, roundPx, 0, 0);
        stateListDrawable.addState(new int[]{
            android.R.attr.state_pressed
        }, pressedDrawable);
        return stateListDrawable;
    }

    /**
     * With true, both states have square corners. With false, only the top two corners are
     * rounded, the same as titleBackground.
     */
    public Drawable createDialogBackground(boolean isWithoutCorner) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        int roundPx = dpToPx(cornerRadius);
        if (isWithoutCorner) {
            GradientDrawable backgroundDrawable =
                    createCornerDrawable(fillColor, 0, 0, 0, 0);
            stateListDrawable.addState(new int[]{
                -android.R.attr.state_pressed
            }, backgroundDrawable);

            GradientDrawable pressedDrawable =
                    createCornerDrawable(pressedColor, 0, 0, 0, 0);
            stateListDrawable.addState(new int[]{
                android.R.attr.state_pressed
            }, pressedDrawable);
        } else {
            GradientDrawable backgroundDrawable =
                    createCornerDrawable(fillColor, roundPx, roundPx, 0, 0);
            stateListDrawable.addState(new int[]{
                -android.R.attr.state_pressed
            }, backgroundDrawable);

            GradientDrawable pressedDrawable =
                    createCornerDrawable(pressedColor, roundPx, roundPx, 0, 0);
            stateListDrawable.addState(new int[]{
                android.R.attr.state_pressed
            }, pressedDrawable);
        }
        return stateListDrawable;
    }

    /**
     * Rounds only the bottom-left corner, the one the left button puts at the dialog's outer edge.
     */
    private Drawable leftButtonBackground() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        int roundPx = dpToPx(cornerRadius);
        GradientDrawable backgroundDrawable =
                createCornerDrawable(fillColor, 0, 0, 0, roundPx);
        stateListDrawable.addState(new int[]{
            -android.R.attr.state_pressed
        }, backgroundDrawable);

        GradientDrawable pressedDrawable =
                createCornerDrawable(pressedColor, 0, 0, 0, roundPx);
        stateListDrawable.addState(new int[]{
            android.R.attr.state_pressed
        }, pressedDrawable);
        return stateListDrawable;
    }

    /**
     * Rounds only the bottom-right corner, the one the right button puts at the dialog's outer
     * edge.
     */
    private Drawable rightButtonBackground() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        int roundPx = dpToPx(cornerRadius);
        GradientDrawable backgroundDrawable =
                createCornerDrawable(fillColor, 0, 0, roundPx, 0);
        stateListDrawable.addState(new int[]{
            -android.R.attr.state_pressed
        }, backgroundDrawable);

        GradientDrawable pressedDrawable =
                createCornerDrawable(pressedColor, 0, 0, roundPx, 0);
        stateListDrawable.addState(new int[]{
            android.R.attr.state_pressed
        }, pressedDrawable);
        return stateListDrawable;
    }

    /**
     * Rounds both bottom corners in both the normal and pressed states.
     */
    public Drawable bottomRightBackground() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        int roundPx = dpToPx(cornerRadius);
        GradientDrawable backgroundDrawable =
                createCornerDrawable(fillColor, 0, 0, roundPx, roundPx);
        stateListDrawable.addState(new int[]{
            -android.R.attr.state_pressed
        }, backgroundDrawable);

        GradientDrawable pressedDrawable =
                createCornerDrawable(pressedColor, 0, 0, roundPx, roundPx);
        stateListDrawable.addState(new int[]{
            android.R.attr.state_pressed
        }, pressedDrawable);
        return stateListDrawable;
    }

    /**
     * The four values fill GradientDrawable's radii in its order: top-left, top-right,
     * bottom-right, bottom-left. Each value is used for both x and y. So (r, r, 0, 0) rounds the
     * top two corners, and (0, 0, 0, r) rounds only the bottom-left corner.
     */
    private GradientDrawable createCornerDrawable(int color, float leftRadius,
            float topRadius, float rightRadius, float bottomRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable
                .setCornerRadii(new float[]{leftRadius, leftRadius, topRadius, topRadius,
                        rightRadius, rightRadius, bottomRadius, bottomRadius});
        return drawable;
    }

    /**
     * Adds 0.5 before truncating, which rounds positive results to the nearest pixel. For example,
     * at density 1.5, 5dp gives 7.5 + 0.5 = 8. The context field is set only by init, so calling
     * this earlier throws NullPointerException.
     */
    public int dpToPx(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
