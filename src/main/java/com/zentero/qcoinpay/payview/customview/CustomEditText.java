/*
 * Provides an EditText with a tap-to-clear icon on its right and an optional length cap that
 * reports crossings to a listener. A TextWatcher refreshes the icon on every change. In
 * afterTextChanged it trims text beyond maxCount and fires onCountReached or onCountBelowLimit;
 * limitReached ensures each transition fires once. onTouchEvent treats a DOWN followed by an UP
 * inside the icon's strip as a clear action.
 */
package com.zentero.qcoinpay.payview.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.zentero.qcoinpay.resource.DrawableProvider;
import com.zentero.qcoinpay.common.ShapeFactory;
import com.zentero.qcoinpay.utils.DisplayUtils;

public class CustomEditText extends EditText {

    private boolean pressed;
    private Drawable clearIcon;
    private Context context;
    private static final String TAG = "CustomEditText";
    private int maxCount = -1; // -1 means no effect;
    private CountListener countListener;
    /**
     * Records whether onCountReached was the last callback sent, so further edits that stay at the
     * cap do not send it again.
     */
    private boolean limitReached = false;
    private DrawableProvider resourceManager;

    /**
     * 输入数字上限监听
     */
    public interface CountListener {

        void onCountReached();

        void onCountBelowLimit();
    }

    /**
     * Index 2 of the compound drawables is the right one, and it is null whenever the icon is
     * hidden; in that case touches go to normal editing. The pressed flag ties the DOWN to the
     * later UP, so text clears only when both land in the icon strip.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable darwable[] = getCompoundDrawables();
        if (darwable[2] == null) {
            return super.onTouchEvent(event);
        }

        // The strip is the right padding plus clearIcon's bounds width, which initView sets to
        // half of 45dp.
        if (event.getX() > getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressed = true;
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP && pressed) {
                // setText("") also runs the watcher, which updates the icon and the count state
                // for the now-empty text.
                setText("");
                updateClearIcon();
                pressed = false;
                return true;
            }
        }

        return super.onTouchEvent(event);
    }

    private final TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateClearIcon();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skipped while maxCount is -1, which is both its initial value and the value set by
            // resetCount.
            if (maxCount > 0) {
                int len = s.length();
                if (len > maxCount) {
                    // Deleting here re-enters the watcher with the trimmed text. For example, with
                    // maxCount 6, pasting 8 characters deletes 6..8, and the re-entry sees len 6
                    // and fires onCountReached if it was not already sent.
                    s.delete(maxCount, len);
                } else if (len == maxCount && !limitReached) {
                    // This requires setCountListener to have been called whenever maxCount is
                    // positive.
                    countListener.onCountReached();
                    limitReached = true;
                } else if (len < maxCount && limitReached) {
                    countListener.onCountBelowLimit();
                    limitReached = false;
                }
            }
        }
    };

    private void initView() {
        resourceManager = DrawableProvider.getInstance(context);
        // The drawable is looked up by numeric id. Its bounds are set below because
        // setCompoundDrawables draws with existing bounds, not intrinsic size.
        clearIcon = resourceManager.getDrawable(1073741846);
        setBackgroundDrawable(ShapeFactory.createShape(Color.WHITE, Color.TRANSPARENT));
        setPadding(0, 0, 0, 0);
        setGravity(Gravity.CENTER_VERTICAL);
        addTextChangedListener(watcher);
        // The icon is square, half of 45dp on each side.
        int square = DisplayUtils.dpToPx(context, 45f);
        clearIcon.setBounds(0, 0, square / 2, square / 2);
        setCursorVisible(true);
    }

    public CustomEditText(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * The icon is shown only while there is text. The other three compound drawables are kept as
     * they are.
     */
    public void updateClearIcon() {
        if (TextUtils.isEmpty(getText().toString())) {
            hideClearIcon();
        } else {
            showClearIcon();
        }
    }

    private void showClearIcon() {
        Drawable rightIcon[] = getCompoundDrawables();
        setCompoundDrawables(rightIcon[0], rightIcon[1], clearIcon, rightIcon[3]);
    }

    public void hideClearIcon() {
        Drawable rightIcon[] = getCompoundDrawables();
        setCompoundDrawables(rightIcon[0], rightIcon[1], null, rightIcon[3]);
    }

    /**
     * Non-positive counts are logged and ignored, and the previous cap stays in effect.
     */
    public void setMaxCount(int count) {
        if (count <= 0) {
            Logger.log(TAG, "setMaxCount count <= 0.");
            return;
        }
        maxCount = count;
    }

    /**
     * Sends onCountReached and marks the limit as reached, then sets maxCount to -1 so the watcher
     * stops checking. The listener must already be set.
     */
    public void resetCount() {
        countListener.onCountReached();
        limitReached = true;
        maxCount = -1;
    }

    /**
     * A null callback is logged and ignored, and any earlier listener is kept.
     */
    public void setCountListener(CountListener callback) {
        if (callback == null) {
            Logger.log(TAG, "setCountNumCallback callback == null.");
            return;
        }
        countListener = callback;
    }

}
