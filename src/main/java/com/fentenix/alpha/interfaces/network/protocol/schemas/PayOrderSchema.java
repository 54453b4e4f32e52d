package com.fentenix.alpha.interfaces.network.protocol.schemas;

import com.fentenix.alpha.interfaces.network.framwork.ABSIO;

import org.json.JSONObject;

/**
 * The pay order of an order reply. Read-only; missing strings read as "" and ChannelID as 0.
 */
public class PayOrderSchema extends ABSIO {

    public String ID;
    public String PayParam;
    public String Invoke;
    public String Channel;
    public int ChannelID;
    public String HiddenFlag;

    @Override
    public void readFrom(JSONObject json) {
        // A null json leaves every string null rather than "".
        if (json == null) {
            return;
        }
        ID = json.optString("ID");
        PayParam = json.optString("PayParam");
        Invoke = json.optString("Invoke");
        Channel = json.optString("Channel");
        // 0 when ChannelID is missing or not a number.
        ChannelID = json.optInt("ChannelID");
        HiddenFlag = json.optString("HiddenFlag");
    }

    @Override
    public JSONObject writeTo(JSONObject json) {
        return null;
    }
}
