package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Intent;

import org.json.JSONObject;

/**
 * One user's bulletin as IndividualUserBulletinInfoHelper stores it: a picture bulletin ("match",
 * shown in function code 2072) or a text one ("normal", shown by PlanningManager). It is saved as
 * JSON.
 */
public class BulletinInfo {

	/** A text bulletin: its title, content and the page its detail opens. */
	public static class TextBulletinInfo {
		public String url;
		public String title;
		public String content;
		public int id;
	}

	/** A picture bulletin: the picture's file and the page its detail button opens. */
	public static class PictureBulletinInfo {
		public String picPath;
		public String url;
		public boolean showShare;
		public boolean showButton;
		public int id;

		/** The intent of the picture bulletin's screen (function code 2072). */
		public Intent createIntent(boolean landscape) {
			// hide_bottom_bar is the inverse of showShare: with no share there is no bottom bar.
			Intent intent = new Intent();
			intent.putExtra("function_code", 2072);
			intent.putExtra("pic_path", picPath);
			intent.putExtra("have_detail_button", showButton);
			intent.putExtra("url", url);
			intent.putExtra("activityid", id);
			intent.putExtra("hide_bottom_bar", !showShare);
			intent.putExtra("is_in_sdk_call", true);
			intent.putExtra("screen_orientation", landscape);
			return intent;
		}
	}

	private String qid;
	private long showTimesPerDay;
	private int bulletinId;
	private IconInfo iconInfo;
	private TextBulletinInfo textBulletinInfo;
	private PictureBulletinInfo pictureBulletinInfo;

	/**
	 * picPath serves both as the icon's file and as the picture shown; there is no text part.
	 */
	public static BulletinInfo createMatchBulletin(String qid, String picPath, String directUrl, boolean showShare,
			int showTimesPerDay, boolean showButton, int id) {
		BulletinInfo info = create(qid, showTimesPerDay, id);
		info.iconInfo = new IconInfo();
		info.iconInfo.filePath = picPath;
		info.pictureBulletinInfo = new PictureBulletinInfo();
		info.pictureBulletinInfo.picPath = picPath;
		info.pictureBulletinInfo.url = directUrl;
		info.pictureBulletinInfo.showShare = showShare;
		info.pictureBulletinInfo.showButton = showButton;
		// The picture part carries the same id as the bulletin.
		info.pictureBulletinInfo.id = id;
		return info;
	}

	/**
	 * A text bulletin has no icon and no picture part.
	 */
	public static BulletinInfo createNormalBulletin(String qid, String title, String description, String directUrl,
			int showTimesPerDay, int id) {
		BulletinInfo info = create(qid, showTimesPerDay, id);
		info.textBulletinInfo = new TextBulletinInfo();
		info.textBulletinInfo.title = title;
		info.textBulletinInfo.content = description;
		info.textBulletinInfo.url = directUrl;
		info.textBulletinInfo.id = id;
		return info;
	}

	/**
	 * These fields are shared by both kinds; showTimesPerDay widens from int to long here.
	 */
	private static BulletinInfo create(String qid, int showTimesPerDay, int id) {
		BulletinInfo info = new BulletinInfo();
		info.qid = qid;
		info.showTimesPerDay = showTimesPerDay;
		info.bulletinId = id;
		return info;
	}

	/** Reads what toSavedString wrote; a string it can't read leaves the info empty. */
	public void parseFrom(String saved) {
		try {
			JSONObject jo = new JSONObject(saved);
			// Missing counts and ids read as 0.
			int showTimes = jo.optInt("showtimes", 0);
			int id = jo.optInt("id", 0);
			BulletinInfo info;
			// Only "match" gives a picture bulletin; any other or missing type reads as a text
			// one.
			if ("match".equals(jo.optString("type"))) {
				info = createMatchBulletin(jo.optString("qid"), jo.optString("pic_path"), jo.optString("url"),
						jo.optBoolean("showshare"), showTimes, jo.optBoolean("showbutton"), id);
			} else {
				info = createNormalBulletin(jo.optString("qid"), jo.optString("title"), jo.optString("content"),
						jo.optString("url"), showTimes, id);
			}
			// Fields are taken over only after the whole string was read; on failure only qid is
			// cleared, and the other fields keep their values.
			qid = info.qid;
			showTimesPerDay = info.showTimesPerDay;
			bulletinId = info.bulletinId;
			iconInfo = info.iconInfo;
			textBulletinInfo = info.textBulletinInfo;
			pictureBulletinInfo = info.pictureBulletinInfo;
		} catch (Exception e) {
			qid = null;
		}
	}

	public String toSavedString() {
		try {
			JSONObject jo = new JSONObject();
			jo.put("qid", qid);
			jo.put("showtimes", showTimesPerDay);
			jo.put("id", bulletinId);
			// A picture part wins when both parts exist. With neither part, no type is written,
			// and the string reads back as a text bulletin with empty texts.
			if (pictureBulletinInfo != null) {
				jo.put("type", "match");
				jo.put("pic_path", pictureBulletinInfo.picPath);
				jo.put("url", pictureBulletinInfo.url);
				jo.put("showshare", pictureBulletinInfo.showShare);
				jo.put("showbutton", pictureBulletinInfo.showButton);
			} else if (textBulletinInfo != null) {
				jo.put("type", "normal");
				jo.put("title", textBulletinInfo.title);
				jo.put("content", textBulletinInfo.content);
				jo.put("url", textBulletinInfo.url);
			}
			// JSONObject.put with a null value removes the key, so null fields are left out and
			// read back as empty strings.
			return jo.toString();
		} catch (Exception e) {
			// Callers get null here instead of an exception.
			return null;
		}
	}

	public String getQid() {
		return qid;
	}

	public long getShowTimesPerDay() {
		return showTimesPerDay;
	}

	public int getBulletinId() {
		return bulletinId;
	}

	public IconInfo getIconInfo() {
		return iconInfo;
	}

	public TextBulletinInfo getTextBulletinInfo() {
		return textBulletinInfo;
	}

	public PictureBulletinInfo getPictureBulletinInfo() {
		return pictureBulletinInfo;
	}
}
