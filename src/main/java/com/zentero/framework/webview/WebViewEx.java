package com.zentero.framework.webview;

import android.content.Context;
import android.webkit.WebView;

/** The web view the coin-pay pages show. */
public class WebViewEx extends WebView {

    /**
     * Built in code only. XML inflation needs a constructor taking an AttributeSet.
     */
    public WebViewEx(Context context) {
        super(context);
    }
}
