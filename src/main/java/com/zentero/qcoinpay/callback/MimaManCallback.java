package com.zentero.qcoinpay.callback;

/** What the mobile password management page asks of its screen logic. */
public interface MimaManCallback {
    void modifyMobilePwd();

    void forgetMobilePwd();

    void gotoSetMobilePwd();

    void goBack();

    void handleExit();
}
