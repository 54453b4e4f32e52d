package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.framework.listener.ClickListener;
import com.zentero.qcoinpay.BasePayPage;
import com.zentero.qcoinpay.callback.ExitCallback;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.common.LocalizedStrings.StringKey;
import com.zentero.qcoinpay.main.BindMobileSmsAct;
import com.zentero.qcoinpay.payview.customview.CustomEditText;
import com.zentero.qcoinpay.utils.SmsCodeCountdownUtil;
import com.zentero.qcoinpay.utils.ToastUtil;

/**
 * The SMS code page: the number the code goes to (typed in when none was given), the code with its
 * send button and countdown, and the button that checks the code.
 */
public class BindMobileSmsPage extends BasePayPage {

    private final ExitCallback callback;
    private final String mobile;
    private final String maskedMobile;
    private EditText mobileInput;
    private CustomEditText codeInput;
    private SmsCodeCountdownUtil smsCode;

    public BindMobileSmsPage(Activity activity, ExitCallback callback, String mobile, String maskedMobile) {
        super(activity, callback);
        this.callback = callback;
        this.mobile = mobile;
        this.maskedMobile = maskedMobile;
        // Comes last in the constructor, after the fields buildLayout reads are set.
        initPage();
    }

    @Override
    public void buildLayout(RelativeLayout container, Configuration config) {
        LinearLayout column = column(container);
        // With no number given, the user types one. Otherwise the number is shown, but only when
        // the callback is a BindMobileSmsAct.
        if (TextUtils.isEmpty(mobile)) {
            mobileInput = input(column, LocalizedStrings.get(StringKey.enter_mobile_hint), InputType.TYPE_CLASS_PHONE);
        } else if (callback instanceof BindMobileSmsAct) {
            String text = ((BindMobileSmsAct) callback).bindSmsLabel;
            // A null label gives the bare number; with no masked form, the full number is shown.
            label(column, (text == null ? "" : text) + (maskedMobile == null ? mobile : maskedMobile));
        }
        LinearLayout codeRow = new LinearLayout(activity);
        codeInput = new CustomEditText(activity);
        codeInput.setHint(LocalizedStrings.get(StringKey.input_sms_code));
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Width 0 with weight 1: the code field takes whatever width the send button leaves.
        codeRow.addView(codeInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView send = new Button(activity);
        send.setText(LocalizedStrings.get(StringKey.get_identify));
        codeRow.addView(send);
        column.addView(codeRow);
        smsCode = new SmsCodeCountdownUtil(codeInput, send);
        smsCode.bindClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Read at click time and trimmed; it may be empty. When the page has no input row,
                // the given number is sent.
                callback.clickRequestSMSCode(mobileInput != null ? mobileInput.getText().toString().trim() : mobile);
            }
        });
        button(column, LocalizedStrings.get(StringKey.confirm), new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Only the length is checked; the minimum comes from startCountdown.
                if (!smsCode.isCodeLengthValid()) {
                    ToastUtil.showToast(activity, LocalizedStrings.get(StringKey.error_set_identify));
                    return;
                }
                callback.clickVerifySMSCode(smsCode.getCode());
            }
        });
    }

    /** With the number known, the first code is asked for as the page opens. */
    public void initViews() {
        // mobileInput is null exactly when a number was given, so only then is the code sent as
        // the page opens.
        if (mobileInput == null) {
            smsCode.triggerSend();
        }
    }

    /** The code field takes no more digits than the code has. */
    public void setCodeLength(int length) {
        // Zero or negative keeps the filters already on the field. Any other value replaces all of
        // them with this one cap.
        if (length > 0) {
            codeInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
        }
    }

    public void showSmsRequesting() {
        smsCode.disableButton();
    }

    public void onSmsRequested() {
        codeInput.requestFocus();
    }

    /** Counts down to the next code; a code then has to be codeLength digits long. */
    public void startCountdown(int codeLength) {
        // The minimum is set before the countdown starts, so a check made during the countdown
        // uses the new length.
        smsCode.setMinLength(codeLength);
        smsCode.startCountdown();
    }

    public void onSmsRequestFailed() {
        smsCode.reset();
    }

    public void fillSmsCode(String code) {
        smsCode.setCode(code);
    }

    public void stopAnimation() {
        smsCode.stopCountdown();
    }
}
