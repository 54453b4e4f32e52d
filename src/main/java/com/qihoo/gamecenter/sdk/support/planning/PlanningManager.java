package com.qihoo.gamecenter.sdk.support.planning;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPlugin;
import com.qihoo.gamecenter.sdk.support.planning.view.PlanningView;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import org.json.JSONObject;

/**
 * Shows a text bulletin (an activity of the game) in the PlanningView overlay over the game's
 * activity: OK hides it, the detail opens its page. A bulletin is shown at most display_perday
 * times a day per user and activity, unless the caller ignores the count.
 */
public class PlanningManager {
	private static final String PREFS = "qh_planning_display";
	private static PlanningManager instance;
	private final Context appContext;
	private PlanningView planningView;

	private PlanningManager(Context context) {
		// Only the application context is kept, so the singleton holds no activity.
		appContext = context.getApplicationContext();
	}

	public static synchronized PlanningManager getInstance(Context context) {
		if (instance == null) {
			instance = new PlanningManager(context);
		}
		return instance;
	}

	/**
	 * info is {"data":{"has_hd":true,"hd":{title,description,direct_url,display_perday,activityid}},
	 * "isLandscape":..}; context is the activity it shows over.
	 */
	public void showHdInfo(String uid, JSONObject info, Context context) {
		JSONObject data = info.optJSONObject("data");
		JSONObject hd = data == null ? null : data.optJSONObject("hd");
		// Nothing is shown without has_hd true, an hd object and an activity to show over.
		if (hd == null || !data.optBoolean("has_hd") || !(context instanceof Activity)) {
			return;
		}
		int id = hd.optInt("activityid");
		// The show is counted before it happens. A missing display_perday reads as 0, so such a
		// bulletin is never shown this way.
		if (!countDisplay(uid, id, hd.optInt("display_perday"))) {
			SupportLog.info("PlanningManager", "shown enough today: ", id);
			return;
		}
		showPlanningViewIgnoreDisplayCount(hd.optString("direct_url"), id, hd.optString("description"),
				hd.optString("title"), (Activity) context);
	}

	public void showPlanningViewIgnoreDisplayCount(final String url, int id, String content, String title,
			final Activity activity) {
		// Any earlier overlay is removed first, so only one shows at a time.
		hide();
		planningView = new PlanningView(activity);
		planningView.setOnPlanningClickListener(new PlanningView.PlanningListener() {
			@Override
			public void onOkClick() {
				hide();
			}

			@Override
			public void onDetailClick() {
				hide();
				// The plugin gets the url first. The web page opens only when the plugin does not
				// take it.
				if (!GameUnionPlugin.handleUrl(activity, url)) {
					BbsLauncher.launch(activity, new Intent(), url, "huodong");
				}
			}
		});
		activity.addContentView(planningView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// A null content is shown as empty.
		planningView.show(title, content == null ? "" : content, url, id);
	}

	private void hide() {
		if (planningView != null && planningView.getParent() != null) {
			((ViewGroup) planningView.getParent()).removeView(planningView);
		}
		planningView = null;
	}

	/** Counts a show of the day (a day from the first show) for the user and id; false past the limit. */
	private boolean countDisplay(String uid, int id, int perDay) {
		// For example, uid "u1" and id 7 give "u1_7". A null or empty uid gives "_7", which all
		// such users share.
		String key = (TextUtils.isEmpty(uid) ? "" : uid) + "_" + id;
		long begin = PrefUtil.getLong(appContext, "begin_" + key, 0L, PREFS);
		int times = PrefUtil.getInt(appContext, "times_" + key, 0, PREFS);
		long now = System.currentTimeMillis();
		// The window runs 86400000 ms (24 h) from the first show in it, not by calendar day. begin
		// 0 means the bulletin was never shown.
		if (begin <= 0 || now - begin > 86400000L) {
			PrefUtil.putLong(appContext, "begin_" + key, now, PREFS);
			times = 0;
		}
		// A perDay of 0 or less never allows a show.
		if (times >= perDay) {
			return false;
		}
		PrefUtil.putInt(appContext, "times_" + key, times + 1, PREFS);
		return true;
	}
}
