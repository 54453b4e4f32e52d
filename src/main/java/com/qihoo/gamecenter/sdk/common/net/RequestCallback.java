package com.qihoo.gamecenter.sdk.common.net;

import android.content.Context;

/** Gets the answer of a request as text. */
public abstract class RequestCallback {
    public void onResult(String result, Context context) {
    }
}
