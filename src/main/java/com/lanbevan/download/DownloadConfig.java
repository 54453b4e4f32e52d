package com.lanbevan.download;

import com.lanbevan.utils.ContextHolder;

import java.io.File;

/**
 * Where downloaded APKs go.
 */
public class DownloadConfig {

	private static DownloadConfig instance = new DownloadConfig();

	public static DownloadConfig getInstance() {
		return instance;
	}

	/**
	 * Path of "update" under getFilesDir(); this does not create the directory, download does.
	 */
	public String getDownloadDir() {
		return new File(ContextHolder.getContext().getFilesDir(), "update").getPath();
	}
}
