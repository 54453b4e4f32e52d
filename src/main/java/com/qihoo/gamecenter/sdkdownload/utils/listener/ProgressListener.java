package com.qihoo.gamecenter.sdkdownload.utils.listener;

/**
 * Hears a download's start, progress and end; called on the download's thread.
 */
public interface ProgressListener {
	/**
	 * DownloadRunnable does not read the values these methods return.
	 */
	boolean onStart(TaskInfo task);

	int onProgress(TaskInfo task);

	int onFinish(TaskInfo task, boolean success);
}
