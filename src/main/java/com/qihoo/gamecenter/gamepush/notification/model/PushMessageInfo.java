package com.qihoo.gamecenter.gamepush.notification.model;

import org.json.JSONObject;

/**
 * A pass-through push message: the push client's message id, and the JSON body the server sent
 * (title, text, what a click does: action 1 opens the app "pname" at "activity", or the page
 * "download_url" when that app isn't installed; action 2 opens the page "url"; the campaign's
 * "id" and "type"; the notification's "sound" to fetch). parse gives null for a body that isn't such JSON.
 */
public class PushMessageInfo {
	private String pushId;
	private String title;
	private String message;
	private int action;
	private String packageName;
	private String activity;
	private String url;
	private String downloadUrl;
	private String sdkPushId;
	private int pushType;
	private String soundUrl;

	/**
	 * msgId is not read from the JSON. Any parse failure gives null instead of throwing.
	 */
	public static PushMessageInfo parse(String msgId, String content) {
		try {
			JSONObject json = new JSONObject(content);
			PushMessageInfo info = new PushMessageInfo();
			info.pushId = msgId;
			// Missing keys give "" or 0. An absent title or text still shows, as an empty line.
			info.title = json.optString("title");
			info.message = json.optString("text");
			info.action = json.optInt("action");
			info.packageName = json.optString("pname");
			info.activity = json.optString("activity");
			info.url = json.optString("url");
			info.downloadUrl = json.optString("download_url");
			// "id" is the campaign id, separate from the push client's pushId.
			info.sdkPushId = json.optString("id");
			info.pushType = json.optInt("type");
			// An empty value means the notification is shown without fetching a sound.
			info.soundUrl = json.optString("sound");
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	public String getPushId() {
		return pushId;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public int getAction() {
		return action;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getActivity() {
		return activity;
	}

	public String getUrl() {
		return url;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getSdkPushId() {
		return sdkPushId;
	}

	public int getPushType() {
		return pushType;
	}

	public String getSoundUrl() {
		return soundUrl;
	}
}
