package com.qihoo.gamecenter.sdk.support.weixin;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.support.share3rd.ShareSwitchFetcher;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Signs in with WeChat for the plug-in (command 20070) under the game's WeChat app id. WeChat's
 * answer comes back through the game's WXEntryActivity (SupportDispatcher) to handleResult.
 */
public class WxLoginHelper implements IWXAPIEventHandler {

	public interface WxLoginCallback {
		void onResult(WxLoginResult result);
	}

	/** The helper waiting for WeChat's answer. */
	private static WxLoginHelper current;

	private IWXAPI api;
	private WxLoginCallback callback;

	public static WxLoginHelper getCurrent() {
		return current;
	}

	/**
	 * Must run before isWxInstalled, login and handleResult, since they all use api.
	 */
	public void init(Activity activity) {
		String appId = ShareSwitchFetcher.getShareWeixinAppid(activity);
		api = WXAPIFactory.createWXAPI(activity, appId, true);
		api.registerApp(appId);
	}

	public boolean isWxInstalled() {
		return api.isWXAppInstalled();
	}

	public void login(Activity activity, WxLoginCallback callback) {
		this.callback = callback;
		// Set before sendReq so an answer can reach this helper.
		current = this;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The package name goes out as state and comes back in WeChat's answer.
		req.state = activity.getPackageName();
		// When the request can't go out, the caller gets -1 at once.
		if (!api.sendReq(req)) {
			WxLoginResult result = new WxLoginResult();
			result.resultCode = -1;
			result.message = "微信授权失败";
			finish(result);
		}
	}

	public void handleResult(Intent intent) {
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		WxLoginResult result = new WxLoginResult();
		result.resp = resp;
		// ERR_OK becomes 1; any other code is passed on as WeChat gave it.
		result.resultCode = resp.errCode == BaseResp.ErrCode.ERR_OK ? 1 : resp.errCode;
		finish(result);
	}

	/**
	 * Clears current and the callback, so each login answers its callback at most once.
	 */
	private void finish(WxLoginResult result) {
		current = null;
		if (callback != null) {
			callback.onResult(result);
			callback = null;
		}
	}
}
