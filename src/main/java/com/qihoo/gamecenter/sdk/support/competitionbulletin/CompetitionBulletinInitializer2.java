/*
 * Drives a promotional popup around login: a singleton fetches popup settings asynchronously, then
 * either downloads a picture and launches a popup activity (type "match") or passes title and
 * description to PlanningManager (type "normal"). init stores the host Activity and starts the
 * first fetch, and onLoginFinished records the login result and fetches again, so a popup can be
 * decided before or after login. Callbacks and timers share the singleton's flags; a
 * sequence-numbered timer marks a fetch as timed out if no content is ready in time, and the later
 * handlers check that flag. finishTask ends the process by clearing mActivity, and the picture
 * popup paths stop when it is null. Per-campaign daily show counts live in preferences and are
 * rolled back when a counted popup is not shown.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

public class CompetitionBulletinInitializer2 {

	/**
	 * 登录是否成功
	 */
	private boolean mLoginOk = false;
	/**
	 * Checked before showing the normal-type info and cleared by reset.
	 */
	private boolean mHdShown = false;

	private Context mContext;
	/**
	 * Host activity; null means the process has ended or not started, and match popups are then
	 * skipped.
	 */
	private Activity mActivity;

	/**
	 * 获取弹窗信息的超时，超时后仍未准备好时，整个弹窗过程会被取消
	 */
	private int mFetchTimeout = 1000 * 30;
	/**
	 * 图片下载完成后，等待登录调用的超时时间
	 */
	private int mWaitTimeout = 1000 * 30;

	/**
	 * 获取过程是否超时，一旦超时，整个过程都应该被丢弃掉
	 */
	private boolean mFetchTimedOut = false;
	/**
	 * Incremented per fetch so a timeout timer left from an older fetch does nothing once a newer
	 * fetch has started.
	 */
	private int mFetchSeq = 0;
	/**
	 * 获取过程开始的时间
	 */
	private long mFetchStartTime = -1;
	/**
	 * 弹窗所需的信息（图片或文字）是否已经拿到了
	 */
	private boolean mBulletinReady = false;
	/**
	 * 登录流程是否已经结束
	 */
	private boolean mLoginCompleted = false;

	/**
	 * Link from direct_url, used both as the popup url and as the hd direct_url.
	 */
	private String mDirectUrl;
	@SuppressWarnings("unused")
	private String mTempTitle = null;
	@SuppressWarnings("unused")
	private String mTempDescription = null;
	@SuppressWarnings("unused")
	private String mTempBackground = null;
	private String mPicPath = null;
	/**
	 * Server id of the campaign; tags the show counter in preferences and is passed to the popup.
	 */
	private int mActivityId = 0;

	/**
	 * 策划给的参数，是否需要登录后才显示
	 */
	private boolean mNeedLogin;
	/**
	 * "match" means picture popup and "normal" means title and description; other values end
	 * parsing with no popup.
	 */
	private String mBulletinType;
	private boolean mShowShare;
	private boolean mHasDetailButton;

	private String mTitle;
	private String mDescription;
	/**
	 * Max shows per 24-hour window from showtimes; 0 when absent, which still lets the first show
	 * of a window through.
	 */
	private int mShowTimesPerDay;

	private static CompetitionBulletinInitializer2 sInstance = new CompetitionBulletinInitializer2();

	public static CompetitionBulletinInitializer2 getInstance() {
		return sInstance;
	}

	/**
	 * 重置状态；direct为true时同时清除登录状态并结束任务
	 * @param direct
	 */
	public void reset(boolean direct) {
		SupportLog.info("OldCompetitionBulletinInitializer", "reset entry!");
		mDirectUrl = null;
		mTempTitle = null;
		mTempDescription = null;
		mTempBackground = null;
		mPicPath = null;
		mFetchTimedOut = false;
		mFetchStartTime = -1;
		mBulletinReady = false;
		// Only a direct reset drops login state and the activity; onLoginFinished uses
		// reset(false) so the login result and host activity survive its refetch.
		if (direct) {
			mLoginCompleted = false;
			mLoginOk = false;
			finishTask();
		}
		mHdShown = false;
		// Clears the shared login-called flag so the wait timer in onBulletinPicDownloaded only
		// sees login calls made after this reset.
		AccountInfo.setLoginCalled(false);
	}

	@SuppressWarnings("unused")
	public void init(Activity undertaker) {

		// reset(true) nulls mActivity, so the new activity has to be assigned after it, not
		// before.
		reset(true);
		SupportLog.info("OldCompetitionBulletinInitializer", "init before Entry!");

		mActivity = undertaker;
		mContext = mActivity.getApplicationContext();
		// Without network the activity is kept but no fetch starts; a later onLoginFinished can
		// still fetch.
		if (!ConnectionTools.isNetworkConnected(undertaker.getApplicationContext())) {
			SupportLog.info("OldCompetitionBulletinInitializer", "net work not ok, return!");
			return;
		}

		// 构造当前计时器，开始fetch竞猜预参数
		mFetchStartTime = System.currentTimeMillis();
		fetchBulletinInfo();
	}

	/**
	 * @param ok
	 */
	public void onLoginFinished(boolean ok) {
		SupportLog.info("OldCompetitionBulletinInitializer", "init after Entry! ok = ", ok, "  activityIsNull:" + mActivity);

		// Recorded before any early return, so a picture download that finishes later can read the
		// login outcome.
		mLoginOk = ok;
		mLoginCompleted = true;
		// activity为空时，match类型的弹窗放弃
		if (null == mActivity && "match".equalsIgnoreCase(mBulletinType)) {
			SupportLog.info("OldCompetitionBulletinInitializer", "activity null, return!");
			return;
		}

		// A login-only campaign stops here after a failed login, with no refetch.
		if (mNeedLogin && !ok) {
			return;
		}
		if (!ConnectionTools.isNetworkConnected(mContext)) {
			SupportLog.info("OldCompetitionBulletinInitializer", "net work not ok, return!");
			return;
		}

		// 先处理一下自己
		reset(false);

		// 构造当前计时器，开始fetch竞猜预参数
		mFetchStartTime = System.currentTimeMillis();
		fetchBulletinInfo();
	}

	// 接口返回超时后，该次竞猜不再弹窗
	private void fetchBulletinInfo() {

		// Both timeouts read the same preference, which onBulletinInfoFetched writes from the
		// server timeout in seconds; e.g. timeout 10 is stored as 10000 ms and used by the next
		// fetch.
		mFetchTimeout = PrefUtil.getInt(mContext,
				"competition_bulletin_timeout", 30000);
		mWaitTimeout = PrefUtil.getInt(mContext,
				"competition_bulletin_timeout", 30000);
		SupportLog.info("OldCompetitionBulletinInitializer",
				"begin fetch, fetch timeout = ", mFetchTimeout,
				" wait timeout = ", mWaitTimeout);
		// Captured by the timer so it can tell whether this is still the latest fetch.
		final int seq = ++mFetchSeq;

		BulletinTasks2.fetchBulletinInfoAsync(mContext, new BulletinTasks2.Callback2() {
			@Override
			public void onResult(JSONObject jo) {
				onBulletinInfoFetched(jo);
			}
		});
		// new Handler() binds to the calling thread's Looper. If no content is ready when it
		// fires, mFetchTimedOut makes later callbacks drop their results and finishTask clears the
		// activity.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (seq == mFetchSeq && !mBulletinReady) {
					SupportLog.info("OldCompetitionBulletinInitializer",
							"timeout,mFetchInfoTimeout=", mFetchTimeout);
					mFetchTimedOut = true;
					finishTask();
				}
			}
		}, mFetchTimeout);
	}

	private void showBulletin(final String pic, final String url) {
		SupportLog.info("OldCompetitionBulletinInitializer",
				"startShowBulletin entry! pic = ", pic, " url = ",
				url);

		// Both bail-outs undo the count that shouldShowBulletin added, since the popup never
		// appears.
		if (null == mActivity) {
			SupportLog.info("OldCompetitionBulletinInitializer", "activity null, return");

			rollBackShowTimes();
			return;
		}

		if (mFetchTimedOut) {
			SupportLog.info("OldCompetitionBulletinInitializer",
					"startShowBulletin fetch info timeout return");

			rollBackShowTimes();

			return;
		}

		Intent intent = new Intent();
		intent.putExtra("function_code", 2072);
		// The extras carry the picture path, link, campaign id and the detail button switch;
		// hide_bottom_bar is the inverse of showshare.
		intent.putExtra("pic_path", pic);
		intent.putExtra("have_detail_button", mHasDetailButton);
		intent.putExtra("url", url);
		intent.putExtra("activityid", mActivityId);
		intent.putExtra("hide_bottom_bar", !mShowShare);

		intent.putExtra("is_in_sdk_call", true);
		// 开始拼接横竖屏数据从桥接服务端到插件端
		boolean isLandscape = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		intent.putExtra("screen_orientation", isLandscape);

		ActivityLauncher.launch(mActivity, intent, null);

		// After a logged-in show the activity is cleared so nothing further pops up; otherwise it
		// is kept for the refetch that onLoginFinished starts.
		if (mLoginOk) {
			finishTask();
		}
	}

	@SuppressWarnings({ "unused" })
	private void onBulletinInfoFetched(JSONObject jo) {
		SupportLog.info("OldCompetitionBulletinInitializer",
				"onBulletinInfoFetched entry! info = ", jo);

		// A response after the timer fired is ignored; a null response just returns, leaving the
		// timer to end the process since nothing became ready.
		if (mFetchTimedOut) {
			SupportLog.info("OldCompetitionBulletinInitializer",
					"onBulletinInfoFetched fetch info timeout return");
			return;
		}
		if (null == jo) {
			return;
		}

		// {
		// 	"errno":0,
		// 	"errmsg": "",
		// 	"data" : {
		// 		"activity": {
		// 			"direct_url": "",
		// 			"background": "",
		// 			"qids": false,
		// 			"timeout" : 30
		// 		}
		// 	}
		// }
		try {
			// A missing errno defaults to -1 and counts as an error.
			int errno = jo.optInt("errno", -1);
			if (0 != errno) {
				finishTask();
				return;
			}

			// getJSONObject and getString throw on missing keys; the catch at the end logs and
			// returns without calling finishTask.
			JSONObject data = jo.getJSONObject("data");
			JSONObject bulletin = data.getJSONObject("activity");

			// The server timeout is in seconds and only affects the next fetch; 0 or missing keeps
			// the stored value.
			int timeout = bulletin.optInt("timeout", -1);
			if (timeout > 0) {
				PrefUtil.putInt(mContext,
						"competition_bulletin_timeout", timeout * 1000);
			}
			// qids true ends the process with no popup.
			boolean randomQids = bulletin.optBoolean("qids", false);
			if (randomQids) {
				finishTask();
				return;
			}

			mDirectUrl = bulletin.optString("direct_url", "");
			mActivityId = bulletin.optInt("id", 0);
			// A direct_url with a special scheme must also pass isSpecialUrl, or the process ends.
			if (BulletinHelper.isSpecialScheme(mDirectUrl)) {
				if (!BulletinHelper.isSpecialUrl(mDirectUrl)) {
					finishTask();
					return;
				}
			}
			mShowTimesPerDay = bulletin.optInt("showtimes", 0);
			// needlogin and showshare are on only for the value 1; showbutton defaults to 1, so
			// the detail button shows unless the server sends another value.
			mNeedLogin = bulletin.optInt("needlogin", 0) == 1 ? true
					: false;
			mBulletinType = bulletin.getString("type");
			mShowShare = bulletin.optInt("showshare", 0) == 1 ? true : false;
			// 默认显示按钮
			mHasDetailButton = bulletin.optInt("showbutton", 1) == 1 ? true : false;

			if ("match".equalsIgnoreCase(mBulletinType)) {
				if (!mNeedLogin && mLoginOk) {
					// 不需要登录的活动在已登录时不显示
					finishTask();

					SupportLog.info("OldCompetitionBulletinInitializer",
							"mBulletinShowNeedLogin", mNeedLogin, "mIsLoginOK", mLoginOk, "  login state is not match,so do not show!!!! ");
					return;
				}

				// This call already counts the show, so later paths that drop the popup call
				// rollBackShowTimes to undo it.
				if (!shouldShowBulletin()) {
					// 已经到达显示最大次数，不显示弹窗
					finishTask();
					return;
				}

				String background = bulletin.getString("background");

				JSONObject ext = bulletin.getJSONObject("ext");
				if (TextUtils.isEmpty(background)) {
					SupportLog.info("OldCompetitionBulletinInitializer",
							"important msg  is null, [background] in interface should not null.");

					rollBackShowTimes();

					// Before login the activity is kept, so the refetch after login can try again.
					if (mLoginOk) {
						finishTask();
					}
					return;
				}

				// The picture result goes to onBulletinPicDownloaded; until then mBulletinReady
				// stays false, so the fetch timer can still cancel.
				BulletinTasks2.fetchBulletinInfoWithCallback(mContext, false, background, new BulletinTasks2.Callback2() {
					@Override
					public void onResult(JSONObject jo) {
						onBulletinPicDownloaded(jo);
					}
				});

			} else if ("normal".equalsIgnoreCase(mBulletinType)) {
				// Marked ready before validation, so the fetch timer no longer cancels this fetch
				// even if title or description turns out empty.
				mBulletinReady = true;
				mTitle = bulletin.getString("title");
				mDescription = bulletin.getString("description");

				// 登录后再显示hd参数
				mNeedLogin = true;

				if (TextUtils.isEmpty(mTitle) || TextUtils.isEmpty(mDescription)) {
					finishTask();
					return;
				}

				// Before login nothing is shown; onLoginFinished refetches and this branch runs
				// again with mLoginOk set.
				boolean loginOK = mLoginOk;
				if (loginOK) {
					if (!mHdShown) {
						showHdBulletin();
					}
					finishTask();
				}

			} else {
				// Unknown types return without finishTask, so the activity stays set.
				return;
			}

		} catch (Throwable e) {
			SupportLog.error("OldCompetitionBulletinInitializer",
					"parse bulletin info error",
					e.getLocalizedMessage());
		}
	}

	private void showHdBulletin() {
		try {
			// Builds {data:{has_hd:true, hd:{title, description, direct_url, display_perday,
			// activityid}}, isLandscape} for showHdInfo, which also gets the current account and
			// the activity, which may be null.
			JSONObject result = new JSONObject();

			JSONObject data = new JSONObject();
			result.put("data", data);
			data.put("has_hd", true);

			JSONObject hd = new JSONObject();
			data.put("hd", hd);
			hd.put("title", mTitle);
			hd.put("description", mDescription);
			hd.put("direct_url", mDirectUrl);
			hd.put("display_perday", mShowTimesPerDay);
			hd.put("activityid", mActivityId);
			boolean isLandScape = false;
            // A failed orientation lookup falls back to portrait.
            try {
				isLandScape = mActivity != null && mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            } catch (Exception e) {}
            
			result.put("isLandscape",isLandScape);
			
			SupportLog.debug("OldCompetitionBulletinInitializer", "isLandscape:",isLandScape,",mActivity==null :",(null == mActivity)); 
	
			PlanningManager.getInstance(mActivity).showHdInfo(AccountInfo.getCurrent(), result, mActivity);
		} catch (Throwable e) {
			e.printStackTrace();

			SupportLog.error("OldCompetitionBulletinInitializer",
					"show org hd error",
					e.getLocalizedMessage());
		}

	}

	@SuppressWarnings({ "unused" })
	private void onBulletinPicDownloaded(JSONObject jo) {

		SupportLog.info("OldCompetitionBulletinInitializer",
				"onBulletinPicDownloaded Entry!, jo = ", jo);

		// Once timed out, the picture is dropped and the count added by shouldShowBulletin is
		// undone.
		if (mFetchTimedOut) {
			SupportLog.info("OldCompetitionBulletinInitializer",
					"onBulletinPicDownloaded fetch info timeout return");

			rollBackShowTimes();
			return;
		}

		// An empty path leaves mBulletinReady false, so besides the rollback the fetch timer later
		// ends the process.
		mPicPath = BulletinTasks2.stringUrlByEntryInfo(jo);
		SupportLog.info("OldCompetitionBulletinInitializer",
				"bulletin pic path = ", mPicPath);

		if (TextUtils.isEmpty(mPicPath)) {
			SupportLog.info("OldCompetitionBulletinInitializer",
					"bulletin pic path empty! return");

			rollBackShowTimes();
			return;
		}

		// Set only after a usable picture, which stops the fetch timer from cancelling.
		mBulletinReady = true;

		if (null == mActivity) {
			SupportLog.info("OldCompetitionBulletinInitializer",
					"activity null, return!");
			return;
		}

		// Shows at once when login has ended and either succeeded or is not required; e.g.
		// needlogin 0 with a failed login still shows.
		if (mLoginCompleted && (mLoginOk || !mNeedLogin)) {
			// 已经完成登录请求，直接弹窗
			SupportLog.info("OldCompetitionBulletinInitializer",
					"login if fine, show the bulletin");
			showBulletin(mPicPath, mDirectUrl);

		} else {

			// Login-only campaigns wait for the refetch in onLoginFinished, which counts the show
			// again, so this attempt's count is undone.
			if (mNeedLogin) {
				SupportLog.info("OldCompetitionBulletinInitializer",
						"bulletin need show after login, return");

				rollBackShowTimes();

				// 需要登录
				return;
			}

			// A login is underway, so the refetch after it decides instead.
			if (AccountInfo.isLoginCalled()) {
				SupportLog.info("OldCompetitionBulletinInitializer",
						"login called, just wait login fine!");
				rollBackShowTimes();

				return;
			}

			// 还没有登录请求，等待剩余的超时时间后再判断
			long wait = mWaitTimeout - (System.currentTimeMillis() - mFetchStartTime);
			if (wait < 0) {
				wait = 0;
			}
			SupportLog.info("OldCompetitionBulletinInitializer",
					"wait login call to = ", wait);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					SupportLog.info("OldCompetitionBulletinInitializer",
							"wait login call timeout!");

					// 登录没调用，
					if (!AccountInfo.isLoginCalled()) {
						SupportLog.info("OldCompetitionBulletinInitializer",
								"login did not run show bulletin");
						showBulletin(mPicPath, mDirectUrl);

					} else {
						rollBackShowTimes();
					}
				}
			}, wait);
		}
	}

	/**
	 * 判断是否还能显示弹窗，并更新显示次数记录
	 * 
	 * @return
	 */
	private boolean shouldShowBulletin() {
		// The counter lives in three preferences: show count, window start time and the campaign
		// id it belongs to.
		int max = mShowTimesPerDay;

		int count = PrefUtil.getInt(mContext, "competition_bulletin_show_times", 0);
		long ts = PrefUtil.getLong(mContext, "competition_bulletin_begin_count_ts");
		int lastBulletinId = PrefUtil.getInt(mContext, "competition_bulletin_using_id", 0);
		boolean isSameBulletin = lastBulletinId == mActivityId;

		SupportLog.info("OldCompetitionBulletinInitializer",
				"shouldShowBulletin entry! times = ", count,
				" ts = ", ts, " max = ", max, "  lastBulletinId:", lastBulletinId, "  currId:", mActivityId, " isSame:", isSameBulletin);

		//加上id判断，当两次id相同才进判断，忽略首次进这个方法的情况
		if (!isSameBulletin || 0 == count || ts <= 0) {
			SupportLog.info("OldCompetitionBulletinInitializer",
					"can show bulletin, first time");
			// it's the first time to show, record the ts
			PrefUtil.putLong(mContext,
					"competition_bulletin_begin_count_ts",
					System.currentTimeMillis());
			PrefUtil.putInt(mContext,
					"competition_bulletin_show_times", 1);
			//缓存使用过的活动id
			PrefUtil.putInt(mContext, "competition_bulletin_using_id", mActivityId);
			return true;
		}
		// 不是首次，需要检测时间
		long delta = System.currentTimeMillis() - ts;

		SupportLog.info("OldCompetitionBulletinInitializer", "delta = ", delta);

		// 86400000 ms is 24 hours; past that the window restarts at 1 for the current id.
		if (delta > 86400000L) {
			// 已经过了最大时间（一天）, 刷新数据
			SupportLog.info("OldCompetitionBulletinInitializer",
					"can show, out of timeline, recount!");
			PrefUtil.putLong(mContext,
					"competition_bulletin_begin_count_ts",
					System.currentTimeMillis());
			PrefUtil.putInt(mContext,
					"competition_bulletin_show_times", 1);
			// 对应活动id
			PrefUtil.putInt(mContext, "competition_bulletin_using_id", mActivityId);
			return true;
		}
		// E.g. max 3, same id, count 2 within the day: stores 3 and returns true; the next call
		// finds 3 and returns false.
		if (count < max) {
			SupportLog.info("OldCompetitionBulletinInitializer",
					"can show, not yet touch the max num.");
			PrefUtil.putInt(mContext,
					"competition_bulletin_show_times", (count + 1));
			return true;
		}
		SupportLog.info("OldCompetitionBulletinInitializer", "can not show!");
		return false;
	}

	private void rollBackShowTimes() {

		// Undoes one count without going below zero: a stored 0 gives -1, which is not written;
		// window start and id are left as they are.
		int time = PrefUtil.getInt(mContext, "competition_bulletin_show_times", 0) - 1;

		if (time >= 0) {
			PrefUtil.putInt(mContext, "competition_bulletin_show_times", time);

			SupportLog.info("OldCompetitionBulletinInitializer",
					" upShowTimes().   newTimes:", time);
		}
	}

	/**
	 * Ending means dropping the activity: showBulletin, onBulletinPicDownloaded and match handling
	 * in onLoginFinished stop on null, and only init supplies a new one.
	 */
	private void finishTask() {
		SupportLog.info("OldCompetitionBulletinInitializer", "finishTask Entry!");
		mActivity = null;
	}
}
