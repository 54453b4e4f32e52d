package com.fentenix.alpha.interfaces.network.framwork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the pay server: the "H" header followed by the request's own body under bodyKey.
 */
public abstract class Request {

    protected String bodyKey = "B";

    protected abstract JSONObject bodyWriteTo(JSONObject json);

    /** The whole request as JSON text. */
    public String execute() throws JSONException {
        // The header is written first; bodyWriteTo adds to the same object, and what it returns is
        // sent.
        JSONObject json = new ABSHeader().writeTo(new JSONObject());
        return bodyWriteTo(json).toString();
    }
}
