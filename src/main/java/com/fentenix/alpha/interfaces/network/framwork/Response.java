package com.fentenix.alpha.interfaces.network.framwork;

import org.json.JSONObject;

/**
 * A reply from the pay server: the header fields (Code, Msg, ...) sit at the top level beside the
 * reply's own body.
 */
public abstract class Response {

    /**
     * Each reply has its own header, filled by decodeJson.
     */
    private final ABSHeader mHeader = new ABSHeader();

    public abstract void bodyReadFrom(JSONObject json);

    public ABSHeader getmHeader() {
        return mHeader;
    }

    /**
     * A new reply of cls read from json, or null when json is null or cls can't be made.
     */
    public static <T extends Response> T decodeJson(Class<T> cls, JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            // cls needs a public no-argument constructor, or the result is null.
            T rsp = cls.newInstance();
            // The header and the body both read from the same top-level object.
            rsp.getmHeader().readFrom(json);
            rsp.bodyReadFrom(json);
            return rsp;
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }
}
