/*
 * Adds timed smooth scrolling to ScrollView, driven by its own Scroller, and reduces fling speed
 * to a quarter. smoothScrollTo turns an absolute target into a delta for smoothScrollBy.
 * smoothScrollBy starts the Scroller and invalidates the view. Each computeScroll then applies the
 * Scroller's current position and posts another frame until the animation finishes.
 */
package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.Scroller;

public class CustomScrollView extends ScrollView {

    private Scroller scroller;

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public CustomScrollView(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    public void smoothScrollTo(int fx, int fy, int duration) {
        int dx = fx - getScrollX();
        int dy = fy - getScrollY();
        smoothScrollBy(dx, dy, duration);
    }

    public void smoothScrollBy(int dx, int dy, int duration) {
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void fling(int velocityY) {
        // Uses integer division, so 1000 px/s becomes 250 and 3 becomes 0.
        super.fling(velocityY / 4);
    }

}
