package com.qihoo.gamecenter.sdk.suspend.core;

/** What a float window action is for: the game's package and when it was asked. */
public class ActionParams {
	private String packageName;
	/**
	 * Kept as given, with no parsing. Both fields are null until set.
	 */
	private String timestamp;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
