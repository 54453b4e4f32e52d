/*
 * Hosts the Weibo login inside a plugin activity and turns its outcome into a JSON string result.
 * run keeps the activity, requests window features and orientation, and installs LoginControl,
 * whose onCreateControl starts authorization with a WbAuthListenerImpl. The SDK's activity result
 * is forwarded through onActivityResultControl to WbLoginer, which leads to the AuthCallback; that
 * callback releases the loginer, passes a JSON result with errno and errmsg to the activity's
 * callback and finishes the activity. A back press sends the cancel result code directly.
 */
package com.qihoo.gamecenter.sdk.login.plugin.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.LoginPluginConstants;
import com.qihoo.gamecenter.sdk.common.util.ScreenUtil;

import org.json.JSONObject;

public class WbLoginLayer
  implements ActionDispatcher.ActivityModule
{
  /**
   * Assigned in run; every other method reads it, so run must come before the control's lifecycle
   * methods.
   */
  private Activity activity;

  /**
   * The activity must implement ActivityCallback, or the cast throws ClassCastException; the
   * activity is finished right after the result is delivered.
   */
  private void sendResult(String result)
  {
    ((ActivityCallback)this.activity).execCallback(result);
    this.activity.finish();
  }

  /**
   * Both values are stored as JSON strings, e.g. ("微博授权成功", "1") gives errno "1" and errmsg
   * "微博授权成功"; the fallback literal is kept only if creating the JSONObject fails, because json is
   * already non-null when a put throws.
   */
  private String buildResultJson(String errmsg, String errno)
  {
    String str = "{\"errno\":-1, \"errmsg\":\"\"}";
    Object json = null;
    try
    {
      json = new JSONObject();
      ((JSONObject)json).put("errno", ""+errno);
      ((JSONObject)json).put("errmsg", ""+errmsg);
    }
    catch (Exception e)
    {
    }
    if (json != null)
      str = ((JSONObject)json).toString();
    return str;
  }

  public void run(ActivityControl control, Intent intent)
  {
    this.activity = ((Activity)control);
    // Window features are requested here, before LoginControl and any content are set up.
    this.activity.requestWindowFeature(1);
    this.activity.getWindow().requestFeature(2);
    ScreenUtil.setOrientation(false, this.activity);
    // If installing the control fails the error is only printed, so no login starts and no result
    // is sent.
    try
    {
      ((ActivityCallback)this.activity).setActivityControl(new LoginControl(control));
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  private class LoginControl extends BaseActivityControl
  {
    public LoginControl(ActivityControl control)
    {
      super(control);
    }

    public void onCreateControl(Bundle savedInstanceState)
    {
      Logger.log("WBLoginLayer", "onCreateControl Entry!");
      super.onCreateControl(savedInstanceState);
      // getInstance creates the loginer on first use, so it is null only if creation itself yields
      // none.
      final WbLoginer loginer = WbLoginer.getInstance(WbLoginLayer.this.activity);
      boolean bool = false;
      if (loginer != null)
        bool = loginer.login(WbLoginLayer.this.activity, new WbAuthListenerImpl(WbLoginLayer.this.activity, new AuthCallback()
        {
          public void onResult(AuthResult result)
          {
            Logger.log("WBLoginLayer", "WBLoginLayer onCreateControl onCallback = " + result);
            // Releasing on every result clears the shared SsoHandler, so the next login builds a
            // fresh one.
            loginer.release(WbLoginLayer.this.activity);
            // A null result is reported as failure with errno "-1".
            if(result == null){
            	WbLoginLayer.this.sendResult(WbLoginLayer.this.buildResultJson("没有回调信息,请检查参数是否正确", "-1"));
            	EventReporter.report(WbLoginLayer.this.activity, "plugin-login-wb-authfailed", null);
            	return;
            }
            Logger.log("WBLoginLayer", "WBLoginLayer onCreateControl result.getErrno() = " + result.getErrno());
            // An errno other than 1, 2 or -1 sends nothing, leaving the activity open.
            if (result.getErrno() == 1)
            {
              WbLoginLayer.this.sendResult(WbLoginLayer.this.buildResultJson("微博授权成功", "1"));
              EventReporter.report(WbLoginLayer.this.activity, "plugin-login-wb-authsuccess", null);
            }
            else if (result.getErrno() == 2)
            {
              WbLoginLayer.this.sendResult(WbLoginLayer.this.buildResultJson("微博授权取消", "2"));
              EventReporter.report(WbLoginLayer.this.activity, "plugin-login-wb-authcancel", null);
            }
            else if (result.getErrno() == -1)
            {
            	WbLoginLayer.this.sendResult(WbLoginLayer.this.buildResultJson(result.getErrmsg(), "-1"));
                EventReporter.report(WbLoginLayer.this.activity, "plugin-login-wb-authfailed", null);
            }
          }
        }));
      // false means the loginer was missing, unavailable or authorize threw; errno "0" is sent and
      // the activity finishes.
      if (!bool)
        WbLoginLayer.this.sendResult(WbLoginLayer.this.buildResultJson("请检查微博参数", "0"));
    }

    public void onActivityResultControl(int requestCode, int resultCode, Intent data)
    {
      super.onActivityResultControl(requestCode, resultCode, data);
      // Hands the result to the SsoHandler so the SDK can complete authorization and call the
      // WbAuthListenerImpl.
      WbLoginer.handleActivityResult(requestCode, resultCode, data);
    }

    public void onDestroyControl()
    {
      // Releasing here drops the static handler so it does not outlive this activity.
      WbLoginer loginer = WbLoginer.getInstance(WbLoginLayer.this.activity);
      if (loginer != null)
        loginer.release(WbLoginLayer.this.activity);
      super.onDestroyControl();
    }

    public void onBackPressedControl()
    {
      // Sends the cancel constant as is, without wrapping it in the errno/errmsg JSON.
      WbLoginLayer.this.sendResult(LoginPluginConstants.ResultCode.CANCEL);
    }
  }
}
