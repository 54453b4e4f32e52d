package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.zentero.framework.listener.ClickListener;
import com.zentero.qcoinpay.BasePayPage;
import com.zentero.qcoinpay.callback.MimaSetCallback;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.common.LocalizedStrings.StringKey;
import com.zentero.qcoinpay.main.MimaConfirmAct;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.ToastUtil;

/**
 * The page checking the present mobile password: typed on the safe-pay keyboard, it goes to
 * {@link MimaConfirmAct#getToken} once complete. The box above shows how many digits are typed;
 * tapping it brings the keyboard back.
 */
public class MimaConfirmPage extends BasePayPage {

    private final MimaSetCallback callback;
    private final MimaConfirmAct act;
    private MobileKeyBoardEditView pwdView;
    private TokenKeyboardView keyboard;

    public MimaConfirmPage(Activity activity, MimaSetCallback callback, MimaConfirmAct act) {
        // Only the activity goes to the base page; back presses reach callback.goBack through
        // onBack.
        super(activity);
        this.callback = callback;
        this.act = act;
        initPage();
    }

    @Override
    protected void onBack() {
        callback.goBack();
    }

    @Override
    public void buildLayout(RelativeLayout container, Configuration config) {
        LinearLayout column = column(container);
        pwdView = new MobileKeyBoardEditView(activity);
        pwdView.setHint(LocalizedStrings.get(StringKey.input_pay_pwd));
        // Taps open the safe-pay keyboard rather than giving this box focus.
        pwdView.setFocusable(false);
        pwdView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showKeyboard();
            }
        });
        column.addView(pwdView);

        keyboard = new TokenKeyboardView(activity);
        keyboard.setKeyboard(new Keyboard(activity, KeyboardInfo.newStandardInstance(activity, 0)));
        keyboard.setOnKeyboardLegalActionListener(new KeyboardView.OnKeyboardLegalActionListener() {
            @Override
            public void onCompleted() {
                // The keyboard object itself is handed over; the page never reads the typed
                // digits.
                act.getToken(keyboard);
            }

            @Override
            public void onChanged(int count) {
                // Only the number of typed digits reaches the box.
                pwdView.setLength(count);
            }

            @Override
            public void onError(int errorCode) {
                ToastUtil.showToast(activity, LocalizedStrings.get(StringKey.input_legal_pwd));
            }
        });
        // Hidden until showKeyboard. It is added to container, not column, so that
        // ALIGN_PARENT_BOTTOM docks it at the bottom of the page.
        keyboard.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(keyboard, params);
    }

    /** The password box takes taps (that open the keyboard) only when enabled. */
    public void setInputEnabled(boolean enabled) {
        pwdView.setEnabled(enabled);
    }

    public void showKeyboard() {
        // Re-enables the box in case setInputEnabled(false) locked it.
        setInputEnabled(true);
        keyboard.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        keyboard.setVisibility(View.GONE);
    }

    public boolean isKeyboardShowing() {
        return keyboard.getVisibility() == View.VISIBLE;
    }

    public void stopAnimation() {
        // Clears only the running animation; visibility is left as it is.
        keyboard.clearAnimation();
    }
}
