package com.qihoo.gamecenter.sdk.suspend.data.model;

import org.json.JSONObject;

/** An item of the personal centre's list: its type, name, title, text, icon and page. */
public class AdItem {
	private final JSONObject json;

	public AdItem(JSONObject json) {
		this.json = json;
	}

	public String getType() {
		// optString gives "" for a missing key, never null, and so do the getters below.
		return json.optString("type");
	}

	public String getName() {
		return json.optString("name");
	}

	public String getTitle() {
		return json.optString("title");
	}

	public String getDesc() {
		return json.optString("desc");
	}

	public String getIconUrl() {
		return json.optString("icon");
	}

	public String getUrl() {
		return json.optString("url");
	}
}
