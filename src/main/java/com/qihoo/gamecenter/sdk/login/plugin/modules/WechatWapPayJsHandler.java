package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.webkit.JavascriptInterface;

/**
 * The web page's "QhSDKWebView" object (WebViewLayer): a page (WeChat's H5 pay) closes the layer
 * through finish() when it is done.
 */
public class WechatWapPayJsHandler {

	public interface FinishCallback {
		void onFinish();
	}

	private FinishCallback finishCallback;

	public WechatWapPayJsHandler setFinishCallback(FinishCallback callback) {
		finishCallback = callback;
		return this;
	}

	/**
	 * The page calls this on the WebView's bridge thread, not the UI thread. Without a callback
	 * the call does nothing.
	 */
	@JavascriptInterface
	public void finish() {
		if (finishCallback != null) {
			finishCallback.onFinish();
		}
	}
}
