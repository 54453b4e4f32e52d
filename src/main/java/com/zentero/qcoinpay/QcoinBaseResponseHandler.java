package com.zentero.qcoinpay;

import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.common.LocalizedStrings.StringKey;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Reads a coin-pay server answer, {"result_code":"0000","result_msg":..,"record":{..}}: "0000" gives
 * the record to {@link #onSuccessed}, any other code goes to {@link #onFailed}.
 */
public abstract class QcoinBaseResponseHandler {

    public abstract void onSuccessed(JSONObject record);

    /** The server couldn't be asked or didn't answer readably (the request's code). */
    public abstract void onNetWorkError(int statusCode, String message);

    public abstract void onFailed(String resultCode, String title, String message);

    /**
     * response must be a JSONObject; anything else throws a ClassCastException.
     */
    public void onSuccess(Header[] headers, Object response) {
        JSONObject json = (JSONObject) response;
        String code = json.optString("result_code");
        if ("0000".equals(code)) {
            JSONObject record = json.optJSONObject("record");
            // A missing record becomes an empty object, so onSuccessed never gets null.
            onSuccessed(record != null ? record : new JSONObject());
        } else if (code.isEmpty()) {
            onNetWorkError(5, LocalizedStrings.get(StringKey.net_nullpointer));
        } else {
            // title and result_msg become "" when absent.
            onFailed(code, json.optString("title"), json.optString("result_msg"));
        }
    }
}
