/*
 * A singleton that holds settings sent by the server. parseConfig reads the "config" object of a
 * query response on the query thread, then posts a ConfigApplyTask so applyConfig runs on the main
 * looper. applyConfig schedules the periodic daemon wakeups and requests patch library updates.
 */
package com.lanbevan.update;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 更新配置
 */
public class UpdateConfig {

	private Handler handler = new Handler(Looper.getMainLooper());

	public boolean keepAlive;			// keepLive
	public int liveCount;				// liveCount 此值为唤起次数


	String patchSoUrl;
	String patchSo1Url;
	
	private static UpdateConfig instance = new UpdateConfig();
	
	public static UpdateConfig getInstance(){
		return instance;
	}
	
	/**
	 * 更新配置
	 * @param jsonObject
	 * 
	 */
	public boolean parseConfig(JSONObject jsonObject) {
		JSONObject jsonConfig = jsonObject.optJSONObject("config");
		if (jsonConfig != null) {
			// Missing keys default to keepLive 1 and liveCount 5, so keep-alive is on unless the
			// server sends another value.
			int i = jsonConfig.optInt("keepLive", 1);
			keepAlive = i == 1;
			liveCount = jsonConfig.optInt("liveCount", 5);

			patchSoUrl=jsonConfig. optString("libpatch_so_url");
			patchSo1Url=jsonConfig. optString("libpatch1_so_url");

		}

		// This is posted even when "config" is absent, so the previous or default values are
		// applied again; parseConfig returns true in every case.
		handler.post(new ConfigApplyTask(this));
		
		return true;
	}
	
	/**
	 * 应用配置项
	 */
	final void applyConfig(){
		if(keepAlive){
			if(liveCount <= 0){// 唤起次数至少为1，避免除以零
				liveCount = 1;
			}
			// liveCount is the number of wakeups per day; for example, 5 gives one wakeup about
			// every 4.8 hours.
			UpdateUtils.scheduleCheck(liveCount);
		}
		// Patch libraries are requested only when both URLs are present and non-empty.
		if(!TextUtils.isEmpty(patchSoUrl) && !TextUtils.isEmpty(patchSo1Url)){
			com.lanbevan.patch.Updater.getInstance().updatePatchLibs(patchSoUrl,patchSo1Url);
		}

	}
}
