package com.qihoo.gamecenter.sdkdownload.utils.notification;

import com.qihoo.gamecenter.sdkdownload.task.DownloadTask;
import com.qihoo.gamecenter.sdkdownload.utils.DownloadConfig;

/**
 * The notification of one app's download: its progress while it runs; at the end it is removed
 * (done) or left with the reason of the failure.
 */
public class DownloadNotifyBar {
	private final String pkg;
	private final String apkName;

	public DownloadNotifyBar(String pkg, String apkName) {
		this.pkg = pkg;
		this.apkName = apkName;
	}

	public void onProgress(DownloadTask task) {
		// Uses the context DownloadConfig.init set; totalBytes may be -1 when the size is unknown.
		NotificationHelper.notifyProgress(DownloadConfig.getContext(), apkName, task.currentBytes, task.totalBytes, pkg, null);
	}

	public void onFinish(DownloadTask task, boolean success) {
		// The error text goes along only when the download failed.
		NotificationHelper.notifyDownloadProgress(DownloadConfig.getContext(), apkName, pkg, success, success ? null : task.errorMessage);
	}
}
