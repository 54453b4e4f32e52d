/*
 * Creates download tasks and submits each one to a thread pool as a DownloadRunnable, keeping the
 * resulting future on the task so it can be cancelled later. Before submission the task gets a
 * hash of its URL, and a generated save path when the caller passes none. The class is used
 * through one shared instance.
 */
package com.qihoo.gamecenter.sdkdownload.task;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.HashUtils;
import com.lanbevan.update.ThreadPool;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdkdownload.utils.DownloadConfig;
import com.qihoo.gamecenter.sdkdownload.utils.download.DownloadRunnable;
import com.qihoo.gamecenter.sdkdownload.utils.listener.ProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager2 {
	public static DownloadManager2 getInstance() {
		return instance;
	}
	/**
	 * Built eagerly when the class loads, so getInstance never returns null.
	 */
	public static DownloadManager2		 							instance = new DownloadManager2();
	ThreadPool executor = new ThreadPool();
	public List					 tasks = new ArrayList();
	private ProgressListener listener = null;
	public Map				 taskMap = new HashMap();
	
	public DownloadTask createTask( String url, String path, ProgressListener listener ){
		DownloadTask task = new DownloadTask();
		task.url = url;
		task.urlHash = HashUtils.hash(task.url);
		task.savePath = path;
		if ( TextUtils.isEmpty(task.savePath) ){
			// Runs after url and urlHash are set, so the generator receives a task that already
			// carries both.
			task.savePath = NameGenerator.getInstance().generatePath(task, false, false);
		}
		if ( null != listener )
			this.listener = listener;
		// Submitting starts the download. The future is stored on the task because cancelTask
		// depends on it.
		task.future = executor.getExecutor().submit(new DownloadRunnable(DownloadConfig.getContext(), task, listener) );
		return task;
	}
	
	public void cancelTask(final DownloadTask task) {
		Logger.debug("");
		// Does nothing for a null task, one that was never submitted, or one whose future has
		// already finished.
		if(task == null || task.future == null || task.future.isDone())
			return;
		// 3: 已取消
		task.status = 3;
		// The status is set before cancelling, so it is already 3 when the interrupted worker
		// stops. cancel(true) interrupts the thread if the download is running.
		task.future.cancel(true);
		return;
	}
}
