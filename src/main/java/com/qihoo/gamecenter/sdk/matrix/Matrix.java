/*
 * Exposes the SDK as static methods, almost all of which forward straight to MatrixSdk. The
 * constants give float-window positions and string keys and values for role and event data.
 * execute and invokeActivity do extra work for two function codes read from the intent's
 * function_code extra. Code 257 also marks login as called and logs an entrance event. Codes 257
 * and 258 are dispatched with a null-tolerant callback wrapper, and execute posts them to the UI
 * thread. The host activity's lifecycle callbacks are forwarded one to one, and getTokenId hands
 * off to OrderIdRequester.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.pay.OrderIdRequester;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.sdkplugging.host.PluggingInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class Matrix {

    /**
     * Values 1 to 4 are the only positions named for setFloatWindowPosition.
     */
    public static final int FLOAT_WND_POSITION_LEFT_TOP = 1;

    public static final int FLOAT_WND_POSITION_LEFT_BOTTOM = 2;
    public static final int FLOAT_WND_POSITION_RIGHT_TOP = 3;

    public static final int FLOAT_WND_POSITION_RIGHT_BOTTOM = 4;

    public static final String TYPE = "type";
    public static final String POWER = "power";

    public static final String TYPE_VALUE_ENTER_SERVER = "enterServer";
    public static final String TYPE_VALUE_LEVEL_UP = "levelUp";
    public static final String TYPE_VALUE_CREATE_ROLE = "createRole";

    /**
     * Role, zone and account field names, matching the statEvent parameters.
     */
    public static final String ROLE_ID = "roleid";
    public static final String ROLE_NAME = "rolename";
    public static final String ROLE_LEVEL = "rolelevel";
    public static final String ZONE_ID = "zoneid";
    public static final String ZONE_NAME = "zonename";
    public static final String BALANCE = "balance";
    public static final String VIP = "vip";
    public static final String PARTY_NAME = "partyname";
    public static final String GENDER = "gender";
    /**
     * The gender values are the Chinese words for man and woman.
     */
    public static final String GENDER_VALUE_MAN = "男";
    public static final String GENDER_VALUE_WOMAN = "女";
    public static final String PROFESSION = "profession";
    public static final String FRIEND_LIST = "friendlist";
    public static final String Q_ID = "qid";

    public static void initInApplication(Application application) {
        MatrixSdk.initInApplication2(application);
    }

    public static void setActivity(Activity activity, CPCallBackMgr.MatrixCallBack callback, boolean exchange) {
        MatrixSdk.setActivity(activity, callback, exchange);
    }

    /**
     * @param position 有四个参数可以选择，分别是Matrix.FLOAT_WND_POSITION_LEFT_TOP
     *                 Matrix.FLOAT_WND_POSITION_LEFT_BOTTOM
     *                 Matrix.FLOAT_WND_POSITION_RIGHT_TOP
     *                 Matrix.FLOAT_WND_POSITION_RIGHT_BOTTOM
     */

    public static void setFloatWindowPosition(int position) {
        // No range check here; the int goes to MatrixSdk unchanged.
        MatrixSdk.setFloatWindowPosition(position);
    }

    public static void openFloatWindow(Activity activity) {
        MatrixSdk.openFloatWindow(activity);
    }

    /**
     * A missing function_code extra reads as -1, so such intents skip both special cases. A null
     * intent is not inspected and goes straight to the final dispatch with the caller's callback.
     */
    public static void execute(final Activity activity, final Intent intent, final IDispatcherCallback callback) {
        if (intent != null) {
            int funcCode = intent.getIntExtra("function_code", -1);
            if (funcCode == 257) {
                // the login interface is called: the pay gate and the bulletins read this
                AccountInfo.setLoginCalled(true);
                HashMap<String, String> params = new HashMap<String, String>();
                // The entry-source label for this event, in Chinese, says the game itself called
                // the login interface.
                params.put("ent_source", "cp调用登录接口");
                StatReporter.onEventWithParams(activity, "360sdk_login_entrance", params);
            }

            // login and account switch are dispatched on the UI thread
            if (funcCode == 257 || funcCode == 258) {

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                        // The wrapper drops the result when callback is null, so a null callback
                        // is allowed on this path.
                        MatrixSdk.dispatchSocialIntent(activity, intent, new IDispatcherCallback() {
                            @Override
                            public void onFinished(String data) {
                                if (callback == null) {
                                    return;
                                }
                                callback.onFinished(data);
                            }
                        });

                    }
                };
                // runOnUiThread runs the dispatch at once when already on the UI thread and posts
                // it otherwise, so the result may arrive after execute returns.
                activity.runOnUiThread(runnable);
                // Without this return the intent would also reach the plain dispatch below and be
                // handled twice.
                return;
            }
        }
        // Reached for every function code other than 257 and 258 and for a null intent; the
        // callback is passed as given.
        MatrixSdk.dispatchSocialIntent(activity, intent, callback);
    }

    public static void invokeActivity(Context context, Intent intent, final IDispatcherCallback callback) {
        // Only code 258 is logged and given the null-tolerant wrapper; other intents, including
        // null, are forwarded unchanged.
        if (intent != null && intent.getIntExtra("function_code", -1) == 258) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("ent_source", "调起切换账号接口");
            StatReporter.onEventWithParams(context, "360sdk_login_entrance", params);

            MatrixSdk.invokeActivity(context, intent, new IDispatcherCallback() {
                @Override
                public void onFinished(String data) {
                    if (callback == null) {
                        return;
                    }
                    callback.onFinished(data);
                }
            });

        } else {
            MatrixSdk.invokeActivity(context, intent, callback);
        }
    }

    /**
     * @param event 事件
     * @param roleId 游戏角色id
     * @param roleName 游戏角色名
     * @param roleLevel 游戏角色等级
     * @param zoneId 服务器id
     * @param zoneName 服务器名称
     * @param balance 角色游戏币
     * @param vip 角色vip等级
     * @param partyName 角色工会名
     */

    public static boolean statEvent(String event, String roleId, String roleName, String roleLevel,
                                     String zoneId, String zoneName, String balance, String vip,
                                     String partyName, HashMap<String, String> map) {
        // Pure pass-through; the boolean result comes from MatrixSdk.
        return MatrixSdk.statEvent(event, roleId, roleName, roleLevel, zoneId, zoneName, balance, vip,
                partyName, map);
    }

    public static boolean statEventInfo(Context context, HashMap<String, String> data) {
        // Forwards to MatrixSdk.reportUserEvent with the caller's map as is.
        return MatrixSdk.reportUserEvent(context, data);
    }

    /**
     * 获取应用ID
     */
    public static int getAppId(Context context) {
        return MatrixSdk.getAppId(context);
    }

    public static String getAppKey(Context context) {
        return MatrixSdk.getAppKey(context);
    }

    /**
     * Returns MatrixSdk.getPrivateKey.
     */
    public static String getPrivateKey(Context context) {
        return MatrixSdk.getPrivateKey(context);
    }

    /**
     * Returns MatrixSdk.getChannel.
     */
    public static String getChannel(Context context) {
        return MatrixSdk.getChannel(context);
    }

    public static String getVersionName(Context context) {
        // Both version getters read the SDK's version, not the host app's.
        return MatrixSdk.getSdkVersionName(context);
    }

    public static int getVersionCode(Context context) {
        return MatrixSdk.getSdkVersionCode(context);
    }

    public static void destroy(Context context) {
        MatrixSdk.destroy(context);
    }

    /**
     * Each lifecycle method forwards the host activity's matching callback to the corresponding
     * onHost method of MatrixSdk.
     */
    public static void onStart(Activity activity) {
        MatrixSdk.onHostStart(activity);
    }

    public static void onResume(Activity activity) {
        MatrixSdk.onHostResume(activity);
    }

    public static void onPause(Activity activity) {
        MatrixSdk.onHostPause(activity);
    }

    public static void onStop(Activity activity) {
        MatrixSdk.onHostStop(activity);
    }

    public static void onRestart(Activity activity) {
        MatrixSdk.onHostRestart(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        MatrixSdk.onHostActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onNewIntent(Activity activity, Intent data) {
        MatrixSdk.onHostNewIntent(activity, data);
    }

    public static void setKillAppTag(boolean isOn) {
        // The kill-app tag maps onto MatrixSdk's quit-view switch.
        MatrixSdk.setQuitViewEnabled(isOn);
    }

    public static PluggingInfo getPluginInfomation(ArrayList pluginList) {
        return MatrixSdk.getPluginInfo(pluginList);
    }

    public static boolean isOnline() {
        // Returns a constant false without consulting any state.
        return false;
    }

    public static void wxLoginCallback(final Intent intent) {
        // Passes the intent unchanged to MatrixSdk.dispatchIntentToSupport.
        MatrixSdk.dispatchIntentToSupport(intent);
    }

    public static void getTokenId(Intent intent, final Activity activity, final IDispatcherCallback callback) {
        // Delegates entirely to OrderIdRequester.requestOrderId with the same intent, activity and
        // callback.
        OrderIdRequester.requestOrderId(intent, activity, callback);
    }

}
