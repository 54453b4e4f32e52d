/*
 * Holds the outcome of one request. errno starts at -1, so isSuccess stays false until errno
 * becomes 0, the body is non-empty and no exception is set.
 */
package com.qihoo.net.request.result;

import android.text.TextUtils;

import java.io.IOException;

public class RequestResult {
    public IOException exception = null;
    public String requestUrl = null;
    public String sessionId = null;
    public String body = null;
    public int errno = -1;
    public String errmsg = null;
    public boolean isSuccess() {
        return this.exception == null && !TextUtils.isEmpty(this.body) && this.errno == 0;
    }

}
