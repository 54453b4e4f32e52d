package com.zentero.framework.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of a {@link WebViewEx}: subclasses decide in
 * {@link #onOverrideUrlLoading(WebView, String)} whether they take a link over.
 */
public class BaseWebViewClient extends WebViewClient {

    public BaseWebViewClient(WebView webView) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every link decision goes through onOverrideUrlLoading, so subclasses override that
        // method, not this one.
        return onOverrideUrlLoading(view, url);
    }

    /** True when the link is handled here; false lets the web view load it. */
    public boolean onOverrideUrlLoading(WebView view, String url) {
        // By default every link loads in the web view itself.
        return false;
    }
}
