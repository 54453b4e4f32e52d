/*
 * Wraps a WebView and an error page in one FrameLayout and drives page loading through a message
 * Handler. loadUrl first hands the stored cookies to WebHelper, then polls every 100 ms, for at
 * most eight poll messages, until they are synced before the request goes out. Each page start
 * arms a 20 second timeout that page finish or a load error cancels; if it fires while progress is
 * still 40 or below, the error page replaces the WebView. PageClient and ChromeClient forward
 * WebView events to the PageCallback and ChromeCallback set by the user. pause, resume, clear and
 * destory cancel or re-post the pending messages.
 */
package com.qihoo.gamecenter.sdk.common.web.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.web.WebHelper;
import com.qihoo.gamecenter.sdk.common.web.control.NetController;

import java.lang.ref.WeakReference;

/**
 * 封装的WebView
 *
 */
public class WebViewer extends FrameLayout {
    /**
     * The Handler, timeout, polling and error-page code all use the WebView created in
     * initWebview; if that creation failed the field stays null.
     */
    private static final String TAG = "WebViewer";
    /** 消息与超时处理 */
    private static final int MSG_COOKIES_SYNCED = 0;//代表Cookie与请求是否已同步
    private static final int MSG_LOAD_TIMEOUT = 1;//代表网页加载是否超时
    /**
     * Delay in milliseconds between two cookie-sync polls.
     */
    private static final int CHECK_COOKIES_INTERNAL = 100;// 执行一次消息轮询的间隔,0.1秒
    /**
     * With mTryTimes starting at 1, a load sends at most 8 poll messages, about 0.8 seconds,
     * before it goes out without synced cookies.
     */
    private static final int MAX_TRY_TIMES = 8;//cookiesd的轮询次数
    private static final long LOAD_TIMEOUT = 20 * 1000L;//网页加载超时时间
    private int mTryTimes = 1;//cookies的轮询记数
    /**
     * Set when pause or clear drops a pending poll, so resume knows to post it again.
     */
    private boolean mIsSynedMsgRemoved = false;//轮询消息是否已移除
    private boolean mIsTimeoutMsgRemoved = false;//超时消息是否已移除

    /**
     * When true, each link taken in shouldOverrideUrlLoading becomes the new mReqUrl, so the
     * timeout page's refresh reloads that link.
     */
    private boolean mReloadAble = true;//是否可重复加载
    private Activity mContainer;
    private WebViewEx mWebView;
    private String mReqUrl;//请求URL
    private NotOpenView mFailedOpenView;//错误页面
    private NetController mNetController;//网络变化监听器

    /**
     * Cookie values and attributes stored by setCookies and read only when loadUrl runs.
     */
    private String[] mCookies;
    private String mExpires;
    private String mPath;
    private String mDomain;
    private boolean mIsAllowSetCookie = true;//是否允许自定义设置cookie，默认为true

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that builds the
     * view, so all messages run on that thread.
     */
    private Handler mHandler = new ViewerHandler(this);

    /**
     * WebView消息处理HANDLE，以弱引构引用包裹对应的WebViewer对象，避免WebView未回收完之前被强引用了.
     */
    private static class ViewerHandler extends Handler {
        /**
         * A raw weak reference: a queued delayed message then does not keep the view alive, and
         * handleMessage casts the referent back.
         */
        private WeakReference viewerRef;

        public ViewerHandler(WebViewer viewer) {
            this.viewerRef = new WeakReference(viewer);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Returns null once the view has been collected, and then the message is dropped.
            WebViewer viewer = (WebViewer) viewerRef.get();
            if (viewer == null) {
                return;
            }
            switch (msg.what) {
                case MSG_COOKIES_SYNCED:
                    viewer.trySyncedCookie();
                    break;
                case MSG_LOAD_TIMEOUT:
                    viewer.showTimeOutView();
                    break;
            }
        }
    }

    /**
     * initWebview runs before initFailedView, so the error page is added after the WebView and is
     * drawn above it in the FrameLayout.
     */
    public WebViewer(Activity container) {
        super(container);
        this.mContainer = container;
        initWebview();
        initFailedView();
    }

    /**
     * Returns null if the WebView could not be created in initWebview.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public WebViewEx getWeibView() {
        return mWebView;
    }

    /**
     * 初始化webview。
     */
    @SuppressLint("NewApi")
    private void initWebview() {
        // If the WebView constructor throws, the method returns early: no settings are applied and
        // no WebView is added to the layout.
        try {
            mWebView = new WebViewEx(mContainer);
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Both client fields are instance initializers, so they already exist here even though
        // they are declared further down.
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // removeJavascriptInterface only exists from API 11 (Honeycomb), which is why the
            // version check guards it.
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // Kept hidden until onProgressChanged reports 50 or more, so a half-drawn page is not
        // shown.
        mWebView.setVisibility(GONE);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // 指定应用缓存
        settings.setAppCacheEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB application cache.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        // getDir creates the private directory if it does not exist yet; cache and databases each
        // get their own folder.
        String appCachePath = mContainer.getDir("sdkWebCaches", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(appCachePath);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        String databasePath = mContainer.getDir("sdkWebDatabases", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(databasePath);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        addView(mWebView);
    }

    /** 初始化错误视图 */
    private void initFailedView() {
        // Starts hidden; loadFailedView is the only code here that makes it visible.
        mFailedOpenView = new NotOpenView(mContainer);
        mFailedOpenView.setVisibility(GONE);
        addView(mFailedOpenView);

        if (mNetController == null) {
            // The controller is given the error page and registered against the activity; destory
            // unregisters it.
            mNetController = new NetController(mFailedOpenView);
            mNetController.register(mContainer);
        }
    }

    /** 显示超时错误视图 */
    private void showTimeOutView() {
        // The error page appears only for a slow page: at 30 percent when the 20 seconds expire it
        // replaces the WebView, at 60 percent nothing changes.
        if (mWebView.getProgress() <= 40) {
            loadFailedView(new NotOpenView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh goes through loadUrl again, so the cookies are set and polled once
                    // more before the reload.
                    loadUrl(mReqUrl);
                }
            });
        }
    }

    /**
     * 显示网络相关错误页面
     *
     * @param onRefresh
     */
    public void loadFailedView(final NotOpenView.OnRefreshListener onRefresh) {
        // Any exception from stopping or hiding the WebView is swallowed, so the error page is
        // still shown.
        try {
            mWebView.stopLoading();
            mWebView.setVisibility(View.GONE);
        } catch (Exception e) {

        }
        // The listener is set before update and before the page becomes visible, so the refresh
        // action is in place when the user sees it.
        mFailedOpenView.setOnRefreshWebview(onRefresh);
        mFailedOpenView.update();
        mFailedOpenView.setVisibility(View.VISIBLE);
    }

    /** 定时轮询查看cookie是否已设置 */
    private void trySyncedCookie() {
        // Trace: mTryTimes 1 to 7 each check the sync state and repost; when it reaches 8 the URL
        // is loaded without a further check.
        if (mTryTimes >= MAX_TRY_TIMES) {
            Logger.debug(TAG, "Try Time out, go");
            // Loads mReqUrl, the latest URL, which can differ from the one whose cookies were set
            // if loadUrl or a link changed it meanwhile.
            WebHelper.loadUrl(mWebView, mReqUrl);
        } else {
            if (WebHelper.isCookieSynced(mReqUrl)) {
                Logger.debug(TAG, "Cookies is synced, go");
                WebHelper.loadUrl(mWebView, mReqUrl);
            } else {
                mTryTimes++;
                // Reposts itself, and the ViewerHandler brings control back to this method after
                // 100 ms.
                mHandler.sendEmptyMessageDelayed(MSG_COOKIES_SYNCED, CHECK_COOKIES_INTERNAL);
                Logger.debug(TAG, "Cookies is not synced, wait");
            }
        }
    }

    private PageClient mWebViewClient = new PageClient();

    /**
     * 页面事件客户端,用于中转接从WebViewClient中收所有事件，并通过PageCallback中转给使用者
     */
    private class PageClient extends WebViewClient {

        /**
         * Null until setOnWebViewClient is called; every event is then handled only by this
         * class's defaults.
         */
        private PageCallback callback = null;

        public void setPageCallback(PageCallback callback) {
            this.callback = callback;
        }

        // 开始加载当前页面
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.debug("WebViewerChromeClient", "onPageStarted() ----------------> ", url);
            if (callback != null) {
                callback.onPageStarted2(view, url, favicon);
            }
            // Each page start, redirects included, arms a new 20 second timeout, handled by
            // showTimeOutView.
            mHandler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, LOAD_TIMEOUT);
        }

        // 处理页面内的链接跳转
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The link is recorded before the callback runs, so showTimeOutView reloads it
            // whichever way the navigation is handled.
            if (mReloadAble) {
                mReqUrl = url;
            }
            if (callback != null) {
                // With a callback its result decides the navigation; without one the link is
                // loaded through WebHelper in this same WebView and true is returned.
                return callback.shouldOverrideUrlLoading2(view, url);
            } else {
                WebHelper.loadUrl(view, url);
            }
            return true;
        }

        // 网页发生错误
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.debug("WebViewerChromeClient", "onReceivedError() ----------------> ", description);
            // Cancelling the timeout keeps the timeout page from appearing on top of whatever the
            // callback shows for the error.
            if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
                mHandler.removeMessages(MSG_LOAD_TIMEOUT);
            }
            if (callback != null) {
                callback.onReceivedError2(view, errorCode, description, failingUrl);
            }
        }

        // 页面加载完成
        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.debug("WebViewerChromeClient", "onPageFinished() ----------------> ", url);
            // A finished load cancels the timeout, so showTimeOutView never runs for this page.
            if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
                mHandler.removeMessages(MSG_LOAD_TIMEOUT);
            }
            if (callback != null) {
                callback.onPageFinished2(view, url);
            }
        }
    }

    private ChromeClient mWebChromeClient = new ChromeClient();

    /**
     * 文件选择器客户端,主要用于中转接从WebChromeClient收构事件，并通过ChromeCallback中转给使用者
     */
    private class ChromeClient extends WebChromeClient {

        /**
         * Null until setOnWebChromeClient; file-chooser requests are then not passed anywhere.
         */
        private ChromeCallback callback = null;

        public void setChromeCallback(ChromeCallback callback) {
            this.callback = callback;
        }

        // 文件选择回调
        @Override
        public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (callback != null) {
                callback.onShowFileChooser2(filePathCallback);
            }
            // Returning true tells the WebView the request is handled; the callback receiver must
            // deliver the chosen files to filePathCallback.
            return true;
        }

        // 文件选择回调
        public void openFileChooser(final ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            // These overloads carry no @Override; the shorter ones pass empty strings for the
            // missing accept type and capture.
            if (callback != null) {
                callback.openFileChooser2(valueCallback, acceptType, capture);
            }
        }

        // 文件选择回调
        public void openFileChooser(final ValueCallback<Uri> valueCallback, String acceptType) {
            if (callback != null) {
                callback.openFileChooser2(valueCallback, acceptType, "");
            }
        }

        // 文件选择回调
        public void openFileChooser(final ValueCallback<Uri> valueCallback) {
            if (callback != null) {
                callback.openFileChooser2(valueCallback, "", "");
            }
        }

        // 用于显示网页加载的进图情况
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Reveals the WebView once half loaded: progress 40 keeps it hidden, 55 shows it. It
            // is not hidden again by this method.
            if (newProgress >= 50) {
                mWebView.setVisibility(View.VISIBLE);
            }
            if (callback != null) {
                callback.onProgressChanged2(view, newProgress);
            }
        }

        // 处理alert弹出框
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // A callback that is set takes over the dialog fully; without one WebChromeClient's
            // default handling applies.
            if (callback != null) {
                return callback.onJsAlert2(view, url, message, result);
            }
            return super.onJsAlert(view, url, message, result);
        }

        // 处理confirm弹出框
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            if (callback != null) {
                return callback.onJsConfirm2(view, url, message, result);
            }
            return super.onJsConfirm(view, url, message, result);
        }

        // 处理promt弹出框
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (callback != null) {
                return callback.onJsPrompt2(view, url, message, defaultValue, result);
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        // 接收标题
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The callback sees the title first, then the default handling runs.
            if (callback != null) {
                callback.onReceivedTitle2(view, title);
            }
            super.onReceivedTitle(view, title);
        }
    }

    /** 加载URL */
    public void loadUrl(String url) {
        // Stored before the cookie check so both the poll and the timeout refresh use this URL.
        mReqUrl = url;
        Logger.debug(TAG, "loadUrl, mReqUrl：", mReqUrl);
        if (!mIsAllowSetCookie) {
            Logger.debug(TAG, "No Cookie, Send Request");
            WebHelper.loadUrl(mWebView, url);
        } else {
            // When WebHelper.setCookies reports true, the request is deferred to trySyncedCookie
            // after 100 ms; otherwise it goes out at once.
            if (WebHelper.setCookies(mContainer, url, mCookies, mExpires, mPath, mDomain)) {
                Logger.debug(TAG, "Set Cookie, Send Message");
                mHandler.sendEmptyMessageDelayed(MSG_COOKIES_SYNCED, CHECK_COOKIES_INTERNAL);
            } else {
                Logger.debug(TAG, "No Cookie, Send Request");
                WebHelper.loadUrl(mWebView, url);
            }
        }
    }

    /**
     * 是否允许自定义设置cookie
     *
     * @param cookieIsAllowSet
     */
    public void setCookieIsAllowSet(boolean cookieIsAllowSet) {
        // False sends every later loadUrl straight to the WebView without touching the stored
        // cookies.
        mIsAllowSetCookie = cookieIsAllowSet;
    }

    /**
     * 是否使用当前WebViewer记录最原始请求顾URL最以方便reload。即使跳转到其它地方，再回退，重新加载也能加载最原始的地址，不要忘记回收时调用destory()
     *
     * @param reloadable
     * @see WebViewer#destory()
     */
    public void setReload(boolean reloadable) {
        this.mReloadAble = reloadable;
    }

    /**
     * 设置页面事件回调
     *
     * @param callback
     */
    public void setOnWebViewClient(PageCallback callback) {
        mWebViewClient.setPageCallback(callback);
    }

    /**
     * 设置下载事件回调
     *
     * @param downloadListener
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        // Passed straight to the WebView, so calling it after creation of the WebView failed
        // throws.
        mWebView.setDownloadListener(downloadListener);
    }

    public void addJavascriptInterface(Object object, String name) {
        mWebView.addJavascriptInterface(object, name);
    }

    /**
     * 设置Chrome事件回调
     *
     * @param callback
     */
    public void setOnWebChromeClient(ChromeCallback callback) {
        // Takes effect for the next event; the ChromeClient itself is already set on the WebView.
        mWebChromeClient.setChromeCallback(callback);
    }

    /**
     * 设置浏览器的UA
     *
     * @param ua
     */
    public void setUserAgentString(String ua) {
        mWebView.getSettings().setUserAgentString(ua);
    }

    /** 清除cookie */
    public void clear() {
        // 取消Cookies同步判别及超时判别
        if (mHandler.hasMessages(MSG_COOKIES_SYNCED)) {
            // Removal is remembered in the flags, so a later resume posts the message again.
            mHandler.removeMessages(MSG_COOKIES_SYNCED);
            mIsSynedMsgRemoved = true;
        }
        if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
            mHandler.removeMessages(MSG_LOAD_TIMEOUT);
            mIsTimeoutMsgRemoved = true;
        }
        // Runs even when no message was pending.
        WebHelper.clearCookies(mContainer);
    }

    public void destory() {
        // clear runs first to stop the polls and the timeout before the WebView is destroyed.
        clear();
        if (mNetController != null) {
            mNetController.unregister();
        }
        // Destruction is left to WebHelper; the view is not used by this class afterwards.
        WebHelper.destroyWebView(mWebView);
    }

    /**
     * Unlike clear, the cookies stay in place, so resume can continue the pending load.
     */
    public void pause() {
        // 取消Cookies同步判别及超时判别
        if (mHandler.hasMessages(MSG_COOKIES_SYNCED)) {
            mHandler.removeMessages(MSG_COOKIES_SYNCED);
            mIsSynedMsgRemoved = true;
        }
        if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
            mHandler.removeMessages(MSG_LOAD_TIMEOUT);
            mIsTimeoutMsgRemoved = true;
        }
    }

    public void resume() {
        if (mIsSynedMsgRemoved) {
            // Both messages are posted without delay: a load paused at 20 percent shows the
            // timeout page as soon as it resumes, and the cookie poll counts on from its current
            // try.
            mHandler.sendEmptyMessage(MSG_COOKIES_SYNCED);
            mIsSynedMsgRemoved = false;
        }
        if (mIsTimeoutMsgRemoved) {
            mHandler.sendEmptyMessage(MSG_LOAD_TIMEOUT);
            mIsTimeoutMsgRemoved = false;
        }
    }

    public boolean goBack() {
        try {
            // Any exception from the WebView counts as no history and falls through to the false
            // path.
            if (mWebView.canGoBack()) {
                Logger.debug(TAG, "mWebView.canGoBack():", true);
                mWebView.goBack();
                return true;
            }
        } catch (Exception e) {
        }
        Logger.debug(TAG, "mWebView.canGoBack():", false, "");
        // With no page to return to, pending messages and cookies are cleared and false is
        // returned so the caller can close the view.
        clear();
        return false;
    }

    /**
     * Same check as goBack but with no navigation and no clearing.
     */
    public boolean canGoBack() {
        try {
            if (mWebView.canGoBack()) {
                Logger.debug(TAG, "mWebView.canGoBack():", true);
                return true;
            }
        } catch (Exception e) {
        }
        Logger.debug(TAG, "mWebView.canGoBack():", false, "");
        return false;
    }

    public boolean canGoForward() {
        try {
            if (mWebView.canGoForward()) {
                Logger.debug(TAG, "mWebView.canGoForward():", true);
                return true;
            }
        } catch (Exception e) {
        }
        Logger.debug(TAG, "mWebView.canGoForward():", false, "");
        return false;
    }

    public String getUrl() {
        try {
            // Null is returned when the WebView throws, for example if it was never created.
            return mWebView.getUrl();
        } catch (Exception e) {
            return null;
        }
    }

    public String getOriginalUrl() {
        try {
            return mWebView.getOriginalUrl();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 设置cookies
     *
     * @param cookies
     */
    public void setCookies(String[] cookies) {
        // Expires, path and domain are left null, and WebHelper.setCookies receives them as null.
        this.setCookies(cookies, null, null, null);
    }

    /**
     * 设置cookies
     *
     * @param cookies
     * @param expires
     * @param path
     * @param domain
     */
    public void setCookies(String[] cookies, String expires, String path, String domain) {
        // Only stored here; they reach the cookie store on the next loadUrl while
        // mIsAllowSetCookie is true.
        this.mCookies = cookies;
        this.mExpires = expires;
        this.mPath = path;
        this.mDomain = domain;
    }

    /** 页面事件回调接口 */
    public interface PageCallback {
        // 开始加载当前页面
        void onPageStarted2(WebView view, String url, Bitmap favicon);

        // 处理页面内的链接跳转
        boolean shouldOverrideUrlLoading2(WebView view, String url);

        // 网页发生错误
        void onReceivedError2(WebView view, int errorCode, String description, String failingUrl);

        // 页面加载完成
        void onPageFinished2(WebView view, String url);
    }

    /** Chrome事件回调接口 */
    public interface ChromeCallback {
        // 文件选择回调
        void openFileChooser2(ValueCallback<Uri> valueCallback, String acceptType, String capture);

        // 文件选择回调
        void onShowFileChooser2(final ValueCallback<Uri[]> filePathCallback);

        //显示网页加载的进图情况
        void onProgressChanged2(WebView view, int newProgress);

        // 处理alert弹出框
        boolean onJsAlert2(WebView view, String url, String message, JsResult result);

        // 处理confirm弹出框
        boolean onJsConfirm2(WebView view, String url, String message, JsResult result);

        // 处理promt弹出框
        boolean onJsPrompt2(WebView view, String url, String message, String defaultValue, JsPromptResult result);

        // 接收标题
        void onReceivedTitle2(WebView view, String title);
    }
}
