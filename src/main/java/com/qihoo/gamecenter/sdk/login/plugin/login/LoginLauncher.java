/*
 * Starts login tasks for callers: each start method first checks that a callback was given, then
 * builds a task and hands it that callback. startLoginTask chooses the task type from the method
 * code in LoginParams, while the service and direct entry points each build one fixed task type.
 * The three start methods are static synchronized, so task creation from different threads is
 * serialized on the class. buildLoginParams separately collects common request fields into a map.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.HashUtils;
import com.qihoo.gamecenter.sdk.login.plugin.task.BaseLoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.CommonLoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.DirectLoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.ExtraLoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.LoginByServiceTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.LoginCallback;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.account.service.AccountService;

import java.util.HashMap;

public class LoginLauncher
{
  /**
   * Codes 2, 3 and 5 run CommonLoginTask, and 4 runs ExtraLoginTask with params.getExtra(); any
   * other code is only logged, so no task starts and the callback is never called.
   */
  public static synchronized void startLoginTask(Context context, Intent intent, LoginParams params, LoginCallback callback, boolean showError)
  {
    // instanceof is false for null, so a null callback skips to the IllegalArgumentException
    // below.
    if ((callback != null) && (callback instanceof LoginCallback))
    {
      int i = params.getLoginMethod();
      Logger.log("GoLogin", new Object[] { "login method" + i });
      switch (i)
      {
      default:
        Logger.log("GoLogin", new Object[] { "login type can not process!!" });
        break;
        case 2:
        case 3:
        case 5:
    	  new CommonLoginTask(context, intent, params, showError).start(callback);
          break;
        case 4:
    	  new ExtraLoginTask(context, intent, params, params.getExtra(), showError).start(callback);
      }
      return;
    }
    throw new IllegalArgumentException("TaskTermination 参数不能为空");
  }
  /**
   * Passes the AccountService through to the task and starts it with execute rather than start; a
   * null callback throws IllegalArgumentException.
   */
  public static synchronized void startServiceLogin(Context context, Intent intent, LoginParams params, AccountService table, LoginCallback callback)
  {
    if ((callback != null) && (callback instanceof LoginCallback))
    {
    	Log.e("mytest", "new LoginByServiceTask");
 	    new LoginByServiceTask(context, intent, params,table).execute(callback);
 	    return;
    }
    Log.e("mytest", "IllegalArgumentException TaskTermination 参数不能为空");
    throw new IllegalArgumentException("TaskTermination 参数不能为空");
  }
  /**
   * A null callback throws IllegalArgumentException; otherwise a DirectLoginTask is started with
   * execute.
   */
  public static synchronized void startDirectLogin(Context context, Intent intent, LoginParams params, LoginCallback callback, boolean showError)
  {
    if ((callback != null) && (callback instanceof LoginCallback))
    {
        ((BaseLoginTask) new DirectLoginTask(context, intent, params, showError)).execute(callback);
        return;
    }
    throw new IllegalArgumentException("TaskTermination 参数不能为空");
  }

  /**
   * Fills the version, hashed device id, channel and login type; an exception stops filling, and
   * the map is returned holding only the entries put before the failure.
   */
  public static HashMap buildLoginParams(Context context)
  {
    HashMap map = new HashMap();
    try
    {
      map.put("v", DisplayUtil.getVersion());
      map.put("mid", HashUtils.hash(DisplayUtil.getDeviceId(context)));
      map.put("mgsdk_channel", DisplayUtil.getChannel(context));
      map.put("mgsdk_login_type", Login.getLoginType());
    }
    catch (Exception e)
    {
    }
    return map;
  }
}
