package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.web.WebHelper;

/**
 * Readies a web view for a page of the SDK's servers: the logged-in account's cookies are set for
 * the page's URL, then the listener loads the page.
 */
public class WebLoader {

	public interface PageLoadListener {
		/** synced: whether the account's cookies were set for the page. */
		void onLoaded(boolean synced);
	}

	public static void load(WebView webView, String url, PageLoadListener listener) {
		// The listener runs whether or not the cookies took; synced tells which.
		boolean synced = WebHelper.setCookies(webView.getContext(), url, AccountInfo.getCookies(), null, null, null);
		// A null listener only sets the cookies.
		if (listener != null) {
			listener.onLoaded(synced);
		}
	}
}
