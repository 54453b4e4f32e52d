package com.qihoo.gamecenter.sdk.common.http.response;

import org.json.JSONObject;

/** HttpExecutor's answer {"error_code":..,"error_msg":..,"content":..}, read. */
public class ApiResponse {
    /** 0 when the server answered; HttpExecutor's error number otherwise, -1 when the text isn't its answer. */
    public final int errorCode;

    public ApiResponse(String httpResult) {
        int code = -1;
        try {
            // A missing or non-numeric error_code also gives -1, and so does text that isn't JSON,
            // through the catch.
            code = new JSONObject(httpResult).optInt("error_code", -1);
        } catch (Exception e) {
        }
        errorCode = code;
    }
}
