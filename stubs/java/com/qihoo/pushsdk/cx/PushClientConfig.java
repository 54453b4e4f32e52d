/*
 * Stand-in for the vendor push client's settings (com.qihoo.pushsdk.cx.PushClientConfig), part of a
 * separate product that can't be had here. The stand-in client reaches no server, logs nothing and
 * parses no message itself, so it takes these settings and needs none of them.
 */
package com.qihoo.pushsdk.cx;

import android.content.Context;

public class PushClientConfig {
	public static void setProductId(String productId) {
	}

	public static void setUserId(String userId) {
	}

	public static void setTestServer(boolean testServer) {
	}

	public static void setLogcatLog(boolean on) {
	}

	public static void setFileLog(boolean on) {
	}

	public static void setCloseSdkParseMessage(Context context, boolean close) {
	}

	public static void setSupportMultiplex(Context context, boolean support) {
	}

	public static void setSupportOpenApi(Context context, boolean support) {
	}
}
