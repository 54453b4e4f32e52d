package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;

/**
 * The SDK's {@link HttpApi}: each call is one request through a new {@link HttpExecutor}, whose
 * answer {"error_code":..,"error_msg":..,"content":..} it returns. A key is the one the server
 * encrypted the content with; the callers decrypt the content with it themselves (HttpServerAgentWrap's
 * callers), so the content is handed on as the server sent it.
 */
public class HttpServerAgentImpl implements HttpApi {
    private final Context context;

    private HttpServerAgentImpl(Context context) {
        this.context = context;
    }

    public static HttpServerAgentImpl getInstance(Context context) {
        // Returns a new object on each call; it only holds the context.
        return new HttpServerAgentImpl(context);
    }

    @Override
    public String post(ArrayList<NameValuePair> q, String url) {
        return HttpExecutor.create(context).postForm(url, q);
    }

    @Override
    public String post(ArrayList<NameValuePair> q, String url, String k) {
        // The answer comes back still encrypted with k; the caller decrypts it.
        return post(q, url);
    }

    /** useProxy lets the request follow redirects. */
    @Override
    public String get(String url, boolean useProxy) {
        return HttpExecutor.create(context).get(url, new HttpExecutor.StringResponseHandler(), useProxy, null, false);
    }

    @Override
    public String get(String url, int method_id, boolean redirectToSelfSigned) {
        return HttpExecutor.create(context).get(url, new HttpExecutor.StringResponseHandler(), null, redirectToSelfSigned);
    }

    @Override
    public String get(String url) {
        return HttpExecutor.create(context).get(url);
    }

    @Override
    public String get(String url, String key) {
        // The key is not sent; the caller decrypts the answer with it.
        return get(url);
    }

    /** content goes as the UTF-8 body. */
    @Override
    public String post(String url, String content, String key) {
        // Null content goes as an empty body rather than failing.
        return HttpExecutor.create(context).post(url, new StringEntity(content == null ? "" : content, "UTF-8"));
    }
}
