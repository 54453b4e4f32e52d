package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.Context;

import com.qihoo.gamecenter.sdk.suspend.base.request.RequestTask;
import com.qihoo.gamecenter.sdk.suspend.base.request.ResultData;
import com.qihoo.gamecenter.sdk.suspend.base.request.TaskListener;
import com.qihoo.gamecenter.sdk.suspend.core.ActionParams;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconListener;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuConfigListener;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.info.FloatInfo;
import com.qihoo.gamecenter.sdk.suspend.menu.model.MenuData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The float menu from the server's menu config: its items, in the server's order, that the game's
 * FloatInfo offers (all of them when there is no FloatInfo).
 */
public class FloatWindowManager {
	private static FloatWindowManager instance;
	private FloatInfo floatInfo;

	/**
	 * Created once, on first use, under the class lock.
	 */
	public static synchronized FloatWindowManager getInstance() {
		if (instance == null) {
			instance = new FloatWindowManager();
		}
		return instance;
	}

	public void setFloatInfo(FloatInfo floatInfo) {
		this.floatInfo = floatInfo;
	}

	public void loadMenuConfig(Context context, final ActionParams actionParams, final MenuConfigListener listener) {
		// Read once, so the filter and the info handed to the listener stay the same even if
		// setFloatInfo runs while the request is out.
		final FloatInfo info = floatInfo;
		Map params = new HashMap();
		params.put("pkg", actionParams.getPackageName());
		params.put("ts", actionParams.getTimestamp());
		new RequestTask(context, "float_menu", new TaskListener() {
			public Map prepareParams(Map params) {
				return params;
			}

			public Map prepareSecondParams(Map params) {
				return params;
			}

			public void onStart() {
			}

			public void onResult(ResultData resultData) {
				List menuItems = new ArrayList();
				// A failed request (no result or a non-zero errno) or a missing data array gives
				// an empty menu; the listener is still called.
				JSONArray config = resultData == null || resultData.errno != 0 ? null : resultData.json.optJSONArray("data");
				for (int i = 0; config != null && i < config.length(); i++) {
					MenuData data = new MenuData(config.optJSONObject(i));
					// Keys the game does not offer are dropped, and the server's order is kept for
					// the rest.
					if (info == null || info.items.contains(data.getKey())) {
						FloatingIconListener.MenuItem item = new FloatingIconListener.MenuItem();
						item.name = data.getTitle();
						item.data = data;
						menuItems.add(item);
					}
				}
				// Called once per result, with an empty list too.
				listener.onMenuConfigReady(menuItems, actionParams, info);
			}
		}, null, false).execute(params);
	}
}
