/*
 * Runs ApkCleanupManager.deleteApkFiles on the AsyncTask background thread. It takes no
 * parameters, reports no progress and returns null, so nothing follows on the main thread.
 */
package com.lanbevan.download.cache;

import android.os.AsyncTask;

/**
 * 在后台删除下载目录中的apk文件
 */
class ApkCleanupTask extends AsyncTask<Void, Void, Void> {
	
	final ApkCleanupManager owner;
	
	ApkCleanupTask(ApkCleanupManager owner){
		this.owner = owner;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		owner.deleteApkFiles();
		return null;
	}

}
