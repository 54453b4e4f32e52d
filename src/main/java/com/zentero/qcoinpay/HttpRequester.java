package com.zentero.qcoinpay;

import android.app.Activity;

import com.zentero.framework.http.RequestParams;
import com.zentero.framework.net.http.HttpRequest;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.common.LocalizedStrings.StringKey;
import com.zentero.qcoinpay.config.PayConfig;

import org.json.JSONObject;

/**
 * Posts a coin-pay page's request with the account's session (qid, Q and T cookies) and hands the
 * answer to its handler. Requests run under the activity, so leaving it can cancel them.
 */
public class HttpRequester {

    /**
     * In milliseconds and shared by all requests. A change applies to requests made after it.
     */
    public static int connectTimeout = 15000;
    public static int readTimeout = 15000;

    private final Activity activity;

    public HttpRequester(Activity activity) {
        this.activity = activity;
    }

    public void request(String url, RequestParams params, final QcoinBaseResponseHandler handler) {
        // The session is read from PayConfig at each request, so it must be set first, as every
        // QcoinUtil entry point does.
        params.put("qid", PayConfig.qid);
        params.put("q", PayConfig.qCookie);
        params.put("t", PayConfig.tCookie);
        new HttpRequest().create(activity, HttpRequest.HttpMethod.POST, url, params, null,
                new HttpRequest.HttpCallback() {
                    @Override
                    public void onResult(int retCode, JSONObject json) {
                        // 1 is a readable answer. -1 gets no callback at all. Any other code
                        // reaches onNetWorkError as the status code.
                        if (retCode == 1) {
                            handler.onSuccess(null, json);
                        } else if (retCode != -1) {
                            handler.onNetWorkError(retCode, LocalizedStrings.get(StringKey.error_net_work));
                        }
                    }
                }, true, connectTimeout, readTimeout).execute();
    }
}
