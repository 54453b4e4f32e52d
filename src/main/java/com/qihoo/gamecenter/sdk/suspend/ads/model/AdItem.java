package com.qihoo.gamecenter.sdk.suspend.ads.model;

import org.json.JSONObject;

/** An ad: its type and name (its place), icon, title, text and link. */
public class AdItem {
	private final JSONObject json;

	AdItem(JSONObject json) {
		this.json = json;
	}

	public String getType() {
		return json.optString("type");
	}

	public String getName() {
		return json.optString("name");
	}

	public String getIconUrl() {
		return json.optString("iconUrl");
	}

	public String getTitle() {
		return json.optString("title");
	}

	public String getDesc() {
		return json.optString("desc");
	}

	public String getLink() {
		return json.optString("link");
	}
}
