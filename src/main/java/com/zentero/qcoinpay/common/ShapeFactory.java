package com.zentero.qcoinpay.common;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class ShapeFactory {

    /** A rectangle filled with {@code fillColor} inside a 1-pixel border of {@code strokeColor}. */
    public static Drawable createShape(int fillColor, int strokeColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(fillColor);
        // Stroke width is in pixels, not dp, so the border stays one pixel thick at any screen
        // density.
        shape.setStroke(1, strokeColor);
        return shape;
    }
}
