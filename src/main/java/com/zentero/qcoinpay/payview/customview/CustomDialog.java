package com.zentero.qcoinpay.payview.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/** A message dialog of the coin-pay screens: a title when given, the message, one or two buttons. */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Must come before setContentView below.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            QihooPayDialogLayout layout = new QihooPayDialogLayout(context);
            layout.init();
            layout.titleView.setText(title);
            // A null or empty title hides the title row; the text is set either way.
            layout.titleLayout.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            layout.messageView.setText(message);
            // The positive button sits on the right, the negative one on the left.
            bind(dialog, layout.rightButton, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, layout.leftButton, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // The divider goes with the negative button. Only null removes it, so an empty
            // negative text keeps both the button and the divider.
            if (negativeText == null) {
                layout.divider.setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            return dialog;
        }

        private void bind(final CustomDialog dialog, Button button, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            // Only null hides the button; an empty text still shows one.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener the dialog stays open unless the listener closes it; with
                    // none, a click just dismisses.
                    if (listener != null) {
                        // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can serve
                        // both buttons.
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
