package com.zentero.qcoinpay.callback;

/** What a coin-pay page asks of its screen logic: its back arrow, and leaving after an error that ends the process. */
public interface PageCallback {
    /**
     * Called from BasePayPage.onBack.
     */
    void goBack();

    /**
     * Called from onExitConfirmed, after an error of type "3".
     */
    void handleExit();
}
