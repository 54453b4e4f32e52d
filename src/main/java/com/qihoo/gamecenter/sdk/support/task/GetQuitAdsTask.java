/*
 * Builds the request URL for the exit-window ad data and parses the JSON reply into a QuitAdsInfo,
 * with BaseHttpTask running the request itself; no request body or form parameters are sent. The
 * parsed window type decides which content fields are read. "news" fills a picture URL and an
 * array of coloured news items. One other type value fills picture fields that include pic_direct,
 * and any other type leaves them all null.
 */
package com.qihoo.gamecenter.sdk.support.task;

import android.content.Context;
import android.graphics.Color;

import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetQuitAdsTask extends BaseHttpTask {
	public class NewsItem {
		private int color;
		private String title;
		private String url;
	}
	
	public class QuitAdsInfo {
		private int errno;
		private String errmsg;
		private String windowType = "default";
		private String picUrl;
		private String directPicUrl;
		private String content;
		private NewsItem[] newsItems;
		public String getPicUrl() {
			return this.picUrl;
		}

		public boolean isSuccess() {
			return this.errno == 0;
		}
	}

	@Override
	protected String getUrl(Context context, String... params) {
		// Both params are required. params[1] chooses landscape only when it equals "true" in any
		// letter case; params[0] is appended with no separator, so it must carry its own path
		// segments.
		boolean newGame = Boolean.parseBoolean(params[1]);
		String screenOrientation = (newGame) ? "landscape" : "portrait";
		
		final StringBuilder sb = new StringBuilder();
		sb.append("http://exit.service.example/msdk/getexit");
		sb.append("/package_name/").append(context.getPackageName());
		sb.append("/app_key/").append(DisplayUtil.getAppKey(context));
		sb.append("/imei/").append(DisplayUtil.getImei(context));
		sb.append("").append(params[0]);
		sb.append("/screen_orientations/").append(screenOrientation);
		return sb.toString();
	}

	@Override
	protected String getRequestBody() {
		return null;
	}

	@Override
	protected Map<String, String> getParams(Context context, String... params) {
		return null;
	}

	@Override
	protected QuitAdsInfo parseJson(JSONObject object) {
		return parseResponse(object);
	}
	
	protected QuitAdsInfo parseResponse(JSONObject jsonObject) {
		if (jsonObject != null) {
			QuitAdsInfo info = new QuitAdsInfo();
			
			// A missing errno defaults to -1 and so reads as a failure; a failed reply is still
			// returned, with only errno and errmsg filled.
			info.errno = jsonObject.optInt("errno", -1);
			info.errmsg = jsonObject.optString("errmsg", "");
			if (info.isSuccess()) {
				JSONObject dataObject = jsonObject.optJSONObject("data");
				if (dataObject != null) {
					info.windowType = dataObject.optString("window_type", "default");
					JSONObject contentObject = dataObject.optJSONObject("window_content");
					if (contentObject != null) {
						if (info.windowType.equals("news")) {
							info.picUrl = contentObject.optString("window_pic", "");
							info.content = contentObject.optString("", "");
							JSONArray array = contentObject.optJSONArray("news");
							if (array != null) {
								// The array is sized before parsing. If one entry throws, for
								// example on an empty or malformed color string, the loop stops
								// there. That slot keeps a partly filled item and every later slot
								// stays null.
								info.newsItems = new NewsItem[array.length()];
								try {
									for (int i=0; i<array.length(); i++) {
	
										info.newsItems[i] = new NewsItem();
										
										JSONObject obj = array.getJSONObject(i);
										String title = obj.optString("title");
										String color = obj.optString("color");
										String url = obj.optString("url");
	
										info.newsItems[i].title = title;
										info.newsItems[i].color = Color.parseColor(color);
										info.newsItems[i].url = url;
									}
								} catch (Exception e) {
									SupportLog.error("GCGetQuitAdsTask", e.toString());
								}
							}
							
						} else if (info.windowType.equals("")) {
							info.picUrl = contentObject.optString("window_pic", "");
							info.content = contentObject.optString("", "");
							info.directPicUrl = contentObject.optString("pic_direct", "");
						}
					}
					
				}
			}
			return info;
		}
		// A null JSON object yields null rather than an info object marked as failed.
		return null;
	}
}
