/*
 * Declares a string-returning HTTP client contract: form posts from name-value pairs, raw-content
 * posts, and GET variants that take a proxy flag, a method id or a key.
 */
package com.qihoo.gamecenter.sdk.common.http;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public interface HttpApi {
    String post(ArrayList<NameValuePair> q, String url);
    String post(ArrayList<NameValuePair> q, String url, String k);

    String get(String url, boolean useProxy);

    String get(String url, int method_id, boolean redirectToSelfSigned);

    String get(String url);
    String get(String url, String key);

    String post(String url, String content, String key);
}
