package com.lanbevan.download;

import com.lanbevan.download.cache.DownloadInfo;

/**
 * Told on the main thread when a download starts and whenever its state changes.
 */
public interface DownloadListener2 {

	/**
	 * Posted from startDownload without waiting, so by the time it runs the download may already
	 * be under way.
	 */
	void onDownloadStart(DownloadInfo info);

	/**
	 * @param isCached whether the file was already downloaded before
	 */
	void onDownloadChange(DownloadInfo info, boolean isCached);
}
