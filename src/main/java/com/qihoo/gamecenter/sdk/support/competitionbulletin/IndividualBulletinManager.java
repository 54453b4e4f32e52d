/*
 * Process-wide singleton that coordinates personal bulletins for a host activity stored through
 * setActivity. checkAndShow checks that the activity is usable, then on a background thread, if
 * the user is logged in, asks IndividualUserBulletinInfoHelper to refresh. showBulletin runs on
 * the UI thread and shows either a text bulletin through PlanningManager or a picture bulletin by
 * launching the intent built from the info. The picture layer reports shown and closed back here.
 * Closing clears the stored activity and runs a one-shot close callback.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

public class IndividualBulletinManager {
	
	/**
	 * Created eagerly when the class loads.
	 */
	private static IndividualBulletinManager instance = new IndividualBulletinManager();

	private IndividualBulletinManager() {
	}

	public static IndividualBulletinManager getInstance() {
		return instance;
	}
	
	private Activity activity;
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	private boolean isShowing = false;
	
	/**
	 * When set, it is run by the next close and then cleared, so it fires at most once per
	 * assignment.
	 */
	private Runnable onCloseCallback = null;
	
	/**
	 * setActivity must be called first. After any close the field is null and this returns
	 * immediately until setActivity is called again.
	 */
	public void checkAndShow() {
		SupportLog.info("IndividualBulletinManager", "start entry!" );
		SupportLog.info("IndividualBulletinManager", "mActivity == null :", (null == activity), "or  isFinishing:", (null != activity)? activity.isFinishing(): true);
		if(null == activity || activity.isFinishing()) {
			SupportLog.info("IndividualBulletinManager", "mActivity  is not useable. so return.");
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
					SupportLog.info("IndividualBulletinManager", "login cookie or id empty, return!");
					return null;
				}
				// This path passes true, while showBulletin passes false.
				IndividualUserBulletinInfoHelper.updateIndividualUserBulletinInfo(activity,true);
				return null;
			}
			
		}.execute();
	}

	public void onBulletinShown() {
		SupportLog.info("IndividualBulletinManager", "onBulletinShow entry!");
		isShowing = true;
	}
	
	public void closeBulletin(){
		onBulletinClosed();
	}

	/**
	 * Clearing the activity makes later checkAndShow calls return until setActivity is called
	 * again.
	 */
	public void onBulletinClosed() {
		SupportLog.info("IndividualBulletinManager", "onBulletinClose entry!");
		activity = null;
		isShowing = false;
		if(onCloseCallback != null){
			onCloseCallback.run();
			onCloseCallback = null;
		}
	}

	/**
	 * The activity parameter shadows the field; the stored activity is neither read nor changed
	 * here.
	 */
	public void showBulletin(final Activity activity,final BulletinInfo info, final boolean updateUserInfo) {
		SupportLog.info("IndividualBulletinManager", "showBulletin etnry!");
		if(null == activity || null == info){
			SupportLog.info("IndividualBulletinManager", "showBulletin  activity is null:"+(null == activity) + "   --info  is null:"+(null == info)+ "!");
			return;
		}
		
		activity.runOnUiThread(new Runnable(){

			public void run() {
				SupportLog.info("IndividualBulletinManager", "showBulletin    info.getTextBulletinInfo()=" + info.getTextBulletinInfo() + "!");
				SupportLog.info("IndividualBulletinManager", "showBulletin    info.getPictureBulletinInfo()=" + info.getPictureBulletinInfo() + "!");
				 // A text bulletin takes precedence; the picture bulletin is shown only when there
				 // is no text bulletin.
				 if(info.getTextBulletinInfo() != null)
				 {
					 SupportLog.info("IndividualBulletinManager", "showBulletin   PlanningManager.getInstance   showPlanningViewIgnoreDisplayCount !");
					 PlanningManager planningManager = PlanningManager.getInstance(activity);
					 planningManager.showPlanningViewIgnoreDisplayCount(info.getTextBulletinInfo().url, info.getTextBulletinInfo().id, info.getTextBulletinInfo().content,info.getTextBulletinInfo().title, activity);
				 }
				 else if(info.getPictureBulletinInfo() != null)
				 {
					SupportLog.info("IndividualBulletinManager", "showBulletin   info.getPictureBulletinInfo() != null !");
					// The picture intent gets the orientation of the current configuration.
					boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
					Intent intent  = info.getPictureBulletinInfo().createIntent(landscape);
					ActivityLauncher.launch(activity, intent, null);
				 }
				 if(updateUserInfo){
					//更新个人用户公告信息
					IndividualUserBulletinInfoHelper.updateIndividualUserBulletinInfo(activity,false);
				}
			}
		});
	}
}
