/*
 * Drives the in-game floating icon from a lazily created singleton. init stores the context and
 * activity, scans the manifest, preloads resources and requests float info, then registers for
 * login broadcasts. Showing goes through the handler: message 1 marks the float as showing and,
 * three seconds later, loads the menu config, whose callback stores the menu items and float info
 * and shows the icon through FloatingIconManager. The destroyed flag makes callbacks that arrive
 * after destroy return without effect. The handler is built when the singleton is created, so its
 * messages run on the looper of the thread that first called getInstance.
 */
package com.qihoo.gamecenter.sdk.suspend.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stats.StatEventKeys;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer2;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.IndividualBulletinManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.IndividualHorselampManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.gamecenter.sdk.suspend.resource.preload.Preloader;
import com.qihoo.gamecenter.sdk.suspend.common.FloatLogger;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatWindow;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatWindowManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.info.FloatInfo;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.info.FloatInfoCallback;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.info.FloatInfoRequest;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconListener;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuConfigListener;
import com.qihoo.gamecenter.sdk.suspend.personal.PersonalManager;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppCheckManager {
    /**
     * Created by the first getInstance call and cleared by destroy, so the next getInstance builds
     * a new manager with default fields; getInstance has no synchronization.
     */
    private static AppCheckManager instance = null;
    /**
     * Static, unlike floatInfo: loadConfFromServer fills it, hideFloatWindow empties it, and
     * showGameUnionUi needs it non-empty.
     */
    private static List menuItems = null;
    private static Set pendingPackages = new HashSet();
    private static Set checkedPackages = new HashSet();
    private Context context = null;
    private Activity activity = null;
    private FloatInfo floatInfo = null;
    private FloatWindow floatWindow = null;
    private List pluginMenu = null;
    /**
     * Set by showFloatWindow and cleared by hideFloatWindow; showGameUnionUi checks it, so a
     * config that arrives after a hide is not shown.
     */
    private static boolean floatShowing = false;
    private boolean visible = true;
    /**
     * True while a delayed load is queued, so show messages arriving within the three-second wait
     * collapse into one server request.
     */
    private static boolean delayedShowPending = false;
    private boolean hasShown = false;
    /**
     * Read by the asynchronous callbacks in init and loadConfFromServer, so results that arrive
     * after destroy do not rebuild the window.
     */
    boolean destroyed = false;
    /**
     * Registered through PersonalManager only after float info has loaded in init, and
     * unregistered in destroy. A broadcast that names another package is ignored, but one with no
     * package name is accepted. The plugin manager hears every accepted broadcast, success or not,
     * while a show is queued only on success with a non-empty token.
     */
    BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            boolean booleanExtra = intent.getBooleanExtra("login_success", false);
            String stringExtra = intent.getStringExtra("packagename");
            SupportLog.info("QAppCheck", "   sender  pkg:" + stringExtra);
            if (!TextUtils.isEmpty(stringExtra) && !stringExtra.equalsIgnoreCase(AppCheckManager.getInstance().getCurrentPackageName())) {
                SupportLog.info("QAppCheck", "broadcast sender pname is not this app's . sender  pkg:", stringExtra, " , curPkg:" + AppCheckManager.getInstance().getCurrentPackageName());
                return;
            }
            String token = AccountInfo.getToken();
            if (booleanExtra && !TextUtils.isEmpty(token)) {
                AppCheckManager.this.onLoginSuccess(context);
            }
            ApkPluggingManager.getInstance().notifyAllWorkPluginLoginStatusChange(booleanExtra);
        }
    };
    /**
     * Dispatches on message.what: 1 shows, 2 hides, 3 reloads the menu config and 4 goes to
     * onHideGameUnion. Within this class only sendLoginMessage sends messages, always what 1,
     * though the field is public.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            try {
                switch (message.what) {
                    case 1:
                        FloatLogger.log("QAppCheck", "receive  ON_SHOW_FLOAT_MSG");
                        AppCheckManager.this.showFloatWindow((ActionParams) message.obj);
                        break;
                    case 2:
                        FloatLogger.log("QAppCheck", "ON_HIDE_FLOAT_MSG");
                        AppCheckManager.this.hideFloatWindow();
                        break;
                    case 3:
                        FloatLogger.log("QAppCheck", "RELOAD_FLOAT_MENU_ITEM_CONF");
                        AppCheckManager.this.reloadMenuConfig((ActionParams) message.obj);
                        break;
                    case 4:
                        FloatLogger.log("QAppCheck", "HIDE_UI_WITH_RUN_GAME");
                        AppCheckManager.this.onHideGameUnion((ActionParams) message.obj);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                FloatLogger.log("QAppCheck", "ex: " + e.toString());
            } catch (Error e2) {
                e2.printStackTrace();
                FloatLogger.log("QAppCheck", "err: " + e2.toString());
            }
        }
    };

    public static AppCheckManager getInstance() {
        if (null == instance) {
            instance = new AppCheckManager();
        }
        return instance;
    }

    private AppCheckManager() {
    }

    private void reset() {
    }

    public String getPackageName() {
        String str = "";
        if (this.context != null) {
            str = this.context.getPackageName();
        }
        return str;
    }

    protected void loadBbsUrl() {
        if (this.context == null) {
            return;
        }
        // The callback runs on the thread that called init. It checks the context again and opens
        // the forum only when the reply had errno 0 and a non-empty url. A null result from a
        // failed request or a bad reply does nothing.
        BbsUrlRequest.fetchBbsUrl(this.context, new BbsUrlRequest.BbsUrlCallback() {
            @Override
            public void onResult(BbsUrlRequest.BbsUrlInfo bbsUrlInfo) {
                if (AppCheckManager.this.context == null) {
                    return;
                }
                if (bbsUrlInfo != null && !TextUtils.isEmpty(bbsUrlInfo.bbsUrl)) {
                    BbsLauncher.launch(AppCheckManager.this.context, new Intent(), bbsUrlInfo.bbsUrl, null);
                }
            }
        });
    }

    public List getMenuItems() {
        return this.pluginMenu;
    }

    public FloatInfo getFloatInfo() {
        return this.floatInfo;
    }

    public String getCurrentPackageName() {
        if (this.context == null) {
            return "";
        }
        return this.context.getPackageName();
    }

    private void onLoginSuccess(Context context) {
        FloatLogger.log("QAppCheck", "loginSuccess");
        sendLoginMessage();
        SupportUtils.sendLoginInfoToPlugin();
    }

    /**
     * Queues a show message instead of showing directly, so the show always runs on the handler's
     * thread; the timestamp is the current time in milliseconds.
     */
    private void sendLoginMessage() {
        Message message = new Message();
        message.what = 1;
        String timestamp = Long.toString(System.currentTimeMillis());
        ActionParams actionParams = new ActionParams();
        actionParams.setPackageName(getCurrentPackageName());
        actionParams.setTimestamp(timestamp);
        message.obj = actionParams;
        this.handler.sendMessage(message);
    }

    /**
     * A null argument keeps the value stored earlier, so init can be called again with only one of
     * the two. The flags are reset before the asynchronous chain starts so its callbacks are
     * accepted, and any visible icon is hidden first.
     */
    public void init(Context context, Activity activity) {
        FloatLogger.log("QAppCheck", " come to QAppCheck init().");
        if (null != context) {
            this.context = context;
        }
        if (null != activity) {
            this.activity = activity;
        }
        this.destroyed = false;
        this.hasShown = false;
        loadBbsUrl();
        checkManifestConfig();
        FloatingIconManager.getInstance(this.activity);
        hideFloatWindow();
        // Created on the calling thread so the float-info request is made back on that thread once
        // preloading has finished on the worker.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Preloader.preload(AppCheckManager.this.context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FloatInfoRequest.request(context, new FloatInfoCallback() {
                            @Override
                            public void onFloatInfoLoaded(FloatInfo floatInfo) {
                                FloatLogger.log("QAppCheck", "---------------------------4------------------ FloatInfoRequest.asyncHandle:" + AppCheckManager.this.destroyed + "   [FloatInfos:" + (null != floatInfo ? Integer.valueOf(floatInfo.items.size()) : "null") + "]");
                                // If destroy ran during preloading or the request, nothing is
                                // built, queued or registered.
                                if (AppCheckManager.this.destroyed) {
                                    return;
                                }
                                FloatWindowManager.getInstance().setFloatInfo(floatInfo);
                                // A new FloatWindow replaces any earlier one. A show is queued
                                // here whatever the login state, and the login receiver is only
                                // registered after that, so logins before this point are not
                                // heard.
                                AppCheckManager.this.floatWindow = new FloatWindow(AppCheckManager.this.context);
                                AppCheckManager.this.sendLoginMessage();
                                PersonalManager.register(AppCheckManager.this.context, AppCheckManager.this.loginReceiver);
                            }
                        });
                    }
                });
            }
        }).start();
        FloatLogger.log("QAppCheck", "---------  init  end -------------.");
    }

    /**
     * Calls reloadMenuConfig directly instead of through the handler, so it runs on the caller's
     * thread without the three-second wait and without setting floatShowing.
     */
    public void reloadFloatMenu() {
        String timestamp = Long.toString(System.currentTimeMillis());
        ActionParams actionParams = new ActionParams();
        actionParams.setPackageName(getCurrentPackageName());
        actionParams.setTimestamp(timestamp);
        reloadMenuConfig(actionParams);
    }

    public boolean isFloatShowing() {
        return isShowing();
    }

    public boolean isShowing() {
        return floatShowing;
    }

    private void onHideGameUnion(ActionParams actionParams) {
    }

    /**
     * Hides the current icon before asking FloatWindowManager for the config. The listener drops
     * results after destroy; otherwise it stores the list in the static menuItems and the float
     * info, then shows. It forwards the ActionParams handed to the listener, not this method's
     * argument.
     */
    public void loadConfFromServer(final ActionParams actionParams) {
        FloatLogger.log("QAppCheck", "loadConfFromServer destroyAndHide");
        FloatingIconManager.getInstance(this.activity).destroyAndHide();
        FloatWindowManager.getInstance().loadMenuConfig(this.context, actionParams, new MenuConfigListener() {
            @Override
            public void onMenuConfigReady(List list, ActionParams actionParams2, FloatInfo floatInfo) {
                if (AppCheckManager.this.destroyed) {
                    return;
                }
                FloatLogger.log("QAppCheck", "loadConfFromServer onMenuConfReady");
                AppCheckManager.menuItems = list;
                AppCheckManager.this.floatInfo = floatInfo;
                AppCheckManager.this.showGameUnionUi(actionParams2);
            }
        });
    }

    /**
     * Hiding first clears menuItems and floatShowing; the receiver is then unregistered and the
     * singleton dropped. Setting destroyed makes pending callbacks from init, or from a delayed
     * show still on the handler, return early. The plugin command is sent only when the plugin
     * manager reports that it can work.
     */
    public void destroy() {
        hideFloatWindow();
        reset();
        if (this.context != null) {
            PersonalManager.unregister(this.context, this.loginReceiver);
        }
        instance = null;
        this.destroyed = true;
        IndividualHorselampManager.getInstance().closeHorselamp();
        IndividualBulletinManager.getInstance().closeBulletin();
        CompetitionBulletinInitializer2.getInstance().reset(true);
        CompetitionBulletinInitializer.getInstance().reset();
        if (ApkPluggingManager.getInstance().isPluginCanWork()) {
            ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 19, null);
        }
    }

    /**
     * The list is cleared in place before the reference is dropped, so any other holder of the
     * same List object also sees it empty.
     */
    public void hideFloatWindow() {
        floatShowing = false;
        if (null != menuItems) {
            menuItems.clear();
        }
        menuItems = null;
        FloatLogger.log("QAppCheck", "onMsgHideGameUnionUi destroyAndHide");
        if (null != this.activity && null != FloatingIconManager.getInstance(this.activity)) {
            FloatingIconManager.getInstance(this.activity).destroyAndHide();
        }
    }

    /**
     * Needs both a context and params. Example: show messages at 0 s and 1 s both set
     * floatShowing, but only the first posts a load; at 3 s loadConfFromServer runs with the first
     * message's params and clears the pending flag, so the second message's params are never used.
     */
    private void showFloatWindow(ActionParams actionParams) {
        if (null == this.context || null == actionParams) {
            return;
        }
        floatShowing = true;
        if (!delayedShowPending) {
            delayedShowPending = true;
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The pending flag is cleared once loadConfFromServer returns; the config
                    // itself arrives later through its listener.
                    AppCheckManager.this.loadConfFromServer(actionParams);
                    AppCheckManager.delayedShowPending = false;
                    AppCheckManager.this.hasShown = true;
                }
            }, 3000L);
        }
    }

    private void reloadMenuConfig(ActionParams actionParams) {
        if (null == this.context) {
            return;
        }
        loadConfFromServer(actionParams);
    }

    public void setPluginMenu(List list) {
        this.pluginMenu = list;
    }

    // Shows the message, then crashes the app on purpose so the misconfiguration cannot go unnoticed.
    private void showConfigError(final Handler handler, final String str) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(AppCheckManager.this.context, str, 1);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        throw new RuntimeException(str);
                    }
                }, 2000L);
            }
        });
    }

    /**
     * Scans the app's own manifest on a worker thread for four SDK components: two services, an
     * activity and a receiver. A match produces an error message that showConfigError shows on the
     * thread that called this method. An exception while reading the package info is only logged,
     * and no error is shown.
     */
    public void checkManifestConfig() {
        // The no-argument Handler binds to the calling thread's looper and throws on a thread
        // without one, so this must be called from a looper thread such as the main thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String str = "";
                try {
                    PackageManager packageManager = AppCheckManager.this.context.getPackageManager();
                    if (packageManager != null) {
                        // 7 = activities | receivers | services
                        PackageInfo packageInfo = packageManager.getPackageInfo(AppCheckManager.this.context.getPackageName(), 7);
                        if (packageInfo != null) {
                            ServiceInfo[] serviceInfoArr = packageInfo.services;
                            ActivityInfo[] activityInfoArr = packageInfo.activities;
                            ActivityInfo[] activityInfoArr2 = packageInfo.receivers;
                            if (serviceInfoArr != null && serviceInfoArr.length > 0) {
                                ServiceInfo[] services = serviceInfoArr;
                                int length = services.length;
                                int i = 0;
                                while (true) {
                                    if (i >= length) {
                                        break;
                                    }
                                    ServiceInfo serviceInfo = services[i];
                                    if (null != serviceInfo) {
                                        if ("com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService".equals(serviceInfo.name)) {
                                            str = "检测到com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService！";
                                            break;
                                        } else if ("com.qihoo.gamecenter.sdk.suspend.local.QLocalService".equals(serviceInfo.name)) {
                                            str = "检测到com.qihoo.gamecenter.sdk.suspend.local.QLocalService！";
                                            break;
                                        }
                                    }
                                    i++;
                                }
                            }
                            // Activities are checked only when no service matched, and receivers
                            // likewise below, so the message names just the first offending
                            // component even when several are declared.
                            if (TextUtils.isEmpty(str) && activityInfoArr != null && activityInfoArr.length > 0) {
                                ActivityInfo[] activities = activityInfoArr;
                                int length2 = activities.length;
                                int i2 = 0;
                                while (true) {
                                    if (i2 >= length2) {
                                        break;
                                    }
                                    ActivityInfo activityInfo = activities[i2];
                                    if (null == activityInfo || !"com.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity".equals(activityInfo.name)) {
                                        i2++;
                                    } else {
                                        str = "检测到com.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity！";
                                        break;
                                    }
                                }
                            }
                            if (TextUtils.isEmpty(str) && activityInfoArr2 != null && activityInfoArr2.length > 0) {
                                ActivityInfo[] receivers = activityInfoArr2;
                                int length3 = receivers.length;
                                int i3 = 0;
                                while (true) {
                                    if (i3 >= length3) {
                                        break;
                                    }
                                    ActivityInfo activityInfo2 = receivers[i3];
                                    if (null != activityInfo2 && "com.qihoo.gamecenter.sdk.suspend.local.QBootReceiver".equals(activityInfo2.name)) {
                                        str = "检测到com.qihoo.gamecenter.sdk.suspend.local.QBootReceiver！";
                                        break;
                                    }
                                    i3++;
                                }
                            }
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    SupportLog.error("QAppCheck", "checkManifestCfg error!", throwable.getLocalizedMessage());
                }
                if (!TextUtils.isEmpty(str)) {
                    AppCheckManager.this.showConfigError(handler, "SDK配置错误：" + str + "\n需要去掉Manifest中如下组件的相关配置：\ncom.qihoo.gamecenter.sdk.suspend.remote.QRemoteService\ncom.qihoo.gamecenter.sdk.suspend.local.QLocalService\ncom.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity\ncom.qihoo.gamecenter.sdk.suspend.local.QBootReceiver");
                }
            }
        }).start();
    }

    public void showGameUnionUi(ActionParams actionParams) {
        FloatLogger.log("QAppCheck", "showGameUnionUi");
        // Both flag checks read floatShowing, so a hide during the config load makes this return,
        // as does a missing context or a null or empty menu list.
        if (!isShowing() || !isFloatShowing() || this.context == null || null == menuItems || menuItems.size() <= 0) {
            return;
        }
        FloatingIconListener.MenuItem2 menuItem2 = new FloatingIconListener.MenuItem2();
        // The overflow entry always gets this fixed label and is always enabled.
        menuItem2.text = "更多";
        menuItem2.enabled = true;
        // Anything thrown by show or the stats calls becomes a toast instead of propagating, and
        // the stats events are sent only after show has returned.
        try {
            FloatingIconManager.getInstance(this.activity).show(menuItems, menuItem2, this.floatWindow, this.floatInfo);
            if (this.context != null) {
                HashMap<String, String> hashMap = new HashMap<>();
                String str = "";
                if (this.floatInfo != null) {
                    // The icon url defaults to empty when no float info is stored, so the event
                    // always carries the iconurl key.
                    str = this.floatInfo.iconUrl;
                }
                hashMap.put("iconurl", str);
                StatReporter.onEventWithParams(this.context, "360sdk_support_base_floaticon_show", hashMap);
                StatReporter.onEventWithParams(this.context, StatEventKeys.hostFloatIconShowKey, hashMap);
                HashMap<String, String> hashMap2 = new HashMap<>();
                hashMap2.put("from", "base_icon");
                StatReporter.onEventWithParams(this.activity, "360sdk_support_floaticon_show_total", hashMap2);
            }
        } catch (Throwable throwable) {
            ToastUtil.show(this.context, "由于activity初始化未完成，导致浮窗无法显示!");
        }
    }

    public void updateFloatIcon(String str) {
        // Does nothing until init has supplied an activity.
        if (null != this.activity) {
            FloatingIconManager.getInstance(this.activity).showRedPoint(str);
        }
    }
}
