/*
 * Sends a login statistics request until one succeeds. sendLoginStat checks the
 * "login_stat_sended" preference flag and, if it is unset, builds a request URL from the signed
 * app source, page type, hashed device id, app id and SDK version, then requests it on a new
 * background thread. A JSON response with status 1 sets the flag so later calls send nothing; any
 * other response or failure leaves it unset, so the next call sends again.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.HashUtils;
import com.qihoo.gamecenter.sdk.common.sign.ParamSigner;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

import org.json.JSONObject;

public class LoginStatSender
{
  /**
   * Used both for the flag check on the caller thread and for the request and flag write on the
   * worker thread.
   */
  private Context context;
  private Intent intent;

  public LoginStatSender(Context context, Intent intent)
  {
    this.context = context;
    this.intent = intent;
  }

  public void sendLoginStat(final String pageType)
  {
    Logger.log("LoginStatSender", new Object[] { "sendStat Entry! from type :  " + pageType });
    // A null or empty page type sends nothing and does not touch the flag.
    if (TextUtils.isEmpty(pageType))
      return;
    // The flag is checked on the caller thread before the worker starts, so two calls made before
    // the first response arrives both send.
    if (!isStatNeeded())
      Logger.log("LoginStatSender", new Object[] { "need not send stat!" });
    else
    	new Thread()
          {
            public void run()
            {
              StringBuilder urlBuilder = new StringBuilder();
              urlBuilder.append("http://stats.example/system/login?");
              urlBuilder.append("from=" + ParamSigner.buildByAppId(LoginStatSender.this.context));
              urlBuilder.append("&");
              urlBuilder.append("pagetype=" + pageType);
              urlBuilder.append("&");
              urlBuilder.append("mid=" + HashUtils.hash(DisplayUtil.getDeviceId(LoginStatSender.this.context)));
              urlBuilder.append("&");
              urlBuilder.append("appid=" + DisplayUtil.getAppId(LoginStatSender.this.context));
              urlBuilder.append("&");
              String str2 = ActivityLauncher.getSdkVersion();
              urlBuilder.append("sdkver=" + str2);
              String str1 = urlBuilder.toString();
              Logger.log("LoginStatSender", new Object[] { "stat url: " + str1 });
              String str3 = HttpServerAgentWrap.requestUrlWithParam(LoginStatSender.this.context, str1, null);
              Logger.log("LoginStatSender", new Object[] { "stat res: " + str3 });
              try
              {
                // A null or non-JSON response throws into the catch below, which only logs, so the
                // flag stays unset.
                JSONObject json = new JSONObject(str3);
                if (1 == json.optInt("status", -1))
                {
                  PrefUtil.putString(LoginStatSender.this.context, "login_stat_sended", "true");
                  Logger.log("LoginStatSender", new Object[] { "send stat ok save flag!" });
                }
              }
              catch (Exception e)
              {
                Logger.logError("LoginStatSender", "send stat error!", e);
              }
            }
          }
        .start();
  }

  private boolean isStatNeeded()
  {
    // Only the exact string "true" counts as already sent; any other stored value sends again.
    if ("true".equals(PrefUtil.getString(this.context, "login_stat_sended")))
      return false;
    return true;
  }
}
