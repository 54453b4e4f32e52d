package com.zentero.qcoinpay.core.sms;

/** The SMS code button's countdown as a page drives it. */
public interface SmsCodeCallback {
    void startCountdown();

    void onIdle();

    void stopCountdown();

    void setCode(String value);
}
