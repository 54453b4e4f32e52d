package com.zentero.qcoinpay.controller;

/** What the bind-mobile page asks of its screen logic. */
public interface PageController {
    void checkAccountExist(String mobile);

    void goBack();

    void handleExit();
}
