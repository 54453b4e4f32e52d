/*
 * Sends HTTP requests through the shared HttpServerAgentImpl and passes each response through
 * checkResponse. When a reply has an error_code but empty content, checkResponse fills content
 * with an object holding errno and errmsg. The plain GET and list variants return only that
 * content string, while the signed, int-code and flag variants return the whole response JSON. For
 * error_code 5 with an Activity context, the server's message is also shown as a toast.
 */
package com.qihoo.gamecenter.sdk.login.plugin.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpServerAgentImpl;
import com.qihoo.gamecenter.sdk.common.sign.ParamSigner;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class HttpServerAgentWrap {

	public static String requestUrl(Context context, String url) {
		return requestUrlWithParam(context, url, null);
	}

	public static String requestUrlWithParam(Context context, String url,
			String param) {
		String res = HttpServerAgentImpl.getInstance(context).get(url, param);
		res = checkResponse(context, url, res, true);
		return res;
	}

	public static String requestSignedUrl(final Context context, String url,
			String host, String path, String param) {
		String res = HttpServerAgentImpl.getInstance(context).post(
				url, host, path);
        // Only a non-empty body goes through ParamSigner.wrapPassportUrl; a null or empty one goes
        // straight to checkResponse.
        if (!TextUtils.isEmpty(res)) {
            res = ParamSigner.wrapPassportUrl(url, res);
        }
        res = checkResponse(context, url, res, false);
		return res;
	}
	
	public static String requestListUrl(Context context, ArrayList list,
			String url, String param) {
		String res = HttpServerAgentImpl.getInstance(context).post(list, url, param);
		res = checkResponse(context, url, res, true);
		return res;
	}

	public static String requestListUrlDefault(Context context,
			ArrayList list, String url) {
		return requestListUrl(context, list, url, null);
	}

	public static String requestUrlWithInt(Context context, String url,
			int code, boolean network_available) {
		String res = HttpServerAgentImpl.getInstance(context).get(url, code, network_available);
		res = checkResponse(context, url, res, false);
		return res;
	}

	public static String requestUrlWithFlag(Context context, String url,
			boolean useSandBox) {
		String res = HttpServerAgentImpl.getInstance(context).get(url, useSandBox);
		res = checkResponse(context, url, res, false);
		return res;
	}

	private static String checkResponse(final Context context, String url,
			String res, boolean noParse) {
		Logger.debug("Login.HttpServerAgentImplWrap", "checkRes Entry! url = ",
				url, " res = ", res);
		// A body that JSONObject cannot parse, or one without an integer error_code, throws. The
		// empty catch then returns res unchanged, as the raw body rather than content, even when
		// noParse is true.
		try {
			JSONObject osb = new JSONObject(res);
			int error_code = osb.getInt("error_code");
			
			final String errorMsg = osb.optString("error_msg", "");
			
			String content = osb.optString("content", "");
			// A non-empty content is kept as it is and error_code is then ignored. An error_code
			// of 0 with empty content returns an empty string when noParse is set.
			if (TextUtils.isEmpty(content)) {
				if (5 == error_code && context instanceof Activity) {
					Activity activity = (Activity) context;
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The Handler is created inside runOnUiThread so it binds to the main
							// looper, and the toast appears 500 ms later.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									ToastUtil.show(context, errorMsg);
								}
							}, 500);
						}
					});
				}
				if (error_code != 0) {
					try {
						JSONObject jsonObject = new JSONObject();
						// Codes 2 to 6 map to their negatives and any other non-zero code maps to
						// -1. For example, error_code 4 puts errno -4 with the server's errmsg
						// into both content and res.
						int errno = -1;// 默认
						if (2 == error_code) {
							errno = -2;
						} else if (3 == error_code) {
							errno = -3;
						} else if (4 == error_code) {
							errno = -4;
						}else if (6 == error_code) {
							errno = -6;
						}else if(5 == error_code){
							errno = -5;
						}
						jsonObject.put("errno", errno);
						jsonObject.put("errmsg", errorMsg);

						content = jsonObject.toString();
						osb.put("content", jsonObject);
						res = osb.toString();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
			if (noParse) {
				res = content;
			}
		} catch (Throwable e) {

		}
		Logger.debug("Login.HttpServerAgentImplWrap", "final res = ", res);
		return res;
	}

}
