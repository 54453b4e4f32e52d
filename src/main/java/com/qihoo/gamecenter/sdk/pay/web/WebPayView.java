/*
 * Fills the host activity with a web payment page and returns its outcome as the activity result.
 * The constructor reads the URL and optional cookie string from the intent, builds the web viewer,
 * lays a loading overlay on top of it, then sets cookies and loads the page. Page scripts reach
 * the view through a bridge named "Android". Some bridge calls only set the success or
 * repeat-order flags. The others also call paySuccess, which writes both flags into the result and
 * finishes the host. The host must forward pause, resume and destroy to the matching methods here.
 */
package com.qihoo.gamecenter.sdk.pay.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

public class WebPayView extends FrameLayout {
    private static final String TAG = "PayWebView";
    private WebViewer mWebViewer;
    private Activity mContainer;
    private ProgressView mLoading;
    private String mReqUrl;
    private String mRemoteCookie;
    private boolean mIsSuccess = false;
    private boolean mIsRepeatOrder = false;

    /**
     * Used only through this() from the public constructor, so every instance gets its fields from
     * an intent.
     */
    private WebPayView(Context context) {
        super(context);
    }

    /**
     * 网页支付窗口
     *
     * @param context 宿主activity
     * @param intent  携带支付url与cookie
     */
    public WebPayView(Activity context, Intent intent) {
        this(context);
        mContainer = context;
        // When "remote_cookie" is missing or empty, loadView uses the current account cookies
        // instead.
        mReqUrl = intent.getStringExtra("pay_url");
        mRemoteCookie = intent.getStringExtra("remote_cookie");

        initView();
        loadView();
    }

    private void initView() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
        setBackgroundColor(-592138);

        initWebViewer();
        // The overlay is added after the web viewer, so the FrameLayout draws it on top. It also
        // exists before loadView starts the first page, whose callbacks use mLoading.
        initLoading();

        PayLogger.debug(TAG, "init PayWebView complete");
    }

    private void initWebViewer() {
        mWebViewer = new WebViewer(mContainer);
        mWebViewer.setReload(false); // 关闭webview的reload功能
        mWebViewer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mWebViewer.setUserAgentString(DisplayUtil.getUserAgent(mContainer));
        // Page start shows the progress overlay and page finish hides it and refocuses the viewer.
        // Errors are only logged, and false is returned for every URL, so navigation stays inside
        // this viewer.
        mWebViewer.setOnWebViewClient(new WebViewer.PageCallback() {

            @Override
            public void onReceivedError2(WebView view, int errorCode, String description, String failingUrl) {
                PayLogger.debug(TAG, "errorCode=", errorCode, ",description=", description, ",failingUrl=", failingUrl);
            }

            @Override
            public void onPageStarted2(WebView view, String url, Bitmap favicon) {
                mLoading.showProgress();
            }

            @Override
            public void onPageFinished2(WebView view, String url) {
                mLoading.hide();
                mWebViewer.requestFocus();
            }

            @Override
            public boolean shouldOverrideUrlLoading2(WebView view, String url) {
                return false;
            }
        });

        // Page scripts call these methods as window.Android.<name>().
        mWebViewer.addJavascriptInterface(new JSObject(mContainer), "Android");

        addView(mWebViewer);
    }

    /**
     * Methods prefixed "on" only record a flag. The others also close the page through paySuccess.
     * For example, onPaySuccess followed by backToPayUI gives status true and repeat false, while
     * backToPayUI alone gives false for both.
     */
    public class JSObject {

        Context mContext;

        JSObject(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void backToPayUI() {
            PayLogger.debug(TAG, "JS CallBack: backToPayUI()");
            paySuccess();
        }

        @JavascriptInterface
        public void paySucceed() {
            PayLogger.debug(TAG, "JS CallBack: paySucceed()");
            mIsSuccess = true;
            paySuccess();
        }

        @JavascriptInterface
        public void onPaySuccess() {
            PayLogger.debug(TAG, "JS CallBack: onPaySuccess()");
            mIsSuccess = true;
        }

        @JavascriptInterface
        public void onRepeatOrderError() {
            PayLogger.debug(TAG, "JS CallBack: onRepeatOrderError()");
            mIsRepeatOrder = true;
        }

        @JavascriptInterface
        public void repeatOrderError() {
            PayLogger.debug(TAG, "JS CallBack: repeatOrderError()");
            mIsRepeatOrder = true;
            paySuccess();
        }

    }

    /**
     * The launching intent itself is returned with "status" and "repeat" added. RESULT_OK is used
     * for every outcome, so the caller tells success from failure by the extras. The viewer is
     * cleared before the activity finishes.
     */
    public void paySuccess() {
        Intent intent = mContainer.getIntent();
        intent.putExtra("status", mIsSuccess);
        intent.putExtra("repeat", mIsRepeatOrder);
        mContainer.setResult(Activity.RESULT_OK, intent);
        mWebViewer.clear();
        mContainer.finish();
    }

    /**
     * Host lifecycle calls are passed straight through to the web viewer.
     */
    public void onDestory() {
        mWebViewer.destory();
    }

    public void onPause() {
        mWebViewer.pause();
    }

    public void onResume() {
        mWebViewer.resume();
    }

    private void loadView() {
        PayLogger.debug(TAG, "Start to load bbs url :", mReqUrl);
        if (TextUtils.isEmpty(mRemoteCookie)){
            // Cookies are set before loadUrl, so the first request already carries them. Both
            // branches use the same path and domain.
            mWebViewer.setCookies(AccountInfo.getCookies(), null, "/", ".sdkhost.example");
        }else{
            mWebViewer.setCookies(AccountInfo.parseCookies(mRemoteCookie), null, "/", ".sdkhost.example");
        }
        mWebViewer.loadUrl(mReqUrl);
    }

    private void initLoading() {
        mLoading = new ProgressView(mContainer);
        // A translucent dark overlay, visible from the start, that covers the viewer until the
        // first page finishes loading.
        mLoading.setBackgroundColor(Color.argb(0x50, 0x28, 0x28, 0x28));
        mLoading.setViewTips(StringResources.getString(StringResources.StringKey.loading_tip));
        mLoading.setVisibility(View.VISIBLE);
        addView(mLoading);

    }

}
