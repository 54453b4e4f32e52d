package com.zentero.qcoinpay.callback;

/** What the SMS code page asks of its screen logic. */
public interface ExitCallback extends PageCallback {
    /**
     * Called with the number the user entered.
     */
    void clickRequestSMSCode(String phoneNum);

    /**
     * Called with the code the user typed.
     */
    void clickVerifySMSCode(String msgCode);
}
