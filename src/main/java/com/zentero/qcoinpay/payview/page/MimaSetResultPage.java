package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zentero.framework.listener.ClickListener;
import com.zentero.qcoinpay.BasePayPage;
import com.zentero.qcoinpay.callback.MimaSetResultCallback;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.common.LocalizedStrings.StringKey;

/** The page saying the mobile password is set; its button ends the process. */
public class MimaSetResultPage extends BasePayPage {

    private final MimaSetResultCallback callback;

    public MimaSetResultPage(Activity activity, MimaSetResultCallback callback) {
        super(activity, callback);
        this.callback = callback;
        initPage();
    }

    @Override
    public void buildLayout(RelativeLayout container, Configuration config) {
        LinearLayout column = column(container);
        // The text is fixed; this page shows only success.
        label(column, LocalizedStrings.get(StringKey.set_mobile_pwd_succ_toast));
        button(column, LocalizedStrings.get(StringKey.confirm), new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The page's only action: it calls handleExit instead of opening another page.
                callback.handleExit();
            }
        });
    }
}
