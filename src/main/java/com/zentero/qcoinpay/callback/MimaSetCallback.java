package com.zentero.qcoinpay.callback;

import android.view.ViewGroup;

/** What the page entering a mobile password asks of its screen logic. */
public interface MimaSetCallback {
    void gotoConfirmMobilePwd(String mobilePwd);

    void goBack();

    void handleExit();

    ViewGroup getRootViewGroup();
}
