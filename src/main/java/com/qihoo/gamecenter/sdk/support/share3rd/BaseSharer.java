/*
 * Base for the share channels: each subclass builds its client in init, which the constructor
 * calls, and starts a share through shareWebPage or shareImage, while this class receives the
 * WeChat, QQ and Weibo result callbacks and turns each into one ShareCallback.onShareResult call.
 * Results use 1 for success, 2 for a cancel and 3 for a failure, with an error code and message
 * only on failure. The callback, context, tag and a per-instance ShareImageLoader are the state
 * that subclasses share.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public abstract class BaseSharer extends Activity implements WbShareCallback, IWXAPIEventHandler, IUiListener {

	public interface ShareCallback {
		void onShareResult(int shareResultType, String errCode, String errMsg);
	}
	
	/**
	 * 分享结果回调
	 */
	protected ShareCallback callback;
	protected Context context;
	protected String tag;
	
	protected ShareImageLoader imageLoader = new ShareImageLoader();
	
	public BaseSharer(Context context, String tag, ShareCallback callback) {
		super();
		this.context = context;
		this.tag = tag;
		this.callback = callback;
		// init runs from this constructor, before any subclass field initializer or constructor
		// body, so subclass state set in init must not have an initializer that would overwrite
		// it; context, tag and callback are already set when it runs.
		init();
	}
	
	public ShareCallback getCallback() {
		return callback;
	}

	/**
	 * 初始化
	 */
	public abstract void init();
	
	/**
	 * 销毁
	 */
	public abstract void release();
	
	/**
	 * 分享网页内容
	 */
	public abstract void shareWebPage(String actionUrl, String title, String msg, String iconUrl, boolean isProcessImage);
	
	/***
	 * 分享图片
	 */
	public abstract void shareImage(String url, boolean isProcessImage);
	
	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		DebugLog.log("jw", "weixin resp:" + baseResp);
		if (callback != null) {
			if (baseResp == null) {
				callback.onShareResult(3, "-1", "未知错误");
			} else if (BaseResp.ErrCode.ERR_USER_CANCEL == baseResp.errCode) {
				callback.onShareResult(2, null, null);
			} else if (BaseResp.ErrCode.ERR_AUTH_DENIED == baseResp.errCode) {
				callback.onShareResult(3, "-1", "授权失败");
			} else if (BaseResp.ErrCode.ERR_SENT_FAILED == baseResp.errCode) {
				callback.onShareResult(3, "-1", "发送失败");
			} else if (BaseResp.ErrCode.ERR_UNSUPPORT == baseResp.errCode) {
				callback.onShareResult(3, "-1", "不支持此操作");
			} else if (BaseResp.ErrCode.ERR_OK == baseResp.errCode) {
				callback.onShareResult(1, null, null);
			}
			// Any errCode not listed above sends nothing, yet the callback is still cleared, so a
			// later WeChat response reports nothing; the QQ and Weibo handlers below keep the
			// callback.
			callback = null;// 回调一次之后就置空
		}
	}

	@Override
	public void onCancel() {
		if (callback != null) {
			callback.onShareResult(2, null, null);
		}
	}

	@Override
	public void onComplete(Object o) {
		if (callback != null) {
			callback.onShareResult(1, null, null);
		}
	}

	@Override
	public void onError(UiError uiError) {
		if (callback != null) {
			DebugLog.log("jw", "qq share:" + uiError.errorCode + "," + uiError.errorMessage);
			// The numeric errorCode becomes a string by concatenation, so -6 is passed as "-6".
			callback.onShareResult(3, uiError.errorCode + "", uiError.errorMessage);
		}
	}
	
	// ---------------------------分享微博的回调--------------------------
	
	@Override
	public void onWbShareCancel() {
		if (callback != null) {
			callback.onShareResult(2, null, null);
		}
	}

	@Override
	public void onWbShareSuccess() {
		if (callback != null) {
			callback.onShareResult(1, null, null);
		}
	}

	@Override
	public void onWbShareFail() {
		if (callback != null) {
			callback.onShareResult(3, "-1", "错误未知");
		}
	}
}
