package com.zentero.qcoinpay.callback;

/** What the mobile password management page asks of its screen logic. */
public interface MimaManCallback extends PageCallback {
    /**
     * One call for each of the page's three choices.
     */
    void modifyMobilePwd();

    void forgetMobilePwd();

    void gotoSetMobilePwd();
}
