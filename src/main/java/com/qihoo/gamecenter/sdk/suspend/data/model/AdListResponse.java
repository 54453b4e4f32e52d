package com.qihoo.gamecenter.sdk.suspend.data.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The server's personal centre: code 0 when it answered, the user, the grid's six slots, the list, the skins. */
public class AdListResponse {
	private final int code;
	private final JSONObject data;
	private final List items = new ArrayList();
	private final ArrayList<GridItem> gridItems = new ArrayList<GridItem>();

	public AdListResponse(JSONObject json) {
		// A missing errno reads as -1, so only an explicit 0 from the server counts as answered.
		code = json.optInt("errno", -1);
		JSONObject d = json.optJSONObject("data");
		// A missing data object becomes an empty one, so every getter below returns its default
		// instead of failing on null.
		data = d == null ? new JSONObject() : d;
		JSONArray list = data.optJSONArray("items");
		// A missing or non-array items field leaves the list empty; an element that is not an
		// object reaches AdItem as null.
		for (int i = 0; list != null && i < list.length(); i++) {
			items.add(new AdItem(list.optJSONObject(i)));
		}
		JSONArray grid = data.optJSONArray("grid");
		for (int i = 0; grid != null && i < grid.length(); i++) {
			gridItems.add(new GridItem(grid.optJSONObject(i)));
		}
	}

	public int getCode() {
		return code;
	}

	/** The list's AdItems. */
	public List getItems() {
		return items;
	}

	public ArrayList<GridItem> getGridItems() {
		return gridItems;
	}

	public UserProfile getUserProfile() {
		JSONObject user = data.optJSONObject("user");
		// Null when the server sent no user object.
		return user == null ? null : new UserProfile(user);
	}

	public String getLandscapeSkinUrl() {
		// Returns "" rather than null when the field is absent, as do the two getters below.
		return data.optString("skin_h");
	}

	public String getPortraitSkinUrl() {
		return data.optString("skin_v");
	}

	public String getFriendPackageName() {
		return data.optString("friend_pkg");
	}

	/** A slot's title when the server sends none: its name. */
	public static String getDefaultTitle(String name) {
		return name;
	}

	/** The art of a slot by its name, a plain one for a name it doesn't know. */
	public static int getDefaultIcon(String name) {
		if ("wallet".equals(name)) {
			return 67108979;
		} else if ("gift".equals(name)) {
			return 67108955;
		} else if ("service".equals(name)) {
			return 67108989;
		} else if ("friend".equals(name)) {
			return 67108935;
		} else if ("float_shop".equals(name)) {
			return 67108958;
		} else if ("bbs".equals(name)) {
			return 67108937;
		}
		// The art for any other name, including null.
		return 67108942;
	}
}
