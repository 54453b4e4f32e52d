package com.zentero.qcoinpay.callback;

/** What the SMS code page asks of its screen logic. */
public interface ExitCallback {
    void clickRequestSMSCode(String phoneNum);

    void clickVerifySMSCode(String msgCode);

    void goBack();

    void handleExit();
}
