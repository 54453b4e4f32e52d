package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

/** A request described by its URL, query parameters and body, whose JSON answer the task reads. */
public abstract class BaseHttpTask {
    protected abstract String getUrl(Context context, String... params);

    protected abstract String getRequestBody();

    protected abstract Map<String, String> getParams(Context context, String... params);

    protected abstract Object parseJson(JSONObject object);
}
