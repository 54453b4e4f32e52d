package com.zentero.qcoinpay.payview.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentero.qcoinpay.common.ShapeFactory;
import com.zentero.qcoinpay.utils.DisplayUtils;

/** A toast-like dialog: an icon over a message, closing itself after its duration. */
public class ConfirmToastDialog extends Dialog {

    private final long duration;
    /**
     * Bound to the looper of the thread that builds the dialog, so that thread must have one.
     */
    private final Handler handler = new Handler();
    private final Runnable dismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private ConfirmToastDialog(Context context, Drawable icon, String message, long duration) {
        super(context);
        this.duration = duration;
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = DisplayUtils.dpToPx(context, 20);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundDrawable(ShapeFactory.createShape(0xee333333, Color.TRANSPARENT));
        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable(icon);
        layout.addView(iconView);
        TextView messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setText(message);
        layout.addView(messageView);
        setContentView(layout);
    }

    @Override
    public void show() {
        super.show();
        // The timer starts only on show. With the builder's default duration of 0, the dialog
        // closes on the next pass of the message loop.
        handler.postDelayed(dismiss, duration);
    }

    @Override
    public void dismiss() {
        // Drops a pending timed close, so a manual dismiss leaves no runnable behind to fire
        // later. When the timer itself fires, there is nothing left to remove.
        handler.removeCallbacks(dismiss);
        super.dismiss();
    }

    public static class ConfirmToastDialogBuilder {
        private final Context context;
        private String message;
        private Drawable icon;
        private long duration;

        public ConfirmToastDialogBuilder(Context context) {
            this.context = context;
        }

        public ConfirmToastDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ConfirmToastDialogBuilder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public ConfirmToastDialogBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public ConfirmToastDialog build() {
            // Fields never set pass through as a null icon, a null message and a duration of 0.
            return new ConfirmToastDialog(context, icon, message, duration);
        }
    }
}
