package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentero.framework.listener.ClickListener;
import com.zentero.qcoinpay.callback.PayListener;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.common.LocalizedStrings.StringKey;
import com.zentero.qcoinpay.payview.customview.CustomEditText;
import com.zentero.qcoinpay.utils.SmsCodeCountdownUtil;

/**
 * Pays without the pay password: an SMS code to the account's phone (or, where given, its card)
 * proves the user, and the order is then paid with that code.
 */
public class PassWordResetPage {

    private final LinearLayout view;
    private final CustomEditText codeInput;
    private final SmsCodeCountdownUtil smsCode;
    private final Button confirm;
    private final PayListener listener;

    public PassWordResetPage(Activity activity, String serialNo, final String userPhone, String pwdRestCount,
            final String cardNoEnc, PayListener payListener) {
        listener = payListener;
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        // Clickable so touches on this overlay page stop here and do not reach the pay views
        // beneath it.
        view.setClickable(true);
        TextView phone = new TextView(activity);
        phone.setText(userPhone);
        view.addView(phone);
        LinearLayout codeRow = new LinearLayout(activity);
        codeInput = new CustomEditText(activity);
        codeInput.setHint(LocalizedStrings.get(StringKey.input_sms_code));
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeRow.addView(codeInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(activity);
        send.setText(LocalizedStrings.get(StringKey.get_identify));
        codeRow.addView(send);
        view.addView(codeRow);
        // The util owns the code box and the send button, and enables, disables and counts down
        // the button through the requesting, succeeded and failed calls below.
        smsCode = new SmsCodeCountdownUtil(codeInput, send);
        smsCode.bindClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                listener.clickRequestSMSCode("MOBILE_QCOIN_RESET", userPhone);
            }
        });
        confirm = new Button(activity);
        confirm.setText(LocalizedStrings.get(StringKey.confirm));
        confirm.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Ignores the press until the code passes the util's length check and is not
                // empty.
                if (!smsCode.isCodeLengthValid() || smsCode.getCode().isEmpty()) {
                    return;
                }
                // Off before the request so a second press can't send the code twice;
                // onRequestFinished turns it back on.
                confirm.setEnabled(false);
                // With an encrypted card number the reset goes with it; without one, the phone
                // alone identifies the user.
                if (cardNoEnc != null) {
                    listener.clickResetPwd(cardNoEnc, userPhone, smsCode.getCode());
                } else {
                    listener.clickResetPwd(userPhone, smsCode.getCode());
                }
            }
        });
        view.addView(confirm);
    }

    public View getView() {
        return view;
    }

    public void close() {
        smsCode.reset();
        listener.goBack(PassWordResetPage.class.getName(), 200);
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSmsCodeRequesting() {
        smsCode.disableButton();
    }

    public void onSmsCodeRequestSucceeded() {
        smsCode.startCountdown();
    }

    public void onSmsCodeRequestFailed() {
        // Resetting lets the user ask for a code again at once after a failed request.
        smsCode.reset();
    }

    /**
     * A length above 0 also caps typing at that length; 0 or less sets only the minimum and leaves
     * any earlier filter in place.
     */
    public void setSmsCodeLength(int length) {
        smsCode.setMinLength(length);
        if (length > 0) {
            codeInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
        }
    }

    public void fillSmsCode(String code) {
        smsCode.setCode(code);
    }

    /** What the order is paid with after the reset: the code that proved the user. */
    public String getSmsCodePayStr() {
        return smsCode.getCode();
    }

    public void onRequestFinished() {
        confirm.setEnabled(true);
    }
}
