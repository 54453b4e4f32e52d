/*
 * Fetches one scrolling lamp bulletin from the server, checks a per-lamp daily show quota kept in
 * preferences, and shows it over the current activity once the login state allows it. One shared
 * instance holds all state. init stores the activity and starts a fetch, and onLoginResult records
 * the login outcome and fetches again while nothing is shown. The fetch callback parses the first
 * lamp entry and hands off to onPicDownloaded, which shows the lamp at once, gives the quota count
 * back, or schedules one delayed show. A posted timeout and finishTask null the activity so that
 * later steps stop, and reset clears everything.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPlugin;
import com.qihoo.gamecenter.sdk.support.horselamp.ui.HorseLampWindowManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 跑马灯信息 初始化入口类
 */
public class LampHorseManager {

	private static final String TAG = "LampHorseInitializer";
	private String pendingTag = null;
	private Activity activity;
	/**
	 * Milliseconds after which a fetch whose info is still not ready is marked timed out; reloaded
	 * from the "lamp_timeout" preference on every fetch.
	 */
	private int fetchTimeout = 10000;
	/**
	 * Budget, counted from fetchStartTime, that a lamp not needing login waits for login to be
	 * called before it shows anyway.
	 */
	private int waitTimeout = 10000;
	// bulletin info timeout flag, when fetch info time out, then onResult
	// should return
	private boolean fetchTimedOut = false;
	// fetch info start time
	private long fetchStartTime = -1;
	// set to true when lamp info ready
	private boolean infoReady = false;
	// set true when the login result callback is called, the callback may be
	// called before the info is ready
	private boolean loginCompleted = false;
	// bulletin direct click url
	private String directUrl;
	private String fallbackText = null;
	// lamp id
	private int lampId;
	// lamp type
	private String lampType;
	/**
	 * True when the server sends needlogin 1; such a lamp shows only after a successful login
	 * result.
	 */
	private boolean needLogin;
	private String title;
	private String description;
	// lamp bulletin max show times
	private int maxShowTimes;
	private String background;
	// flag tell us if login fine or not fine
	private boolean loginOk = false;
	// marks that the delayed show after waiting for login has already run
	private boolean retried = false;
	// already shown bulletin
	private boolean shown = false;
	private Context context;
	/**
	 * Window from the last showLamp; reset closes it but does not null it.
	 */
	private HorseLampWindowManager lampView = null;
	
	//单例
	private static LampHorseManager instance = new LampHorseManager();
	  
    /**
     * Eager singleton, so every caller shares one state machine and only reset clears it.
     */
    public static LampHorseManager getInstance() {  
        return instance;
    }

	/**
	 * reset Initializer, used when process death and we need reset the
	 * bulletinInitializer's state
	 */
	public void reset() {
		SupportLog.info(TAG, "reset entry!");
		// The window is closed before the fields are cleared.
		if(null != lampView){
			lampView.close();
		}
		this.activity = null;
		this.directUrl = null;
		this.pendingTag = null;
		this.fallbackText = null;
		this.lampId = 0;
		this.fetchTimedOut = false;
		this.fetchStartTime = -1;
		this.infoReady = false;
		this.loginCompleted = false;
		this.loginOk = false;
		this.retried = false;
		this.shown = false;
		// Also clears the shared login-called flag, so the wait logic in onPicDownloaded starts
		// fresh.
		AccountInfo.setLoginCalled(false);
	}

	public void init(Activity activity) {
		SupportLog.info(TAG, "init before Entry!");
		this.activity = activity;
		// The application context is kept apart from the activity because finishTask nulls the
		// activity while fetches and preference reads still need a context.
		this.context = activity.getApplicationContext();

		// current network not ok, return!
		if (!ConnectionTools.isNetworkConnected(activity.getApplicationContext())) {
			SupportLog.info(TAG, "net work not ok, return!");
			return;
		}
		// NET OK! should be fetch lamp info
		this.fetchStartTime = System.currentTimeMillis();
		fetchLampInfo();
	}

	public void onLoginResult(boolean ok) {
			
		
		SupportLog.info(TAG, "init after Entry! ok = ", ok);
		this.loginOk = ok;
		loginCompleted = true;
		// current activity null and the lamp type is lamp
		if (null == activity && "lamp".equalsIgnoreCase(lampType)) {
			SupportLog.info(TAG, "activity null, return!");
			return;
		}
		// lamp needs login but login failed
		if (needLogin && !ok) {
			return;
		}
		// fetchTimedOut is not cleared here, so after an earlier fetch has timed out the result of
		// this fetch is dropped in onLampInfoFetched.
		if (!shown) {

			if (!ConnectionTools.isNetworkConnected(this.context)) {
				SupportLog.info(TAG, "net work not ok, return!");
				return;
			}
			fetchStartTime = System.currentTimeMillis();
			fetchLampInfo();
		}
	}

	/**
	 * fetch lamp info from server, called from init and onLoginResult
	 */
	private void fetchLampInfo() {
		// Both timeouts read the same key, defaulting to 10000 ms; a server timeout of 5 is stored
		// as 5000 and used by the next fetch.
		this.fetchTimeout = PrefUtil.getInt(context, "lamp_timeout", 10000);
		this.waitTimeout = PrefUtil.getInt(context, "lamp_timeout", 10000);
		SupportLog.info(TAG, "begin fetch, fetch timeout = ", fetchTimeout, " wait timeout = ", waitTimeout);
		// begin fetch lamp info
		BulletinTasks2.fetchBulletinInfoAsync(this.context, new BulletinTasks2.Callback2() {

			@Override
			public void onResult(JSONObject bulletinInfo) {
				onLampInfoFetched(bulletinInfo);
			}
		});
		// start a fetch info timeout
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!infoReady) {
					fetchTimedOut = true;
					finishTask();
				}
			}
		}, fetchTimeout);
	}

	private void onLampInfoFetched(final JSONObject info) {
		SupportLog.info(TAG, "onLampInfoInfoFetched entry! info = ", info);
		// time out should return
		if (fetchTimedOut) {
			SupportLog.info(TAG, "onLampInfoInfoFetched fetch info timeout return");
			return;
		}

		if (null == info) {
			return;
		}

		try {
			// A missing errno counts as -1 and ends the task.
			if (info.optInt("errno", -1) != 0) {
				finishTask();
				return;
			}
			JSONObject data = info.getJSONObject("data");
			JSONArray lampArray = data.getJSONArray("lamp");
			// Only the first lamp entry is used; an empty array throws and is caught below.
			JSONObject lampObj = (JSONObject) (lampArray.get(0));
			// update fetch timeout
			int fetchInterval = lampObj.optInt("timeout", -1);
			if (fetchInterval > 0) {
				PrefUtil.putInt(context, "lamp_timeout", fetchInterval * 1000);
			}
			boolean qids = lampObj.optBoolean("qids", false);
			if (qids) {
				finishTask();
				return;
			}
			this.directUrl = lampObj.optString("direct_url", "");
			this.lampId = lampObj.optInt("id", 0);
			// Only a special-scheme URL that is not also a special URL ends the task; every other
			// URL falls through the empty branch.
			if (!BulletinHelper.isSpecialScheme(directUrl) || BulletinHelper.isSpecialUrl(directUrl)) {
			} else {
				finishTask();
				return;
			}
			// With the default of 0, shouldShowLamp still allows the first show of a new lamp id
			// or a new 24-hour window, but never a second one.
			this.maxShowTimes = lampObj.optInt("showtimes", 0);
			this.needLogin = lampObj.optInt("needlogin", 0) == 1;
			this.lampType = lampObj.getString("type");
			// Non-lamp types return without finishTask; infoReady stays false, so the pending
			// timeout later nulls the activity.
			if (!"lamp".equalsIgnoreCase(this.lampType)) {
				return;
			}
			if (shown) {
				return;
			}
			// check bulletin show time is fine for now
			if (!shouldShowLamp()) {
				finishTask();
				return;
			}
			this.background = lampObj.getString("background");
			// infoReady is set before title and description are read, so if those reads throw, the
			// timeout no longer marks the fetch as timed out.
			this.infoReady = true;
			this.title = lampObj.getString("title");
			this.description = lampObj.getString("description");
			// An empty description ends the task without showing; the background string goes
			// straight to onPicDownloaded with no download step here.
			if (!TextUtils.isEmpty(description)) {
				onPicDownloaded(this.background);
				return;
			}
			finishTask();
		} catch (Throwable e) {
			// Parse failures are only logged; the activity is not dropped on this path.
			SupportLog.error(TAG, "parse LampInfo info error", e.getLocalizedMessage());
		}
	}

	private void onPicDownloaded(String jo) {
		SupportLog.info(TAG, "onLampInfoPicDownloaded Entry!, jo = ", jo);

		// time out should return
		if (fetchTimedOut) {
			SupportLog.info(TAG, "onLampInfoPicDownloaded fetch info timeout return");
			return;
		}
		infoReady = true;
		if (null == this.activity) {
			SupportLog.info(TAG, "activity null, return!");
			return;
		}
		// The lamp shows at once when a login result has arrived and either succeeded or is not
		// required.
		boolean b = loginCompleted && (loginOk || !this.needLogin);
		if (b) {
			SupportLog.info(TAG, "login if fine, show the LampInfo");

			showLamp();
			this.shown = true;
		} else {
			// The lamp needs login but the result is missing or failed, so the quota count is
			// given back; a later onLoginResult fetches and counts again.
			if (this.needLogin) {
				SupportLog.info(TAG, "LampInfo need show after login, return");
				decreaseShowTimes();
				return;
			}

			// when lamp not need login first and now login result not return
			// wait once
			if (!AccountInfo.isLoginCalled()) {
				// Waits for whatever is left of the budget: with waitTimeout 10000 and 3000 ms
				// since fetch start, delta is 7000; after 12000 ms it clamps to 0.
				long delta = waitTimeout - (System.currentTimeMillis() - this.fetchStartTime);
				delta = delta < 0 ? 0 : delta;
				SupportLog.info(TAG, "wait login call to = ", delta);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						SupportLog.info(TAG, "wait login call timeout!");

						// If login is called during the wait, this run does nothing and
						// onLoginResult takes over; retried lets only the first delayed run show,
						// and later runs give back their count.
						if (!AccountInfo.isLoginCalled()) {
							SupportLog.info(TAG, "login did not run show lamp");
							if (!retried) {
								showLamp();
								shown = true;
							} else {
								decreaseShowTimes();
							}
							retried = true;
						}
					}
				}, delta);
			} else {
				SupportLog.info(TAG, "login called, just wait login fine!");
				// Login has started but not finished, so the count is given back and onLoginResult
				// will fetch and count again.
				decreaseShowTimes();
			}
		}
	}

	/**
	 * Keeps a 24-hour window per lamp id in preferences, stores the updated count, and returns
	 * whether this show fits the quota.
	 */
	private boolean shouldShowLamp() {
		int showTimes = PrefUtil.getInt(context, "lamp_show_times", 0);
		long ts = PrefUtil.getLong(context, "lamp_begin_count_ts");
		int lastID = PrefUtil.getInt(context, "lamp_using_id", 0);
		boolean isSameID = (this.lampId == lastID ? true : false);
		SupportLog.info(TAG, "shouldShowLampInfo entry! times = ", showTimes, " ts = ", ts, " max = ", this.maxShowTimes,
				" lastID:" + lastID + "  currId:" + this.lampId);

		// time line reset
		if (!isSameID || 0 == showTimes || ts <= 0) {
			SupportLog.info(TAG, "can show lamp, first time,");
			PrefUtil.putLong(context, "lamp_begin_count_ts", System.currentTimeMillis());
			PrefUtil.putInt(context, "lamp_show_times", 1);
			PrefUtil.putInt(context, "lamp_using_id", this.lampId);//更新id
			return true;
		}
		long delta = System.currentTimeMillis() - ts;
		SupportLog.info(TAG, "delta = ", delta);
		// 86400000 ms is 24 hours; once it has passed, the window restarts the same way.
		if (delta > 86400000L) {
			SupportLog.info(TAG, "can show, out of timeline, recount!");
			PrefUtil.putLong(context, "lamp_begin_count_ts", System.currentTimeMillis());
			PrefUtil.putInt(context, "lamp_show_times", 1);
			PrefUtil.putInt(context, "lamp_using_id", this.lampId);//更新id
			return true;
		} else if (showTimes < this.maxShowTimes) {
			SupportLog.info(TAG, "can show, not yet touch the max num.");
			PrefUtil.putInt(context, "lamp_show_times", ++showTimes);
			SupportLog.info(TAG, "showTimes=" + showTimes);
			return true;
		} else {
			SupportLog.info(TAG, "can not show!");
			return false;
		}

	}

	private void decreaseShowTimes() {
		int times = PrefUtil.getInt(context, "lamp_show_times", 0);

		int left = times - 1;
		// The stored count never goes below 0; a count of 0 is left unchanged.
		if (0 <= left) {
			PrefUtil.putInt(context, "lamp_show_times", left);
			SupportLog.info(TAG, "upShowLampTimes :"+left);
		}
	}

	private void finishTask() {
		SupportLog.info(TAG, "finishTask Entry!");
		// Only the activity is dropped: onPicDownloaded and showLamp then stop, and onLoginResult
		// returns early only once the type is known to be lamp.
		activity = null;
	}

	/**
	 * show horse lamp
	 */
	private void showLamp() {
		SupportLog.info(TAG, "showHorseLamp!!!!!!!!!!");
		// 告知显示的是什么跑马灯
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("url", this.directUrl);
		params.put("lampid", String.valueOf(this.lampId));
		params.put("type", "board");
		
		// 实例化view并显示
		if(this.activity != null){
			lampView = HorseLampWindowManager.getInstance(this.activity);
			lampView.setListener(new HorseLampWindowManager.HorseLampListener() {
				@Override	
				public void onContentClick() {
					if(LampHorseManager.this.activity != null){
						StatReporter.onEventWithParams(LampHorseManager.this.activity,
								"360sdk_horselamp_url_click", params);
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("from", TAG);
						String url="";
						if (!TextUtils.isEmpty(LampHorseManager.this.directUrl)){
							url = LampHorseManager.this.directUrl;
						}
						data.put("url", url);
						data.put("lampid", String.valueOf(LampHorseManager.this.lampId));
						// A special URL that is also a lamp URL returns before onHorselampClosed;
						// other special URLs take no action but still report the close.
						if (BulletinHelper.isSpecialUrl(LampHorseManager.this.directUrl)) {
							if (BulletinHelper.isLampUrl(LampHorseManager.this.directUrl)) {
								return;
							}

						} else {
							// deal url and click
							if (GameUnionPlugin.handleUrl(LampHorseManager.this.activity, LampHorseManager.this.directUrl)) {
								HashMap<String, String> gameunion = new HashMap<String, String>();
								gameunion.put("url", LampHorseManager.this.directUrl);
								gameunion.put("from", TAG);
								StatReporter.onEventWithParams(LampHorseManager.this.activity,
										"360sdk_support_gameunion_plugin_call", gameunion);
							} else {

								Intent i = new Intent();
								i.putExtra("screen_orientation", LampHorseManager.this.activity.getResources()
										.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
								BbsLauncher.launch(activity, i,
										LampHorseManager.this.directUrl, "huodong");

							}
						}
						
						IndividualHorselampManager.getInstance().onHorselampClosed();
					}
				}

				@Override
				public void onClose() {
					StatReporter.onEventWithParams(LampHorseManager.this.activity,
							"360sdk_horselamp_close_click", params);
					IndividualHorselampManager.getInstance().onHorselampClosed();
				}
			});
			// The last argument tells the window whether the direct URL is a lamp URL.
			lampView.show(this.activity, "lamp", background, description, BulletinHelper.isLampUrl(directUrl));
			
			StatReporter.onEventWithParams(this.activity, "360sdk_horselamp_show",
					params);
		}

		
	}
}
