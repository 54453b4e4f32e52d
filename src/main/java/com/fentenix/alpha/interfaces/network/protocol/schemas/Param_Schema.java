/*
 * Holds a name and value pair that is read from and written to JSON under the ParamName and
 * ParamValue keys.
 */
package com.fentenix.alpha.interfaces.network.protocol.schemas;

import com.fentenix.alpha.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class Param_Schema extends ABSIO {

	public String ParamName, ParamValue;

	public Param_Schema() {
		ParamName = null;
		ParamValue = null;
	}

	public Param_Schema(String name, String value) {
		ParamName = name;
		ParamValue = value;
	}

	@Override
	public void readFrom(JSONObject json) throws JSONException {
		if (json == null) {
			return;
		}

		// A missing key leaves the field unchanged; readFrom declares JSONException, so failures
		// from getString reach the caller.
		if (json.has("ParamName")) {
			ParamName = json.getString("ParamName");
		}
		if (json.has("ParamValue")) {
			ParamValue = json.getString("ParamValue");
		}
	}

	@Override
	public JSONObject writeTo(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}

		// In org.json, putting a null value removes the key, so a pair with null fields writes no
		// key for them.
		json.put("ParamName", ParamName);
		json.put("ParamValue", ParamValue);
		return json;
	}

}
