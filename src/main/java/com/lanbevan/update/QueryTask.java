/*
 * A background runnable that UpdateEngine.submitTask sends to the query pool. It runs the network
 * query on a pool thread. On failure it posts QueryFailTask; on success it rechecks the app store
 * signature and then posts QuerySuccessTask. Both are posted to engine.mainHandler, so callbacks
 * run on the main thread.
 */
package com.lanbevan.update;

import com.lanbevan.utils.report.ErrorReporter;

/**
 * 查询任务
 * 
 */
class QueryTask implements Runnable {

	final UpdateEngine engine;
	final UpdateTask task;
	/**
	 * A one-element array shared with the follow-up runnables and the callback's onQuery, which
	 * may set index 0 to true to cancel.
	 */
	final Boolean[] result;

	QueryTask(UpdateEngine engine, UpdateTask task, Boolean[] result) {
		this.engine = engine;
		this.task = task;
		this.result = result;
	}

	@Override
	public void run() {
		if (!engine.worker.queryUpdate(task)) {
			// 查询失败
			ErrorReporter.log("REQUEST: fail");

			engine.mainHandler.post(new QueryFailTask(this));
			return;
		}

		ErrorReporter.log("REQUEST: suc");

		// 校验应用商店签名
		engine.worker.checkAppStoreSignature();

		engine.mainHandler.post(new QuerySuccessTask(this));

	}
}
