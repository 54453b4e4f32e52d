/*
 * Sends one encrypted payload as POST parameters and decrypts the reply. execute fills the params
 * field through encryptParams before calling sendRequest. onResponse2 decrypts a body that the
 * parent step left with a nonzero errno.
 */
package com.qihoo.antiaddiction.http;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qihoo.net.request.crypto.DesCrypto;
import com.qihoo.net.request.crypto.RsaCrypto;
import com.qihoo.net.request.result.RequestResult;
import com.qihoo.net.request.result.ResultCallback;

import java.util.HashMap;

import okhttp3.Response;

public class EncryptedRequest extends SignedHttpRequest {

    private HashMap params = null;

    public EncryptedRequest() {
        super();
        setSignEnabled(false);
        enablePost();
    }
    /**
     * The caller's text is DES-encrypted under the sign key and stored as d, and the sign key
     * itself is RSA-encrypted and stored as k. An empty builder returns false and leaves params
     * untouched.
     */
    private boolean encryptParams(StringBuilder body) {
        if (body == null || body.length() <= 0) {
            return false;
        }
        String desKey = body.toString();
        String enc = DesCrypto.encryptDes(desKey, getSignKey());
        String k = RsaCrypto.encryptRsa(getSignKey());
        params = new HashMap();
        params.put("k", k);
        params.put("d",enc);
        return true;
    }

    public boolean execute(@NonNull Activity activity, @NonNull String url,  HashMap customHeader, StringBuilder params, ResultCallback callback) {
        if (activity == null || activity instanceof Activity && activity.isFinishing()) {
            return false;
        }
        encryptParams(params);
        return sendRequest(activity, url, customHeader, this.params, callback);
    }

    @Override
    protected void onResponse2(@NonNull Context context, Response clientResponse, RequestResult result) {
        super.onResponse2(context, clientResponse, result);
        if (result == null) {
            return;
        }
        // Decryption runs only for a non-empty body with a sign key, no exception and a nonzero
        // errno, so a body that already yields errno 0 is kept as is.
        if (TextUtils.isEmpty(result.body) || TextUtils.isEmpty(this.getSignKey()) || result.exception != null || result.errno == 0) {
            return;
        }
        String decBody = DesCrypto.decryptDes(result.body, this.getSignKey());
        if (TextUtils.isEmpty(decBody)) {
            result.errno = -1;
            return;
        }
        try {
            result = this.parseResponse(decBody, result);
            // result.body is replaced by the plain text only when that text parses to errno 0;
            // otherwise it keeps the encrypted text.
            if (result.errno == 0) {
                result.body = decBody;
            }
        } catch (Exception e) {
            result.errno = -1;
        }
    }
}
