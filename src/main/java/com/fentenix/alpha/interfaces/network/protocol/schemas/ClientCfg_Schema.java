/*
 * Reads six client-configuration strings from a JSON object. writeTo always returns null, so this
 * type is only decoded, never sent.
 */
package com.fentenix.alpha.interfaces.network.protocol.schemas;

import com.fentenix.alpha.interfaces.network.framwork.ABSIO;

import org.json.JSONObject;

public class ClientCfg_Schema extends ABSIO {

	public String QQ;
    public String cfgversion;
    public String helpURL;
    public String icon;
    public String tel;
    public String unit;


	@Override
    public void readFrom(JSONObject json) {
        if (json == null) {
            return;
        }
        // optString turns each missing key into an empty string, so no field is null after a read;
        // a null json leaves every field null.
        QQ = json.optString("QQ");
        cfgversion = json.optString("cfgversion");
        helpURL = json.optString("helpURL");
        icon = json.optString("icon");
        tel = json.optString("tel");
        unit = json.optString("unit");
    }

    @Override
    public JSONObject writeTo(JSONObject json) {

        return null;
    }
}
