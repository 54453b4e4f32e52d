package com.zentero.qcoinpay.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.res.BackgroundDrawables;

/** The coin-pay art by id, read through the SDK's placeholder art loader. */
public class DrawableProvider {

    private final Context context;

    private DrawableProvider(Context context) {
        this.context = context;
    }

    public static DrawableProvider getInstance(Context context) {
        // A new provider each call; nothing is kept between calls.
        return new DrawableProvider(context);
    }

    public Drawable getDrawable(int id) {
        return BackgroundDrawables.getDrawable(context, "", id);
    }

    /** Shows the art in the image view. */
    public void applyDrawable(View view, int id) {
        ((ImageView) view).setImageDrawable(getDrawable(id));
    }

    /**
     * Works on any view, unlike applyDrawable, which needs an ImageView.
     */
    public void applyBackground(View view, int id) {
        view.setBackgroundDrawable(getDrawable(id));
    }
}
