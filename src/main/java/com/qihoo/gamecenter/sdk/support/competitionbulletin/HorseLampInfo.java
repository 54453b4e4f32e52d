package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import org.json.JSONObject;

/**
 * One user's horse lamp as IndividualUserHorseLampInfoHelper stores it: the scrolling text, its
 * picture and the page a click opens. It is saved as JSON.
 */
public class HorseLampInfo {

	public static class LampInfo {
		public String url;
		public String title;
		public String content;
		public String picUrl;
		public int lampId;
	}

	private String qid;
	private long showTimesPerDay;
	private LampInfo lampInfo;

	/**
	 * showTimes widens to long.
	 */
	public static HorseLampInfo create(String qid, String title, String description, String directUrl,
			int showTimes, String picUrl, int lampId) {
		HorseLampInfo info = new HorseLampInfo();
		info.qid = qid;
		info.showTimesPerDay = showTimes;
		info.lampInfo = new LampInfo();
		info.lampInfo.title = title;
		info.lampInfo.content = description;
		info.lampInfo.url = directUrl;
		info.lampInfo.picUrl = picUrl;
		info.lampInfo.lampId = lampId;
		return info;
	}

	/** Reads what toSavedString wrote; a string it can't read leaves the info empty. */
	public void parseFrom(String saved) {
		try {
			JSONObject jo = new JSONObject(saved);
			// Missing keys read as empty strings and 0; the picture's URL is stored under
			// "background".
			HorseLampInfo info = create(jo.optString("qid"), jo.optString("title"), jo.optString("content"),
					jo.optString("url"), jo.optInt("showtimes", 0), jo.optString("background"), jo.optInt("id", 0));
			// Fields are taken over only after the whole string was read; on failure only qid is
			// cleared.
			qid = info.qid;
			showTimesPerDay = info.showTimesPerDay;
			lampInfo = info.lampInfo;
		} catch (Exception e) {
			qid = null;
		}
	}

	public String toSavedString() {
		try {
			JSONObject jo = new JSONObject();
			jo.put("qid", qid);
			jo.put("showtimes", showTimesPerDay);
			// Without a lampInfo the access below throws, the catch takes it, and the result is
			// null.
			jo.put("title", lampInfo.title);
			jo.put("content", lampInfo.content);
			jo.put("url", lampInfo.url);
			jo.put("background", lampInfo.picUrl);
			jo.put("id", lampInfo.lampId);
			return jo.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public String getQid() {
		return qid;
	}

	public long getShowTimesPerDay() {
		return showTimesPerDay;
	}

	public int getLampId() {
		// With no lamp this returns 0, the same value as a missing id.
		return lampInfo == null ? 0 : lampInfo.lampId;
	}

	public LampInfo getLampInfo() {
		return lampInfo;
	}
}
