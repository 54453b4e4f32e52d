package com.qihoo.gamecenter.sdk.suspend.data.model;

import org.json.JSONObject;

/** The logged-in user as the personal centre shows them (no user id: nobody is logged in). */
public class UserProfile {
	private final JSONObject json;

	public UserProfile(JSONObject json) {
		// The object is kept as given; each getter reads it on call and gives "" for a missing
		// field.
		this.json = json;
	}

	public String getUserId() {
		// Returns "" when there is no qid, which this class takes as nobody logged in.
		return json.optString("qid");
	}

	public String getNickname() {
		return json.optString("nick");
	}

	public String getHeadUrl() {
		return json.optString("avatar");
	}

	public String getVipUrl() {
		return json.optString("vip_url");
	}

	public String getMemberIconUrl() {
		return json.optString("member_icon");
	}

	public String getMemberUrl() {
		return json.optString("member_url");
	}

	public String getPaidMemberIconUrl() {
		return json.optString("paid_member_icon");
	}

	public String getPaidMemberUrl() {
		return json.optString("paid_member_url");
	}
}
