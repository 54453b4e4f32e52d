package com.zentero.qcoinpay.request;

import android.app.Activity;

import com.zentero.framework.net.http.HttpRequest;
import com.zentero.qcoinpay.HttpRequester;
import com.zentero.qcoinpay.common.RequestUrls;
import com.zentero.qcoinpay.status.PayStatus;
import com.zentero.qcoinpay.utils.DisplayUtils;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Pays an order with a pay string (the pay password, or the SMS code of a reset), signed with the
 * order's key. An answer "0000" tells in "pay_status" whether the order is paid ("Y"), which
 * {@link PayStatus#payFlag} keeps.
 */
public class PayRequester {

    private final Activity activity;
    private final HttpRequest.HttpCallback callback;

    public PayRequester(Activity activity, HttpRequest.HttpCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public HttpRequest.RequestTask pay(String payStr, String token, String seckey) {
        return request(payStr, token, seckey, "N");
    }

    /** Pays from the balance alone. */
    public HttpRequest.RequestTask payDirect(String payStr, String token, String seckey) {
        return request(payStr, token, seckey, "Y");
    }

    private HttpRequest.RequestTask request(String payStr, String token, String seckey, String direct) {
        // The map keeps the order of the fields in the request; the sign sorts its own copy, so
        // this order does not change it.
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("token", token);
        map.put("ts", String.valueOf(System.currentTimeMillis()));
        map.put("pay_str", payStr);
        map.put("direct", direct);
        // Put last, over the fields above; getSign skips a "sign" key anyway.
        map.put("sign", DisplayUtils.getSign(map, seckey));
        return new HttpRequest().create(activity, HttpRequest.HttpMethod.POST, RequestUrls.PAY_URL, map, null,
                new HttpRequest.HttpCallback() {
                    @Override
                    public void onResult(int retCode, JSONObject json) {
                        // Only a "0000" answer changes the flag; any other answer leaves it as it
                        // was. The caller's callback runs in every case.
                        if (json != null && "0000".equals(json.optString("result_code"))) {
                            JSONObject record = json.optJSONObject("record");
                            // With no record the flag becomes null, which reads as unpaid. A
                            // missing "pay_status" gives "", also unpaid.
                            PayStatus.payFlag = record == null ? null : record.optString("pay_status");
                        }
                        callback.onResult(retCode, json);
                    }
                }, true, HttpRequester.connectTimeout, HttpRequester.readTimeout);
    }
}
