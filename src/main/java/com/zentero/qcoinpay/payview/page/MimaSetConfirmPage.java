package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zentero.framework.listener.ClickListener;
import com.zentero.qcoinpay.BasePayPage;
import com.zentero.qcoinpay.callback.MimaSetConfirmCallback;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.common.LocalizedStrings.StringKey;

/** The page taking the new mobile password a second time and sending it. */
public class MimaSetConfirmPage extends BasePayPage {

    private final MimaSetConfirmCallback callback;
    private EditText pwdInput;

    public MimaSetConfirmPage(Activity activity, MimaSetConfirmCallback callback) {
        super(activity, callback);
        this.callback = callback;
        initPage();
    }

    @Override
    public void buildLayout(RelativeLayout container, Configuration config) {
        LinearLayout column = column(container);
        pwdInput = pwdInput(column, LocalizedStrings.get(StringKey.input_pwd_again));
        // Same cap as MimaSetPage, so the two entries can match.
        pwdInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MimaSetPage.PWD_LENGTH)});
        button(column, LocalizedStrings.get(StringKey.confirm), new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Unlike MimaSetPage, this button does not follow the text length. The text goes
                // out as typed, even when empty or short.
                showLoading();
                callback.clickSetMobilePwd(pwdInput.getText().toString(), null);
            }
        });
        // Runs once here; after an orientation change, updateFonts has to be called again.
        updateFonts(config);
    }

    /** Larger digits in portrait, where there is room. */
    public void updateFonts(Configuration config) {
        // Sizes are in sp: 16 in landscape, 20 in portrait.
        pwdInput.setTextSize(config.orientation == Configuration.ORIENTATION_LANDSCAPE ? 16 : 20);
    }

    public void clearInputs() {
        pwdInput.setText("");
    }

    public void showKeyboard() {
        showInputPanel(pwdInput);
    }
}
