package com.qihoo.gamecenter.sdk.support.weixin;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/** WeChat's answer to a sign-in: resultCode 1 when it authorised (resp then holds the code). */
public class WxLoginResult {
	public int resultCode;
	/**
	 * Null when the request never went out; message is set only then.
	 */
	public BaseResp resp;
	public String message;
}
