/*
 * A process-wide singleton deletes downloaded package files in the background. startCleanup
 * creates an ApkCleanupTask only when no earlier task exists or the last one has FINISHED. That
 * task's worker thread calls back into deleteApkFiles, which scans the configured download
 * directory. isIdle uses the same absent-or-finished test on the single stored task, so callers
 * can poll it before starting.
 */
package com.lanbevan.download.cache;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanbevan.download.DownloadConfig;

import java.io.File;

public class ApkCleanupManager {

	private static ApkCleanupManager instance = new ApkCleanupManager();
	
	/**
	 * Holds the most recent cleanup task; it is replaced only after the previous one reports
	 * FINISHED, so two cleanups never run at once through this manager.
	 */
	private AsyncTask cleanupTask;

	public static ApkCleanupManager getInstance(){
		return instance;
	}
	
	/**
	 * 是否空闲（没有正在执行的清理任务）
	 * @return
	 */
	public boolean isIdle(){
		if(cleanupTask == null || cleanupTask.getStatus() == AsyncTask.Status.FINISHED){
			return true;
		}
		return false;
	}
	
	/**
	 * 开始清理下载目录中的安装包
	 */
	public void startCleanup(){
		if(cleanupTask == null || cleanupTask.getStatus() == AsyncTask.Status.FINISHED){
			cleanupTask = createCleanupTask();
			cleanupTask.execute(new Void[0]);
		}
	}
	
	private AsyncTask createCleanupTask(){
		return new ApkCleanupTask(this);
	}
	
	/**
	 * 删除下载目录中所有apk文件
	 */
	final void deleteApkFiles() {
		// The directory is read from DownloadConfig on every call, so a changed download directory
		// takes effect at the next cleanup.
		String apkPaths = DownloadConfig.getInstance().getDownloadDir();
		File path = new File(apkPaths);
		try {
			if (path != null && path.exists()) {
				final File[] files = path.listFiles();
				if (files != null && files.length > 0) {
					for (File file : files) {
						// Only direct children are checked, and only by name suffix, so "game.apk"
						// matches and so does a name such as "backup_apk"; subdirectories are not
						// descended into.
						if (file.exists() && !TextUtils.isEmpty(file.getName())
								&& file.getName().endsWith("apk")) {
							// The boolean from delete is not checked; a file that cannot be
							// deleted stays in place and the loop continues.
							file.delete();
						}
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
}
