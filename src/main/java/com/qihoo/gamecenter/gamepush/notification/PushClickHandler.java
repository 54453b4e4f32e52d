/*
 * Handles a click on a push notification: it reads the push extras from the intent, chooses what
 * to open and reports the outcome through the host's biz-data callback when one is registered.
 * handleClick validates the action type. It then either launches an installed app through
 * buildLaunchIntent or opens a page in the container activity built by buildContainerIntent, and
 * reports success once an intent has been built. The two builder methods only build intents;
 * starting them and all reporting happen in handleClick.
 */
package com.qihoo.gamecenter.gamepush.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanbevan.utils.ApkUtils;
import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.util.HashMap;

public class PushClickHandler {
    public void handleClick(Context context, Intent intent , boolean isHost) {
        // With a null context or intent the click is ignored and nothing is reported.
        if(null != context && null != intent) {
            Logger.debug("DoPushNotificationReceiver", "------- 由"+(isHost?"母体":"插件") + "处理本次通知栏点击动作 (开始) -------");
            int pushDoActType = intent.getIntExtra("pushid.action", 0);
            String intentUri = intent.getStringExtra("push.activity");
            String packName = intent.getStringExtra("pushid.packagename");
            String webViewUrl = intent.getStringExtra("push.webview.url");
            String pushId = intent.getStringExtra("pushid");
            String pushSdkId = intent.getStringExtra("sdk.pushid");
            String pushType = intent.getStringExtra("sdk.push.type");
            String pushDownloadUrl = intent.getStringExtra("push.webview.download.url");
            String host = intent.getStringExtra("push.notification.pkg.pname");

            EventReporter.HostPluginBizDataCallback hostPluginBizDataCallback = EventReporter.getHostPluginBizDataCallback();
            Logger.debug("DoPushNotificationReceiver", "mHostPluginBizDataCallback: is null ?【",(null == hostPluginBizDataCallback),"】");

            // param is shared by the failure report, the success report and the route recorded
            // under pushDoActType, so keys added below also reach the success stats.
            HashMap param = new HashMap();
            param.put("pushid", pushId);
            param.put("pushtype", pushType);
            param.put("pushActType", pushDoActType + "");
            param.put("push_sdk_id", pushSdkId);

            // The ternary binds after the &&, so a click is illegal unless the action type is
            // positive and a package name or webview URL is present. For example, type 0, or type
            // 2 with both values empty, is reported as failed.
            boolean  illegalClickParam = (pushDoActType > 0)
                    && ((!TextUtils.isEmpty(packName)) || (!TextUtils.isEmpty(webViewUrl)))?false:true;//否则表明参数异常

            // Reporting an illegal click does not stop handling; the switch below still runs.
            if(illegalClickParam && (null != hostPluginBizDataCallback)) {
                Logger.debug("DoPushNotificationReceiver", "mHostPluginBizDataCallback: do stat for click action do failed.");

                //上报
                param.put("errmsg", "push 点击事件参数异常");
                hostPluginBizDataCallback.reportPushStatus(context, pushSdkId, 5L, param);
                hostPluginBizDataCallback.reportEvent(context, "360pushsdk_prefix_clicked_failed", param);
            }

            Logger.debug("DoPushNotificationReceiver", "pushAction:", pushDoActType);
            Logger.debug("DoPushNotificationReceiver", "activityname:", intentUri);
            Logger.debug("DoPushNotificationReceiver", "pkgname:", packName);
            Logger.debug("DoPushNotificationReceiver", "webviewUrl:", webViewUrl);
            Logger.debug("DoPushNotificationReceiver", "pushid:", pushId);
            Logger.debug("DoPushNotificationReceiver", "pushDownloadUrl:", pushDownloadUrl);
            Intent startIntent = null;
            // Type 1 prefers launching the installed app and falls back to the download page, and
            // it records the route taken: an uninstalled game with a download URL records
            // pushDoActType 2. Type 2 opens webViewUrl. Other types, or a case whose URL is empty,
            // build no intent.
            switch(pushDoActType) {
                case 1:

                    if(ApkUtils.isInstalled(context, packName)) {
                        Logger.debug("DoPushNotificationReceiver", "The phone is installed game:", intentUri);
                        param.put("pushDoActType", "1");
                        startIntent = buildLaunchIntent(context, packName, intentUri);
                        if(null != startIntent) {
                            startIntent.addFlags(268435456);
                        }
                    } else if(!TextUtils.isEmpty(pushDownloadUrl)) {
                        param.put("pushDoActType", "2");
                        // host names the package whose ContainerActivity shows the page; when host
                        // is empty, the caller's own package is used.
                        startIntent = buildContainerIntent(context, host);
                        startIntent.putExtra("page_url", pushDownloadUrl);
                        startIntent.putExtra("pushid",pushSdkId);
                        startIntent.putExtra("id",pushId);
                        startIntent.putExtra("pushType",pushType);
                        startIntent.putExtra("fromPush", "1");
                        startIntent.putExtra("plugin_extra_from", "webview_push");
                    }
                    break;
                case 2:
                    if(!TextUtils.isEmpty(webViewUrl)) {
                        param.put("pushDoActType", "2");
                        startIntent = buildContainerIntent(context, host);
                        startIntent.putExtra("page_url", webViewUrl);
                        startIntent.putExtra("pushid",pushSdkId);
                        startIntent.putExtra("id",pushId);
                        startIntent.putExtra("pushType",pushType);
                        startIntent.putExtra("fromPush", "1");
                        startIntent.putExtra("plugin_extra_from", "webview_push");
                        Logger.debug("DoPushNotificationReceiver", "create OPEN_WEBVIEW  intent finished.");
                    }
            }

            // Success is reported whenever an intent was built, because a failed start is only
            // logged.
            if(null != startIntent) {
                try {
                    context.startActivity(startIntent);
                }catch (Exception e){
                    Logger.error("DoPushNotificationReceiver", e);
                }catch (Throwable t){
                    Logger.error("DoPushNotificationReceiver", t);
                }
                //统计点击成功
                if (null != hostPluginBizDataCallback) {
                    Logger.debug("DoPushNotificationReceiver", "mHostPluginBizDataCallback: do stat for click action do Succ.");
                    hostPluginBizDataCallback.reportPushStatus(context, pushSdkId, 2L, param);
                    hostPluginBizDataCallback.reportEvent(context, "360pushsdk_prefix_clicked", param);
                }
            }
            Logger.debug("DoPushNotificationReceiver", "------- 由"+(isHost?"母体":"插件") + "处理本次通知栏点击动作 (结束) -------");
        }
    }

    /**
     * Returns the explicit activity in packName when activityName is given, or the package's
     * launch intent otherwise. It returns null for an empty package or when the package manager
     * has no launch intent, and handleClick then opens nothing.
     */
    private Intent buildLaunchIntent(Context context, String packName, String activityName) {
        if(null != context && !TextUtils.isEmpty(packName)) {
            Intent launchIntent = null;

            if(TextUtils.isEmpty(activityName)) {
                launchIntent = context.getPackageManager().getLaunchIntentForPackage(packName);
            } else {
                launchIntent = new Intent();

                try {
                    launchIntent.setClassName(packName, activityName);
                } catch (Exception e) {
                    Logger.debug("DoPushNotificationReceiver", e);
                    launchIntent = context.getPackageManager().getLaunchIntentForPackage(packName);
                }
            }

            if(null == launchIntent) {
                return null;
            }
            Logger.debug("DoPushNotificationReceiver", "launchIntent  activity   getComponent:", launchIntent.getComponent() != null?launchIntent.getComponent().toString():"");
            // setFlags replaces any flags the launch intent already carried; handleClick then adds
            // its own on top.
            launchIntent.setFlags(270532608);
            return launchIntent;
        } else {
            Logger.debug("DoPushNotificationReceiver", "invalide params ,param  is empty  in call openAppLuncher.");
            return null;
        }
    }


    /**
     * Builds an explicit intent for ContainerActivity carrying function code 2049 and the in-SDK
     * flag. clsName is used as the package name of the component, and screen_orientation is true
     * only when the current configuration orientation equals 2.
     */
    private Intent buildContainerIntent(Context context, String clsName) {
        Intent intent = new Intent();
        intent.addFlags(268435456);
        intent.addFlags(134217728);
        intent.putExtra("function_code", 2049);
        intent.putExtra("is_in_sdk_call", true);
        if(!TextUtils.isEmpty(clsName)) {
            intent.setClassName(clsName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        } else {
            intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        }
        intent.putExtra("screen_orientation", context.getResources().getConfiguration().orientation == 2);
        return intent;
    }
}
