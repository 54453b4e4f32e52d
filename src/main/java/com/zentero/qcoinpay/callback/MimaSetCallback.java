package com.zentero.qcoinpay.callback;

import android.view.ViewGroup;

/** What the page entering a mobile password asks of its screen logic. */
public interface MimaSetCallback extends PageCallback {
    /**
     * Gets the first entry of the new password.
     */
    void gotoConfirmMobilePwd(String mobilePwd);

    ViewGroup getRootViewGroup();
}
