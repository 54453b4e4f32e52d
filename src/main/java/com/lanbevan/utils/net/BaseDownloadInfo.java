package com.lanbevan.utils.net;

/**
 * What a download fetches and how far it is.
 */
public class BaseDownloadInfo {
	public String downloadUrl;
	public String mirrorUrl;		// tried when downloadUrl fails
	/**
	 * startDownload resets it to null; it is set only when the status becomes 200.
	 */
	public String filePath;		// the finished file; empty until the download succeeds
	public long totalSize;
	public long downloadedSize;
	public int status;			// 190 pending, 192 running, 200 done, 4xx/5xx failed
}
