/*
 * Static helpers for the SDK's support features: screen orientation, network and package queries,
 * location lookup, launching apps and share screens through Intents, and passing the signed-in
 * account to other apps and plug-ins. Two pieces of static state persist across calls: a cached
 * share app id and the last network location fix, which requestLocation reuses for up to thirty
 * minutes. The package queries return -1 or false instead of throwing when a package is missing.
 * launchApp passes its Intent through addLoginState, which adds account data only for a package
 * whose signature matches signatureMap. requestLocation and chmodFile block the calling thread, so
 * they belong on worker threads.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.HashUtils;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.StorageUtils;
import com.qihoo.gamecenter.sdk.common.util.TimedLatch;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.util.ExternalStorage;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareSwitchFetcher;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class SupportUtils {
    public static void setScreenOrientation(boolean landscape, Activity activity) {
        // From API 9 the values are the sensor-based orientations (6 = sensor landscape, 7 =
        // sensor portrait), so the device may flip within the chosen axis; older releases only
        // have fixed landscape (0) and portrait (1).
        if (Build.VERSION.SDK_INT >= 9) {
            activity.setRequestedOrientation(landscape ? 6 : 7);
        } else {
            activity.setRequestedOrientation(landscape ? 0 : 1);
        }
    }

    public static String getWeixinAppId(Context context) {
        // A non-empty cached id is returned at once. An empty or null result is not treated as
        // cached, so the lookup runs again on the next call.
        if (!TextUtils.isEmpty(weixinAppId)) return weixinAppId;
        if (context == null) return null;
        // The share-switch value takes priority; the manifest meta-data below is only a fallback
        // when it comes back empty.
        weixinAppId = ShareSwitchFetcher.getShareWeixinAppid(context);
        if (!TextUtils.isEmpty(weixinAppId)) return weixinAppId;
        PackageManager pm;
        pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                // The manifest entry must be a string value, or getString yields null and the
                // method returns null.
                weixinAppId = info.metaData.getString("QHOPENSDK_WEIXIN_APPID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("SupportUtils", e.toString());
        }
        return weixinAppId;
    }

    /**
     * Cache shared by every caller of getWeixinAppId; it is written without synchronization.
     */
    private static String weixinAppId = null;

    /**
     * Fills the caller's Location in place rather than returning one. When no fix arrives, the
     * object is left reset, so callers test its provider for emptiness to tell success from
     * failure.
     */
    public static void requestLocation(Context context, Location location) {
        if (context == null || location == null) return;
        // 30分钟内的缓存位置直接使用
        if (sLastLocation != null && !TextUtils.isEmpty(sLastLocation.getProvider())) {
            long sLastTime = sLastLocation.getTime();
            if (sLastTime > 0) {
                long time = System.currentTimeMillis() - sLastTime;
                SupportLog.info(TAG, "sLastLocation pastTime=", System.currentTimeMillis() - sLastTime);
                // 1500 * 60 * 20 = 1,800,000 ms, i.e. 30 minutes. A fix taken 10 minutes ago
                // (600,000 ms) is reused. A fix with a future timestamp gives a negative age and
                // is refetched.
                if (time > 0 && time < 1500 * 60 * 20) {
                    location.set(sLastLocation);
                    return;
                }
            }
        }
        // The reset clears the provider, which the polling loop below uses as its only signal that
        // a new fix has been written.
        location.reset();
        final long startTime = System.currentTimeMillis();
        SupportLog.info(TAG, "requestLocationUpdates start=" + startTime);
        try {
            final LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            boolean isProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            SupportLog.info(TAG, "isProviderEnabled=" + isProviderEnabled);
            if (locationManager == null || !isProviderEnabled) {
                return;
            }
            final LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location newLocation) {
                    SupportLog.info(TAG, "onLocationChanged cost=", System.currentTimeMillis() - startTime);
                    if (newLocation != null && !TextUtils.isEmpty(newLocation.getProvider())) {
                        SupportLog.info(TAG, "onLocationChanged=", newLocation.toString());
                        SupportLog.info(TAG, "onLocationChanged pastTime=",
                                System.currentTimeMillis() - newLocation.getTime());
                        // Storing the fix in sLastLocation lets later calls within the cache
                        // window skip the provider entirely.
                        sLastLocation = newLocation;
                        location.set(sLastLocation);
                    }
                    // Only one fix is wanted, so the listener unregisters itself as soon as it
                    // fires.
                    locationManager.removeUpdates(this);
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }

                @Override
                public void onProviderEnabled(String s) {

                }

                @Override
                public void onProviderDisabled(String s) {

                }
            };
            // Zero minimum time and distance ask for the first available update. Callbacks are
            // delivered on the main looper, so the loop below can only observe a result when this
            // method runs on another thread.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener, Looper.getMainLooper());
            // 最多等待约3.5秒获取位置
            int count = 0;
            // Polls every 500 ms for at most 7 rounds, about 3.5 s, and stops early once the
            // listener has set a provider.
            while (TextUtils.isEmpty(location.getProvider()) && count < 7) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    SupportLog.error(TAG, e.toString());
                }
                count++;
            }
            SupportLog.info(TAG, "count=", count);
            // Unregisters again in case no fix arrived, so the provider does not keep the listener
            // alive after the method returns.
            locationManager.removeUpdates(listener);
            SupportLog.info(TAG, "updateLocation cost=", System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            SupportLog.error(TAG, e.toString());
        } catch (Error e) {
            SupportLog.error(TAG, e.toString());
        }
    }

    /**
     * Returns true when a network is connected. Otherwise it shows tip as toast text and
     * returns false.
     */
    public static boolean checkNetwork(Context mContext, String tip) {
        if (ConnectionTools.isNetworkConnected(mContext)) {
            return true;
        }
        // A failure while showing the toast is logged and does not change the false result.
        try {
            ToastUtil.show(mContext, tip, Toast.LENGTH_SHORT, Gravity.BOTTOM);
        } catch (Exception e) {
            SupportLog.error(TAG, "", e);
        }
        return false;
    }

    /**
     * Last fix received from the network provider, shared between requestLocation calls.
     */
    private static Location sLastLocation = null;
    private final static String TAG = "SupportUtils";

    public static boolean chmodFile(final String fileName) {
        if (TextUtils.isEmpty(fileName))
            return false;
        // A main-thread call is allowed but logged with a fresh Exception, which records the
        // caller's stack trace.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SupportLog.error(TAG, "fileChmod777 called in UI thread! stack: \n", new Exception());
        }
        // A one-element array lets the worker thread's Runnable write the result back to this
        // method.
        final boolean[] result = {false};
        try {
            final TimedLatch latch = new TimedLatch();
            // Acquired before the worker starts and released in its finally block, whether exec
            // succeeds or throws.
            latch.acquire();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String cmd = "chmod 755 " + fileName;
                        SupportLog.info(TAG, "fileChmod777 cmd = ", cmd);
                        // Arguments are passed as an array, so a file name containing spaces stays
                        // a single argument. True only means the process was started; its exit
                        // status is never read.
                        Runtime.getRuntime().exec(new String[]{"chmod", "755", fileName});
                        result[0] = (true);
                        SupportLog.info(TAG, "file chmod finished!");
                    } catch (Throwable t) {
                        SupportLog.error(TAG, "fileChmod777 error", t);
                        t.printStackTrace();
                    } finally {
                        latch.release();
                    }
                }
            });
            t.start();
            if (latch.isPending()) {
                SupportLog.info(TAG, "waitting modify");
                // Waits at most 200 time units of TimedLatch, then interrupts a worker that is
                // still alive. The result is whatever the worker had set by then.
                latch.await(200);
                if (t.isAlive())
                    t.interrupt();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        SupportLog.info(TAG, "fileChmod777 res = ", result[0]);
        return result[0];
    }

    private static int pendingVersionCode = -1, pendingVersionCodeB = -1, lastVersionCode = -1;

    /**
     * Returns the package's versionCode, or -1 when the lookup throws for any reason, including a
     * package that is not installed.
     */
    public static int getInstalledVersionCode(Context ctx, String packageName) {
        int res = -1;
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            res = info.versionCode;
        } catch (Exception e) {
            // 应该是指定包名的应用没有安装导致
            e.printStackTrace();
        }
        return res;
    }


    /**
     * Returns a ConnectivityManager type constant such as TYPE_MOBILE (0) or TYPE_WIFI (1). It
     * returns -1 for a null context, a missing service, no active network, or a network that
     * reports itself unavailable.
     */
    public static int getActiveNetworkType(Context ctx) {
        int type = -1;
        try {
            if (ctx == null) return type;
            ConnectivityManager mgr = (ConnectivityManager) ctx.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (mgr == null) return type;
            NetworkInfo info = mgr.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                type = info.getType();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return type;
    }

    public static void shareToSdk(Context ctx, String url, String title, String desc, String icon, String pic, String slot, String shareId,
                                  IDispatcherCallback callback) {
        try {
            SupportLog.info(TAG, "doSDKShare Entry! url: ", url, " title: ", title, " content: ",
                    desc, " icon: ", icon, " picture: ", pic, " slot: ", slot, " shareid: ", shareId);
            // The share screen opens in the orientation the caller's context currently has.
            boolean isLandscape = ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            SupportLog.info(TAG, "landscape: ", isLandscape);
            Intent intent = new Intent();
            // The plug-in chooses its screen by this function code. The remaining extras carry the
            // share content and mark the call as coming from inside the SDK.
            intent.putExtra("function_code", 2069);
            intent.putExtra("screen_orientation", isLandscape);
            intent.putExtra("share_url", url);
            intent.putExtra("share_title", title);
            intent.putExtra("share_desc", desc);
            intent.putExtra("share_icon", icon);
            intent.putExtra("share_pic", pic);
            intent.putExtra("share_slot", slot);
            intent.putExtra("share_id", shareId);
            intent.putExtra("is_in_sdk_call", true);
            // ActivityLauncher receives the caller's callback, so results come back through it.
            // Any failure while building or launching is only printed, and the callback may then
            // never be invoked.
            ActivityLauncher.launch(ctx, intent, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same share function code as shareToSdk but sends share_type and a "webview" origin
     * in place of the picture, slot and share id extras.
     */
    public static void shareFromWebView(Context ctx, String url, String title, String desc, String icon, String shareType, String bigImgUrl, IDispatcherCallback callback) {
        try {
            SupportLog.info(TAG, "doSDKShare Entry! url: ", url, " title: ", title, ",desc: ",
                    desc, ", icon: ", icon, " ,shareType: ", shareType, ", bigImgUrl: ", bigImgUrl);
            boolean isLandscape = ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            SupportLog.info(TAG, "landscape: ", isLandscape);
            Intent intent = new Intent();
            intent.putExtra("function_code", 2069);
            intent.putExtra("screen_orientation", isLandscape);
            intent.putExtra("share_url", url);
            intent.putExtra("share_title", title);
            intent.putExtra("share_desc", desc);
            intent.putExtra("share_icon", icon);
            intent.putExtra("share_type", shareType);
            intent.putExtra("share_from", "webview");
            intent.putExtra("is_in_sdk_call", true);
            ActivityLauncher.launch(ctx, intent, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static final boolean isM9Device() {
        // Compares the lowercased model name, so "M9" and "m9" both match.
        if ("m9".equals(Build.MODEL.toLowerCase())) {
            return true;
        }

        return false;
    }

    /**
     * Any Throwable, including NameNotFoundException for an absent package, is logged and reported
     * as not installed.
     */
    public static boolean isPackageInstalled(Context ctx, String pkg) {
        try {
            PackageInfo info;
            PackageManager pm = ctx.getPackageManager();
            info = pm.getPackageInfo(pkg, 0);
            if (info == null)
                return false;
            else
                return true;
        } catch (Throwable t) {
            SupportLog.error(TAG, "get pkg info error!", " pkg: ", pkg, " error: ", t);
            return false;
        }
    }

    /**
     * Like getInstalledVersionCode but with logging. It returns -1 for a missing PackageManager,
     * missing PackageInfo, or any Throwable.
     */
    public static int getPkgVersionCode(Context ctx, String pkg) {
        int res = -1;
        SupportLog.info(TAG, "getPkgVersionCode entry! pkg: ", pkg);
        try {
            PackageManager pm = ctx.getPackageManager();
            if (null == pm)
                return -1;
            PackageInfo info = pm.getPackageInfo(pkg, 0);
            if (null == info) {
                SupportLog.info(TAG, pkg, " not install");
                return -1;
            }
            res = info.versionCode;
            SupportLog.info(TAG, pkg + " version code: ", res);
        } catch (Throwable t) {
            res = -1;
            SupportLog.error(TAG, "get pkg version error!", " pkg: ", pkg, " error: ", t);
        }
        return res;
    }

    public static void launchApp(Context ctx, String pkg) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // getPackageInfo throws for an absent package, which ends the method silently through
            // the catch below.
            PackageInfo packageInfo = pm.getPackageInfo(pkg, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(packageInfo.packageName);
            List<ResolveInfo> resolveinfoList = ctx.getPackageManager()
                    .queryIntentActivities(resolveIntent, 0);
            // Takes the first launcher activity found. An empty list makes next() throw, and the
            // catch swallows that, so nothing is started.
            ResolveInfo resolveinfo = resolveinfoList.iterator().next();
            if (resolveinfo != null) {
                String packageName = resolveinfo.activityInfo.packageName;
                String className = resolveinfo.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cn = new ComponentName(packageName, className);

                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK is required when ctx is not an Activity. RESET_TASK_IF_NEEDED brings an
                // existing task of that app to its root state.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setComponent(cn);
                // Runs just before the launch, so a package that passes the signature check is
                // started with the account and qt extras.
                addLoginState(ctx, intent, packageName);
                ctx.startActivity(intent);
            }
        } catch (Throwable t) {
            //ignore
        }
    }

    public static String getGameUnionPackage() {
        return "com.qihoo.gameunion";
    }

    public static String getQikuPackage() {
        return "com.qiku.gamecenter";
    }

    /**
     * The game-centre client the plug-in can show a tab for: its package and version code as JSON,
     * or null when neither client is installed.
     */
    public static String getClientTabInfo(Activity activity) {
        // Order is priority: the first package is checked first, and the second is reported only
        // when the first is absent.
        String[] clients = {getGameUnionPackage(), getQikuPackage()};
        for (String pkg : clients) {
            int versionCode = getPkgVersionCode(activity, pkg);
            // A version code of 0 or -1 counts as not installed. For example, version 300 of the
            // first package yields {"package":"<that package>","version_code":300}.
            if (versionCode > 0) {
                return "{\"package\":\"" + pkg + "\",\"version_code\":" + versionCode + "}";
            }
        }
        return null;
    }

    /**
     * Allow-list mapping a package name to the signature value that DisplayUtil.checkSignature
     * must confirm before account data is attached.
     */
    private static final HashMap signatureMap = new HashMap() {
        {
            put("com.qihoo.gameunion", "7D4352F33906473F1DAA5D1370ECEDD7");
        }
    };

    /**
     * 签名校验通过后往intent中加入登录态
     */
    public static void addLoginState(Context ctx, Intent intent, String pkg) {
        SupportLog.info(TAG, "checkAddLoginState: ", pkg);
        // Missing arguments simply leave the Intent unchanged; the launch still happens without
        // login extras.
        if (null == intent || null == ctx || TextUtils.isEmpty(pkg))
            return;

        // For this account type the Intent never receives login extras, whichever package is being
        // launched.
        if (AccountInfo.isQikuAccount()) {
            SupportLog.info(TAG, "qiku account, return!");
            return;
        }
        if (!signatureMap.containsKey(pkg)) {
            SupportLog.info(TAG, "not in sigmap, return!");
            return;
        }
        String sig = (String) signatureMap.get(pkg);
        if (TextUtils.isEmpty(sig)) {
            SupportLog.info(TAG, "sig empty, return!");
            return;
        }
        // The check runs against the package installed on the device, so an app with the same name
        // but another signature gets no account data.
        if (!DisplayUtil.checkSignature(ctx, pkg, sig)) {
            SupportLog.info(TAG, "signature is illegal, return!");
            return;
        }
        SupportLog.info(TAG, "add login state!");
        intent.putExtra("account", AccountInfo.getAccount());
        intent.putExtra("qt", AccountInfo.getQt());
    }

    public static void sendLoginInfoToPlugin() {
        String qt = AccountInfo.getQt();
        String qid = AccountInfo.getQid();
        String qname = AccountInfo.getUserName();
        // The three commands, 9, 10 and 11, carry qt, qid and user name as separate messages to
        // the current plug-in.
        ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(9, qt);
        ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(10, qid);
        ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(11, qname);

    }

    public static boolean hasQuitImage(Context context) {
        String url = "";
        // More than 1,048,576 bytes (1 MiB) of free external storage selects the external root;
        // otherwise the app's internal files directory is used.
        if (StorageUtils.getAvailableExternalSize() > 1048576L) {
            url = ExternalStorage.getRootDir(context) + File.separator + "QuitView" + File.separator + HashUtils.hash(context.getPackageName());
        } else {
            url = context.getFilesDir() + File.separator + "QuitView" + File.separator + HashUtils.hash(context.getPackageName());
        }
        // The final path is <root>/QuitView/<hash of package name>_pic. Only its existence is
        // checked; its contents are not read.
        url += "_pic";
        File tempfile = new File(url);
        boolean isQuitImgexists = tempfile.exists();
        SupportLog.info(TAG, "退弹文本是否存在" +
                "	tempfile= " + tempfile);
        SupportLog.info(TAG, "退弹文本是否存在" +
                "	isQuitImgexists= " + isQuitImgexists);
        return isQuitImgexists;
    }
}
