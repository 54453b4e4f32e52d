/*
 * Reads Msg and Code from the body object of an error reply and exposes them through getters.
 */
package com.fentenix.alpha.interfaces.network.protocol.response;

import com.fentenix.alpha.interfaces.network.framwork.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorRsp extends Response {
    /**
     * Stays -1 when the reply has no Code; errorMsg stays null when there is no Msg.
     */
    private int retCode = -1;
    private String errorMsg;

    @Override
    public void bodyReadFrom(JSONObject json) {
        try {
            if (json == null) {
                return;
            }

            // getString and getInt throw on a value they cannot convert. The catch then prints the
            // error and skips the remaining reads, so a bad Msg also leaves Code unread.
            if (json.has("Msg")) {
                errorMsg = json.getString("Msg");
            }
            if (json.has("Code")) {
                retCode = json.getInt("Code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getRetCode() {
        return retCode;
    }

}
