package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zentero.framework.listener.ClickListener;
import com.zentero.qcoinpay.BasePayPage;
import com.zentero.qcoinpay.callback.MimaManCallback;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.common.LocalizedStrings.StringKey;
import com.zentero.qcoinpay.config.PayConfig;

/** The mobile password page: set one, or change or reset the one the account has. */
public class MimaManPage extends BasePayPage {

    private final MimaManCallback callback;
    private Button setButton;
    private Button modifyButton;
    private Button forgetButton;

    public MimaManPage(Activity activity, MimaManCallback callback) {
        super(activity, callback);
        this.callback = callback;
        initPage();
    }

    @Override
    public void buildLayout(RelativeLayout container, Configuration config) {
        LinearLayout column = column(container);
        setButton = button(column, LocalizedStrings.get(StringKey.set_mobile_pwd), new ClickListener() {
            @Override
            public void onClicked(View v) {
                callback.gotoSetMobilePwd();
            }
        });
        modifyButton = button(column, LocalizedStrings.get(StringKey.modify_mobile_pwd), new ClickListener() {
            @Override
            public void onClicked(View v) {
                callback.modifyMobilePwd();
            }
        });
        forgetButton = button(column, LocalizedStrings.get(StringKey.forget_mobile_pwd), new ClickListener() {
            @Override
            public void onClicked(View v) {
                callback.forgetMobilePwd();
            }
        });
        // Initial state comes from PayConfig; only exactly "Y" counts as having a password.
        refreshPwdState("Y".equals(PayConfig.hasMobilePwd));
    }

    /** Offers setting a password when there is none, else changing or resetting it. */
    public void refreshPwdState(boolean hasMobilePwd) {
        // Call only after buildLayout, when the buttons exist. Exactly one group shows: set alone,
        // or modify and forget together.
        setButton.setVisibility(hasMobilePwd ? View.GONE : View.VISIBLE);
        modifyButton.setVisibility(hasMobilePwd ? View.VISIBLE : View.GONE);
        forgetButton.setVisibility(hasMobilePwd ? View.VISIBLE : View.GONE);
    }
}
