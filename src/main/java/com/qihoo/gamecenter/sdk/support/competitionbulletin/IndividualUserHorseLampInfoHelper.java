/*
 * Caches one server-provided horse-lamp entry per account qid in the
 * "qh_individual_user_lamp_infos" preference store and limits how often it is shown.
 * updateIndividualUserHorseLampInfo runs on an AsyncTask. It removes the stored entry for the
 * current qid and calls the same fetch as the bulletin helper. It then picks the first lamp marked
 * for this user, saves it if its type is "lamp", and optionally shows it through
 * IndividualHorselampManager. The entry lives under the bare qid key while the show counters use
 * prefixed keys, so clearing the entry keeps the counters that shouldShowHorseLamp compares
 * against.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class IndividualUserHorseLampInfoHelper
{

	/**
	 * Parses a new HorseLampInfo from the JSON stored under the qid on every call. It returns null
	 * for an empty qid or when nothing is stored.
	 */
	public static HorseLampInfo getUserHorseLampInfo(Context context, String qid)
	{
		SupportLog.info("IndividualUserHorseLampInfoHelper", "getUserHorseLampInfo: ", qid);

		if (TextUtils.isEmpty(qid)) {
			return null;
		}

		String json = PrefUtil.getString(context, qid, "", "qh_individual_user_lamp_infos");
		if (TextUtils.isEmpty(json)) {
			return null;
		}

		HorseLampInfo horseLampInfo = new HorseLampInfo();
		horseLampInfo.parseFrom(json);

		return horseLampInfo;
	}

	/**
	 * 清除指定用户的跑马灯信息
	 */
	private static void clearUserHorseLampInfo(Context context, String qid) {

		// There is no local file to delete here, because the background is kept as a URL. Only the
		// bare qid key is removed, which leaves the show counters in place.
		HorseLampInfo info = getUserHorseLampInfo(context, qid);
		if (null == info) {
			return;
		}

		PrefUtil.remove(context, qid, "qh_individual_user_lamp_infos");
	}

	/**
	 * 保存个人用户跑马灯信息
	 */
	private static void saveUserHorseLampInfo(Context context, HorseLampInfo horseLampInfo) {
		SupportLog.info("IndividualUserHorseLampInfoHelper", "saveUserHorselampInfo: ", horseLampInfo);

		if (null == horseLampInfo) {
			return;
		}

		// The entry's own qid is the preference key, so an entry without a qid is dropped rather
		// than saved where getUserHorseLampInfo could not find it.
		String qid = horseLampInfo.getQid();
		if (TextUtils.isEmpty(qid)) {
			SupportLog.info("IndividualUserHorseLampInfoHelper",
					"saveUserHorselampInfo info qid is empty return!");
			return;
		}

		String savedStr = horseLampInfo.toSavedString();
		if (TextUtils.isEmpty(savedStr)) {
			SupportLog.info("IndividualUserHorseLampInfoHelper",
					"saveUserHorselampInfo info saved string is empty return!");
			return;
		}

		PrefUtil.putString(context, qid, savedStr, "qh_individual_user_lamp_infos");
	}

	/**
	 * 刷新用户跑马灯信息，清除旧数据后拉取新数据并判断是否显示
	 */
	public static void updateIndividualUserHorseLampInfo(final Activity activity, final boolean showHorselamp) {
		SupportLog.info("IndividualUserHorseLampInfoHelper", "updateIndividualUserHorselampInfo entry!");

		if ((null == activity) || (activity.isFinishing())) {
			SupportLog.info("IndividualUserHorseLampInfoHelper",
					"updateIndividualUserHorselampInfo  activity param is empty!");
			return;
		}

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(final Void... avoid) {
				// Re-checked in the background because the activity can finish after the task is
				// scheduled.
				if ((null == activity) || (activity.isFinishing())) {
					SupportLog.info("IndividualUserHorseLampInfoHelper",
							"updateIndividualUserHorselampInfo  activity param is empty!");
					return "";
				}

				final Context context = activity.getApplicationContext();

				String qid = AccountInfo.getQid();
				if (TextUtils.isEmpty(qid)) {
					SupportLog.info("IndividualUserHorseLampInfoHelper",
							"updateIndividualUserHorselampInfo qid is empty return!");
					return null;
				}

				// clear old horselamp content ！
				IndividualUserHorseLampInfoHelper.clearUserHorseLampInfo(context, qid);

				// Old content is already gone at this point. A missing cookie, a server error, no
				// matching lamp or a non-"lamp" type therefore leaves nothing stored.
				String loginCookie = AccountInfo.getCookie();
				if (TextUtils.isEmpty(loginCookie)) {
					SupportLog.info("IndividualUserHorseLampInfoHelper",
							"updateIndividualUserHorselampInfo login cookie empty return!");
					return null;
				}

				JSONObject jo = BulletinTasks2.fetchBulletinInfoSync(context);
				SupportLog.info("IndividualUserHorseLampInfoHelper", "server ret jo: ", jo);

				try {
					// errno defaults to -1, so a response lacking it is a failure. Missing
					// required keys make getJSONObject, getJSONArray or getString throw, and the
					// catch below logs the exception before the task ends.
					int errno = jo.optInt("errno", -1);
					if (0 != errno) {
						return null;
					}

					JSONObject data = jo.getJSONObject("data");
					JSONArray lamps = data.getJSONArray("lamp");

					// The loop stops at the first lamp with qids true. If none has it, lampObject
					// ends as the last element, or as this empty object when the array is empty,
					// and the check after the loop rejects it either way.
					JSONObject lampObject = new JSONObject();
					for (int i = 0; i < lamps.length(); i++) {
						lampObject = (JSONObject) lamps.get(i);
						if (lampObject.optBoolean("qids", false)) {
							break;
						}
					}

					if (!lampObject.optBoolean("qids", false)) {
						return null;
					}

					String directUrl = lampObject.optString("direct_url", "");// 点击跳转的url
					int lampId = lampObject.optInt("id", 0);// 跑马灯ID
					int lampShowTimes = lampObject.optInt("showtimes", 0);// 跑马灯弹数 每天弹数
					String lampType = lampObject.getString("type");// 跑马灯类型
					boolean showBtn = lampObject.optInt("showbutton", 1) == 1;// 默认1显示

					HorseLampInfo toSaveLampInfo = null;

					// 仅处理 lamp 类型
					if ("lamp".equals(lampType)) {
						// Only the description must be non-empty. The title and background URL are
						// stored as received, and the image is not downloaded here.
						String title = lampObject.getString("title");
						String description = lampObject.getString("description");
						String picUrl = lampObject.getString("background");
						if (TextUtils.isEmpty(description)) {
							return null;
						}

						toSaveLampInfo = HorseLampInfo.create(qid, title, description, directUrl, lampShowTimes,
								picUrl, lampId);
					}

					// A type other than "lamp" leaves this null, so nothing is saved. With &&
					// short-circuiting, shouldShowHorseLamp updates its counters only when
					// showHorselamp is true; it is given the application context, which is enough
					// for the preference reads and writes.
					if (null != toSaveLampInfo) {
						// save the new horselamp data
						IndividualUserHorseLampInfoHelper.saveUserHorseLampInfo(context, toSaveLampInfo);
						// show horselamp?
						boolean showLampBar = showHorselamp && null!=activity &&
								shouldShowHorseLamp(context, qid, toSaveLampInfo.getShowTimesPerDay(),
										toSaveLampInfo.getLampId());
						if (showLampBar) {
							IndividualHorselampManager.getInstance().showHorselamp(activity, toSaveLampInfo,
									false);
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
					SupportLog.error("IndividualUserHorseLampInfoHelper", "parse server ret error: ", e);
				}

				return null;
			}
		}.execute();
	}

	/**
	 * 判断是否可以显示跑马灯，根据现在的时间测算。
	 */
	public static boolean shouldShowHorseLamp(Context context, String qid, long showTimesPerDay, int curLampId) {
		SupportLog.info("IndividualUserHorseLampInfoHelper", "shouldShowHorselamp, qid: ", qid, " showTimesPerDay: ",
				showTimesPerDay);

		// The rules match shouldShowBulletin but use horselamp_ keys. A new id, a zero count or a
		// missing window start opens a fresh window with a count of 1.
		long showTime = getHorseLampShowTimes(context, qid);
		long beingTs = getHorseLampShowCountTs(context, qid);
		final int lampId = getHorseLampUsingId(context, qid);
		boolean isSame = lampId == curLampId;

		SupportLog.info("IndividualUserHorseLampInfoHelper", "showTime: ", showTime, " being ts: ", beingTs,
				" CurrlampId:", curLampId," lastLampId:",lampId," isSame:"+isSame);

		if (!isSame || (0 == showTime) || (beingTs <= 0)) {
			SupportLog.info("IndividualUserHorseLampInfoHelper", "can show bulletin, first time");
			saveHorseLampShowCountTs(context, qid, System.currentTimeMillis());
			saveHorseLampShowTimes(context, qid, 1);
			saveHorseLampUsingId(context, qid, curLampId);
			return true;
		}

		// already have showed time
		long now = System.currentTimeMillis();
		long delta = now - beingTs;
		SupportLog.info("IndividualUserHorseLampInfoHelper", "delta = ", delta);

		// Example: with a limit of 2 and a count of 1, a window opened 30 hours ago gives a delta
		// of 108000000, which exceeds 86400000. The window restarts at now with a count of 1, and
		// the method returns true regardless of the limit.
		if (delta > 86400000L) {// out of timeline, recount.
			SupportLog.info("IndividualUserHorseLampInfoHelper", "can show, out of timeline, recount!");
			saveHorseLampShowCountTs(context, qid, System.currentTimeMillis());
			saveHorseLampShowTimes(context, qid, 1);
			saveHorseLampUsingId(context, qid, curLampId);
			return true;
		} else {// in timeline
			// Within the window, a count of 1 and a limit of 2 raises the count to 2 and returns
			// true. A further call finds 2 < 2 false and returns false until the window expires.
			if (showTime < showTimesPerDay) {// not touch the max num yet.
				SupportLog.info("IndividualUserHorseLampInfoHelper", "can show, not touch the max num yet.");
				saveHorseLampShowTimes(context, qid, showTime + 1);
				return true;
			} else {// already touch the max num.
				SupportLog.info("IndividualUserHorseLampInfoHelper", "can not show!");
				return false;
			}
		}
	}

	/**
	 * Keys carry a horselamp_ prefix plus the qid, so the counters never overwrite the entry JSON
	 * stored under the bare qid.
	 */
	private static long getHorseLampShowTimes(Context context, String qid) {
		return PrefUtil.getLong(context, "horselamp_show_times_" + qid, 0L, "qh_individual_user_lamp_infos");
	}

	private static void saveHorseLampShowTimes(Context context, String qid, long times) {
		PrefUtil.putLong(context, "horselamp_show_times_" + qid, times, "qh_individual_user_lamp_infos");
	}

	private static long getHorseLampShowCountTs(Context context, String qid) {
		return PrefUtil.getLong(context, "horselamp_show_count_ts_" + qid, 0L, "qh_individual_user_lamp_infos");
	}

	private static void saveHorseLampShowCountTs(Context context, String qid, long ts) {
		PrefUtil.putLong(context, "horselamp_show_count_ts_" + qid, ts, "qh_individual_user_lamp_infos");
	}

	/**
	 * Defaults to 0 when no id has been saved. Storing a different id through the public setter
	 * makes the next shouldShowHorseLamp call for another id open a new window.
	 */
	public static int getHorseLampUsingId(Context context, String qid) {
		return PrefUtil.getInt(context, "horselamp_using_id_" + qid, 0, "qh_individual_user_lamp_infos");
	}

	public static void saveHorseLampUsingId(Context context, String qid, int id) {
		PrefUtil.putInt(context, "horselamp_using_id_" + qid, id, "qh_individual_user_lamp_infos");
	}
}
