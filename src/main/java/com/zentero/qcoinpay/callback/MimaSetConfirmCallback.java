package com.zentero.qcoinpay.callback;

import android.view.ViewGroup;

/** What the page repeating the new mobile password asks of its screen logic. */
public interface MimaSetConfirmCallback extends PageCallback {
    /**
     * Gets both entries as the page names them.
     */
    void clickSetMobilePwd(String rePwd, String oldPwd);

    ViewGroup getRootViewGroup();
}
