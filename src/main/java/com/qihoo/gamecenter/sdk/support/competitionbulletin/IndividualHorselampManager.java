/*
 * Singleton that coordinates personal horselamp broadcasts the same way the bulletin manager
 * handles bulletins. checkAndShow checks the stored activity, then on a background thread, if the
 * user is logged in, asks IndividualUserHorseLampInfoHelper to refresh. showHorselamp runs on the
 * UI thread: it registers a listener on the HorseLampWindowManager for the activity, shows the
 * lamp and reports a show stat. Content taps route the lamp URL to the special-URL check,
 * GameUnionPlugin or BbsLauncher. Both content taps and closes end in onHorselampClosed, which
 * clears the stored activity and runs a one-shot close callback.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPlugin;
import com.qihoo.gamecenter.sdk.support.horselamp.ui.HorseLampWindowManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.HashMap;

public class IndividualHorselampManager {

	private static IndividualHorselampManager instance = new IndividualHorselampManager();

	private IndividualHorselampManager() {
	}

	public static IndividualHorselampManager getInstance() {
		return instance;
	}

	private Activity activity;
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	private boolean isShowing = false;

	/**
	 * When set, it is run by the next close and then cleared.
	 */
	private Runnable onCloseCallback = null;

	/**
	 * setActivity must be called first. After any close the field is null and this returns
	 * immediately.
	 */
	public void checkAndShow() {
		SupportLog.info("IndividualHorselampManager", "start entry!" );
		SupportLog.info("IndividualHorselampManager", "mActivity == null :", (null == activity), "or  isFinishing:", (null != activity)? activity.isFinishing(): true);
		if(null == activity || activity.isFinishing()) {
			SupportLog.info("IndividualHorselampManager", "mActivity  is not useable. so return.");
			return;
		}
		new AsyncTask<Void, Void, String>(){
			@Override
			protected String doInBackground(Void... arg0) {
				// The field is read again on the worker thread because a close can clear it after
				// the UI-thread check.
				if(TextUtils.isEmpty(AccountInfo.getCookie())
						|| TextUtils.isEmpty(AccountInfo.getUserId())
						|| null == activity)  // 未登录或者参数异常，则直接返回。
				{
					SupportLog.info("IndividualHorselampManager", "login cookie or id or context empty, return!");
					return null;
				}
				//更新个人用户广播信息
				IndividualUserHorseLampInfoHelper.updateIndividualUserHorseLampInfo(activity,true);
				return null;
			}

		}.execute();
	}

	public void onHorselampShown() {
		SupportLog.info("IndividualHorselampManager", "onHorselampShow entry!");
		isShowing = true;
	}

	/**
	 * Clearing the activity makes later checkAndShow calls return until setActivity is called
	 * again.
	 */
	public void onHorselampClosed() {
		SupportLog.info("IndividualHorselampManager", "onHorselampClose entry!");
		activity = null;
		isShowing = false;
		if(onCloseCallback != null){
			onCloseCallback.run();
			onCloseCallback = null;
		}
	}

	public void closeHorselamp(){
		onHorselampClosed();
	}

	/**
	 * The activity parameter shadows the field, so callbacks use the caller's activity and not the
	 * stored one.
	 */
	public void showHorselamp(final Activity activity,final HorseLampInfo info,  final boolean updateUserInfo) {
		SupportLog.info("IndividualHorselampManager", "showHorseLamp etnry!");
		if(null == activity 
				|| null == info 
			){
			return;
		}
		
		// Captured by the listener and shared by the show, click and close events; the type is
		// always personalboard.
		final HashMap statParams = new HashMap();
		statParams.put("url", info.getLampInfo().url);
		statParams.put("lampid",String.valueOf(info.getLampInfo().lampId));
		statParams.put("type", "personalboard");  //个人广播
		
		activity.runOnUiThread(new Runnable(){
			
			 public void run() {
				if(null != info.getLampInfo()){
				final String lampUrl = info.getLampInfo().url;
				 // The listener is set before show so that taps on this lamp reach this listener.
				 // A later call replaces it on the same manager instance.
				 HorseLampWindowManager.getInstance(activity).setListener(new HorseLampWindowManager.HorseLampListener() {
					
					@Override
					public void onContentClick() {
						StatReporter.onEventWithParams(activity, "360sdk_horselamp_url_click", statParams);
						HashMap params = new HashMap();
						params.put("from", "IndividualHorselampManager");
						params.put("url",TextUtils.isEmpty(lampUrl) ? "" : lampUrl);
						params.put("lampid", String.valueOf(info.getLampInfo().lampId));
						
						// A lamp URL returns without closing. Any other special URL opens nothing
						// here but still closes the lamp.
						if(BulletinHelper.isSpecialUrl(lampUrl)){
							if(BulletinHelper.isLampUrl(lampUrl)){
								return;
							}
						}else if(GameUnionPlugin.handleUrl(activity, lampUrl)){
							HashMap gameUnionParams = new HashMap();
							gameUnionParams.put("url", lampUrl);
							gameUnionParams.put("from", "IndividualHorselampManager");
							StatReporter.onEventWithParams(activity, "360sdk_support_gameunion_plugin_call", gameUnionParams);
						}else{
							// URLs that are neither special nor taken by the plugin open in
							// BbsLauncher, using the current orientation and the "huodong" tag.
							Intent i = new Intent();
							i.putExtra("screen_orientation", activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
							BbsLauncher.launch(activity, i, lampUrl, "huodong");
						}
						onHorselampClosed();
					}
					
					@Override
					public void onClose() {
						StatReporter.onEventWithParams(activity, "360sdk_horselamp_close_click", statParams);
						onHorselampClosed();
					}
				});
				 
				 // The last argument tells the window whether the URL is a lamp URL, which matches
				 // the click handler returning early for such URLs.
				 HorseLampWindowManager.getInstance(activity).show(activity, "lamp", info.getLampInfo().picUrl,info.getLampInfo().content,BulletinHelper.isLampUrl(lampUrl));
				 StatReporter.onEventWithParams(activity, "360sdk_horselamp_show", statParams);
				}
				
				// This refresh passes false, while checkAndShow passes true.
				if(updateUserInfo){
					//更新个人用户广播信息
					IndividualUserHorseLampInfoHelper.updateIndividualUserHorseLampInfo(activity,false);
				}
			}
		});
	}
	
}
