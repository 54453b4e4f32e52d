/*
 * Bridges a web page in a WebView to native actions. These include sharing, opening a companion
 * game app or an app store, copying text, binding a phone, starting in-SDK payment and share
 * screens, reporting stats, and downloading then installing APKs. JavaScript calls arrive on the
 * bridge thread and are moved to the UI thread through mWebView.post, or through mHandler, before
 * touching views or the host's JsProxy. Two download paths exist, one on the system
 * DownloadManager and one on DownloadManager2, and both verify the file's MD5 before installing.
 * Download progress reaches the page as numbered codes that mHandler relays to
 * JsProxy.onDownloadCallback, while payment and share results come back through CallbackRegistry
 * callbacks that call the page's onPayFinished.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DebugLogger;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.FileUtil;
import com.qihoo.gamecenter.sdk.common.util.HashUtils;
import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.qiku.QikuManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdkdownload.task.DownloadManager2;
import com.qihoo.gamecenter.sdkdownload.task.DownloadTask;
import com.lanbevan.utils.ApkUtils;
import com.qihoo.gamecenter.sdkdownload.utils.VersionUtils;
import com.qihoo.gamecenter.sdkdownload.utils.listener.ProgressListener;
import com.qihoo.gamecenter.sdkdownload.utils.listener.TaskInfo;
import com.qihoo.gamecenter.sdkdownload.utils.notification.DownloadNotifyBar;
import com.qihoo.stat.QHStatDo;
import com.zentero.qcoinpay.QcoinUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one WebView and one proxy for its lifetime. Most methods read mWebView's
 * context, and several do so before any null check, so construct it with a non-null WebView.
 */
public class SDKJsHandler {
    private static final String TAG = "SDKJsHandler";
    private WebView mWebView;
    /**
     * Keys are package names and values are the DownloadTask handed to onStart by
     * DownloadManager2. newDoDownload treats a present key as a download in progress, and onFinish
     * removes the key on success and on failure. Only the newDownload path uses this map;
     * doDownloadApk dedupes by querying the system DownloadManager instead.
     */
    private HashMap downloadMap = new HashMap();
    /**
     * Set by parseOrderSourceFromJSON on the bridge thread and read inside the Runnable that
     * otherPayService posts. A failed parse leaves the values from an earlier call in place.
     */
    private String orderSource;
    private String orderName;
    private String storeKey;

    /**
     * Status codes given to JsProxy.onDownloadCallback are offsets from 0x0700. For example,
     * CALLBACK_4_DO_DOWNLOAD_SUCC is 0x0700 + 0x0003 = 0x0703, which is 1795 in decimal. Changing
     * any of these changes the numbers the proxy receives.
     */
    private static final int WEBVIEW_CALLBACK = 0x0700;
    private static final int CALLBACK_4_DO_DOWNLOAD_START = WEBVIEW_CALLBACK + 0x0001;
    private static final int CALLBACK_4_DO_DOWNLOAD_ING = WEBVIEW_CALLBACK + 0x0002;
    private static final int CALLBACK_4_DO_DOWNLOAD_SUCC = WEBVIEW_CALLBACK + 0x0003;
    private static final int CALLBACK_4_DO_DOWNLOAD_FAILED = WEBVIEW_CALLBACK + 0x0004;

    /**
     * Sent by checkApkDownloadFile: MATCH (0x0705) before hashing, then SUCC (0x0706) or FAILED
     * (0x0707) once the file exists and hashing completes.
     */
    private static final int CALLBACK_4_DO_MD5_MATCH = WEBVIEW_CALLBACK + 0x0005;
    private static final int CALLBACK_4_DO_MD5_MATCH_SUCC = WEBVIEW_CALLBACK + 0x0006;
    private static final int CALLBACK_4_DO_MD5_MATCH_FAILED = WEBVIEW_CALLBACK + 0x0007;

    /**
     * APP_INSTALL (0x0708) precedes installing a file that passed the MD5 check. APP_START
     * (0x0709) is sent when the requested package is already installed and is launched instead of
     * downloaded.
     */
    private static final int CALLBACK_4_DO_APP_INSTALL = WEBVIEW_CALLBACK + 0x0008;
    private static final int CALLBACK_4_DO_APP_START = WEBVIEW_CALLBACK + 0x0009;

    /**
     * Compared with Thread.currentThread().getId() in the DownloadManager2 progress and finish
     * listeners, which post notification-bar updates only when the two ids differ. The constructor
     * fills it from VersionUtils.getExternalVersion().
     */
    private final long mMainThreadId;

    /**
     * Bound to the main looper, so Messages sent from the bridge thread or from download threads
     * are handled on the UI thread. dispatchMessage first lets Handler run any posted Runnable or
     * handleMessage, then forwards status codes to the page.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Messages created by post(Runnable) carry what 0, so the many Runnables posted here
            // never reach the page. Only the CALLBACK_4_* messages (0x0701 to 0x0709) are
            // forwarded, and a null obj goes on as null, which doCallbackForDownload turns into
            // "".
            if (null != msg && msg.what > 0) {
                Object obj = msg.obj;
                if (obj != null) {
                    doCallbackForDownload(msg.what, (String) obj);
                } else {
                    doCallbackForDownload(msg.what, null);
                }
            }
        }
    };
    /**
     * Receives UI actions and download status. Every use sits in code that runs on the UI thread,
     * and several call sites check it for null first.
     */
    private JsProxy mJSProxy = null;

    /**
     * The WebView is the one the page runs in. Its context is used throughout for stats, system
     * services, toasts and starting activities.
     */
    public SDKJsHandler(WebView mWebView, JsProxy jsProxy) {
        mJSProxy = jsProxy;
        mMainThreadId = VersionUtils.getExternalVersion();
        this.mWebView = mWebView;
    }

    /**
     * Implemented by the host screen. Every call into it here runs on the UI thread, because
     * callers reach it through mWebView.post, mHandler or a broadcast receiver registered without
     * a handler.
     */
    public interface JsProxy {
        public void refresh();

        public void openSettings();

        public void openCardsPackage();

        public void close2();

        public void openUrl(String url);

        public void finishAct2();

        /**
         * prepareDownload is posted just before the download Runnable for the same URL, so on the
         * UI queue it runs first. onDownloadCallback gets a CALLBACK_4_* code and a short status
         * text that is never null.
         */
        void prepareDownload(String url);

        void onDownloadCallback(int what, String obj);
    }


    // JS调用
    @JavascriptInterface
    public void shareInSDK(final String url, final String title,
                           final String desc, final String shareid,
                           final String extra) {

        SupportLog.info(TAG, "shareInSDK entry! url: ", url, " title: ", title,
                " desc: ", desc, " shareid: ", shareid, " extra: ", extra);

        // @JavascriptInterface methods run on a WebView bridge thread, not the UI thread. Without
        // a WebView there is nothing to post to, so the call is dropped.
        if (null == mWebView) {
            return;
        }

        // Posting moves the share onto the UI thread. The share result is only logged and is not
        // returned to the page.
        mWebView.post(new Runnable() {

            public void run() {
                // The two nulls and the literal "7" go to SupportUtils.shareToSdk as they are. The
                // page's extra argument is logged but not forwarded.
                SupportUtils.shareToSdk(mWebView.getContext(), url, title,
                        desc, null, null, "7", shareid,
                        new IDispatcherCallback() {
                            @Override
                            public void onFinished(String data) {
                                SupportLog.info(TAG, "share res: ", data);
                            }
                        });
            }

        });

    }


    // JS调用
    @JavascriptInterface
    public void shareInSDK640(final String url, final String title,
                              final String desc, final String shareType,
                              final String uinId, final String bigImageUrl,
                              final String extra) {

        SupportLog.info(TAG, "shareInSDK entry! url: ", url, " title: ", title,
                " desc: ", desc, " shareType: ", shareType,
                " bigImageUrl: ", bigImageUrl, " extra: ", extra);

        if (null == mWebView) {
            return;
        }

        mWebView.post(new Runnable() {

            public void run() {
                // Unlike shareInSDK, any exception from shareFromWebView is caught and printed
                // here on the UI thread. The page's extra argument is only logged.
                try {
                    SupportUtils.shareFromWebView(mWebView.getContext(), url,
                            title, desc, uinId, shareType, bigImageUrl,
                            new IDispatcherCallback() {
                                @Override
                                public void onFinished(String data) {
                                    SupportLog.info(TAG, "share res: ", data);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    //JS调用
    @JavascriptInterface
    public void openQhAppStoreInSDK(final String pname, final boolean autoDown,
                                    final int sid) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pname", pname);
        map.put("sid", String.valueOf(sid));
        StatReporter.onEventWithParams(mWebView.getContext(), "360sdk_webview_apk_download", map);

        SupportLog.info(TAG, "openQhAppStoreInSDK Entry! pname: ", pname,
                " autoDown: ", autoDown, " sid: ", sid);

        if (null == mWebView) {
            return;
        }

        // doOpenQhAppStore runs on the UI thread. autoDown goes to the app-store install call, and
        // sid is used only in the browser fallback link.
        mWebView.post(new Runnable() {
            public void run() {
                doOpenQhAppStore(pname, autoDown, sid);
            }
        });

    }

    //JS调用
    @JavascriptInterface
    public void openGameUnion(final String id, final String param,
                              final String url) {
        SupportLog.info(TAG, "openGameUnion called! id: ", id, " param: ",
                param, " url: ", url);

        // Any Throwable, including a JSONException from the weblink branch, ends the call after
        // printing. In that case no fallback runs.
        try {
            // Picks the getQikuPackage() package when that login is active and the package is
            // installed. Otherwise it picks the normal companion package when its version
            // qualifies, or null.
            final String pkgName = getAvaliableGameUnionPackage(mWebView
                    .getContext());
            if (!TextUtils.isEmpty(pkgName)) {
                // Each recognised id follows the same fallback chain: try the chosen package; if
                // that fails and the chosen one was not the normal package, retry with the normal
                // package when it qualifies; finally open url in a browser if one can handle it.
                if ("down".equals(id)) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean bOk = callGameUnionDownload(pkgName, param);
                            // A failed first try retries only when the first package was the
                            // alternate one. Retrying the normal package after it has already
                            // failed would only fail again.
                            if (!bOk
                                    && !SupportUtils.getGameUnionPackage()
                                    .equals(pkgName)) {
                                final String pkgName = checkGetNormalGameUnionPackageName(mWebView
                                        .getContext());
                                if (!TextUtils.isEmpty(pkgName)) {
                                    bOk = callGameUnionDownload(pkgName, param);
                                }
                            }
                            if (!bOk
                                    && AppInstallHelper.isBrowserAvailable(
                                    mWebView.getContext(), url)) {
                                AppInstallHelper.openInBrowser(mWebView.getContext(),
                                        url);
                            }
                        }
                    });
                    // Returning here stops the generic browser fallback at the end of the try from
                    // also running for a handled id.
                    return;
                } else if ("gift".equals(id)) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean bOk = callGameUnionGiftDetail(pkgName,
                                    param);
                            if (!bOk
                                    && !SupportUtils.getGameUnionPackage()
                                    .equals(pkgName)) {
                                final String pkgName = checkGetNormalGameUnionPackageName(mWebView
                                        .getContext());
                                if (!TextUtils.isEmpty(pkgName)) {
                                    bOk = callGameUnionGiftDetail(pkgName,
                                            param);
                                }
                            }
                            if (!bOk
                                    && AppInstallHelper.isBrowserAvailable(
                                    mWebView.getContext(), url)) {
                                AppInstallHelper.openInBrowser(mWebView.getContext(),
                                        url);
                            }
                        }
                    });
                    return;
                } else if ("weblink".equals(id)) {
                    // param is parsed on the bridge thread, before posting. A malformed value
                    // throws to the outer catch, so nothing opens, not even the browser.
                    final JSONObject jsonObj = new JSONObject(param);
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean bOk = callGameUnionWebLink(pkgName,
                                    jsonObj);
                            if (!bOk
                                    && !SupportUtils.getGameUnionPackage()
                                    .equals(pkgName)) {
                                final String pkgName = checkGetNormalGameUnionPackageName(mWebView
                                        .getContext());
                                if (!TextUtils.isEmpty(pkgName)) {
                                    bOk = callGameUnionWebLink(pkgName, jsonObj);
                                }
                            }
                            if (!bOk
                                    && AppInstallHelper.isBrowserAvailable(
                                    mWebView.getContext(), url)) {
                                AppInstallHelper.openInBrowser(mWebView.getContext(),
                                        url);
                            }
                        }
                    });
                    return;
                } else if ("dlink".equals(id)) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean bOk = callGameUnionDLink(pkgName,
                                    param);
                            if (!bOk
                                    && !SupportUtils.getGameUnionPackage()
                                    .equals(pkgName)) {
                                final String pkgName = checkGetNormalGameUnionPackageName(mWebView
                                        .getContext());
                                if (!TextUtils.isEmpty(pkgName)) {
                                    bOk = callGameUnionDLink(pkgName,
                                            param);
                                }
                            }
                            if (!bOk
                                    && AppInstallHelper.isBrowserAvailable(
                                    mWebView.getContext(), url)) {
                                AppInstallHelper.openInBrowser(mWebView.getContext(),
                                        url);
                            }
                        }
                    });
                    return;
                }
            }
            // Reached when no companion package qualifies or when id is unrecognised. For example,
            // id "share" with a valid url opens it in a browser if one can handle it; otherwise
            // nothing happens.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (AppInstallHelper.isBrowserAvailable(mWebView.getContext(),
                            url)) {
                        AppInstallHelper.openInBrowser(mWebView.getContext(),
                                url);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //JS调用
    @JavascriptInterface
    @SuppressLint("NewApi")
    public void copyTextToClipBoard(String text) {
        try {
            // Empty text or a missing WebView or context does nothing, so the toast appears only
            // after a real copy.
            if (mWebView == null || TextUtils.isEmpty(text)) {
                return;
            }
            Context context = mWebView.getContext();
            if (context == null) {
                return;
            }
            // android.content.ClipboardManager exists from API level 11. Older devices use the
            // android.text version, and both replace the clipboard with plain text.
            if (Build.VERSION.SDK_INT >= 11) {
                ClipboardManager cm = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(text);
            } else {
                android.text.ClipboardManager cm = (android.text.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(text);
            }
            ToastUtil.show(context, "已复制到剪切板");
        } catch (Throwable e) {
            SupportLog.error(TAG, "send to clipboard error!", e);
        }
    }

    //JS调用
    @JavascriptInterface
    public void bindMobilePhone() {
        if (mWebView == null) {
            return;
        }
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = mWebView.getContext();
                    if (context == null) {
                        return;
                    }
                    // QcoinUtil.bindPhoneNunmber needs an Activity, so a WebView hosted in another
                    // kind of context ends the call silently.
                    if (!(context instanceof Activity)) {
                        return;
                    }
                    Activity activity = (Activity) context;

                    boolean bNetworkAvailable = ActivityLauncher
                            .isNetworkAvailable(context);
                    // Without a network only a bottom toast is shown and nothing is registered.
                    if (!bNetworkAvailable) {
                        ToastUtil.show(context, "网络环境不通，请检查后重试",
                                Gravity.BOTTOM);
                        return;
                    }
                    // Listens for the host package name plus "mg_is_caller", the same suffix
                    // passed to the bind call below. bindPhoneBroadcastReceiver unregisters itself
                    // on the first broadcast it gets.
                    IntentFilter intentFilter = new IntentFilter(
                            context.getPackageName() + "mg_is_caller");
                    context.registerReceiver(bindPhoneBroadcastReceiver,
                            intentFilter);

                    String toastBack = "绑定手机号可以找到更多好友，还能用于找回密码哦~";
                    String smsBack = "绑定手机号需要短信确认，验证码已下发至";
                    String[] numbers = AccountInfo.getPhoneNumbers();
                    // The bind call takes two SIM entries. A null array, or one with fewer than
                    // two elements, ends the call here.
                    if (null == numbers || numbers.length < 2) {
                        return;
                    }

                    String simSn1 = null;
                    String simSn2 = null;
                    // An entry longer than two characters loses its first two, so "ab1234" becomes
                    // "1234". An empty or shorter entry is passed as null.
                    if (!TextUtils.isEmpty(numbers[0])
                            && numbers[0].length() > 2) {
                        simSn1 = numbers[0].substring(2);
                    }
                    if (!TextUtils.isEmpty(numbers[1])
                            && numbers[1].length() > 2) {
                        simSn2 = numbers[1].substring(2);
                    }

                    // The outcome arrives later as the broadcast registered above, not as a return
                    // value. The final null argument is passed through unchanged.
                    QcoinUtil.bindPhoneNunmber(activity,
                            AccountInfo.getQid(),
                            simSn1, simSn2, "mg_is_caller",
                            toastBack, smsBack, null);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //JS调用
    @JavascriptInterface
    public void startSetting() {
        if (mWebView == null) {
            return;
        }
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // With no proxy the request is ignored. The proxy decides how settings open.
                if (mJSProxy != null) {

                    mJSProxy.openSettings();
                }
            }
        });
    }

    //JS调用
    @JavascriptInterface
    public void startCardsPackge() {
        if (mWebView == null) {
            return;
        }
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // Same pattern as startSetting: work deferred to the UI thread and dropped when no
                // proxy is set.
                if (mJSProxy != null) {

                    mJSProxy.openCardsPackage();
                }
            }
        });
    }

    @JavascriptInterface
    public void downloadApk(final String url, final String md5) {

        SupportLog.info(TAG, "downloadApk: ", url, ", ", md5);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("from", "android");
        map.put("url", url);
        // The two Runnables go onto the same UI queue in order, so mJSProxy.prepareDownload(url)
        // runs before doDownloadApk starts. doDownloadApk gets the application context, so its
        // service lookup and receiver are tied to the application rather than to the Activity.
        StatReporter.onEventWithParams(mWebView.getContext(), "360sdk_webview_apk_download", map);
        if (null != mWebView)
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mJSProxy.prepareDownload(url);
                }
            });
        if (null == mWebView) {
            return;
        }
        mWebView.post(new Runnable() {
            public void run() {
                doDownloadApk(mWebView.getContext().getApplicationContext(), url, md5);
            }
        });
    }

    @JavascriptInterface
    public void downloadApk2(final String url, final String pkgnmame, final String md5) {

        SupportLog.info(TAG, "downloadApk: ", url, ", pkgname", pkgnmame, ", md5", md5);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("from", "android");
        map.put("url", url);
        StatReporter.onEventWithParams(mWebView.getContext(), "360sdk_webview_apk_download", map);

        // If pkgnmame names an installed app, that app is launched instead of downloaded and the
        // page is sent APP_START. An empty name always goes on to download.
        if (!TextUtils.isEmpty(pkgnmame) && DisplayUtil.isAppInstalled(mWebView.getContext().getApplicationContext(), pkgnmame)) {
            Logger.d(TAG, "pkgname:" + pkgnmame + ",用户已安装。");
            doAppStart(pkgnmame);
            // mHandler is assigned once at construction, so the message is sent and then delivered
            // on the UI thread, though this method runs on the bridge thread.
            if (null != mHandler) {
                Message msgTmp = new Message();
                msgTmp.what = CALLBACK_4_DO_APP_START;
                msgTmp.obj = "已安装，直接打开。";
                mHandler.sendMessage(msgTmp);
            }
            return;
        }

        if (null != mWebView)
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mJSProxy.prepareDownload(url);
                }
            });
        if (null == mWebView) {
            return;
        }
        mWebView.post(new Runnable() {
            public void run() {
                doDownloadApk(mWebView.getContext().getApplicationContext(), url, md5);
            }
        });

    }

    //JS调用，最新下载协议
    @JavascriptInterface
    public void newDownload(final String url, final String pkgname, final String md5, final String apkname) {
        SupportLog.info(TAG, "newDownload: ", url, ", pkgname:", pkgname, ", md5:", md5, ", apkname:", apkname);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("from", "android");
        map.put("url", url);
        StatReporter.onEventWithParams(mWebView.getContext(), "360sdk_webview_apk_download", map);

        // Same installed-app shortcut as downloadApk2. Only the download step differs: it goes
        // through newDoDownload, which uses DownloadManager2, a notification bar and apkname.
        if (!TextUtils.isEmpty(pkgname) && DisplayUtil.isAppInstalled(mWebView.getContext().getApplicationContext(), pkgname)) {
            Logger.d(TAG, "pkgname:" + pkgname + ",用户已安装。");
            doAppStart(pkgname);
            if (null != mHandler) {
                Message msgTmp = new Message();
                msgTmp.what = CALLBACK_4_DO_APP_START;
                msgTmp.obj = "已安装，直接打开。";
                mHandler.sendMessage(msgTmp);
            }
            return;
        }

        if (null != mWebView)
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mJSProxy.prepareDownload(url);
                }
            });
        if (null == mWebView) {
            return;
        }
        // newDoDownload runs on the UI thread and relies on that, because its Thread object is
        // only run(), never started.
        mWebView.post(new Runnable() {
            public void run() {
                newDoDownload(mWebView.getContext().getApplicationContext(), url, md5, pkgname, apkname);
            }
        });

    }

    // JS调用，打开QQ群
    @JavascriptInterface
    public void openQQGroup(final String qqNumberKey) {
        SupportLog.info(TAG, "openQQGroup->key=" + qqNumberKey);
        if (mWebView == null || TextUtils.isEmpty(qqNumberKey)) {
            return;
        }
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // Builds a deep-link URI from a fixed URL-encoded prefix with qqNumberKey appended
                // as given. The intent has no component, so the system resolves it by its data
                // URI.
                final String qqPkgName = "com.tencent.mobileqq";
                Intent i = new Intent();
                String link = "http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D";
                String mUri = "mqqopensdkapi://bizAgent/qm/qr?url=" + link
                        + qqNumberKey;
                i.setData(Uri.parse(mUri));
                Context ctx = mWebView.getContext();
                if (ctx != null) {
                    boolean isInstalled = DisplayUtil.isAppInstalled(ctx,
                            qqPkgName);
                    // Only when the target package is installed is the intent started and a stat
                    // with the key sent. Otherwise a toast asks the user to install the app, and
                    // the page gets no result either way.
                    if (isInstalled) {
                        StatReporter.onEventWithParams(ctx, "360sdk_open_qq_group",
                                StatReporter.buildParams(new String[]{"qqNumberKey"}, new String[]{qqNumberKey}));
                        ctx.startActivity(i);
                    } else {
                        ToastUtil.show(ctx, "亲，请先安装QQ，才可以自动加群哦~");
                        SupportLog.info(TAG, "qq  uninstalled");
                    }
                }
            }
        });
    }

    //启动第三方APP，例如微信
    private void doAppStart(String pckgname) {
        // Called from the bridge thread by downloadApk2 and newDownload after they checked
        // installation; the check is repeated here.
        if (TextUtils.isEmpty(pckgname)) {
            Logger.d(TAG, "传入的pkgname为空，return。");
            return;
        }
        // Everything here goes through the application context, which is why the intent below
        // needs a new-task flag.
        if (DisplayUtil.isAppInstalled(mWebView.getContext().getApplicationContext(), pckgname)) {
            PackageManager packageManager = mWebView.getContext().getApplicationContext().getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(pckgname);
            // getLaunchIntentForPackage returns null for a package with no launchable activity.
            // Then nothing starts and no stat is sent, yet both callers still send APP_START
            // afterwards.
            if (null != intent) {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK. setFlags replaces any flags the launch intent already
                // had.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mWebView.getContext().getApplicationContext().startActivity(intent);
                Logger.d(TAG, "opened app  . pkgname:" + pckgname);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("pkgname", pckgname);
                doStatForDownload("360sdk_webview_js_open_app", map);
            }
        }
        Logger.d(TAG, "finished.");
    }

    @JavascriptInterface
    public void openPage(String url) {

        // A null url is ignored. A leading slash is dropped because the base already ends with
        // one, so "/a?b=1" gives "…/a?b=1&source=ssdk…". The fixed parameters are appended with
        // "&", so url is expected to carry its own "?" query.
        if (url != null) {
            SupportLog.info(TAG, " url = " + url);
            if (url.startsWith("/")) {
                url = url.substring(1);
            }
            // DebugLogger.enabled switches the host to its ".test" subdomain. The app key and the
            // current access token are appended as query parameters.
            String pageUrl = "https://relation"
                    + (DebugLogger.enabled ? ".test" : "") + ".gamebox.360.cn/"
                    + url + "&source=ssdk" + "&appkey="
                    + DisplayUtil.getAppKey(mWebView.getContext())
                    + "&access=" + AccountInfo.getAccessToken();
            // the access token is left out of the log
            SupportLog.info(TAG, "openPage url = " + pageUrl.substring(0, pageUrl.lastIndexOf("&access=")));
            // loadUrl has to run on the UI thread. The new page replaces the current one in the
            // same WebView.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(pageUrl);
                }
            });
        }
    }

    @JavascriptInterface
    public void close() {
        // Needs both mWebView and mJSProxy, since neither is checked. The log reads the URL on the
        // UI thread, where WebView getters are allowed.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                SupportLog.info(TAG, "close url = " + mWebView.getUrl());
                mJSProxy.close2();
            }
        });
    }

    /**
     * Not exposed to JavaScript, so only Java callers reach it. It reads the URL on the calling
     * thread and defers finishAct2 to the UI thread.
     */
    public void finishAct() {
        SupportLog.info(TAG, "finishAct url = " + mWebView.getUrl());
        if (null != mWebView)
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mJSProxy.finishAct2();
                }
            });
    }

    //JS调用
    @JavascriptInterface
    public void addCouponMallOrder(final String obj) {

        // The pay-open stat is sent on the bridge thread. The pay screen itself starts from the
        // posted Runnable.
        StatReporter.onEventWithParams(mWebView.getContext(), "360sdk_pay_open", StatReporter.singletonMap("PaySource", "代金券商城"));
        SupportLog.info(TAG, "addCouponMallOrder obj = " + obj);

        mWebView.post(new Runnable() {

            @Override
            public void run() {

                QHStatDo.event(
                        "360sdk_wallet_coupon_market_pay_click", null);
                StatReporter.onEvent(mWebView.getContext(),
                        "360sdk_wallet_coupon_market_pay_click");
                // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, so the pay screen follows
                // the WebView's current orientation. "1" becomes order_source_real in the bundle.
                doSdkPay(mWebView.getContext().getResources()
                        .getConfiguration().orientation == 2, true, obj, "购买代金券", "1");
            }
        });

    }


    public void doActivityStat() {

    }

    // JS调用
    @JavascriptInterface
    public void openUrlInNewWebview(final String url) {
        // Empty url or no WebView is logged and ignored. A missing proxy drops the call silently
        // inside the Runnable.
        if (null == mWebView || TextUtils.isEmpty(url)) {
            SupportLog.info(TAG,
                    " openUrlInNewWebview   mWebView is null ?"
                            + (mWebView == null) + "   url=" + url);
            return;
        }
        mWebView.post(new Runnable() {
            public void run() {
                if (mJSProxy != null) {
                    SupportLog.info(TAG, "mJSProxy.openUrlInNewWebview");
                    mJSProxy.openUrl(url);
                }
            }
        });
    }

    // JS调用
    @JavascriptInterface
    public void doStatForH5(final String key, final String val) {

        if (null == mWebView || TextUtils.isEmpty(key)) {

            SupportLog.info(TAG,
                    " doStatForH5   mWebView is null ?" + (mWebView == null)
                            + "   key=" + key);

            return;
        }

        mWebView.post(new Runnable() {
            public void run() {
                SupportLog.info(TAG, "mJSProxy.doStatForH5---key:" + key
                        + "---val---:" + val);
                // An empty val reports a bare event. Otherwise val must be a JSON object whose
                // members become string parameters, e.g. {"a":1,"b":"x"} gives a="1", b="x". A
                // parse error is printed and nothing is reported.
                if (TextUtils.isEmpty(val)) {
                    StatReporter.onEvent(mWebView.getContext(), key);
                } else {
                    try {
                        JSONObject json = new JSONObject(val);
                        JSONArray names = json.names();
                        HashMap<String, String> map = null;
                        map = new HashMap<String, String>();
                        if (names != null) {
                            for (int i = 0; i < names.length(); i++) {
                                // This loop variable shadows the event key only inside the loop.
                                // The report after the loop uses the outer key as the event name.
                                String key = (String) names.get(i);
                                map.put(key.toString(), json.optString(key.toString()));
                            }
                        }
                        StatReporter.onEventWithParams(mWebView.getContext(), key, map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Shared stat helper for the download paths. An empty key is dropped, and a null map sends the
     * event without parameters.
     */
    private void doStatForDownload(String key, HashMap map) {
        if (TextUtils.isEmpty(key)) return;
        Logger.d(TAG, "doStatForDownload,key:", key);
        if (null != map)
            StatReporter.onEventWithParams(mWebView.getContext(), key, map);
        else
            StatReporter.onEvent(mWebView.getContext(), key);
    }

    /**
     * Runs on the UI thread via mHandler.dispatchMessage. Null or empty text becomes "", so the
     * proxy never receives null.
     */
    private void doCallbackForDownload(int what, String obj) {
        if (null == mJSProxy) {
            return;
        }
        if (TextUtils.isEmpty(obj)) {
            obj = "";
        }
        Logger.d(TAG, "doCallbackForDownload:code", what, ",msg", obj);
        mJSProxy.onDownloadCallback(what, obj);
    }

    /**
     * 魔赞商城下单方法
     *
     * @param info
     */
    // JS调用
    @JavascriptInterface
    public void otherMarketOrder(final String info) {
        SupportLog.info(TAG, "otherMarketOrder>info=" + info);
        // Same flow as addCouponMallOrder with its own stat source. doSdkPay is given order source
        // "2".
        StatReporter.onEventWithParams(mWebView.getContext(), "360sdk_pay_open", StatReporter.singletonMap("PaySource", "mozan商城"));
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                QHStatDo.event(
                        "360sdk_wallet_coupon_market_pay_click", null);
                StatReporter.onEvent(mWebView.getContext(),
                        "360sdk_wallet_coupon_market_pay_click");
                doSdkPay(mWebView.getContext().getResources()
                        .getConfiguration().orientation == 2, true, info, "魔赞商城", "2");
            }
        });
    }

    /**
     * 魔赞商城下单方法
     *
     * @param info
     */
    // JS调用
    @JavascriptInterface
    public void otherPayService(final String info) {
        Logger.info("jw", "info :" + info);
        // 快取订单商品标志
        parseOrderSourceFromJSON(info);
        // The log shows the fields just parsed. If info was not valid JSON, they still hold values
        // from an earlier call, or null on the first call.
        Logger.info("jw", "ordersource:" + orderSource + ",ordername:" + orderName);

        StatReporter.onEventWithParams(mWebView.getContext(), "360sdk_pay_open", StatReporter.singletonMap("PaySource", orderName));
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                QHStatDo.event(
                        "360sdk_wallet_coupon_market_pay_click", null);
                StatReporter.onEvent(mWebView.getContext(),
                        "360sdk_wallet_coupon_market_pay_click");
                // order_source_real is order_source and store_key joined by "#", so "mall" and
                // "k9" give "mall#k9". otherDoSdkPay checks the parsed JSON and the login state
                // before opening the pay screen.
                otherDoSdkPay(mWebView.getContext().getResources()
                        .getConfiguration().orientation == 2, true, info, orderName, orderSource + "#" + storeKey);
            }
        });
    }

    /**
     * optString returns an empty string for a missing member. Invalid JSON throws into the empty
     * catch and leaves all three fields unchanged.
     */
    private void parseOrderSourceFromJSON(String info) {

        try {
            JSONObject obj = new JSONObject(info);
            orderSource = obj.optString("order_source");
            orderName = obj.optString("order_name");
            storeKey = obj.optString("store_key");
        } catch (Exception e) {

        }

    }

    protected void otherDoSdkPay(boolean bLandscape, boolean bOverlay,
                                 String obj, String orderName, String orderSource) {
        // The WebView's context must be an Activity; the cast throws ClassCastException otherwise.
        // The pay screen is started from it without a new-task flag.
        Activity aPointer = (Activity) (mWebView.getContext());
        JSONObject jsonObject = JsonUtil.parseJsonObject(obj);
        // Unparsable info or a logged-out user is reported to the page as error_code 1 through
        // mPayCallback, and no screen opens.
        if (jsonObject == null) {
            mPayCallback
                    .onFinished("{\"error_code\":1,\"error_msg\":\"参数异常\",\"content\":\"\"}");
            return;
        }
        if (!AccountInfo.isLoggedIn()) {
            mPayCallback
                    .onFinished("{\"error_code\":1,\"error_msg\":\"登录异常\",\"content\":\"\"}");
            return;
        }

        String productName = jsonObject.optString("name");
        String callback = jsonObject.optString("callback");
        String amountStr = jsonObject.optString("amount");
        // amount is multiplied by 100 and rounded, so "12.34" gives 1234 and "0.1" gives 10. An
        // empty or non-numeric amount makes Float.parseFloat throw NumberFormatException out of
        // this method.
        float fTmp = Float.parseFloat(amountStr);
        int amount = Math.round(fTmp * 100);
        SupportLog.info(TAG, "addCouponMallOrder amount = " + amount);
        String productId = jsonObject.optString("goodsId");
        String orderNo = jsonObject.optString("orderNo");
        String cashDesk = jsonObject.optString("cash_desk");

        // 检查联网
        boolean bNetworkConnected = ConnectionTools.isNetworkConnected(aPointer);
        // With no connection only a toast is shown. mPayCallback is not invoked, so the page gets
        // no result for this attempt.
        if (!bNetworkConnected) {
            ToastUtil.show(
                    aPointer,
                    StringResources
                            .get(StringResources.StringKey.network_not_connected)
                            + ","
                            + StringResources
                            .get(StringResources.StringKey.pls_check_net_then_retry));
            return;
        }

        // 组织参数
        Bundle bundle = new Bundle();

        // Three fixed pay types are listed, so the length check always passes and
        // pay_type_definition is always set.
        List<String> payType = new ArrayList<String>();
        payType.add("BANK_QUICKPAY");
        payType.add("zfb");
        payType.add("MOBILE_WEIXIN");
        int length = payType.size();
        if (length > 0) {
            bundle.putStringArray("pay_type_definition",
                    payType.toArray(new String[length]));
        }

        bundle.putBoolean("screen_orientation", bLandscape);
        bundle.putString("ui_background_pictrue", "");
        bundle.putString("qihoo_user_id", AccountInfo.getUserId());
        bundle.putString("access_token", AccountInfo.getAccessToken());
        bundle.putString("amount", String.valueOf(amount));
        bundle.putString("rate", "1");

        bundle.putString("product_name", productName);
        bundle.putString("product_id", productId);
        bundle.putString("notify_uri", callback);
        bundle.putString("app_name", orderName);
        bundle.putString("app_user_name", AccountInfo.getUserName());
        bundle.putString("app_user_id", AccountInfo.getUserId());
        bundle.putString("app_ext_2", "1");
        bundle.putString("app_order_id", orderNo);

        // order_source is fixed at "1", and the caller's value goes into order_source_real, with
        // null or empty mapped to "".
        bundle.putString("order_source", "1");
        if (TextUtils.isEmpty(orderSource)) {
            orderSource = "";
        }
        bundle.putString("order_source_real", orderSource);
        bundle.putBoolean("isRecharge", false);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // cash_desk picks the function code: "zfb" gives 1035, "weixin" gives 1036, and any other
        // value, including empty, keeps 1025.
        int whatPayView = 1025; // 默认为1025
        intent.putExtra("is_in_sdk_call", true);
        // mPayCallback is registered on every call and its id travels with the intent. When that
        // callback finishes, the page's onPayFinished receives the result.
        intent.putExtra("callback_id", CallbackRegistry.register(mPayCallback));
        if ("zfb".equals(cashDesk)) {
            whatPayView = 1035;
        } else if ("weixin".equals(cashDesk)) {
            whatPayView = 1036;
        }
        intent.putExtra("function_code", whatPayView);
        intent.putExtra("insdk_version",
                String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        // The target class is named by string, so renaming ContainerActivity would only fail at
        // runtime, when startActivity is called.
        intent.setClassName(aPointer,
                "com.qihoo.gamecenter.sdk.activity.ContainerActivity");

        aPointer.startActivity(intent);

    }

    @JavascriptInterface
    public void doShare(String shareTitle, String shareUrl,
                        String shareDesc, String shareIcon,
                        String sharePic, String shareMethod,
                        String shareType) {

        // Needs an Activity context like the pay methods. Unlike them, this runs on the bridge
        // thread, because nothing is posted.
        Activity aPointer = (Activity) (mWebView.getContext());

        Intent intent = new Intent();
        // 2069 is the function code sent for sharing, with share_from "1". The share fields pass
        // through unchanged, and the screen is fixed to portrait.
        intent.putExtra("function_code", 2069);
        intent.putExtra("screen_orientation", false); // 暂时仅竖屏显示
        intent.putExtra("share_type", shareType);
        intent.putExtra("share_method", shareMethod);
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_desc", shareDesc);
        intent.putExtra("share_icon", shareIcon);
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("share_pic", sharePic);
        intent.putExtra("share_from", "1");

        // The result is posted to mHandler so the toast and loadUrl run on the UI thread. The page
        // receives it through the same onPayFinished function used for payments.
        IDispatcherCallback callback = new IDispatcherCallback() {
            @Override
            public void onFinished(final String data) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(mWebView.getContext(), "分享结果：" + data);
                        // JSONObject.quote wraps data as a string literal with escaped quotes,
                        // e.g. {"a":1} becomes "{\"a\":1}", so the page gets one string argument.
                        mWebView.loadUrl("javascript:onPayFinished(" + JSONObject.quote(data) + ")");
                    }
                });
            }
        };

        intent.putExtra("callback_id", CallbackRegistry.register(callback));
        intent.setClassName(aPointer, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        aPointer.startActivity(intent);

    }

    protected void doSdkPay(boolean bLandscape, boolean bOverlay,
                            String obj, String orderName, String orderSource) {

        // Builds the same bundle, pay types and function-code choice as otherDoSdkPay; see there
        // for the amount rounding and the cash_desk mapping. Here neither the parsed object nor
        // the login state is checked before use.
        Activity aPointer = (Activity) (mWebView.getContext());
        JSONObject jsonObject = JsonUtil.parseJsonObject(obj);
        String productName = jsonObject.optString("name");
        String callback = jsonObject.optString("callback");
        String amountStr = jsonObject.optString("amount");
        float fTmp = Float.parseFloat(amountStr);
        int amount = Math.round(fTmp * 100);
        SupportLog.info(TAG, "addCouponMallOrder amount = " + amount);
        String productId = jsonObject.optString("goodsId");
        String orderNo = jsonObject.optString("orderNo");
        String cashDesk = jsonObject.optString("cash_desk"); // 选择收银台：微信支付或支付宝支付

        // 检查联网
        boolean bNetworkConnected = ConnectionTools.isNetworkConnected(aPointer);
        if (!bNetworkConnected) {
            ToastUtil.show(
                    aPointer,
                    StringResources
                            .get(StringResources.StringKey.network_not_connected)
                            + ","
                            + StringResources
                            .get(StringResources.StringKey.pls_check_net_then_retry));
            return;
        }

        // 组织参数
        Bundle bundle = new Bundle();

        List<String> payType = new ArrayList<String>();
        payType.add("BANK_QUICKPAY");
        payType.add("zfb");
        payType.add("MOBILE_WEIXIN");
        int length = payType.size();
        if (length > 0) {
            bundle.putStringArray("pay_type_definition",
                    payType.toArray(new String[length]));
        }

        bundle.putBoolean("screen_orientation", bLandscape);
        bundle.putString("ui_background_pictrue", "");
        bundle.putString("qihoo_user_id", AccountInfo.getUserId());
        bundle.putString("access_token", AccountInfo.getAccessToken());
        bundle.putString("amount", String.valueOf(amount));
        bundle.putString("rate", "1");

        bundle.putString("product_name", productName);
        bundle.putString("product_id", productId);
        bundle.putString("notify_uri", callback);
        bundle.putString("app_name", orderName);
        bundle.putString("app_user_name", AccountInfo.getUserName());
        bundle.putString("app_user_id", AccountInfo.getUserId());
        bundle.putString("app_ext_2", "1");
        bundle.putString("app_order_id", orderNo);

        bundle.putString("order_source", "1");
        if (TextUtils.isEmpty(orderSource)) {
            orderSource = "";
        }
        bundle.putString("order_source_real", orderSource);
        bundle.putBoolean("isRecharge", false);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        int whatPayView = 1025; // 默认为1025
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("callback_id", CallbackRegistry.register(mPayCallback));
        if ("zfb".equals(cashDesk)) {
            whatPayView = 1035;
        } else if ("weixin".equals(cashDesk)) {
            whatPayView = 1036;
        }
        intent.putExtra("function_code", whatPayView);
        intent.putExtra("insdk_version",
                String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        intent.setClassName(aPointer,
                "com.qihoo.gamecenter.sdk.activity.ContainerActivity");

        aPointer.startActivity(intent);

    }

    /**
     * Shared by doSdkPay and otherDoSdkPay, including the error results otherDoSdkPay builds. It
     * posts to mHandler so the toast and the JavaScript call run on the UI thread.
     */
    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(final String data) {
            mHandler.post(new Runnable() {
                public void run() {
                    ToastUtil.show(mWebView.getContext(), "H5支付结果：" + data);
                    // The payload is quoted into a JavaScript string literal, so quotes inside
                    // data stay inside the single argument to onPayFinished.
                    mWebView.loadUrl("javascript:onPayFinished(" + JSONObject.quote(data) + ")");
                }
            });
        }

    };

    /**
     * Handles one bind result: it unregisters itself first, so later broadcasts are ignored.
     * Missing extras make getExtras return null, and the resulting exception is caught and
     * printed.
     */
    protected BroadcastReceiver bindPhoneBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (context != null) {

                    context.unregisterReceiver(this);
                }
                SupportLog.info(TAG,
                        "receive broadcast from bind mobilephone");
                Bundle bundle = intent.getExtras();
                String pcErrorCode = bundle.getString("pc_error_code");
                String ucErrorCode = bundle.getString("uc_error_code");
                String errorMsg = bundle.getString("error_msg");
                int bindState = bundle.getInt("bind_state");
                // Only bind_state 1700 reaches the page, as a proxy refresh. 0, 1500, 1600 and any
                // other value are ignored; the error fields are read but not used.
                switch (bindState) {
                    case 0:
                        break;
                    case 1500:
                        break;
                    case 1600:
                        break;
                    case 1700: // 绑定成功
                        if (mJSProxy != null) {
                            SupportLog.info(TAG, "BIND_MOBILE_SUCCESS refresh");
                            mJSProxy.refresh();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the companion app's detail screen through an explicit component derived from pkgName;
     * with a package p, the action is p.gamedetailactivity.open. true only means startActivity did
     * not throw, for example with ActivityNotFoundException. SupportUtils.addLoginState receives
     * the intent before launch.
     */
    private boolean callGameUnionDownload(final String pkgName,
                                          final String param) {
        SupportLog.info(TAG, "callGameUnionDownload, pn: ", pkgName,
                " param: ", param);
        boolean bOk = false;
        try {
            Intent intent = new Intent(pkgName + ".gamedetailactivity.open");
            intent.setComponent(new ComponentName(
                    pkgName,
                    pkgName
                            + ".activity.detailtab.detailmainactivity.GameDetailMianActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("soft_id", param);
            intent.putExtra("run_down", 1); // 是否自动下载,0:不下载,1:自动下载
            intent.putExtra("isopenmain", true);
            SupportUtils.addLoginState(mWebView.getContext(), intent, pkgName);
            mWebView.getContext().startActivity(intent);
            bOk = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bOk;
    }

    /**
     * Same pattern as callGameUnionDownload for the gift detail screen, with param passed as
     * giftid. A failed start returns false, and openGameUnion then moves on to its next fallback.
     */
    private boolean callGameUnionGiftDetail(final String pkgName,
                                            final String param) {
        SupportLog.info(TAG, "callGameUnionGiftDetail pn: ", pkgName,
                " param: ", param);
        boolean bOk = false;
        try {
            Intent intent = new Intent(pkgName + ".giftdetail.open");
            intent.setComponent(new ComponentName(
                    pkgName,
                    pkgName
                            + ".activity.gift.giftdetail.GiftDetailActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("giftid", param);
            intent.putExtra("isopenmain", true);
            SupportUtils.addLoginState(mWebView.getContext(), intent, pkgName);
            mWebView.getContext().startActivity(intent);
            bOk = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bOk;
    }

    /**
     * getString throws JSONException when web_url or title is missing. The catch turns that into
     * false, so openGameUnion tries the normal package and then the browser.
     */
    private boolean callGameUnionWebLink(final String pkgName,
                                         final JSONObject jsonObject) {
        boolean bOk = false;
        try {
            Intent intent = new Intent(pkgName + ".simplewebview.open");
            intent.setComponent(new ComponentName(pkgName, pkgName
                    + ".activity.simplewebview.SimpleWebView"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("open_url", jsonObject.getString("web_url"));
            intent.putExtra("web_title", jsonObject.getString("title"));
            intent.putExtra("open_main", true);
            SupportUtils.addLoginState(mWebView.getContext(), intent, pkgName);
            mWebView.getContext().startActivity(intent);
            bOk = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bOk;
    }

    /**
     * param is passed on unparsed as download_json. backtomain is 1, and false again means the
     * activity could not be started.
     */
    private boolean callGameUnionDLink(final String pkgName,
                                       final String param) {
        boolean bOk = false;
        try {
            Intent intent = new Intent(pkgName + ".download.open");
            intent.setComponent(new ComponentName(pkgName, pkgName
                    + ".activity.downloadmanager.AppDownloadActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("backtomain", 1);
            intent.putExtra("download_json", param);
            SupportUtils.addLoginState(mWebView.getContext(), intent, pkgName);
            mWebView.getContext().startActivity(intent);
            bOk = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bOk;
    }

    /**
     * pkgName starts as null, so the version check always runs. The app-store package is returned
     * only when its version code is positive and either at most 109017501, or at least 109019801
     * on a non-M9 device. For example, 109018000 is rejected, and so is 109020000 on an M9 device.
     */
    @SuppressWarnings({"ConstantConditions", "UnusedAssignment"})
    private String getAvaliableAppStorePkgNameForGameCate(Context context) {
        String pkgName = null;
        if (TextUtils.isEmpty(pkgName)) {
            int versionCode = SupportUtils.getPkgVersionCode(context, "com.qihoo.appstore");
            boolean bOk = versionCode > 0 && ((versionCode <= 109017501) || (versionCode >= 109019801
                    && !SupportUtils.isM9Device()));
            if (bOk) {
                pkgName = "com.qihoo.appstore";
            }
        }

        SupportLog.info(TAG, "getAvaliableAppStorePkgNameForDownload: ",
                pkgName);
        return pkgName;
    }

    /**
     * A non-empty pname goes to the installed app store with autoDown. An empty pname launches a
     * qualifying app store itself with code 21. Anything else, including an exception, falls back
     * to a browser link ending in sid, so sid 5 appends "5".
     */
    private void doOpenQhAppStore(String pname, boolean autoDown, long sid) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("from", "zhushou");
        map.put("packagename", pname);
        StatReporter.onEventWithParams(mWebView.getContext(), "360sdk_webviewjs_down", map);

        boolean bHandle = false;
        try {
            if (!TextUtils.isEmpty(pname)) {
                if (AppInstallHelper.isAppStoreInstalled(mWebView
                        .getContext())) {
                    AppInstallHelper.tryInstallFromAppStore(mWebView.getContext(),
                            pname, autoDown);
                    bHandle = true;
                }
            } else {
                // Only reached for an empty pname; the app-store check here is by version code,
                // not just installation.
                final String pkgName = getAvaliableAppStorePkgNameForGameCate(mWebView
                        .getContext());
                if (!TextUtils.isEmpty(pkgName)) {
                    AppStoreLauncher.launch(mWebView.getContext(), pkgName, 21);
                    bHandle = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            SupportLog.error(TAG, "open appstore error",
                    e.getLocalizedMessage());
        }

        // Used when neither app-store branch handled the request. Without a browser able to open
        // the link, the call ends with no feedback to the page.
        if (!bHandle) {
            final String DOWNLOAD_MP_APPSTORE_URL = "http://api.np.mobilem.360.cn/redirect/down/?from=gamesdk&sid=";
            String url = DOWNLOAD_MP_APPSTORE_URL + sid;
            boolean canDown = AppInstallHelper.isBrowserAvailable(mWebView.getContext(), url);
            if (canDown) {
                AppInstallHelper.openInBrowser(mWebView.getContext(), url);
                bHandle = true;
            }
        }
    }

    /**
     * Alternate package first, then the normal one. null when neither qualifies, which sends
     * openGameUnion straight to its browser fallback.
     */
    private String getAvaliableGameUnionPackage(Context context) {
        String pkgName = checkGetQikuGameUnionPackageName(context);
        if (TextUtils.isEmpty(pkgName)) {
            pkgName = checkGetNormalGameUnionPackageName(context);
        }
        SupportLog.info(TAG, "getAvaliableGameUnionPackage : ", pkgName);
        return pkgName;
    }

    /**
     * Consulted only while QikuManager reports an active login. The package must also be
     * installed.
     */
    private String checkGetQikuGameUnionPackageName(Context context) {
        String pkgName = null;
        boolean qikuEnabled = QikuManager.getInstance().isQikuLogin();
        if (qikuEnabled) {
            String name = SupportUtils.getQikuPackage();
            if (SupportUtils.isPackageInstalled(context, name)) {
                pkgName = name;
            }
        }
        return pkgName;
    }

    @SuppressWarnings("ConstantConditions")
    private String checkGetNormalGameUnionPackageName(Context context) {
        String pkgName = null;
        final String base = SupportUtils.getGameUnionPackage();
        int versionCode = SupportUtils.getPkgVersionCode(context, base);
        // Accepts version codes of 30601 and up, except exactly 40001, 40101 and 50001. For
        // example, 30600 and 40101 are rejected and 40102 is accepted.
        boolean bOk = versionCode >= 30601 && versionCode != 40001
                && versionCode != 40101 && versionCode != 50001;
        if (bOk) {
            pkgName = base;
        }
        return pkgName;
    }

    /**
     * Steps: dedupe by pkgname, install an existing verified file, otherwise create a
     * DownloadManager2 task whose listener updates the page, the stats and a notification bar,
     * then install after a second MD5 check.
     */
    private void newDoDownload(Context context, String url, String md5, final String pkgname, final String apkname) {

        // An empty pkgname skips this check, so repeated calls without a package name are not
        // deduplicated here.
        if (!TextUtils.isEmpty(pkgname) && null != downloadMap.get(pkgname)) {
            if (null != mHandler) {
                Message msg = new Message();
                msg.what = CALLBACK_4_DO_DOWNLOAD_ING;
                msg.obj = "下载中";
                mHandler.sendMessage(msg);
            }
            ToastUtil.show(context, "正在下载中...");
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("url", url);
            doStatForDownload("360sdk_webview_js_new_download_ing", map);
            return;
        }

        // One notification bar per call, updated only from the listener, on the UI thread.
        final DownloadNotifyBar notifyBar = new DownloadNotifyBar(pkgname, apkname);
        // The path depends only on url, so a finished earlier download of the same url is found by
        // the check below.
        final String savePath = getApkDownloadDir(context, url);
        final String fURL = url;
        final String fMd5 = md5;
        final Context fContext = context;
        // The Thread is never started, so its body runs on the calling UI thread. That includes
        // the MD5 hash of any existing file and the createTask call, and the return inside it only
        // ends this Runnable.
        Thread task = new Thread(new Runnable() {
            public void run() {
                boolean bFinish = false;
                try {
                    // A file already at savePath that matches md5 is installed directly, and no
                    // download task is created.
                    if (checkApkDownloadFile(fContext, savePath, fMd5)) {
                        if (null != mHandler) {
                            Message msg = new Message();
                            msg.what = CALLBACK_4_DO_APP_INSTALL;
                            msg.obj = "正在安装";
                            mHandler.sendMessage(msg);
                        }
                        Logger.d(TAG, "download succ." + "downloadResInfo.savePath:"
                                + savePath);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("url", fURL);
                        map.put("pkgname", pkgname);
                        doStatForDownload("360sdk_webview_js_download_go2_install", map);
                        ApkUtils.install(fContext, savePath);
                        bFinish = true;
                    }
                } catch (Throwable e) {
                    SupportLog.error(TAG, "check apk download");
                    bFinish = false;
                }
                if (bFinish) {
                    return;
                }

                // The listener's callbacks come from DownloadManager2. Code here posts UI work to
                // mHandler or sends it messages instead of touching views directly.
                DownloadTask task = DownloadManager2.getInstance().createTask(
                        fURL, savePath, new ProgressListener() {
                            @Override
                            public int onProgress(final TaskInfo task) {
                                // Updates the notification bar only when the current thread id
                                // differs from mMainThreadId; onProgress returns 0 either way.
                                if (Thread.currentThread().getId() != mMainThreadId) {
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            if (null != notifyBar) {
                                                notifyBar
                                                        .onProgress((DownloadTask) task);
                                            }
                                        }
                                    });
                                }
                                return 0;
                            }

                            @Override
                            public boolean onStart(TaskInfo task) {
                                if (null != mHandler) {
                                    Message msg = new Message();
                                    msg.what = CALLBACK_4_DO_DOWNLOAD_START;
                                    msg.obj = "开始下载";
                                    mHandler.sendMessage(msg);
                                }

                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("url", fURL);
                                doStatForDownload("360sdk_webview_js_new_download_start", map);
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        ToastUtil.show(fContext, "已开始下载...");
                                    }
                                });

                                // The task is recorded at start, not at creation, so the dedupe
                                // check sees a download only once DownloadManager2 has started it.
                                // onStart then returns false.
                                downloadMap.put(pkgname, (DownloadTask) task);
                                return false;
                            }

                            @Override
                            public int onFinish(final TaskInfo task,
                                                final boolean success) {
                                Logger.d(TAG, "onFinishDownload");

                                if (Thread.currentThread().getId() != mMainThreadId) {
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            if (null != notifyBar) {
                                                notifyBar.onFinish(
                                                        (DownloadTask) task,
                                                        success);
                                            }
                                        }
                                    });
                                }
                                // On success the page gets DOWNLOAD_SUCC and the file is checked
                                // again. Installation happens only when the MD5 matches, and a
                                // mismatch deletes the file inside checkApkDownloadFile without
                                // installing anything.
                                if (success) {
                                    if (null != mHandler) {
                                        Message msg = new Message();
                                        msg.what = CALLBACK_4_DO_DOWNLOAD_SUCC;
                                        msg.obj = "下载成功";
                                        mHandler.sendMessage(msg);
                                    }
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("url", fURL);
                                    doStatForDownload("360sdk_webview_js_new_download_success", map);
                                    Logger.d(TAG, "download succ."
                                            + "downloadResInfo.savePath:"
                                            + task.savePath);
                                    boolean bSucc = checkApkDownloadFile(
                                            fContext, savePath, fMd5);
                                    if (bSucc) {
                                        HashMap<String, String> map2 = new HashMap<String, String>();
                                        map2.put("url", fURL);
                                        map2.put("pkgname", pkgname);
                                        doStatForDownload("360sdk_webview_js_download_go2_install", map2);
                                        ApkUtils.install(fContext,
                                                task.savePath);
                                    }
                                } else {
                                    if (null != mHandler) {
                                        Message msg = new Message();
                                        msg.what = CALLBACK_4_DO_DOWNLOAD_FAILED;
                                        msg.obj = "下载失败";
                                        mHandler.sendMessage(msg);
                                    }
                                    final String errMsg = "下载失败！"
                                            + task.errorMessage;

                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            ToastUtil.show(fContext, errMsg);
                                        }
                                    });
                                    // A failed download's file is deleted, so the next call for
                                    // this url starts without it.
                                    FileUtil.deleteFile(task.savePath);
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("url", fURL);
                                    map.put("errMsg", "下载失败，" + task.errorMessage);
                                    doStatForDownload("360sdk_webview_js_new_download_failed", map);
                                }
                                // Runs for success and failure alike, which allows a new download
                                // of the same package.
                                if (downloadMap.containsKey(pkgname)) {
                                    downloadMap.remove(pkgname);
                                }
                                return 0;
                            }
                        });

                // A returned task with status 192 is handled like a duplicate request: the page
                // gets DOWNLOAD_ING, plus a toast and a stat.
                if (task.status == 192) {
                    if (null != mHandler) {
                        Message msg = new Message();
                        msg.what = CALLBACK_4_DO_DOWNLOAD_ING;
                        msg.obj = "下载中";
                        mHandler.sendMessage(msg);
                    }
                    ToastUtil.show(fContext, "正在下载中...");

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("url", fURL);
                    doStatForDownload("360sdk_webview_js_new_download_ing", map);
                }
            }
        });

        task.run();//直接在当前线程run
    }

    /**
     * Uses the system DownloadManager. It skips a url that is already pending, running or paused;
     * on a worker thread it installs an existing file that matches md5; otherwise it enqueues a
     * request on the UI thread and registers a receiver for that download's completion.
     */
    @SuppressLint("NewApi")
    private void doDownloadApk(Context context, String url, String md5) {
        SupportLog.info(TAG, "doDownloadApk, url:", url, ", md5:", md5);
        try {
            final Context fContext = context;
            final String fURL = url;
            final String fMd5 = md5;
            final DownloadManager downloadManager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cur = null;
            try {
                DownloadManager.Query query = new DownloadManager.Query();
                // The status constants are bit flags, so OR-ing them matches any of the three
                // states.
                query.setFilterByStatus(DownloadManager.STATUS_PENDING
                        | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);
                cur = downloadManager.query(query);
                while (cur.moveToNext()) {
                    String durl = cur.getString(cur
                            .getColumnIndex(DownloadManager.COLUMN_URI));
                    SupportLog.info(TAG, "query durl: ", durl);
                    // URLs are compared exactly, so the same file under a different query string
                    // counts as a new download.
                    if (!TextUtils.isEmpty(durl) && durl.equals(url)) {
                        if (null != mHandler) {
                            Message msg = new Message();
                            msg.what = CALLBACK_4_DO_DOWNLOAD_ING;
                            msg.obj = "下载中";
                            mHandler.sendMessage(msg);
                        }
                        ToastUtil.show(fContext, "正在下载中...");
                        return;
                    }
                }
            } catch (Throwable e) {
                SupportLog.error(TAG, "query download tasks error: ", e);
            } finally {
                // The cursor is closed in every case, including the early return for a duplicate.
                if (cur != null) {
                    try {
                        cur.close();
                    } catch (Throwable e) {
                    }
                }
            }

            // Same md5-of-url path as the other download path, so either path can reuse a file the
            // other finished.
            final String savePath = getApkDownloadDir(context, url);
            Handler hUIHandler = new Handler(Looper.getMainLooper());
            final Handler fHandler = hUIHandler;
            // This thread is started, so hashing an existing file stays off the UI thread. The
            // enqueue step is posted back to the main looper through fHandler.
            Thread task = new Thread(new Runnable() {
                public void run() {
                    boolean bFinish = false;
                    try {
                        // A verified existing file gets APP_INSTALL and the installer, and no new
                        // request is enqueued.
                        if (checkApkDownloadFile(fContext, savePath, fMd5)) {
                            if (null != mHandler) {
                                Message msg = new Message();
                                msg.what = CALLBACK_4_DO_APP_INSTALL;
                                msg.obj = "正在安装";
                                mHandler.sendMessage(msg);
                            }
                            installApk(fContext,
                                    Uri.fromFile(new File(savePath)));
                            bFinish = true;
                        }
                    } catch (Throwable e) {
                        SupportLog.error(TAG, "check apk download");
                        bFinish = false;
                    }
                    if (bFinish) {
                        return;
                    }

                    final Handler wHandler = fHandler;

                    wHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {

                                if (null != mHandler) {
                                    Message msg = new Message();
                                    msg.what = CALLBACK_4_DO_DOWNLOAD_START;
                                    msg.obj = "开始下载";
                                    mHandler.sendMessage(msg);
                                }

                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("url", fURL);
                                doStatForDownload("360sdk_webview_js_download_start", map);
                                Uri uri = Uri.parse(fURL);
                                DownloadManager.Request request = new DownloadManager.Request(
                                        uri);
                                request.setMimeType(
                                        "application/vnd.android.package-archive");
                                // NETWORK_WIFI only: on mobile data the request stays queued until
                                // Wi-Fi is available.
                                request.setAllowedNetworkTypes(
                                        DownloadManager.Request.NETWORK_WIFI);
                                request.allowScanningByMediaScanner();
                                request.setVisibleInDownloadsUi(true);
                                // 1 is VISIBILITY_VISIBLE_NOTIFY_COMPLETED, which keeps the
                                // notification shown after completion.
                                request.setNotificationVisibility(1);
                                // The destination is the path the pre-check reads, so a later call
                                // for this url can install the file without downloading it again.
                                request.setDestinationUri(
                                        Uri.fromFile(new File(savePath)));

                                // The returned id lets the receiver tell this download's
                                // completion from other downloads' broadcasts.
                                final long enqueue = downloadManager
                                        .enqueue(request);
                                ToastUtil.show(fContext, "已开始下载...");
                                IntentFilter filter = new IntentFilter(
                                        DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                                BroadcastReceiver receiver = new BroadcastReceiver() {
                                    public void onReceive(Context context,
                                                          Intent intent) {
                                        Context receiverContext = context;
                                        boolean ownDownload = true;
                                        try {
                                            long CompleteId = intent.getLongExtra(
                                                    DownloadManager.EXTRA_DOWNLOAD_ID,
                                                    -1);
                                            // A broadcast for another id returns with ownDownload
                                            // false, so the finally block keeps this receiver
                                            // registered. Once its own id arrives, it unregisters
                                            // whatever happens next.
                                            if (enqueue != CompleteId) {
                                                ownDownload = false;
                                                return;
                                            }
                                            // A null URI means no downloaded file is available for
                                            // this id, as after a failed download. The receiver
                                            // then unregisters without telling the page.
                                            final Uri downloadUri = downloadManager.getUriForDownloadedFile(enqueue);
                                            if (null == downloadUri) {
                                                return;
                                            }
                                            final Handler xHandler = wHandler;
                                            // MD5 hashing runs on a new thread. The outcome is
                                            // posted to the main looper, where the page is
                                            // notified and the file is installed or removed.
                                            Thread task = new Thread(new Runnable() {
                                                public void run() {
                                                    final boolean bSucc = checkApkDownloadFile(receiverContext, savePath, fMd5);
                                                    xHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (bSucc) {
                                                                if (null != mHandler) {
                                                                    Message msg = new Message();
                                                                    msg.what = CALLBACK_4_DO_DOWNLOAD_SUCC;
                                                                    msg.obj = "下载成功";
                                                                    mHandler.sendMessage(msg);
                                                                }
                                                                HashMap<String, String> map = new HashMap<String, String>();
                                                                map.put("url", fURL);
                                                                doStatForDownload("360sdk_webview_js_download_success", map);
                                                                final Uri fileUri = Uri.fromFile(new File(savePath));
                                                                installApk(receiverContext, fileUri);
                                                            } else {
                                                                if (null != mHandler) {
                                                                    Message msg = new Message();
                                                                    msg.what = CALLBACK_4_DO_DOWNLOAD_FAILED;
                                                                    msg.obj = "下载失败";
                                                                    mHandler.sendMessage(msg);
                                                                }

                                                                ToastUtil.show(receiverContext, "安装包校验失败！");
                                                                // On mismatch both the file and the DownloadManager
                                                                // entry are removed, so the duplicate query will not
                                                                // find this url on the next call.
                                                                FileUtil.deleteFile(downloadUri.getPath());
                                                                downloadManager.remove(enqueue);
                                                                HashMap<String, String> map = new HashMap<String, String>();
                                                                map.put("url", fURL);
                                                                map.put("errMsg", "MD5校验失败");
                                                                doStatForDownload("360sdk_webview_js_download_failed", map);

                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                            task.start();

                                        } catch (Throwable e) {

                                            SupportLog
                                                    .error(TAG,
                                                            "downloadApk onReceive error: ",
                                                            e);
                                        } finally {
                                            if (ownDownload) {
                                                receiverContext
                                                        .unregisterReceiver(this);
                                            }
                                        }
                                    }
                                };
                                // Registered on the application context passed in. The receiver
                                // later unregisters through the context it is called with.
                                context.registerReceiver(receiver,
                                        filter);
                            } catch (Throwable e) {
                                SupportLog.error(TAG,
                                        "download apk error: ", e);
                            }
                        }
                    });

                }
            });
            task.start();

        } catch (Throwable e) {
            SupportLog.error(TAG, "doDownloadFile error: ", e);
        }
    }

    /**
     * Builds <external storage>/<sdk folder>/download/<md5 of url>.apk and creates the folder on
     * first use. Two calls with the same url therefore map to one file.
     */
    private String getApkDownloadDir(Context context, String url) {
        StringBuilder savePath = new StringBuilder();
        savePath.append(Environment.getExternalStorageDirectory()
                .getAbsolutePath());
        savePath.append(File.separator);
        savePath.append("360gamecentersdk").append(File.separator);
        savePath.append("download");
        savePath.append(File.separator);
        File cacheFile = new File(savePath.toString());
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        // Hashing the url gives a file name with no path separators or query characters, whatever
        // the url contains.
        savePath.append(HashUtils.md5(url)).append(".apk");
        return savePath.toString();
    }

    /**
     * Sends an install stat with the file URI, then opens the package installer through
     * ACTION_VIEW with the APK MIME type. Start failures are logged, not rethrown.
     */
    private void installApk(Context context, Uri uri) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("downloadpath", uri.toString());
        StatReporter.onEventWithParams(mWebView.getContext(), "360sdk_webview_apk_install", map);
        try {
            Intent installIntent = new Intent("android.intent.action.VIEW");
            installIntent.setDataAndType(uri,
                    "application/vnd.android.package-archive");
            // context may be the application context, and starting an activity from one requires
            // FLAG_ACTIVITY_NEW_TASK.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(installIntent);
        } catch (Exception e) {
            Logger.e(TAG, e);
        } catch (Throwable e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Returns true only when path and md5 are both non-empty, the file exists, and
     * DisplayUtil.checkMd5 accepts it. Any exception along the way yields false.
     */
    private boolean checkApkDownloadFile(Context context, String filePath,
                                         String md5) {
        boolean bSucc = false;
        SupportLog.info(TAG, "checkApkDownloadFile: ", filePath, ", md5:", md5);
        // Empty inputs return before any status is sent, so the page sees no MD5 codes for them.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(md5)) {
            return bSucc;
        }

        // MATCH is sent even if the file turns out to be missing. In that case neither SUCC nor
        // FAILED follows.
        if (null != mHandler) {
            Message msg = new Message();
            msg.what = CALLBACK_4_DO_MD5_MATCH;
            msg.obj = "正在校验MD5";
            mHandler.sendMessage(msg);
        }

        InputStream is = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                // fileMd5 is used only for the logs and the failure stat; the verdict comes from
                // DisplayUtil.checkMd5.
                String fileMd5 = HashUtils.md5(file);
                bSucc = DisplayUtil.checkMd5(context, file.getAbsolutePath(),
                        md5);
                SupportLog.info(TAG, "md5: ", md5);
                Logger.d(TAG, "isMd5Ok: ", bSucc);
                SupportLog.info(TAG, "file md5: ", fileMd5);
                if (bSucc) {

                    if (null != mHandler) {
                        Message msg = new Message();
                        msg.what = CALLBACK_4_DO_MD5_MATCH_SUCC;
                        msg.obj = "md5校验成功";
                        mHandler.sendMessage(msg);
                    }

                    doStatForDownload("360sdk_webview_js_md5_match_succ", null);
                } else {
                    if (null != mHandler) {
                        Message msg = new Message();
                        msg.what = CALLBACK_4_DO_MD5_MATCH_FAILED;
                        msg.obj = "md5校验失败";
                        mHandler.sendMessage(msg);
                    }
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("errMsg", "md5:" + md5 + ",fileMd5:" + fileMd5);
                    doStatForDownload("360sdk_webview_js_md5_match_failed", map);
                    // A mismatching file is deleted, so the next attempt downloads it again.
                    file.delete();
                }
            } else {
                Logger.d(TAG, "file  is not exist.");
            }
        } catch (Throwable e) {
            SupportLog.error(TAG, "checkApkDownloadFile error: ", e);
            bSucc = false;
        } finally {
            IoUtils.close(is);
        }
        return bSucc;
    }


}
