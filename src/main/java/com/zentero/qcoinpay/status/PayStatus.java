package com.zentero.qcoinpay.status;

/** "Y" once the current order is paid; anything else reports it unpaid. */
public class PayStatus {
    /**
     * Static and shared by every page: PayMainPage clears it for a new order and PayRequester sets
     * it.
     */
    public static String payFlag;
}
