/*
 * Builds the body of a pay-report request with optional Type and Report strings, stores it under
 * bodyKey and logs the whole request JSON before returning it.
 */
package com.fentenix.alpha.interfaces.network.protocol.request;

import android.text.TextUtils;

import com.fentenix.alpha.log.LogUtils;
import com.fentenix.alpha.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付上报请求
 */
public class PayReportReq extends Request {

    private String type;
    private String report;//支付上报参数

    public PayReportReq(String type, String report) {
        this.type = type;
        this.report = report;
    }

    @Override
    protected JSONObject bodyWriteTo(JSONObject json) {
        if (json == null) {
            return null;
        }

        JSONObject jsonSchema = new JSONObject();
        try {

            // Null or empty values are left out rather than sent as empty keys; if both are empty,
            // the body is an empty object.
            if (!TextUtils.isEmpty(type)) {
                jsonSchema.put("Type", type);
            }
            if (!TextUtils.isEmpty(report)) {
                jsonSchema.put("Report", report);
            }

            json.put(bodyKey, jsonSchema);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.log("PayReportReq", "支付上报--->", json.toString());
        return json;
    }
}
