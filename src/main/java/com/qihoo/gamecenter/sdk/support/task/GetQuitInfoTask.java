/*
 * Fetches the list of items to show when the game exits. On a background thread it builds a signed
 * URL carrying the app key, a nonce and the access token, requests it, decrypts the reply with
 * desKey and parses it into a QuitInfoResponse. The result then goes, on the main thread, to the
 * HttpCallback given to the constructor. Entries without a type or id are skipped; notice text is
 * read only for "notice" items and a room id only for "wukong" items.
 */
package com.qihoo.gamecenter.sdk.support.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher.NameValuePair2;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetQuitInfoTask extends AsyncTask<String, Integer, GetQuitInfoTask.QuitInfoResponse> {
	public class QuitInfo implements Comparable {
		private String type;
		private String title;
		private String url;
		private String[] notices;
		private int weight;
		private String id;
		private String btnText;
		private String btnUrl;
		private String roomId;
		
		public String getType() {
			return this.type;
		}
		
		public String getTitle() {
			return this.title;
		}
		
		public String getUrl() {
			return this.url;
		}
		
		public String[] getNotices() {
			return this.notices;
		}
		
		public int getWeight() {
			return this.weight;
		}
		
		public String getId(){
			return this.id;
		}
		
		public String getBtnText() {
			return this.btnText;
		}
		
		public String getBtnUrl() {
			return this.btnUrl;
		}

		public String getRoomId() {
			return roomId;
		}

		@Override
		public int compareTo(Object o) {
			// Orders by ascending weight, so sorting puts lower weights first; an argument that is
			// not a QuitInfo causes a ClassCastException.
			return this.weight - ((QuitInfo)o).getWeight();
		}
	}
	
	public class QuitInfoResponse {
		private int errno;
		private String errmsg;
		private long time;
		private List<QuitInfo> quitInfos;
		/**
		 * Set to true as soon as any kept entry has a positive weight.
		 */
		private boolean hasWeighted;
		private String kefu;

		public int getErrno() {
			return this.errno;
		}
		
		public List<QuitInfo> getQuitInfos() {
			return this.quitInfos;
		}
		
		public String getKefu() {
			return this.kefu;
		}

	}
	
	private HttpCallback callback;
	private Context context;

	public GetQuitInfoTask(Context context, HttpCallback callback) {
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	protected QuitInfoResponse doInBackground(String... params) {
		SupportLog.info("GCGetQuitInfoTask", "doget entry!");

		QuitInfoResponse result = null;
		String host = "http://api.service.example/9";
		
		host += "/popup/onexit?";
		String appId = AppInfo.getAppKey(context);
		String nonce = ActivityLauncher.createNonce();
		List<NameValuePair2> initialParams = new ArrayList<NameValuePair2>();
		initialParams.add(new NameValuePair2("appid", appId));
		initialParams.add(new NameValuePair2("nonce", nonce));
		String accessToken = AccountInfo.getAccessToken();
		List<NameValuePair2> sensitiveParams = new ArrayList<NameValuePair2>();
		sensitiveParams.add(new NameValuePair2("access_token", accessToken));
		String desKey = ActivityLauncher.getDesKey();
		// The same desKey value is used for signing, for the request and for decryption, so it is
		// fetched only once.
		String queryUrl = ActivityLauncher.buildSignedUrl(host, initialParams,
				sensitiveParams, sensitiveParams, desKey);
		SupportLog.info("GCGetQuitInfoTask", "appid=", appId);
		SupportLog.info("GCGetQuitInfoTask", "nonce=", nonce);
		SupportLog.info("GCGetQuitInfoTask", "url=", queryUrl);

		String requestResult = HttpServerAgentWrap.requestUrlWithParam(context,
				queryUrl, desKey);
				
		SupportLog.info("GCGetQuitInfoTask", "result=" + requestResult);
		// A null reply skips parsing and leaves result null, which deliverResult reports as errno
		// -1.
		if (requestResult != null) {
			String jsonstring = ActivityLauncher.decrypt(requestResult,
					desKey);
			
			SupportLog.info("GCGetQuitInfoTask", "result=", jsonstring);
			try {
				// Empty decrypted text, or JSON with no data object, also returns null, so the
				// callback sees the same -1 it gets when there is no reply at all.
				if (TextUtils.isEmpty(jsonstring)) {
					return null;
				}
				QuitInfoResponse response = new QuitInfoResponse();
				response.quitInfos = new ArrayList<QuitInfo>();
				// Malformed JSON throws a JSONException that the catch below logs, leaving result
				// null.
				JSONObject jsonObject = new JSONObject(jsonstring);
				response.errno = jsonObject.optInt("errno");
				response.errmsg = jsonObject.optString("errmsg");
				response.time = jsonObject.optLong("time");
				JSONObject dataObject = jsonObject.optJSONObject("data");
				if (dataObject == null) {
					return null;
				}
				response.kefu = dataObject.optString("kefu");
				JSONArray infoList = dataObject.optJSONArray("onexitList");
				int idx = 0;
				// A missing onexitList leaves quitInfos empty but not null; null array entries are
				// skipped with a log line.
				for (idx = 0; infoList != null && idx < infoList.length(); idx++) {
					JSONObject jsonInfo = infoList.optJSONObject(idx);
					if (null == jsonInfo) {
						SupportLog.info("GCGetQuitInfoTask",
								"" + idx + " json object is null.");
						continue;
					}
					QuitInfo quitInfo = new QuitInfo();
					quitInfo.type = jsonInfo.optString("type");
					quitInfo.id = jsonInfo.optString("id");
					if (TextUtils.isEmpty(quitInfo.type)
							|| TextUtils.isEmpty(quitInfo.id)) {
						SupportLog.info("GCGetQuitInfoTask",
								"TYPE or   is invalied in [GCGetQuitInfoTask], "
										+ " [quitInfo.type] = " + quitInfo.type
										+ "  [quitInfo.id]=" + quitInfo.id);
						// 条目无效，跳过
						continue;
					}
					
					quitInfo.url = jsonInfo.optString("url");
					quitInfo.title = jsonInfo.optString("title");
					quitInfo.weight = jsonInfo.optInt("weight");
					quitInfo.btnText = jsonInfo.optString("btn_txt");
					quitInfo.btnUrl = jsonInfo.optString("btn_url");
					if (quitInfo.weight > 0) {
						response.hasWeighted = true;
					}

					JSONArray noticeList = jsonInfo.optJSONArray("notice");
					// notices always gets the array's length, so items of other types get an array
					// of nulls; for example, a "wukong" item with 3 notices ends up with {null,
					// null, null}.
					quitInfo.notices = new String[noticeList == null ? 0 : noticeList.length()];
					if (quitInfo.type.equals("notice")) {
						for (int i = 0; i < quitInfo.notices.length; ++i) {
							SupportLog.info("GCGetQuitInfoTask",
									"noticeList.getString(j)="
											+ noticeList.getString(i));
							// The catch is outside the loop, so a JSONException here drops the
							// whole response, not just this item.
							quitInfo.notices[i] = noticeList.getString(i);
						}
					}
					// Unlike the case-sensitive "notice" check above, this type comparison ignores
					// letter case.
					if ("wukong".equalsIgnoreCase(quitInfo.type)) {
						quitInfo.roomId = jsonInfo.optString("room_id");
					}
					response.quitInfos.add(quitInfo);
				}

				result = response;
			} catch (JSONException e) {
				SupportLog.error("GCGetQuitInfoTask", e.toString());
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(QuitInfoResponse result) {
		deliverResult(result);
	}

	/**
	 * 返回调用方
	 */
	protected void deliverResult(QuitInfoResponse result) {
		// Runs on the main thread through onPostExecute. A null result becomes errno -1 with an
		// empty message and a null payload, so callers should check errno before they use the
		// response.
		SupportLog.info("GCGetQuitInfoTask", "onPostExecute_result=" + result);
		if (result != null) {
			callback.onResult(result.errno, result.errmsg, result);
		} else {
			callback.onResult(-1, "", null);
		}
	}
}
