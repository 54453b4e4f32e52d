/*
 * Keeps one server-provided bulletin per account qid in the "qh_individual_user_bulletin_infos"
 * preference store and limits how often it may be shown. updateIndividualUserBulletinInfo runs on
 * an AsyncTask. It clears the stored bulletin for the current qid, fetches the server JSON, builds
 * a match (image) or normal (text) bulletin, saves it, and optionally shows it through
 * IndividualBulletinManager. The bulletin is stored under the bare qid key, while the display
 * counters use prefixed keys in the same store. Clearing a bulletin therefore leaves its counters
 * in place for shouldShowBulletin's same-id check.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.FileUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.support.utils.ImageDownloadHelper;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.io.File;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class IndividualUserBulletinInfoHelper
{

	/**
	 * Nothing is cached, so each call re-reads and re-parses the stored string into a new
	 * BulletinInfo. It returns null for an empty qid or when nothing is stored.
	 */
	public static BulletinInfo getUserBulletinInfo(Context context, String qid)
	{
		SupportLog.info("IndividualUserBulletinInfoHelper", "getUserBulletinInfo: ", qid);

		if (TextUtils.isEmpty(qid)) {
			return null;
		}

		String json = PrefUtil.getString(context, qid, "", "qh_individual_user_bulletin_infos");
		if (TextUtils.isEmpty(json)) {
			return null;
		}

		BulletinInfo ret = new BulletinInfo();
		ret.parseFrom(json);

		return ret;
	}

	/**
	 * 清除对应用户的公告信息
	 */
	private static void clearUserBulletinInfo(Context context, String qid) {
		// Loading the stored info first lets the copied background image be deleted along with the
		// preference entry. When nothing is stored, nothing is removed.
		BulletinInfo bulletinInfo = getUserBulletinInfo(context, qid);
		if (null == bulletinInfo) {
			return;
		}

		IconInfo iconInfo = bulletinInfo.getIconInfo();
		if (null != iconInfo) {
			String filePath = iconInfo.filePath;
			if (!TextUtils.isEmpty(filePath)) {
				FileUtil.deleteFile(filePath);
			}
		}

		// Only the bare qid key is removed. The show-count, window-start and using-id keys
		// survive, so a re-fetched bulletin with the same id keeps its daily count.
		PrefUtil.remove(context, qid, "qh_individual_user_bulletin_infos");
	}

	/**
	 * 保存指定用户的公告信息
	 */
	private static void saveUserBulletinInfo(Context context, BulletinInfo bulletinInfo) {
		SupportLog.info("IndividualUserBulletinInfoHelper", "saveUserBulletinInfo: ", bulletinInfo);

		if (null == bulletinInfo) {
			return;
		}

		// The bulletin's own qid becomes the preference key, so a bulletin without one could never
		// be found by getUserBulletinInfo and is not stored.
		String qid = bulletinInfo.getQid();
		if (TextUtils.isEmpty(qid)) {
			SupportLog.info("IndividualUserBulletinInfoHelper",
					"saveUserBulletinInfo info qid is empty return!");
			return;
		}

		String savedStr = bulletinInfo.toSavedString();
		if (TextUtils.isEmpty(savedStr)) {
			SupportLog.info("IndividualUserBulletinInfoHelper",
					"saveUserBulletinInfo info saved string is empty return!");
			return;
		}

		PrefUtil.putString(context, qid, savedStr, "qh_individual_user_bulletin_infos");
	}

	/**
	 * 刷新联运用户公告，会清除之前的旧数据 ----> 如果拉取到了新数据，读取公告图片，并存本地 ----> 然后做些个是否显示的判断，看是否推送使用
	 */
	public static void updateIndividualUserBulletinInfo(final Activity hostActivity, final boolean showBulletin) {
		SupportLog.info("IndividualUserBulletinInfoHelper", "updateIndividualUserBulletinInfo entry!");

		if ((null == hostActivity) || (hostActivity.isFinishing())) {
			SupportLog.info("IndividualUserBulletinInfoHelper",
					"updateIndividualUserBulletinInfo  param context is empty,so return!");
			return;
		}

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(final Void... avoid) {
				// Checked again here because the activity may start finishing between scheduling
				// the task and the task running.
				if ((null == hostActivity) || (hostActivity.isFinishing())) {
					SupportLog.info("IndividualUserBulletinInfoHelper",
							"updateIndividualUserBulletinInfo  param context is empty,so return!");
					return "";
				}

				final Context context = hostActivity.getApplicationContext();
				String qid = AccountInfo.getQid();
				if (TextUtils.isEmpty(qid)) {
					SupportLog.info("IndividualUserBulletinInfoHelper",
							"updateIndividualUserBulletinInfo qid is empty return!");
					return null;
				}

				// clear old bulletin data first ！
				IndividualUserBulletinInfoHelper.clearUserBulletinInfo(context, qid);

				// Clearing has already happened at this point. A missing cookie, a server error,
				// qids false or an unknown type all leave the user with no stored bulletin rather
				// than a stale one.
				String loginCookie = AccountInfo.getCookie();
				if (TextUtils.isEmpty(loginCookie)) {
					SupportLog.info("IndividualUserBulletinInfoHelper",
							"updateIndividualUserBulletinInfo login cookie empty return!");
					return null;
				}

				JSONObject jo = BulletinTasks2.fetchBulletinInfoSync(context);
				SupportLog.info("IndividualUserBulletinInfoHelper", "server ret jo: ", jo);

				try {
					// errno defaults to -1, so a response without it counts as a failure. Any
					// exception while reading the response, such as getJSONObject or getString on
					// a missing key, falls to the catch below, and the task ends with nothing
					// saved.
					int errno = jo.optInt("errno", -1);
					if (0 != errno) {
						return null;
					}

					JSONObject data = jo.getJSONObject("data");
					JSONObject activity = data.getJSONObject("activity");
					// When qids is false, the activity is not meant for this user, and the task
					// stops with the old data already gone.
					boolean qids = activity.optBoolean("qids", false);
					if (!qids) {
						return null;
					}
					String directUrl = activity.optString("direct_url", "");
					int showTimesPerDay = activity.optInt("showtimes", 0);
					String bulletinType = activity.getString("type");
					int bulletinId = activity.optInt("id", 0);
					// showbutton defaults to 1, so the button is shown unless the server sends
					// another value, for example 0.
					boolean showBtn = (activity.optInt("showbutton", 1) == 1);// 默认1显示

					BulletinInfo toSaveBulletinInfo = null;

					// 此类型为图片，拉取背景图并复制到本地
					if ("match".equals(bulletinType)) {
						boolean showShare = (activity.optInt("showshare", 0) == 1);
						String backgroundUrl = activity.getString("background");
						// The destination path is made before the download. Either a failed
						// download (empty image path) or no free file name ends the task without
						// saving.
						String newBulletinPicFilePath = createFilePathForQid(context, qid);

						String imgPath = ImageDownloadHelper.getImagePath(
								ImageDownloadHelper.downloadImageSync(context, backgroundUrl, false));
						if (TextUtils.isEmpty(imgPath)) {
							return null;
						}

						if (TextUtils.isEmpty(newBulletinPicFilePath)) {
							return null;
						}

						File srcFile = new File(imgPath);
						File desFile = new File(newBulletinPicFilePath);
						// The downloaded image is copied into the app's files directory. The
						// stored bulletin then points at a file that clearUserBulletinInfo deletes
						// on the next refresh.
						FileUtil.copyFile(srcFile, desFile);
						toSaveBulletinInfo = BulletinInfo.createMatchBulletin(qid, newBulletinPicFilePath, directUrl,
								showShare, showTimesPerDay, showBtn, bulletinId);
					} else if ("normal".equals(bulletinType)) {
						String title = activity.getString("title");
						String description = activity.getString("description");
						if (TextUtils.isEmpty(title)) {
							return null;
						}

						if (TextUtils.isEmpty(description)) {
							return null;
						}
						toSaveBulletinInfo = BulletinInfo.createNormalBulletin(qid, title, description, directUrl,
								showTimesPerDay, bulletinId);
					}

					// A type other than "match" or "normal" leaves this null, so nothing is saved
					// or shown. Because && short-circuits, shouldShowBulletin, which updates the
					// stored counters, runs only when showBulletin is true, so a silent refresh
					// does not use up a daily show.
					if (null != toSaveBulletinInfo) {
						// save the new bulletin data
						IndividualUserBulletinInfoHelper.saveUserBulletinInfo(context, toSaveBulletinInfo);
						// show bulletin?
						boolean needShow = showBulletin && (null!=hostActivity) &&
								shouldShowBulletin(hostActivity, qid, toSaveBulletinInfo.getShowTimesPerDay(),
										toSaveBulletinInfo.getBulletinId());
						if (needShow) {
							IndividualBulletinManager.getInstance().showBulletin(hostActivity, toSaveBulletinInfo,
									false);
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
					SupportLog.error("IndividualUserBulletinInfoHelper", "parse server ret error: ", e);
				}

				return null;
			}
		}.execute();
	}

	/**
	 * 判断是否可以显示公告，根据现在的时间测算。
	 */
	public static boolean shouldShowBulletin(Context context, String qid, long showTimesPerDay, int curBulletinId) {
		SupportLog.info("IndividualUserBulletinInfoHelper", "shouldShowBulletin, qid: ", qid, " showTimesPerDay: ",
				showTimesPerDay);

		// Three stored values drive the decision: the shows so far in the current window, the
		// window's start time in milliseconds, and the bulletin id being counted.
		long showTime = getBulletinShowTimes(context, qid);
		long beingTs = getBulletinShowCountTs(context, qid);
		int lastBulletinId = getBulletinUsingId(context, qid);
		boolean isSame = (lastBulletinId == curBulletinId);

		SupportLog.info("IndividualUserBulletinInfoHelper", "showTime: ", showTime, " being ts: ", beingTs,
				" CurrbulletinId:", curBulletinId," lastBulletinId:",lastBulletinId," isSame:"+isSame);

		// A different bulletin id, a zero count or no window start opens a new window with a count
		// of 1. It returns true without checking showTimesPerDay, so even a limit of 0 allows this
		// first show.
		if (!isSame || (0 == showTime) || (beingTs <= 0)) {
			SupportLog.info("IndividualUserBulletinInfoHelper", "can show bulletin, first time");
			saveBulletinShowCountTs(context, qid, System.currentTimeMillis());
			saveBulletinShowTimes(context, qid, 1);
			saveBulletinUsingId(context, qid, curBulletinId);
			return true;
		}

		// already have showed time
		long now = System.currentTimeMillis();
		long delta = now - beingTs;
		SupportLog.info("IndividualUserBulletinInfoHelper", "delta = ", delta);

		// 86400000 ms is 24 hours, so the window runs for 24 hours from its start rather than for
		// a calendar day. Once it has passed, the window restarts at now with a count of 1.
		if (delta > 86400000L) {// out of timeline, recount.
			SupportLog.info("IndividualUserBulletinInfoHelper", "can show, out of timeline, recount!");
			saveBulletinShowCountTs(context, qid, System.currentTimeMillis());
			saveBulletinShowTimes(context, qid, 1);
			saveBulletinUsingId(context, qid, curBulletinId);
			return true;
		} else {// in timeline
			// Example: with a limit of 3 and a count of 2, a window opened 3 hours ago gives a
			// delta of about 10800000. That is inside the window, so the count becomes 3 and the
			// method returns true. The next call finds 3 < 3 false and returns false until the
			// window expires.
			if (showTime < showTimesPerDay) {// not touch the max num yet.
				SupportLog.info("IndividualUserBulletinInfoHelper", "can show, not touch the max num yet.");
				saveBulletinShowTimes(context, qid, showTime + 1);
				return true;
			} else {// already touch the max num.
				SupportLog.info("IndividualUserBulletinInfoHelper", "can not show!");
				return false;
			}
		}
	}

	/**
	 * Builds a path "qh_<qid>_<millis>" in the app's internal files directory that does not yet
	 * exist, trying up to 10 times. It returns null if every candidate exists or an exception is
	 * thrown.
	 */
	private static String createFilePathForQid(Context context, String qid) {
		SupportLog.info("IndividualUserBulletinInfoHelper", "createFilePathForQid : ", qid);

		String ret = null;
		try {
			String dirPath = context.getFilesDir().getAbsolutePath();

			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			SupportLog.info("IndividualUserBulletinInfoHelper", "createFilePathForQid dir: ", dirPath);

			String filePath = null;
			final int tryTimes = 10;
			for (int i = 0; i < tryTimes; i++) { // 尝试10次
				filePath = dirPath + File.separator + "qh_" + qid + "_" + System.currentTimeMillis();
				if (!(new File(filePath)).exists()) {
					ret = filePath;
					break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			SupportLog.error("IndividualUserBulletinInfoHelper", "createFilePathForQid error: ", e);
		}
		SupportLog.info("IndividualUserBulletinInfoHelper", "createFilePathForQid ret: ", ret);

		return ret;
	}

	/**
	 * Counter keys are a prefix plus the qid, so they share the bulletin store without overwriting
	 * the bulletin JSON kept under the bare qid.
	 */
	private static long getBulletinShowTimes(Context context, String qid) {
		return PrefUtil.getLong(context, "bulletin_show_times_" + qid, 0L, "qh_individual_user_bulletin_infos");
	}

	private static void saveBulletinShowTimes(Context context, String qid, long times) {
		PrefUtil.putLong(context, "bulletin_show_times_" + qid, times, "qh_individual_user_bulletin_infos");
	}

	private static long getBulletinShowCountTs(Context context, String qid) {
		return PrefUtil.getLong(context, "bulletin_show_count_ts_" + qid, 0L, "qh_individual_user_bulletin_infos");
	}

	private static void saveBulletinShowCountTs(Context context, String qid, long ts) {
		PrefUtil.putLong(context, "bulletin_show_count_ts_" + qid, ts, "qh_individual_user_bulletin_infos");
	}
	
	/**
	 * Defaults to 0 when no id has been saved for the qid.
	 */
	public static int getBulletinUsingId(Context context, String qid) {
		return PrefUtil.getInt(context, "bulletin_show_using_id_" + qid, 0, "qh_individual_user_bulletin_infos");
	}
	
	private static void saveBulletinUsingId(Context context, String qid, int id) {
		PrefUtil.putInt(context, "bulletin_show_using_id_" + qid, id, "qh_individual_user_bulletin_infos");
	}
}
