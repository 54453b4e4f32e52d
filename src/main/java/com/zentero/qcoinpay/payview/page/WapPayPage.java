/*
 * Runs a pay page that hosts a WebView under a title bar whose back arrow hides the keyboard and
 * asks the Navigator to go back. buildLayout creates and configures the WebView. The load methods
 * use it, optionally attaching a JavaScript interface object built by reflection from a class name
 * before loading a URL. Navigation to URLs starting with http stays in the WebView, and other
 * schemes go to the system as ACTION_VIEW intents. A load error replaces the title with a
 * localized error string, and reaching full progress calls onLoaded when isLoaded() holds.
 */
package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.zentero.framework.listener.ClickListener;
import com.zentero.framework.webview.BaseWebViewClient;
import com.zentero.framework.webview.WebViewEx;
import com.zentero.qcoinpay.BasePayPage;
import com.zentero.qcoinpay.callback.Navigator;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.common.LocalizedStrings.StringKey;
import com.zentero.qcoinpay.main.WapAct;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.utils.DisplayUtils;

import java.util.Locale;

public class WapPayPage extends BasePayPage {

    private WebViewEx webView;
    private TitleBar titleBar;
    private final String TAG = "WapPayPage";
    private Navigator navigator;

    public WapPayPage(Activity activity, Navigator navigator) {
        super(activity);
        this.navigator = navigator;
        initPage();
    }

    @Override
    protected TitleBar initTitleBar() {
        Logger.log(TAG, "enter initTileBar.");
        // The two-argument TitleBar constructor supplies a back arrow as the left view and no
        // right view. That gives setLeftClickListener below a view to attach to.
        titleBar = new TitleBar(activity, null);
        titleBar.setId(DisplayUtils.generateViewId());
        titleBar.setLeftClickListener(new ClickListener() {
            @Override
            public void onClicked(View arg0) {
                DisplayUtils.hideKeyboard(activity);
                navigator.goBack();
            }
        });
        return titleBar;
    }

    public void setTitle(String title) {
        titleBar.setTitle(title);
    }

    /**
     * When interfaceClassName is non-empty, that class needs a public constructor taking a single
     * Activity, and its instance is exposed to page JavaScript as interfaceName. Any reflection
     * failure is logged, and the URL still loads without the interface.
     */
    public void loadUrlWithInterface(String url, String interfaceClassName, String interfaceName) {
        if (!TextUtils.isEmpty(interfaceClassName)) {
            try {
                Class<?> clazz = Class.forName(interfaceClassName);
                Object obj = clazz.getConstructor(new Class<?>[]{Activity.class}).newInstance(activity);
                webView.addJavascriptInterface(obj, interfaceName);
            } catch (Exception e) {
                Logger.log(TAG, e.getClass().getSimpleName(), e);
            }
        }
        webView.loadUrl(url);
        // Focus is requested after loading so the WebView, rather than another view, takes touch
        // and key input for the page.
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
        webView.requestFocusFromTouch();
    }

    /**
     * Works the same as loadUrlWithInterface, except the class needs a public (Activity, Object,
     * WapAct) constructor. setObjParam and invokeTarget are passed straight to it.
     */
    public void loadUrlWithActInterface(String url, String interfaceClassName, String interfaceName,
            Object setObjParam, WapAct invokeTarget) {
        if (!TextUtils.isEmpty(interfaceClassName)) {
            try {
                Class<?> clazz = Class.forName(interfaceClassName);
                Object obj =
                        clazz.getConstructor(new Class<?>[]{
                                Activity.class, Object.class, WapAct.class
                        }).newInstance(activity, setObjParam, invokeTarget);
                webView.addJavascriptInterface(obj, interfaceName);
            } catch (Exception e) {
                Logger.log(TAG, e.getClass().getSimpleName(), e);
            }
        }
        webView.loadUrl(url);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
        webView.requestFocusFromTouch();
    }

    @Override
    public void buildLayout(RelativeLayout container, Configuration config) {
        webView = new WebViewEx(activity);
        RelativeLayout.LayoutParams lpParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(webView, lpParams);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // JavaScript must be on for page scripts to reach the interfaces added by the load
        // methods.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(RenderPriority.HIGH);
        webView.setWebViewClient(new BaseWebViewClient(webView) {

            @Override
            public boolean onOverrideUrlLoading(WebView view, String url) {
                Logger.log(TAG, "loading -- url = " + url);
                try {
                    if (!TextUtils.isEmpty(url) && url.toLowerCase(Locale.US).startsWith("http")) {
                        view.loadUrl(url);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, "Exception", e);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.log(TAG, "Finish -- url = " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.log(TAG, "Start -- url = " + url);
            }

            // Does not call super. The title keeps the error text until setTitle is called again.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                titleBar.setTitle(LocalizedStrings.get(StringKey.alipay_wap_error));
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // onLoaded can run each time progress reports 100 while isLoaded() is true, for
                // example after in-page navigations.
                if (newProgress == 100 && isLoaded()) {
                    onLoaded();
                }
            }
        });
    }

    @Override
    protected void onPageReset() {

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }


    /**
     * Steps back one entry in the WebView history and returns true when there is one. Otherwise it
     * returns false and changes nothing.
     */
    public boolean goBackIfPossible() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

}
