package com.qihoo.gamecenter.sdk.pay.ad;

import com.qihoo.gamecenter.sdk.common.AppContext2;
import com.qihoo.gamecenter.sdk.common.http.HttpServerAgentImpl;

/**
 * The pay ad's GET through the SDK's HTTP layer, in the game's activity; the answer comes wrapped as
 * {"error_code":..,"error_msg":..,"content":<the server's JSON>}, null without the activity.
 */
class HttpUtil {
	static String get(String url) {
		// Without the game's activity there is no agent to ask, so no request is made.
		return AppContext2.mainActivity == null ? null : HttpServerAgentImpl.getInstance(AppContext2.mainActivity).get(url);
	}
}
