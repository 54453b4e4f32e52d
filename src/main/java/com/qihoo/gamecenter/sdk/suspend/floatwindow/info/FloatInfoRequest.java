package com.qihoo.gamecenter.sdk.suspend.floatwindow.info;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.suspend.base.request.RequestTask;
import com.qihoo.gamecenter.sdk.suspend.base.request.ResultData;
import com.qihoo.gamecenter.sdk.suspend.base.request.TaskListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Asks the server for the game's float window (FloatInfo). */
public class FloatInfoRequest {
	public static void request(final Context context, final FloatInfoCallback callback) {
		Map params = new HashMap();
		new RequestTask(context, "float_info", new TaskListener() {
			public Map prepareParams(Map params) {
				// pkg and appid are added here, not before execute.
				params.put("pkg", context.getPackageName());
				params.put("appid", DisplayUtil.getAppId(context));
				return params;
			}

			public Map prepareSecondParams(Map params) {
				return params;
			}

			public void onStart() {
			}

			public void onResult(ResultData resultData) {
				FloatInfo info = null;
				// A failure gives a null info, which FloatWindowManager treats as all items. Data
				// with no items gives an empty list, which filters out every item.
				JSONObject data = resultData == null || resultData.errno != 0 ? null : resultData.json.optJSONObject("data");
				if (data != null) {
					info = new FloatInfo();
					// Gives "" when there is no icon, so the default icon is used.
					info.iconUrl = data.optString("icon");
					JSONArray items = data.optJSONArray("items");
					for (int i = 0; items != null && i < items.length(); i++) {
						info.items.add(items.optString(i));
					}
				}
				callback.onFloatInfoLoaded(info);
			}
		}, null, false).execute(params);
	}
}
