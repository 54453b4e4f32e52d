/*
 * Serializable payment listener with separate success, failure-with-message and cancel-with-code
 * outcomes.
 */
package com.fentenix.alpha.interfaces.callback;

import java.io.Serializable;

public interface PayCallback extends Serializable{
    void onPaySuccess();
    void onPayFail(String msg);
    void onPayCancel(int code);
}
