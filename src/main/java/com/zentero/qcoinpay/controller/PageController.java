package com.zentero.qcoinpay.controller;

import com.zentero.qcoinpay.callback.PageCallback;

/** What the bind-mobile page asks of its screen logic. */
public interface PageController extends PageCallback {
    /**
     * Called with the typed number, trimmed; it may be empty.
     */
    void checkAccountExist(String mobile);
}
