/* Stand-in for the WeChat SDK's API (see BaseReq): the WeChat app isn't installed here. */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** Hands a request to the WeChat app: false, as there is none to take it. */
	boolean sendReq(BaseReq req);

	/** Reads WeChat's answer from the intent the app sent back and hands it to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
