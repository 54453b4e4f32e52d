/*
 * A download record that extends BaseDownloadInfo with the fields the update flow fills in: URLs,
 * sizes, temporary and save paths, checksum, and task and install types.
 */
package com.lanbevan.download.cache;

import android.text.TextUtils;

import com.lanbevan.utils.net.BaseDownloadInfo;

import java.util.concurrent.Future;

public class DownloadInfo extends BaseDownloadInfo {
	public boolean enabled = true;		// 任务是否有效
	public String url;
	public String backupUrl;
	public String fileName;
	public long fileSize;
	public int taskType;		// 任务类型，为1时下载完成后安装
	public String tempPath;	// 下载到临时目录的文件路径
	public String savePath;	// 文件保存路径
	public String md5;
	public long startTime;		// 下载开始时间
	public int installType;		// 安装类型
	public Future future;
	
	public boolean hasTempPath() {
		return !TextUtils.isEmpty(tempPath);
	}

	/**
	 * Copies the pending url, backupUrl and fileSize into the inherited download fields before
	 * clearing them, along with filePath, tempPath, md5 and startTime, so the next download starts
	 * afresh; for example fileSize 1024 becomes totalSize 1024 and fileSize returns to 0.
	 */
	public void rollover() {
		downloadUrl = url;
		totalSize = fileSize;
		mirrorUrl = backupUrl;
		filePath = null;
		
		tempPath = null;
		md5 = null;
		startTime = 0;
		url = null;
		backupUrl = null;
		fileSize = 0;
	}
}
