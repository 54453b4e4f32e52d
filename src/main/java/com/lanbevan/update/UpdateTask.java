/*
 * Holds the state of one package query. UpdateEngine.addTask sets the identity and callback.
 * UpdateWorker builds the query URL lazily, and addResult appends the parsed UpdateInfo entries.
 */
package com.lanbevan.update;

import android.text.TextUtils;

import com.lanbevan.model.UpdateInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 查询更新任务
 * 
 */
public class UpdateTask {

	public String pkgName; 		// 查询更新的包名
	public int taskId;  		// 任务唯一标识
	public String url;
	public UpdateCallback callback;

	boolean active = true;
	public List results = new ArrayList();

	public void addResult(JSONObject jsonObject) {
		UpdateInfo updateInfo = new UpdateInfo();
		updateInfo.parse(jsonObject);
		// When the response carries no package name, the parsed result falls back to the queried
		// pkgName.
		if (TextUtils.isEmpty(updateInfo.packageName)) {
			updateInfo.packageName = pkgName;
		}
		results.add(updateInfo);
	}

}
