package com.qihoo.gamecenter.sdk.suspend.data.model;

import org.json.JSONObject;

/** A slot of the personal centre's grid: its name, title, icon, page and, for a message or service item, the app that serves it. */
public class GridItem {
	private final JSONObject json;

	public GridItem(JSONObject json) {
		// The object is kept as given and read on each call; a missing field gives "".
		this.json = json;
	}

	public String getName() {
		return json.optString("name");
	}

	public String getTitle() {
		return json.optString("title");
	}

	public String getIconUrl() {
		return json.optString("icon");
	}

	public String getUrl() {
		return json.optString("url");
	}

	public String getAppName() {
		return json.optString("app_name");
	}

	public String getSms() {
		return json.optString("sms");
	}

	public String getPackageName() {
		return json.optString("pkg");
	}

	public String getActivityName() {
		return json.optString("activity");
	}
}
