/*
 * Receives a payment outcome as a code, a result string and a message.
 */
package com.fentenix.alpha.interfaces.callback;

public interface IPayResultCallback {
    public void onPayResult(int code, String result, String message);
}
