package com.lanbevan.model;

import com.lanbevan.download.DownloadConfig;
import com.lanbevan.download.cache.DownloadInfo;

import java.io.File;

import org.json.JSONObject;

/**
 * The update server's answer for one package. Without a url there is no newer version.
 */
public class UpdateInfo {

	public String packageName;
	public int versionCode;
	public String url;			// the new APK
	public String backupUrl;		// the same APK from another host
	public long size;
	public String md5;

	/**
	 * {"package", "version_code", "url", "backup_url", "size", "md5"}
	 */
	public void parse(JSONObject json) {
		// Missing keys give "" for strings and 0 for numbers, so a missing url reads as no newer
		// version.
		packageName = json.optString("package");
		versionCode = json.optInt("version_code");
		url = json.optString("url");
		backupUrl = json.optString("backup_url");
		size = json.optLong("size");
		md5 = json.optString("md5");
	}

	/**
	 * Same key as DownloadManager2's map, so getDownloadInfo(getDownloadKey()) finds this update's
	 * download.
	 */
	public String getDownloadKey() {
		return url;
	}

	/**
	 * A download of the APK that installs when it is done.
	 */
	public DownloadInfo toDownloadInfo() {
		// downloadUrl/url, mirrorUrl/backupUrl and totalSize/fileSize are each given the same
		// value.
		DownloadInfo info = new DownloadInfo();
		info.downloadUrl = url;
		info.mirrorUrl = backupUrl;
		info.totalSize = size;
		info.url = url;
		info.backupUrl = backupUrl;
		info.fileSize = size;
		info.md5 = md5;
		info.taskType = 1;
		// For example "com.example.app_42.apk". The same version always maps to the same file, so
		// a finished earlier download is reused when its md5 matches.
		info.fileName = packageName + "_" + versionCode + ".apk";
		info.savePath = new File(DownloadConfig.getInstance().getDownloadDir(), info.fileName).getPath();
		return info;
	}
}
