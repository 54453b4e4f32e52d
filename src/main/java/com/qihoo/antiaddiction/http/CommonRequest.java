/*
 * Adds a shared set of device, app and account parameters to the request and reads the response
 * body as JSON. prepareParams builds on the parent's map. onResponse2 lets the parent handle the
 * response first, stores the body text in the result and passes it to parseResponse, which sets
 * errno and errmsg. Any failure while reading or parsing sets errno to -1.
 */
package com.qihoo.antiaddiction.http;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qihoo.net.request.result.RequestResult;
import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

import java.util.HashMap;

import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class CommonRequest extends HttpRequestBase2 {
    @Override
    protected void onResponse2(@NonNull Context context, Response clientResponse, RequestResult result) {
        super.onResponse2(context, clientResponse, result);
        if (clientResponse == null || result == null) {
            return;
        }

        try {
            ResponseBody responseBody = clientResponse.body();
            if (responseBody == null) {
                return;
            }
            // ResponseBody.string() consumes the body, so it is read once here and kept in
            // result.body for parsing and for callers.
            result.body = responseBody.string();
            this.parseResponse(result.body, result);
        } catch (Exception e) {
            result.errno = -1;
        }
    }

    protected RequestResult parseResponse(@NonNull String body, @NonNull RequestResult result) {
        if (result == null || TextUtils.isEmpty(body)) {
            return result;
        }
        try {
            JSONObject respExt = new JSONObject(body);
            // A missing errno counts as success: {} gives 0, while {"errno":1001,"errmsg":"busy"}
            // gives 1001 with errmsg busy. Text that is not a JSON object throws and ends as -1.
            result.errno = respExt.optInt("errno", 0);
            if (result.errno != 0) {
                result.errmsg = respExt.optString("errmsg");
            }
        } catch (Exception e) {
            result.errno = -1;
        }
        return result;
    }
    @Override
    protected HashMap prepareParams(Context context, HashMap params) {
        params = super.prepareParams(context, params);
        if (context == null) {
            return params;
        }
        if (params == null) {
            params = new HashMap();
        }
        // Errors from either DisplayUtil call are ignored, so m1 and m2 may simply be missing from
        // the map.
        try {
            params.put("m1", DisplayUtil.getM1(context));
            params.put("m2", DisplayUtil.getM2(context));
        } catch (Throwable e) {
            /* Just Ignore */
        }
        params.put("nt", String.valueOf(DisplayUtil.getNetworkType(context)));
        params.put("appid", String.valueOf(DisplayUtil.getAppId(context)));
        params.put("appkey", DisplayUtil.getAppKey(context));
        params.put("sdkver", DisplayUtil.getSdkVersion() + "");
        if (enabled){
            params.put("pname", context.getPackageName());
        }
        params.put("os", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        // channel is read through EventReporter's app context, not through the context passed in.
        params.put("channel", DisplayUtil.getChannel(EventReporter.getAppContext()));
        if (!TextUtils.isEmpty(AccountInfo.getQid())) {
            params.put("qid", AccountInfo.getQid());
        }
        // Both plugin fields are added together, and only when neither value is -1.
        if (EventReporter.getPluginId() != -1 && EventReporter.getPluginVersion() != -1) {
            try {
                params.put("pluginid", String.valueOf(EventReporter.getPluginId()));
                params.put("pluginversion", String.valueOf(EventReporter.getPluginVersion()));
            } catch (Throwable e) {

            }

        }
        return params;
    }
}
