package com.zentero.qcoinpay.payview.pay;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.framework.listener.ClickListener;
import com.zentero.qcoinpay.callback.PayListener;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.common.LocalizedStrings.StringKey;
import com.zentero.qcoinpay.json.models.OrderModel;
import com.zentero.qcoinpay.payview.customview.BubbleView;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;

/**
 * The Q-coin pay method of an order: the balance and, as the account stands, setting its pay
 * password, or the pay password with the pay button and the way to a reset; setting the mobile
 * password where there is none. Mode 4 is a balance that can't pay; modes 0 to 3 can.
 */
public class MethodListView {

    private final Activity activity;
    private final PayListener listener;
    private final RelativeLayout contentView;
    private OrderModel order;
    private int mode;
    /**
     * Remembered so each rebuild applies the server's lock to the new password views.
     */
    private boolean pwdEnabled = true;
    private CustomScrollView scrollView;
    private EditText pwdInput;
    private Button payButton;
    private BubbleView bubble;
    /**
     * refreshView posts this after a delay. Each call posts again, so calls close together rebuild
     * more than once.
     */
    private final Runnable relayout = new Runnable() {
        @Override
        public void run() {
            relayout();
        }
    };

    public MethodListView(Activity activity, PayListener listener) {
        this.activity = activity;
        this.listener = listener;
        contentView = new RelativeLayout(activity);
    }

    public View getContentView() {
        return contentView;
    }

    public void setScrollView(CustomScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setOrder(OrderModel order) {
        this.order = order;
        relayout();
    }

    public void setMode(int mode) {
        this.mode = mode;
        relayout();
    }

    public void refreshView(int delayMs) {
        contentView.postDelayed(relayout, delayMs);
    }

    /** The hint over the pay button, shown when it is pressed without a password. */
    public boolean isPopupShowing() {
        return bubble != null && bubble.getVisibility() == View.VISIBLE;
    }

    public void dismissPopup() {
        // The bubble is made by a rebuild with an order; before that it is null.
        bubble.setVisibility(View.INVISIBLE);
    }

    /** Off when the server has locked the pay password. */
    public void setPwdEnabled(boolean enabled) {
        pwdEnabled = enabled;
        // With no password box (no order, mode 4, or no pay password) the state is only
        // remembered. The pay button is made together with the box, so it is set whenever the box
        // is.
        if (pwdInput != null) {
            pwdInput.setEnabled(enabled);
            payButton.setEnabled(enabled);
        }
    }

    /** Builds the views again for the order and mode. */
    public void relayout() {
        // Everything is built anew. pwdInput is cleared so setPwdEnabled never touches a box from
        // an earlier build. With no order the view stays empty.
        contentView.removeAllViews();
        pwdInput = null;
        if (order == null) {
            return;
        }
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        contentView.addView(column);
        text(column, LocalizedStrings.get(StringKey.balance) + " " + order.balance);
        // Mode 4 offers no pay and no pay password setting, only the message. The mobile password
        // button below can still show.
        if (mode == 4) {
            text(column, LocalizedStrings.get(StringKey.balance_insufficient));
        } else if (!"Y".equals(order.hasPayPwd)) {
            button(column, LocalizedStrings.get(StringKey.set_pay_pwd), new ClickListener() {
                @Override
                public void onClicked(View v) {
                    listener.showNewWindow("MOBILE_QCOIN", order.merDisplayName, v);
                }
            });
        } else {
            pwdInput = new EditText(activity);
            pwdInput.setHint(LocalizedStrings.get(StringKey.input_pay_pwd));
            pwdInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            column.addView(pwdInput);
            payButton = button(column, LocalizedStrings.get(StringKey.confirm), new ClickListener() {
                @Override
                public void onClicked(View v) {
                    String pwd = pwdInput.getText().toString();
                    // An empty password shows the hint bubble at the button instead of paying.
                    if (pwd.isEmpty()) {
                        bubble.updatePosition(v.getTop(), v.getLeft(), LocalizedStrings.get(StringKey.input_pay_pwd));
                        bubble.setVisibility(View.VISIBLE);
                        return;
                    }
                    listener.clickBuy(v, "MOBILE_QCOIN", pwd, pwd, null, false);
                }
            });
            button(column, LocalizedStrings.get(StringKey.forget_pay_pwd), new ClickListener() {
                @Override
                public void onClicked(View v) {
                    listener.showNewWindow("MOBILE_QCOIN_RESET", null, order.userBindPhone, null, null, v);
                }
            });
            // Applies the remembered lock to the views just made.
            setPwdEnabled(pwdEnabled);
        }
        // Independent of the mode: offered whenever hasMobilePwd is not "Y".
        if (!"Y".equals(order.hasMobilePwd)) {
            button(column, LocalizedStrings.get(StringKey.set_mobile_pwd), new ClickListener() {
                @Override
                public void onClicked(View v) {
                    listener.clickSetMobilePwd(order.qid, order.qcookie, order.tcookie, false);
                }
            });
        }
        // Added last to the RelativeLayout so it draws over the column.
        bubble = new BubbleView(activity);
        contentView.addView(bubble);
        if (scrollView != null) {
            // Each rebuild starts at the top of the scroll view.
            scrollView.scrollTo(0, 0);
        }
    }

    private void text(LinearLayout column, String text) {
        TextView view = new TextView(activity);
        view.setTextColor(0xff333333);
        view.setText(text);
        column.addView(view);
    }

    private Button button(LinearLayout column, String text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        column.addView(button);
        return button;
    }
}
