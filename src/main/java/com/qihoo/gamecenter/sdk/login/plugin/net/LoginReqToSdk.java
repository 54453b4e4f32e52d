/*
 * Performs a login through the SDK login task and turns its JSON reply into a success or failure
 * report for the LoginRequest base. Progress and outcome dialogs are chosen by login type 2 to 5;
 * other types show none. On errno 0 the user's qid is saved, and an embedded access-token object,
 * if present, is reported through handleTokenResult instead of the raw reply. Empty or unparsable
 * replies end in a generic failure built by buildFailResult.
 */
package com.qihoo.gamecenter.sdk.login.plugin.net;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.MessageDialog;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.login.plugin.listener.ResultListener;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginReqToSdk
  extends LoginRequest
{
  public LoginReqToSdk(LoginParams params, LoginCallback callback)
  {
    // Passes -1 where LoginReqToService passes the current time.
    super(-1L, params, callback);
  }
  
  /**
   * Login types other than 2 to 5 show nothing.
   */
  private void showLoginFailedToast(LoginParams loginParams, String detail) {
		switch (loginParams.getLoginType()) {
		default:
			break;
		case 2:
			MessageDialog.show(requestCallback.getContext(), "执行用户名密码登录请求失败", true, detail, false,
					false, true);
			break;
		case 3:
			MessageDialog.show(requestCallback.getContext(), "执行使用Token登录请求失败", true, detail, false,
					false, true);
			break;
		case 4:
			MessageDialog.show(requestCallback.getContext(), "执行使用QT登录请求失败", true, detail, false,
					false, true);
			break;
		case 5:
			MessageDialog.show(requestCallback.getContext(), "执行使用短信校验码登录请求失败", true, detail, false,
					false, true);
			break;
		}
	}

	/**
	 * Same mapping as showLoginFailedToast, but passes false as the third dialog argument; used
	 * for errno 5010 and 5011.
	 */
	private void showLoginFailedToastSilent(LoginParams loginParams,
			String detail) {
		switch (loginParams.getLoginType()) {
		default:
			break;
		case 2:
			MessageDialog.show(requestCallback.getContext(), "执行用户名密码登录请求失败", false,
					detail, false, false, true);
			break;
		case 3:
			MessageDialog.show(requestCallback.getContext(), "执行使用Token登录请求失败", false, detail,
					false, false, true);
			break;
		case 4:
			MessageDialog.show(requestCallback.getContext(), "执行使用QT登录请求失败", false, detail,
					false, false, true);
			break;
		case 5:
			MessageDialog.show(requestCallback.getContext(), "执行使用短信校验码登录请求失败", false,
					detail, false, false, true);
			break;
		}
	}

	/**
	 * The only caller passes true for isError.
	 */
	private void showLoginResultToast(LoginParams loginParams, boolean isError) {
		switch (loginParams.getLoginType()) {
		default:
			break;
		case 2:
			MessageDialog.show(requestCallback.getContext(), "执行用户名密码登录请求成功", isError, "", false,
					false, true);
			break;
		case 3:
			MessageDialog.show(requestCallback.getContext(), "执行使用Token登录请求成功", isError, "", false,
					false, true);
			break;
		case 4:
			MessageDialog.show(requestCallback.getContext(), "执行使用QT登录请求成功", isError, "", false,
					false, true);
			break;
		case 5:
			MessageDialog.show(requestCallback.getContext(), "执行使用短信校验码登录请求成功", isError, "", false,
					false, true);
			break;
		}
	}

  /**
   * The case branches return rather than break, which has the same effect here.
   */
  private void showLoginStartToast(LoginParams loginParams)
  {
    switch (loginParams.getLoginType()) {
    default: 
      break;
    case 2: 
      MessageDialog.show(requestCallback.getContext(), "执行用户名密码登录请求开始", false, "", false, false, true);
      return;
    case 3: 
      MessageDialog.show(requestCallback.getContext(), "执行使用Token登录请求开始", false, "", false, false, true);
      return;
    case 4: 
      MessageDialog.show(requestCallback.getContext(), "执行使用QT登录请求开始", false, "", false, false, true);
      return;
    case 5: 
      MessageDialog.show(requestCallback.getContext(), "执行使用短信校验码登录请求开始", false, "", false, false, true);
      return;
    }
  }
  
  @Override
  public void doLogin(boolean retry, boolean show)
  {
    showLoginStartToast(this.params);
    LoginLauncher.startLoginTask(requestCallback.getContext(), requestCallback.getIntent(), this.params, new ResultListener() {
      @Override
      public void onResult(String data, Context context) {
		// The base class stores the reply, and handleResult reads it back through getResult rather
		// than from data.
		super.onResult(data, context);
		handleResult(context, getResult());
      }

      private void handleResult(Context context, String data) {
    	  // Stays true only when no report has been sent yet, meaning the reply was empty or
    	  // failed to parse, so the generic failure below is sent.
    	  boolean flag = true;
    	  if (!TextUtils.isEmpty(data)) {
    	  	// the response carries tokens, so only its size is logged
    	  	Logger.info("LoginReqToSdk", new Object[] { "LoginReqToSdk login result length=" + data.length() });
    	  	try {
    	  		JSONObject jsonObject;
    	  		// A reply without errno reads as -1 and takes the failure branch.
    	  		int i = (jsonObject = new JSONObject(data)).optInt("errno", -1);
    	  		if (i == 0) {
    	  			JSONObject jsonobj;
    	  			if (((jsonobj = jsonObject.optJSONObject("user")) != null) && jsonobj.has("qid")) {
    	  				AccountInfo.saveQid(context, jsonobj.getString("qid"));
    	  			}

    	  			// The token is read from the user object as a string holding nested JSON.
    	  			String s = JsonUtil.optString(jsonobj, "qoauth_token");
    	  			Logger.debug("LoginReqToSdk", "accessToken empty=" + TextUtils.isEmpty(s));
    	  			if (!TextUtils.isEmpty(s)) {
    	  				showLoginResultToast(params, true);
    	  				Logger.debug("LoginReqToSdk", "accessTokenObj不是空");
    	  				try {
    	  					JSONObject jsonobject = new JSONObject(s);
    	  					String s1 = jsonobject.optString("server_code", "");
    	  					if (jsonobject.has("access_token")) {
    	  						// For a token like {"access_token":"x","server_code":"c"} the
    	  						// report becomes {"errno":0,"data":{...},"server_code":"c"}; a
    	  						// missing server_code becomes "".
    	  						JSONObject result = new JSONObject();
    	  						result.put("errno", 0);
    	  						result.put("data", jsonobject);
    	  						result.put("server_code", s1);
    	  						Logger.debug("LoginReqToSdk", "accessTokenObj不是空,通知结果");
    	  						// Returning here skips onSuccess, so only the token result is
    	  						// reported.
    	  						handleTokenResult(result);
    	  						return;
    	  					}
    	  				} catch (Exception e1) {
    	  					Logger.error("LoginReqToSdk", "handle s Token Result error!", e1);
    	  				}
    	  			}
    	  			// Reached when the token is empty, lacks access_token, or fails to parse.
    	  			onSuccess(jsonObject);
    	  			flag = false;
    	  		} else {
    	  			// Only QT logins with a positive error code mark the agent's login as failed.
    	  			if (params.getLoginType() == 4 && i > 0) {
    	  				requestCallback.setLoginFailed(true);
    	  			}
    	  			onFailure(jsonObject);
    	  			// For errno 5010 the dialog gets "5010" as its detail, through the variant
    	  			// with a false third argument.
    	  			if (i == 5010 || i == 5011) {
    	  				showLoginFailedToastSilent(params, i + "");
    	  			} else {
    	  				showLoginFailedToast(params, i + "");
    	  			}
    	  		}
    	  		flag = false;
    	  	} catch (JSONException e) {
    	  		Logger.error("LoginReqToSdk", "handle login res error!", e);
    	  		showLoginFailedToast(params, "handle login res error!");
    	  	}
    	  } else {
    	  	// An empty reply marks the login as pending before the generic failure is sent.
    	  	requestCallback.setLoginPending(true);
    	  	showLoginFailedToast(params, "network login res error!");
    	  }
    	  if (flag) {
    	  	Logger.info("LoginReqToSdk", new Object[] { "get qt failed in sdk req" });
    	  	JSONObject jsonobject1 = buildFailResult(true);
    	  	onFailure(jsonobject1);
    	  }
      }

      @Override
      public void onError(JSONObject data, Context context) {
        try {
			if (data != null) {
				// A payload without error_code throws JSONException, which is only logged.
				int i = data.getInt("error_code");
				if (i != 0) {
					String errorMsg;
					// The dialog is shown only while no last error is recorded in AccountInfo.
					if (TextUtils.isEmpty(AccountInfo.getLastError())) {
						errorMsg = data.getString("error_msg");
						showErrorToast(context, i, errorMsg, true);
					}
				}
			}
		} catch (JSONException e) {
			Logger.error("LoginReqToSdk", "show toast error!", e);
		}
      }
    }, show);
  }
  
  @Override
  protected void reset()
  {
    // Delegates to the agent's callback, whose reset does nothing.
    this.requestCallback.reset();
  }
}
