package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;

import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.util.Map;

import org.json.JSONObject;

/** A request described by its URL, query parameters and body, whose JSON answer the task reads. */
public abstract class BaseHttpTask {
    protected abstract String getUrl(Context context, String... params);

    protected abstract String getRequestBody();

    protected abstract Map<String, String> getParams(Context context, String... params);

    protected abstract Object parseJson(JSONObject object);

    /**
     * GETs the task's URL off the main thread; the callback gets, on the main thread, what the task
     * read of the answer (the content of HttpExecutor's envelope), or code -1 and null when none came.
     */
    public void execute(final Context context, final HttpCallback callback, final String... params) {
        // Each call gets a new thread, so the network work stays off the caller's thread, and the
        // callback must not expect to run there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    // Any failure here, such as no answer, text that isn't JSON or a parse error,
                    // leaves result null.
                    JSONObject answer = new JSONObject(HttpExecutor.create(context).get(getUrl(context, params)));
                    Object content = answer.opt("content");
                    // content may be an object or a JSON string. Any other value fails in the
                    // JSONObject constructor and counts as no answer.
                    result = parseJson(content instanceof JSONObject ? (JSONObject) content : new JSONObject(String.valueOf(content)));
                } catch (Exception e) {
                    Logger.error("BaseHttpTask", e.toString());
                }
                final Object read = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A parseJson that returns null reads as failure, code -1, even when an
                        // answer came.
                        callback.onResult(read == null ? -1 : 0, "", read);
                    }
                });
            }
        }).start();
    }
}
