package com.qihoo.gamecenter.sdkdownload.utils.listener;

/**
 * What a {@link ProgressListener} learns of a download: where it is saved, how far it got, and why
 * it failed.
 */
public class TaskInfo {
	/**
	 * The file the download is written to; missing parent folders are made first.
	 */
	public String savePath;
	public String errorMessage;
	/** Bytes written so far. */
	public long currentBytes;
	/** The size the server announced, or -1 when it did not. */
	public long totalBytes = -1;
}
