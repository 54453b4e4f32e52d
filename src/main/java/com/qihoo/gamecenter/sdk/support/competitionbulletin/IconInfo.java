package com.qihoo.gamecenter.sdk.support.competitionbulletin;

/** A bulletin's picture, copied for its user to a file of its own. */
public class IconInfo {
	/**
	 * A file path on the device; for a picture bulletin it equals picPath.
	 */
	public String filePath;
}
