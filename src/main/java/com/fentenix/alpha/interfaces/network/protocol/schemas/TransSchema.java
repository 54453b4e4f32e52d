/*
 * Reads the ID, GName, Price, Tip and TT of a Trans object; PayOrderRsp copies TT from it. writeTo
 * returns null, so this type is only decoded.
 */
package com.fentenix.alpha.interfaces.network.protocol.schemas;

import com.fentenix.alpha.interfaces.network.framwork.ABSIO;

import org.json.JSONObject;

public class TransSchema extends ABSIO {

	public String ID;
	public String GName;
	public long Price;
	public String Tip;
    public String TT;

    @Override
    public void readFrom(JSONObject json) {
        if (json == null) {
            return;
        }

        // A missing key gives an empty string, or 0 for Price.
        ID = json.optString("ID");
        GName = json.optString("GName");
        Price = json.optLong("Price");
        Tip = json.optString("Tip");
        TT = json.optString("TT");
    }

	@Override
	public JSONObject writeTo( JSONObject json )
	{

		return null;
	}

}
