package com.qihoo.gamecenter.sdk.common.web;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

/** Loading pages into the SDK's web views, their cookies, and their end. */
public class WebHelper {

	public static void loadUrl(WebView webView, String url) {
		if (webView != null && !TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Sets each cookie for url, with the given expiry, path and domain where they are not null.
	 * Returns whether any cookie was set.
	 */
	public static boolean setCookies(Context context, String url, String[] cookies, String expires,
			String path, String domain) {
		// An empty url or a null array returns false and leaves the cookie store untouched.
		if (TextUtils.isEmpty(url) || cookies == null) {
			return false;
		}
		CookieManager manager = CookieManager.getInstance();
		manager.setAcceptCookie(true);
		boolean set = false;
		for (String cookie : cookies) {
			if (TextUtils.isEmpty(cookie)) {
				continue;
			}
			// Example: "a=1" with expires E, path "/" and domain null becomes "a=1; expires=E;
			// path=/".
			StringBuilder value = new StringBuilder(cookie);
			if (expires != null) {
				value.append("; expires=").append(expires);
			}
			if (path != null) {
				value.append("; path=").append(path);
			}
			if (domain != null) {
				value.append("; domain=").append(domain);
			}
			manager.setCookie(url, value.toString());
			set = true;
		}
		// Writes the cookies to storage so they outlast the process.
		manager.flush();
		return set;
	}

	/** Whether the web views now send cookies with a request for url. */
	public static boolean isCookieSynced(String url) {
		return !TextUtils.isEmpty(CookieManager.getInstance().getCookie(url));
	}

	public static void clearCookies(Context context) {
		CookieManager manager = CookieManager.getInstance();
		// With a null callback the removal runs asynchronously and its result isn't reported.
		manager.removeAllCookies(null);
		manager.flush();
	}

	public static void destroyWebView(WebView webView) {
		if (webView == null) {
			return;
		}
		// The view is taken out of its parent before destroy, and destroy is the last call made on
		// it.
		if (webView.getParent() instanceof ViewGroup) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		webView.stopLoading();
		webView.removeAllViews();
		webView.destroy();
	}
}
