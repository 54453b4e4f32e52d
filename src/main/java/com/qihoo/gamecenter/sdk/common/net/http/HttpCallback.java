package com.qihoo.gamecenter.sdk.common.net.http;

/** The end of an HTTP task: its error code (0 when it got an answer), a message and the answer read. */
public interface HttpCallback<T> {
    /**
     * code is -1 and result null when BaseHttpTask read no answer.
     */
    void onResult(int code, String message, T result);
}
