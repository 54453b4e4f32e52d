/*
 * QueryTask posts this to the main thread when a query fails. If the task still has a callback, it
 * reports failure with error code 1 and then drops the callback, so this task is reported only
 * once.
 */
package com.lanbevan.update;

/**
 * 查询失败
 * 
 */
class QueryFailTask implements Runnable {

	final QueryTask parent;

	QueryFailTask(QueryTask task) {
		this.parent = task;
	}

	@Override
	public void run() {
		if (parent.engine.isValidTask(parent.task)) {
			parent.result[0] = false;
			parent.task.callback.onResult(false, 1, parent.task, null);
			parent.task.callback = null;
		}

	}

}
