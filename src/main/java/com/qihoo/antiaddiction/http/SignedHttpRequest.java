/*
 * Adds URL signing and response decryption to the request pipeline, both keyed on an 8-character
 * session key. With signing on, buildUrl adds the RSA-encrypted session key as rkey, encrypts
 * "sign=" plus the MD5 of the sorted parameters with DES under that key, and appends the result as
 * signid. onResponse2 uses the same key, stored in the RequestResult's sessionId, to decrypt the
 * body and parse it. With signing off, URL building falls back to the base implementation.
 */
package com.qihoo.antiaddiction.http;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qihoo.net.request.crypto.DesCrypto;
import com.qihoo.gamecenter.sdk.common.util.HashUtils;
import com.qihoo.net.request.crypto.RsaCrypto;
import com.qihoo.net.request.result.RequestResult;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Response;

public class SignedHttpRequest extends CommonRequest {

    private boolean signEnabled = true;

    /**
     * Cached after the first getSignKey call, so every request from this instance reuses the same
     * key.
     */
    protected String signKey = null;

    public void setSignEnabled(boolean v) {
        signEnabled = v;
    }

    public boolean isSignEnabled() {
        return signEnabled;
    }

    public String getSignKey() {
        if (!TextUtils.isEmpty(signKey)) {
            return signKey;
        }

        signKey = DesCrypto.randomKey();
        // Falls back to generateKey when DesCrypto returns an empty key or one that is not exactly
        // 8 characters long.
        if (TextUtils.isEmpty(signKey) || signKey.length() != 8) {
            signKey = generateKey();
        }
        return signKey;
    }

    private static String generateKey() {
        final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder keyBuilder = new StringBuilder(8);
        for (int i = 0; i < 8; i++) {
            // Each of the 8 characters is drawn uniformly from the 62 letters and digits using
            // SecureRandom.
            keyBuilder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return keyBuilder.toString();
    }

    @Override
    protected String buildUrl(Context context, String baseUrl, HashMap preParams, RequestResult request) {
        if (!isSignEnabled()) {
            return super.buildUrl(context, baseUrl, preParams, request);
        }

        if (context == null || TextUtils.isEmpty(baseUrl)) {
            // A null return makes sendRequest abort without sending.
            return null;
        }

        if (preParams == null) {
            // Otherwise the caller's own map is used (prepareParams returns it unchanged), and it
            // gains an rkey entry that stays there after this call.
            preParams = new HashMap();
        }
        request.sessionId = getSignKey();
        String rsaKey = RsaCrypto.encryptRsa(request.sessionId);
        if (TextUtils.isEmpty(rsaKey)) {
            return null;
        }
        preParams.put("rkey", rsaKey);

        // rkey is already in the map at this point, so the signature also covers the encrypted
        // key.
        String preSignString = buildSignString(preParams);
        if (TextUtils.isEmpty(preSignString)) {
            return null;
        }

        String sign = buildSignature(preSignString, request.sessionId);
        if (TextUtils.isEmpty(sign)) {
            return null;
        }

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(baseUrl);

        Set<Map.Entry<String, String>> entrySet = preParams.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            if (entry == null) {
                continue;
            }

            String key = entry.getKey();
            String value = entry.getValue();

            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }

            // Every pair ends with &, so signid comes last, e.g. base?qids=1&rkey=...&signid=...,
            // with the other pairs in map order.
            urlBuilder.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(value) + "&");
        }
        urlBuilder.append("signid=" + URLEncoder.encode(sign));

        return urlBuilder.toString();
    }

    private String buildSignString(HashMap preParams) {
        if (preParams == null || preParams.size() <= 0) {
            return null;
        }

        List<String> stringList = new ArrayList<String>();

        Set<Map.Entry<String, String>> entrySet = preParams.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            if (entry == null) {
                continue;
            }

            String key = entry.getKey();
            String value = entry.getValue();

            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }

            // Key and value are joined with no separator, and the joined strings are sorted rather
            // than the keys alone. E.g. {b=2, a=1} gives b2 and a1, which sort and concatenate to
            // a1b2 before hashing.
            stringList.add(key + value);
        }

        // ascii排序
        Collections.sort(stringList);

        StringBuilder stringBuilder = new StringBuilder();
        for (String string : stringList) {
            stringBuilder.append(string);
        }

        return HashUtils.md5(stringBuilder.toString());
    }

    private String buildSignature(String sign, String key) {
        if (TextUtils.isEmpty(sign) || TextUtils.isEmpty(key)) {
            return null;
        }

        StringBuilder signBuilder = new StringBuilder();
        signBuilder.append("sign=");
        signBuilder.append(sign);

        return DesCrypto.encryptDes(signBuilder.toString(), key);
    }

    @Override
    protected void onResponse2(@NonNull Context context, Response response, RequestResult request) {
        super.onResponse2(context, response, request);

        if (request == null) {
            return;
        }
        // Decryption needs a body and the session key set during buildUrl. Without either, the
        // response is left as it is.
        if (TextUtils.isEmpty(request.body) || TextUtils.isEmpty(request.sessionId)) {
            return;
        }
        if (request.exception != null || request.errno == 0) {
            return;
        }

        String body2 = DesCrypto.decryptDes(request.body, request.sessionId);
        if (TextUtils.isEmpty(body2)) {
            // A failed decryption sets errno to -1 and keeps the encrypted body.
            request.errno = -1;
            return;
        }

        try {
            // If errno is 0 after parseResponse, the body is replaced with the decrypted text. An
            // exception sets errno to -1.
            request = parseResponse(body2, request);
            if (request.errno == 0) {
                request.body = body2;
            }
        } catch (Exception e) {
            request.errno = -1;
            return;
        }
    }

    @Override
    protected FormBody buildFormBody(HashMap postParams, RequestResult request) {

        FormBody formBody = super.buildFormBody(postParams, request);

        return formBody;
    }
}
