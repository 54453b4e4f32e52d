/*
 * Reads the tag and discount strings of a Desc object for PayTypesSchema. writeTo always returns
 * null.
 */
package com.fentenix.alpha.interfaces.network.protocol.schemas;

import com.fentenix.alpha.interfaces.network.framwork.ABSIO;

import org.json.JSONObject;

public class DescSchema extends ABSIO {

    public String tag;
    public String discount;

    @Override
    public void readFrom(JSONObject json) {
        if (json == null) {
            return;
        }
        // A missing key becomes an empty string.
        this.tag = json.optString("tag");
        this.discount = json.optString("discount");

    }

    @Override
    public JSONObject writeTo(JSONObject json) {
        return null;
    }


}
