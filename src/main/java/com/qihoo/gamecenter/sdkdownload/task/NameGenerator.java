package com.qihoo.gamecenter.sdkdownload.task;

import android.content.Context;

import com.qihoo.gamecenter.sdkdownload.utils.DownloadConfig;

import java.io.File;

/**
 * Names the file of a download that was given no save path: the hash of its URL, in the app's
 * download folder (on external storage or in the app's files).
 */
public class NameGenerator {
	private static final NameGenerator instance = new NameGenerator();

	public static NameGenerator getInstance() {
		return instance;
	}

	public String generatePath(DownloadTask task, boolean external, boolean temp) {
		Context context = DownloadConfig.getContext();
		// One hash gives one path, so the same URL always maps to the same file.
		File dir = external ? context.getExternalFilesDir("download") : new File(context.getFilesDir(), "download");
		// The partial file sits beside the final one with ".tmp" added, for example hash.tmp next
		// to hash.
		return new File(dir, task.urlHash + (temp ? ".tmp" : "")).getAbsolutePath();
	}
}
