package com.zentero.qcoinpay.callback;

/** Leaves the current page (the web page's back button). */
public interface Navigator {
    /**
     * Takes no result; the implementer decides where leaving goes.
     */
    void goBack();
}
