package com.lanbevan.update;

import com.lanbevan.model.UpdateInfo;

/**
 * 查询更新结果回调
 * 
 */
public interface UpdateCallback {
	
	/**
	 * 查询完成
	 * 
	 * @param isSuccess
	 *            查询是否成功
	 * @param errorCode
	 *            错误码：1表示查询失败，2表示取消查询
	 */
	void onResult(boolean isSuccess, int errorCode, UpdateTask task, UpdateInfo info);
	
	/**
	 * 查询结果处理
	 * @param task 查询任务
	 * @param cancelResult 是否取消查询更新。true为取消查询，false为通过查询
	 * @return 返回错误码
	 */
	int onQuery(UpdateTask task, Boolean[] cancelResult);
}
