package com.zentero.qcoinpay.request;

import android.app.Activity;

import com.zentero.framework.net.http.HttpRequest;
import com.zentero.qcoinpay.HttpRequester;
import com.zentero.qcoinpay.common.RequestUrls;
import com.zentero.qcoinpay.utils.DisplayUtils;

import java.util.LinkedHashMap;

/** Asks for an SMS code to the number given, for the purpose its type names. */
public class SmsRequester {

    public enum Type {
        reset_qcoin_paypwd
    }

    private final Activity activity;
    private final HttpRequest.HttpCallback callback;

    public SmsRequester(Activity activity, HttpRequest.HttpCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public HttpRequest.RequestTask requestSmsCode(String cardNo, Type type, String token, String seckey) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("token", token);
        map.put("ts", String.valueOf(System.currentTimeMillis()));
        // As in the reset, the number goes under "card_no".
        map.put("card_no", cardNo);
        // The constant's name is sent as is, so renaming it changes the request.
        map.put("type", type.name());
        map.put("sign", DisplayUtils.getSign(map, seckey));
        return new HttpRequest().create(activity, HttpRequest.HttpMethod.POST, RequestUrls.PAY_SMS_URL, map,
                null, callback, true, HttpRequester.connectTimeout, HttpRequester.readTimeout);
    }
}
