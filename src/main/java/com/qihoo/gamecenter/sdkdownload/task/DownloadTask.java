package com.qihoo.gamecenter.sdkdownload.task;

import com.qihoo.gamecenter.sdkdownload.utils.listener.TaskInfo;

import java.util.concurrent.Future;

/**
 * One download of {@link DownloadManager2}. Status: 192 running, 200 done, 3 cancelled, an HTTP
 * status or 495 (data error) when it failed.
 */
public class DownloadTask extends TaskInfo {
	public String url;
	/**
	 * Names the file when the download was given no save path.
	 */
	public String urlHash;
	public int status;
	public Future future;
}
