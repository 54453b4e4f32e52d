package com.zentero.qcoinpay.request;

import android.app.Activity;

import com.zentero.framework.net.http.HttpRequest;
import com.zentero.qcoinpay.HttpRequester;
import com.zentero.qcoinpay.common.RequestUrls;
import com.zentero.qcoinpay.utils.DisplayUtils;

import java.util.LinkedHashMap;

/** Proves the user by the SMS code sent to the phone (or card), so the order can be paid with it. */
public class ResetPwdRequester {

    private final Activity activity;
    private final HttpRequest.HttpCallback callback;

    public ResetPwdRequester(Activity activity, HttpRequest.HttpCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public HttpRequest.RequestTask resetPwd(String sms, String phoneOrCard, String token, String seckey) {
        // Note the order: here the SMS code comes before the phone or card, unlike
        // resetPwdWithCipher.
        return resetPwdWithCipher(null, phoneOrCard, sms, token, seckey);
    }

    /** The card number goes encrypted (cipher) where the page has it so. */
    public HttpRequest.RequestTask resetPwdWithCipher(String cipher, String phoneOrCard, String sms, String token,
            String seckey) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("token", token);
        map.put("ts", String.valueOf(System.currentTimeMillis()));
        // Phone or card number alike goes under "card_no".
        map.put("card_no", phoneOrCard);
        map.put("sms_code", sms);
        // Without a cipher the field is left out, so it is neither sent nor signed.
        if (cipher != null) {
            map.put("card_cipher", cipher);
        }
        map.put("sign", DisplayUtils.getSign(map, seckey));
        return new HttpRequest().create(activity, HttpRequest.HttpMethod.POST, RequestUrls.RESET_PAY_PWD_URL, map,
                null, callback, true, HttpRequester.connectTimeout, HttpRequester.readTimeout);
    }
}
