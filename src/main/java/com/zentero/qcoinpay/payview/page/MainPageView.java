package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zentero.framework.listener.ClickListener;
import com.zentero.qcoinpay.BasePayPage;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.common.LocalizedStrings.StringKey;
import com.zentero.qcoinpay.controller.PageController;
import com.zentero.qcoinpay.main.BindMobileAct;

/** The bind-mobile page: the caller's text, the number, and the button that checks it. */
public class MainPageView extends BasePayPage {

    private final PageController controller;

    public MainPageView(Activity activity, PageController controller) {
        super(activity, controller);
        this.controller = controller;
        // Called after controller is set; buildLayout reads it.
        initPage();
    }

    @Override
    public void buildLayout(RelativeLayout container, Configuration config) {
        LinearLayout column = column(container);
        // Only a BindMobileAct carries bindLabel; other controllers get no caption.
        if (controller instanceof BindMobileAct) {
            label(column, ((BindMobileAct) controller).bindLabel);
        }
        final EditText mobile = input(column, LocalizedStrings.get(StringKey.enter_mobile_hint), InputType.TYPE_CLASS_PHONE);
        button(column, LocalizedStrings.get(StringKey.confirm), new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Read at click time and trimmed. An empty number still goes to checkAccountExist.
                controller.checkAccountExist(mobile.getText().toString().trim());
            }
        });
    }
}
