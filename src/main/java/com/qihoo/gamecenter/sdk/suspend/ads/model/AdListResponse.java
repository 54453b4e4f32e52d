package com.qihoo.gamecenter.sdk.suspend.ads.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The ads server's answer: code 0 and its items. */
public class AdListResponse {
	private final int code;
	private final List items = new ArrayList();

	public AdListResponse(JSONObject json) {
		code = json.optInt("code", -1);
		JSONArray array = json.optJSONArray("items");
		for (int i = 0; array != null && i < array.length(); i++) {
			items.add(new AdItem(array.optJSONObject(i)));
		}
	}

	public int getCode() {
		return code;
	}

	public List getItems() {
		return items;
	}
}
