package com.qihoo.gamecenter.sdk.suspend.menu.model;

import org.json.JSONObject;

/** An item of the float menu as the server configures it: its key, title, icon and page. */
public class MenuData {
	private final String key;
	private final String title;
	private final String iconUrl;
	private final String url;

	public MenuData(JSONObject json) {
		// Missing fields become "", never null, so callers test for emptiness, not null.
		key = json.optString("key");
		title = json.optString("title");
		iconUrl = json.optString("icon");
		url = json.optString("url");
	}

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getUrl() {
		return url;
	}
}
