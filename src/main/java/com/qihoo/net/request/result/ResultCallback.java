/*
 * Receives a finished RequestResult through a single onResult call.
 */
package com.qihoo.net.request.result;

public interface ResultCallback {
    void onResult(RequestResult result);
}
