/*
 * A singleton that coordinates update queries and downloads. addTask registers a task with a new
 * id and a callback. runTask submits a registered task to the pool as a QueryTask, whose result
 * returns on the main handler to onQueryResult. onQueryResult lets the callback decide whether to
 * continue, then hands the first parsed UpdateInfo to UpdateWorker. As a download listener, the
 * engine also starts installation of finished downloads whose taskType is 1. init must run first
 * so that ContextHolder has a context and download events arrive.
 */
package com.lanbevan.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanbevan.Installer;
import com.lanbevan.download.DownloadListener2;
import com.lanbevan.download.DownloadManager2;
import com.lanbevan.download.cache.DownloadInfo;
import com.lanbevan.model.UpdateInfo;
import com.lanbevan.utils.ContextHolder;
import com.lanbevan.utils.LogUtils;
import com.lanbevan.utils.report.ErrorReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 更新引擎
 * 
 */
public class UpdateEngine implements DownloadListener2 {

	private String tag = "UpdateEngine";
	UpdateWorker worker = new UpdateWorker();
	Handler mainHandler = new Handler(Looper.getMainLooper());
	private ThreadPool executor = new ThreadPool();
	private List tasks = new ArrayList(); // 查询队列
	private static UpdateEngine instance = new UpdateEngine();

	/**
	 * Ids start at 0 and increase by one with each addTask; removed ids are not handed out again.
	 */
	private int nextTaskId;

	public static UpdateEngine getInstance() {
		return instance;
	}

	/**
	 * 初始化更新引擎
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// Later code, including the query and install steps, reads this stored application context
		// through ContextHolder.
		ContextHolder.setContext(context.getApplicationContext());
		DownloadManager2.getInstance().addListener(this);
	}

	/**
	 * 添加查询任务
	 * 
	 * @param pkgName
	 * @param callback
	 * @return 返回任务标识
	 */
	public int addTask(String pkgName, UpdateCallback callback) {
		UpdateTask task = new UpdateTask();
		task.pkgName = pkgName;
		task.taskId = (nextTaskId++);
		task.callback = callback;
		tasks.add(task);
		return task.taskId;
	}

	/**
	 * 删除查询任务
	 * @param taskId 任务标识
	 */
	public void removeTask(int taskId) {
		// A linear search by id; an unknown id leaves the list unchanged.
		UpdateTask task = null;
		if ((tasks != null) && (tasks.size() > 0)) {
			Iterator iterator = tasks.iterator();
			while (iterator.hasNext()) {
				UpdateTask task2 = (UpdateTask) iterator.next();
				if (task2.taskId == taskId) {
					task = task2;
					break;
				}
			}
		}
		// The callback is cleared before removal, so a query still in flight fails isValidTask and
		// delivers nothing after removeTask.
		if (task != null) {
			task.callback = null;
			tasks.remove(task);
		}
	}


	/**
	 * 执行查询任务
	 * @param context
	 * @param taskId
	 */
	public void runTask(Context context, int taskId) {
		// Only the first task with the id is submitted, and an unknown id does nothing; the task
		// stays registered, so running it again submits another query on the same task object.
		if ((tasks != null) && (tasks.size() > 0)) {
			Iterator iterator = tasks.iterator();
			while (iterator.hasNext()) {
				UpdateTask task = (UpdateTask) iterator.next();
				if (task.taskId == taskId) {
					submitTask(task);
					break;
				}
			}
		}
	}

	private void submitTask(UpdateTask task) {
		LogUtils.assertTrue(task != null);
		if (task != null) {
			// Each submission gets a fresh array starting at false (not cancelled), shared by
			// QueryTask, its follow-up runnables and onQuery.
			Boolean[] cancelResult = new Boolean[1];
			cancelResult[0] = false;
			executor.getExecutor().submit(new QueryTask(this, task, cancelResult));
		}
	}

	/**
	 * QuerySuccessTask calls this on the main thread after isValidTask has passed.
	 */
	void onQueryResult(UpdateTask task, Boolean[] cancelResult) {
		LogUtils.debug("UpdateEngine", task.pkgName + ": onQueryUpdateInfoSucess");

		int result = task.callback.onQuery(task, cancelResult);
		// A return of 2 ends the flow, and the callback receives onResult with error code 2 only
		// if onQuery also set cancelResult[0] to true. Any other return value continues to
		// installOrDownload.
		if (2 == result) {
			if (cancelResult[0]) {
				task.callback.onResult(false, 2, task, null);
			}
			return;
		}
		// addResult appends one entry per successful parse, so index 0 is the result of the first
		// successful query of this task.
		worker.installOrDownload((UpdateInfo) task.results.get(0));

	}

	@Override
	public void onDownloadStart(DownloadInfo info) {
	}

	@Override
	public void onDownloadChange(DownloadInfo downloadInfo, boolean isCached) {
		LogUtils.debug(tag, "onDownloadChange " + downloadInfo.status+" "+downloadInfo.downloadedSize+" "+downloadInfo.totalSize+" "+downloadInfo.downloadUrl);
		// Installation starts only for enabled records with status 200 and taskType 1; other task
		// types finish downloading without an automatic install.
		if (downloadInfo != null
				&& downloadInfo.status == 200
				&& downloadInfo.enabled) {
			if (1 == downloadInfo.taskType) {
				ErrorReporter.log("INSTALL: begin");
				Installer.getInstance().install(ContextHolder.getContext(), downloadInfo);
			}
		}
	}

	/**
	 * A task counts as valid while it has a callback; QueryFailTask, QuerySuccessTask and
	 * removeTask clear the callback to end delivery.
	 */
	final boolean isValidTask(UpdateTask task) {
		boolean result = false;
		if ((task != null) && (task.callback != null)) {
			result = true;
		}
		return result;
	}

	/**
	 * Skips the query and goes straight to install or download; it returns true because
	 * installOrDownload does.
	 */
	public boolean handleUpdate(UpdateInfo updateInfo){
		return  worker.installOrDownload(updateInfo);
	}

}
