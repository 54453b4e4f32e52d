package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zentero.framework.listener.ClickListener;
import com.zentero.qcoinpay.BasePayPage;
import com.zentero.qcoinpay.callback.MimaSetCallback;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.common.LocalizedStrings.StringKey;

/** The page taking the new mobile password, of {@link #PWD_LENGTH} digits. */
public class MimaSetPage extends BasePayPage {

    /**
     * MimaSetConfirmPage uses this cap too, so both entries share one length.
     */
    public static final int PWD_LENGTH = 6;

    private final MimaSetCallback callback;
    private EditText pwdInput;
    private Button nextButton;

    public MimaSetPage(Activity activity, MimaSetCallback callback) {
        super(activity, callback);
        this.callback = callback;
        initPage();
    }

    @Override
    public void buildLayout(RelativeLayout container, Configuration config) {
        LinearLayout column = column(container);
        pwdInput = pwdInput(column, LocalizedStrings.get(StringKey.input_new_pwd));
        pwdInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(PWD_LENGTH)});
        // The button starts enabled; the watcher below sets its state only once the text changes.
        nextButton = button(column, LocalizedStrings.get(StringKey.confirm), new ClickListener() {
            @Override
            public void onClicked(View v) {
                callback.gotoConfirmMobilePwd(pwdInput.getText().toString());
            }
        });
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabled only at exactly 6 digits: 5 disables it, and the filter stops a seventh.
                setButtonEnabled(s.length() == PWD_LENGTH);
            }
        });
    }

    public void setButtonEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    public void focusInput() {
        showInputPanel(pwdInput);
    }
}
