/*
 * Routes login function codes to handlers: startOutSDK runs UI modules on an activity, and execute
 * runs tasks with a callback. Both first try pluginLoginOk. When the APK plugin works, its version
 * is at least 590, plugin login is switched on and the code is 257 or 258, it stores the intent
 * and callback in static pending fields, hands both to the plugging manager and skips local
 * handling. startOutSDK also drops repeat launches, using static state that remembers the last
 * code, activity and orientation.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.activationcode.ActivationCodeModule;
import com.qihoo.gamecenter.sdk.login.plugin.modules.AccountModule;
import com.qihoo.gamecenter.sdk.login.plugin.modules.EmailLoginModule;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginModule;
import com.qihoo.gamecenter.sdk.login.plugin.modules.MobileLoginModule;
import com.qihoo.gamecenter.sdk.login.plugin.modules.WebViewLayer;
import com.qihoo.gamecenter.sdk.login.plugin.phone.PhoneAccountListModule;
import com.qihoo.gamecenter.sdk.login.plugin.task.BindQueryTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.LoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.WeiboBindQueryTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.weibo.WeiboBindTask;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.weibo.WbLoginLayer;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.update.EventReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

//包名：com/qihoo/gamecenter/sdk/login/plugin
public class LoginDispatcher implements PluginDispatcher {

  /**
   * Together with activityRef and lastOrientation, this is the state used to drop a repeated
   * launch.
   */
  private static int lastFunctionCode = 0;
  /**
   * Weak, so the remembered activity can still be garbage collected.
   */
  private static WeakReference activityRef = new WeakReference(null);
  private static int lastOrientation = Configuration.ORIENTATION_LANDSCAPE;

  /**
   * Overwritten by each call that is routed to the plugin; nothing here clears it.
   */
  public static IDispatcherCallback pendingCallback;
  public static Intent pendingIntent = null;

  @Override
  public void startOutSDK(ActivityControl activityControl, int functionCode,
      Intent paramIntent) {
    Logger.debug("DispatcherLogin", new Object[] { "startOutSDK() called, functionCode is "
        + functionCode });
    Logger.debug("DispatcherLogin", new Object[] { "startOutSDK() called, param is "
        + paramIntent.getExtras().toString() });
    synchronized (activityRef) {
      Activity lastAct = (Activity) activityRef.get();
      int lastOrient = ((Activity) activityControl).getResources().getConfiguration().orientation;

      // Example: code 257 arrives again while the earlier activity for 257 is alive, not finishing
      // and in the same orientation, so the new activity finishes at once. A rotation between the
      // two calls lets the second one through.
      if ((lastFunctionCode == functionCode) && (lastAct != null)
          && (!lastAct.isFinishing()) && (lastOrientation == lastOrient)) {
        ((Activity) activityControl).finish();
        return;
      }
      lastFunctionCode = functionCode;
      activityRef = new WeakReference((Activity) activityControl);
      lastOrientation = lastOrient;
    }
    if (activityControl == null || !(activityControl instanceof Activity)) {
    } else {
      Activity activity = (Activity) activityControl;
      // The callback is looked up by the "callback_id" extra, which defaults to 0.
      long callbackId = paramIntent.getLongExtra("callback_id", 0L);
      IDispatcherCallback callback = CallbackRegistry.get(callbackId);
      // On plugin handoff, the registry entry is removed and this activity finishes, because the
      // plugin now runs the login.
      if (pluginLoginOk(activity, functionCode, paramIntent, callback)) {
        CallbackRegistry.removeCallback(callbackId);
        activity.finish();
        return;
      }
      // login_start is reported only when the login stays local.
      HashMap map = new HashMap();
      map.put("from", "host");
      EventReporter.reportEvent("login_start", map);
    }

    ActionDispatcher.ActivityModule module = null;
    String errorTips = "Unrecognized";
    // Codes 257, 258 and 268 share LoginModule; an unknown code logs an error and runs nothing.
    switch (functionCode) {

    case 257:
    case 258:
    case 268:
      module = new LoginModule();
      break;
    case 259:
      module = new EmailLoginModule();
      break;
    case 260:
      module = new MobileLoginModule();
      break;
    case 263:
      module = new WebViewLayer();
      break;
    case 269:
      module = new AccountModule();
      break;
    case 270:
      module = new ActivationCodeModule();
      break;
    case 271:
      module = new PhoneAccountListModule();
      break;
    case 272:
      module = new WbLoginLayer();
      break;
    default:
      Logger.error("DispatcherLogin", errorTips + " function code: "
          + functionCode);
      break;
    }
    if (module != null) {
      module.run(activityControl, paramIntent);
    }
  }

  @Override
  public void execute(Context context, int functionCode, Intent paramIntent,
      IDispatcherCallback paramIDispatcherCallback) {
    Logger.debug("DispatcherLogin", new Object[] { "execute() called, functionCode is "
        + functionCode });
    Logger.debug("DispatcherLogin", new Object[] { "execute() called, param is "
        + paramIntent.getExtras().toString() });
    if (pluginLoginOk(context, functionCode, paramIntent, paramIDispatcherCallback)) {
      return;
    }

    ActionDispatcher.ContextModule module = null;
    String errorTips = "Unrecognized";
    // These codes differ from startOutSDK's set; only 257 appears in both.
    switch (functionCode) {

    case 257:
      module = new LoginTask();
      break;
    case 265:
      module = new BindQueryTask(context);
      break;
    case 266:
      module = new WeiboBindTask(context);
      break;
    case 267:
      module = new WeiboBindQueryTask(context);
      break;
    default:
      Logger.error("DispatcherLogin", errorTips + " execute function code: "
          + functionCode);
      break;
    }
    if (module != null) {
      module.execute(context, paramIntent, paramIDispatcherCallback);
    }
  }

  /**
   * Returns true only when the request was handed to the plugin.
   */
  private boolean pluginLoginOk(Context context, int functionCode, Intent intent,
      IDispatcherCallback callback) {
    com.qihoo.gamecenter.sdk.common.util.Logger.debug("DispatcherLogin",
        "==========母包中====pluginLoginOk()=============");

    if (ApkPluggingManager.apkPluginIsWork() && shouldUsePlugin(functionCode)) {
      try {

        pendingCallback = callback;
        com.qihoo.gamecenter.sdk.common.util.Logger.debug("DispatcherLogin",
            "母包中缓存 intent  pluginLoginOk() callback=" + pendingCallback);
        pendingIntent = intent;
        com.qihoo.gamecenter.sdk.common.util.Logger.debug("DispatcherLogin",
            "母包中缓存 intent  pluginLoginOk() intent=" + pendingIntent);
      } catch (Exception localException) {
      }

      // The intent comes first and the callback second in the params list.
      ArrayList params = new ArrayList();
      params.add(intent);
      params.add(callback);

      ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 50030, params);
      return true;
    }

    return false;
  }

  /**
   * 检测是否需要使用插件功能进行登录
   * */
  private boolean shouldUsePlugin(int functionCode) {

    // 在这里判断是否需要使用插件进行登录
    // 1.检测主插件的版本是否支持登录
    if (!isMainPluginVersionOk()) {
      // The version is checked first, so the plugin switch is not queried when the plugin is too
      // old.
      return false;
    }

    // 2.检测插件的登录开关 是否开启
    if (!isPluginLoginEnabled()) {
      return false;
    }

    // 3.检测功能码是否为登录
    if (!(257 == functionCode || 258 == functionCode)) {
      return false;
    }
    return true;
  }

  private boolean isMainPluginVersionOk() {

    int mainPluginVersion = ApkPluggingManager.getInstance().getMainPluginV();
    com.qihoo.gamecenter.sdk.common.util.Logger.debug("DispatcherLogin", "主插件的版本号：" + mainPluginVersion);
    // The bound is inclusive: 590 passes and 589 fails.
    if (mainPluginVersion >= 590) {
      return true;
    }
    return false;
  }

  private boolean isPluginLoginEnabled() {

    try {
      return ApkPluggingManager.getInstance().isDoLoginWithPlugin();
    } catch (Exception localException) {
      localException.printStackTrace();
    }
    return false;
  }
}
