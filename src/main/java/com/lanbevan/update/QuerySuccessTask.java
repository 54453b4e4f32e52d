/*
 * The main-thread step after a successful query. If the task still has a callback, it passes the
 * task and the shared result array to UpdateEngine.onQueryResult.
 */
package com.lanbevan.update;

/**
 * 查询成功
 * 
 */
class QuerySuccessTask implements Runnable {

	final QueryTask parent;

	QuerySuccessTask(QueryTask task) {
		this.parent = task;
	}

	@Override
	public void run() {
		if (parent.engine.isValidTask(parent.task)) {
			parent.engine.onQueryResult(parent.task, parent.result);
			// Clearing the callback afterwards makes later isValidTask checks on this task fail.
			parent.task.callback = null;
		}

	}

}
