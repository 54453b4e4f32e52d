package com.fentenix.alpha.network;

import org.json.JSONObject;

/**
 * Hears how one pay-server request ends: the reply, or an error {"Code":-1|-2,"Msg":...}.
 */
public interface IHttpReqTaskListener {
    void onPreExecute();

    void onPostExecute(JSONObject json);

    void onError(JSONObject json);

    void dismissPD();
}
