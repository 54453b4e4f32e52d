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

/**
 * Entry points are synchronized on the class, so only one task can be started at a time.
 */
public class LoginLauncher
{
  public static synchronized void startLoginTask(Context paramContext, Intent paramIntent, LoginParams paramLoginParams, LoginCallback paramLoginCallback, boolean paramBoolean)
  {
    // The instanceof test only adds a null check, since the parameter already has that type.
    if ((paramLoginCallback != null) && (paramLoginCallback instanceof LoginCallback))
    {
      int i = paramLoginParams.getLoginMethod();
      Logger.log("GoLogin", new Object[] { "login method" + i });
      // Methods 2, 3 and 5 share the common task; 4 also passes the extra payload; other values
      // only log and return without calling back.
      switch (i)
      {
      default:
        Logger.log("GoLogin", new Object[] { "login type can not process!!" });
        break;
        case 2:
        case 3:
        case 5:
    	  new CommonLoginTask(paramContext, paramIntent, paramLoginParams, paramBoolean).start(paramLoginCallback);
          break;
        case 4:
    	  new ExtraLoginTask(paramContext, paramIntent, paramLoginParams, paramLoginParams.getExtra(), paramBoolean).start(paramLoginCallback);
      }
      return;
    }
    throw new IllegalArgumentException("TaskTermination 参数不能为空");
  }
  public static synchronized void startServiceLogin(Context paramContext, Intent paramIntent, LoginParams paramLoginParams, AccountService table, LoginCallback paramLoginCallback)
  {
    if ((paramLoginCallback != null) && (paramLoginCallback instanceof LoginCallback))
    {
    	Log.e("mytest", "new LoginByServiceTask");
 	    new LoginByServiceTask(paramContext, paramIntent, paramLoginParams,table).execute(paramLoginCallback);
 	    return;
    }
    Log.e("mytest", "IllegalArgumentException TaskTermination 参数不能为空");
    throw new IllegalArgumentException("TaskTermination 参数不能为空");
  }
  public static synchronized void startDirectLogin(Context paramContext, Intent paramIntent, LoginParams paramLoginParams, LoginCallback paramLoginCallback, boolean paramBoolean)
  {
    if ((paramLoginCallback != null) && (paramLoginCallback instanceof LoginCallback))
    {
        ((BaseLoginTask) new DirectLoginTask(paramContext, paramIntent, paramLoginParams, paramBoolean)).execute(paramLoginCallback);
        return;
    }
    throw new IllegalArgumentException("TaskTermination 参数不能为空");
  }

  /**
   * Any exception leaves the map with only the entries added before it, so callers may get a
   * partial map.
   */
  public static HashMap buildLoginParams(Context paramContext)
  {
    HashMap localHashMap = new HashMap();
    try
    {
      localHashMap.put("v", DisplayUtil.getVersion());
      // The device id is hashed before it is sent.
      localHashMap.put("mid", HashUtils.hash(DisplayUtil.getDeviceId(paramContext)));
      localHashMap.put("mgsdk_channel", DisplayUtil.getChannel(paramContext));
      localHashMap.put("mgsdk_login_type", Login.getLoginType());
    }
    catch (Exception localException)
    {
    }
    return localHashMap;
  }
}
