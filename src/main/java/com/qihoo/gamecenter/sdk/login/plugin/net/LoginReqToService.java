/*
 * Performs a login through the account service, and falls back to the SDK request when the service
 * rejects the credentials or does not answer within 15 seconds. serviceReturned and timedOut
 * coordinate the service reply with the timer: once the fallback has started, a late service reply
 * reports neither success nor the ordinary failure. Fallbacks call the agent's startLogin with
 * forceSdk true, after choosing a login type from whichever credential is present.
 */
package com.qihoo.gamecenter.sdk.login.plugin.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.MessageDialog;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.login.plugin.listener.ServiceLoginListener;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginReqToService
  extends LoginRequest
{
  /**
   * Both flags are shared between the listener and the timer; serviceReturned stops the timer
   * fallback, and timedOut silences the service's later success or ordinary failure.
   */
  private boolean serviceReturned = false;
  private boolean timedOut = false;
  
  public LoginReqToService(LoginParams paramLoginParams, LoginCallback paramLoginCallback)
  {
    // Passes the current time where LoginReqToSdk passes -1.
    super(System.currentTimeMillis(), paramLoginParams, paramLoginCallback);
  }
  
  @Override
  public void doLogin(final boolean retry, final boolean showResult)
  {
    // doLogin must run on a thread with a Looper, because it creates a Handler for the timeout.
    StatReporter.onEvent(requestCallback.getContext(), "360sdk_login_account_login_appstore_start");
    Log.e("mytest", "LoginReqToService doLogin");
    MessageDialog.show(requestCallback.getContext(), "手机助手服务登录开始", false, "", false, false, true);
    LoginLauncher.startServiceLogin(requestCallback.getContext(), requestCallback.getIntent(), this.params, requestCallback.getAccountService(), new ServiceLoginListener() {
      @Override
      public void onResult(String data, Context context) {
        handleResult(data);
      }

      private void handleResult(String data) {
        // Set first, so a timer that fires after this point does nothing, even if the reply cannot
        // be parsed.
        LoginReqToService.this.serviceReturned = true;
        boolean flag = true;
        if (!TextUtils.isEmpty(data)) {
          // the response carries tokens, so only its size is logged
          Logger.info("LoginReqToService", new Object[] { "LoginReqToService result length=" + data.length() });
          try {
            JSONObject jsonObject = new JSONObject(data);
            int i = jsonObject.optInt("errno", -1);
            if (i == 0) {
              JSONObject jsonobj = LoginReqToService.this.getUserJson(data);
              if (jsonobj != null && jsonobj.has("qid")) {
                AccountInfo.saveQid(requestCallback.getContext(), jsonobj.getString("qid"));
              }
              MessageDialog.show(requestCallback.getContext(), "手机助手服务登录成功", false, "", false, false, true);
              // On success after a timeout the SDK fallback owns the result, so only the dialog is
              // shown.
              if (LoginReqToService.this.timedOut) {
                // After a timeout the sdk fallback owns the result, so nothing more is reported.
              } else if (retry) {
                // A retry with a successful reply reports nothing; it only sets the silent mode
                // from showResult.
                LoginReqToService.this.setSilent(showResult);
              } else {
                LoginReqToService.this.onSuccess(jsonObject);
              }
            } else {
              // Every non-zero errno marks the agent's login as cancelled, including codes that
              // then fall back.
              requestCallback.setLoginCancelled(true);
              // For example, errno -8 with a non-empty account and no SMS code sets type 2 and
              // starts an SDK login; the order checked is SMS code, account, token, then QT.
              if ((4010207 == i || i == 5099 || i == 99102 || -8 == i)
                  && (!TextUtils.isEmpty(params.getAccount()) || !TextUtils.isEmpty(params.getToken())
                  || !TextUtils.isEmpty(params.getQt()) || !TextUtils.isEmpty(params.getSmsCode()))) {
                MessageDialog.show(requestCallback.getContext(), "手机助手服务登录失败", false, i + "", false, false, true);
                LoginReqToService.this.reset();
                if (!LoginReqToService.this.timedOut) {
                  // fall back to logging in through the sdk with the credentials at hand
                  if (!TextUtils.isEmpty(params.getSmsCode())) {
                    params.setLoginType(5);
                  } else if (!TextUtils.isEmpty(params.getAccount())) {
                    params.setLoginType(2);
                  } else if (!TextUtils.isEmpty(params.getToken())) {
                    params.setLoginType(3);
                  } else if (!TextUtils.isEmpty(params.getQt())) {
                    params.setLoginType(4);
                  }
                  requestCallback.startLogin(loginCallback, params, true, retry, showResult);
                }
                return;
              }
              MessageDialog.show(requestCallback.getContext(), "手机助手服务登录失败", true, "" + i, false, false, true);
              // These two codes drop the bound service, so later requests from the agent go to the
              // SDK.
              if (99102 == i || -8 == i) {
                requestCallback.setAccountService(null);
              }
              // Makes sure the failure report always carries an errno field.
              if (!jsonObject.has("errno")) {
                jsonObject.put("errno", -1);
              }
              if (!LoginReqToService.this.timedOut) {
                LoginReqToService.this.onFailure(jsonObject);
              }
            }
            flag = false;
          } catch (JSONException e) {
            Logger.error("LoginReqToService", "handleAuthResult error!", e);
          }
        }
        // Reached only for an empty or unparsable reply; this failure is sent even after a
        // timeout.
        if (flag) {
          Logger.info("LoginReqToService", new Object[] { "get qt failed!" });
          JSONObject jsonobject1 = LoginReqToService.this.buildFailResult(true);
          LoginReqToService.this.onFailure(jsonobject1);
        }
      }
    });
    // if the service has not answered in time, log in through the sdk instead
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        Logger.info("LoginReqToService", "wait service login timeout, service returned", Boolean.valueOf(serviceReturned));
        if (!serviceReturned) {
          boolean canLoginBySelf = false;
          // The timer's order is account, token, then QT; with none of these present nothing
          // happens and the request keeps waiting.
          if (!TextUtils.isEmpty(params.getAccount())) {
            canLoginBySelf = true;
            params.setLoginType(2);
          } else if (!TextUtils.isEmpty(params.getToken())) {
            canLoginBySelf = true;
            params.setLoginType(3);
          } else if (!TextUtils.isEmpty(params.getQt())) {
            canLoginBySelf = true;
            params.setLoginType(4);
          }
          Logger.info("LoginReqToService", "can login by self: ", Boolean.valueOf(canLoginBySelf));
          if (canLoginBySelf) {
            requestCallback.startLogin(loginCallback, params, true, retry, showResult);
            // Set after the fallback has started, so any later service reply skips its own success
            // and ordinary failure reports.
            timedOut = true;
          }
        }
      }
    }, 15000L);
  }
  
  @Override
  protected void reset()
  {
    this.requestCallback.reset();
  }

  /**
   * Returns the reply's "user" object, or null when it is missing or the reply does not parse.
   */
  private JSONObject getUserJson(String data)
  {
    try {
      return new JSONObject(data).optJSONObject("user");
    } catch (Exception e1) {
      Logger.info("LoginReqToService", "getUserJson error", e1);
      return null;
    }
  }
}
