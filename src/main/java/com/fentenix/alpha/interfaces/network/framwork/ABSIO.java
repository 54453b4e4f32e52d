package com.fentenix.alpha.interfaces.network.framwork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;

/**
 * A part of the protocol that reads itself from, and writes itself into, a JSON object.
 */
public abstract class ABSIO {

    public abstract void readFrom(JSONObject json) throws JSONException;

    public abstract JSONObject writeTo(JSONObject json) throws JSONException;

    /**
     * A new schema read from json, or null when json is null or can't be read.
     */
    public static <T extends ABSIO> T decodeSchema(Class<T> cls, JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            // cls needs a public no-argument constructor, or the result is null.
            T schema = cls.newInstance();
            schema.readFrom(json);
            return schema;
        } catch (InstantiationException | IllegalAccessException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The array under key in parent, each entry decoded as a schema of cls; null without that array.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ABSIO> T[] decodeSchemaArray(Class<T> cls, String key, JSONObject parent) {
        // A missing key or a non-array value gives null; an empty array gives an empty array.
        JSONArray array = parent == null ? null : parent.optJSONArray(key);
        if (array == null) {
            return null;
        }
        T[] schemas = (T[]) Array.newInstance(cls, array.length());
        for (int i = 0; i < array.length(); i++) {
            // The result has the array's length; an entry that isn't an object becomes null.
            schemas[i] = decodeSchema(cls, array.optJSONObject(i));
        }
        return schemas;
    }
}
