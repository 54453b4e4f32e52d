package com.zentero.qcoinpay.callback;

/** What the result page after setting the mobile password asks of its screen logic. */
public interface MimaSetResultCallback extends PageCallback {
}
