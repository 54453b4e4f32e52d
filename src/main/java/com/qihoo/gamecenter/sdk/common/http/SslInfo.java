package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.text.TextUtils;

import javax.net.ssl.SSLContext;

/** What an SSL failure report says about the device's TLS support. */
public class SslInfo {
    private static final SslInfo INSTANCE = new SslInfo();

    public static SslInfo getInstance() {
        return INSTANCE;
    }

    /** The TLS versions the platform offers by default, e.g. "TLSv1.3,TLSv1.2"; "" when unknown. */
    public String getSslVersion(Context context) {
        try {
            // Gives the protocols the default context enables, in the platform's order. Any
            // failure gives "".
            return TextUtils.join(",", SSLContext.getDefault().getDefaultSSLParameters().getProtocols());
        } catch (Exception e) {
            return "";
        }
    }
}
