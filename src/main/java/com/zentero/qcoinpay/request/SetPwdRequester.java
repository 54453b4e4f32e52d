package com.zentero.qcoinpay.request;

import android.app.Activity;

import com.zentero.framework.net.http.HttpRequest;
import com.zentero.qcoinpay.HttpRequester;
import com.zentero.qcoinpay.common.RequestUrls;
import com.zentero.qcoinpay.utils.DisplayUtils;

import java.util.LinkedHashMap;

/** Sets the account's pay password with a security question and its answer. */
public class SetPwdRequester {

    /** The security questions, numbered from 1; their texts are not part of the sources. */
    public static final String[] QUESTIONS = {"question_1", "question_2", "question_3"};

    private final Activity activity;
    private final HttpRequest.HttpCallback callback;

    public SetPwdRequester(Activity activity, HttpRequest.HttpCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public HttpRequest.RequestTask setPwd(String bankCode, String cardNo, String questionNo, String answer,
            String token, String seckey) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("token", token);
        map.put("ts", String.valueOf(System.currentTimeMillis()));
        // What is given as bankCode goes out as the pay password.
        map.put("pay_pwd", bankCode);
        map.put("card_no", cardNo);
        // The number from 1, as in QUESTIONS: "2" is QUESTIONS[1].
        map.put("question_no", questionNo);
        map.put("answer", answer);
        map.put("sign", DisplayUtils.getSign(map, seckey));
        return new HttpRequest().create(activity, HttpRequest.HttpMethod.POST, RequestUrls.SET_PAY_PWD_URL, map,
                null, callback, true, HttpRequester.connectTimeout, HttpRequester.readTimeout);
    }
}
