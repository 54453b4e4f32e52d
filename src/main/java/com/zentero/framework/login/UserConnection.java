package com.zentero.framework.login;

import android.content.Context;

import com.zentero.framework.net.http.HttpRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The user-centre account calls: whether a mobile number is free, sending it an SMS code and
 * binding it to the logged-in account. The user centre answers {"errno":0} on success or
 * {"errno":n,"errmsg":"..."}; errno 1037 means the number is bound to another account. Requests
 * are kept under the given context, so {@code RequestManager.cancelRequests} on it stops them
 * without a callback.
 */
public class UserConnection {

    private static final String URL = "https://usercenter.example/mobile/";
    private static final int TIMEOUT_MS = 15000;

    private final Context context;

    public interface ResultCallBack {
        void onSucess();

        void onError(int errorCode, String errorMessage);
    }

    public UserConnection(Context context) {
        this.context = context;
    }

    /** Succeeds when no account holds the number. */
    public void checkAccountExist(String mobile, ResultCallBack callBack) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("mobile", mobile);
        // No session is passed, so nothing is updated on success.
        post("check", params, null, callBack);
    }

    public void sendSmsCode(String mobile, ResultCallBack callBack) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("mobile", mobile);
        post("sendcode", params, null, callBack);
    }

    /** Binds the number to the account of {@code info}, whose session the user centre may renew. */
    public void bindPhone(String mobile, LoginInfo info, String smsCode, ResultCallBack callBack) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("mobile", mobile);
        params.put("smscode", smsCode);
        // Null fields of info are left out of the form by HttpRequest.
        params.put("qid", info.qid);
        params.put("q", info.qCookie);
        params.put("t", info.tCookie);
        post("bind", params, info, callBack);
    }

    private void post(String path, Map<String, String> params, final LoginInfo info, final ResultCallBack callBack) {
        // Cancelable, with 15 s to connect and 15 s between reads.
        new HttpRequest().create(context, HttpRequest.HttpMethod.POST, URL + path, params, null,
                new HttpRequest.HttpCallback() {
                    @Override
                    public void onResult(int retCode, JSONObject json) {
                        // Cancelled through RequestManager: neither callback runs, so the caller
                        // hears nothing.
                        if (retCode == -1) {
                            return;
                        }
                        // HttpRequest's codes 2 to 5 are passed on as the error code, e.g. 3 for a
                        // time-out.
                        if (retCode != 1) {
                            callBack.onError(retCode, "network error " + retCode);
                            return;
                        }
                        // retCode 1 always comes with a JSON object, so json is not null here; a
                        // missing errno counts as -1.
                        int errno = json.optInt("errno", -1);
                        if (errno != 0) {
                            callBack.onError(errno, json.optString("errmsg"));
                            return;
                        }
                        JSONObject data = json.optJSONObject("data");
                        // Only bindPhone passes info; a value is replaced only when the answer
                        // holds it, e.g. data without "t" keeps the old tCookie.
                        if (info != null && data != null) {
                            info.qid = data.optString("qid", info.qid);
                            info.qCookie = data.optString("q", info.qCookie);
                            info.tCookie = data.optString("t", info.tCookie);
                        }
                        callBack.onSucess();
                    }
                }, true, TIMEOUT_MS, TIMEOUT_MS).execute();
    }
}
