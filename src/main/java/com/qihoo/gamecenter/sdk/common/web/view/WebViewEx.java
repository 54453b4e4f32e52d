package com.qihoo.gamecenter.sdk.common.web.view;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The SDK's web view, with the clients its pages extend or hand their events on to. */
public class WebViewEx extends WebView {

	public WebViewEx(Context context) {
		super(context);
	}

	/**
	 * Empty bases, so pages that extend these keep the platform's default behaviour.
	 */
	public static class BaseWebViewClient extends WebViewClient {
	}

	public static class BaseChromeClient extends WebChromeClient {
	}
}
