/*
 * Decides whether the logged-in account must pass real-name verification, and opens the
 * verification screen through MatrixSdk. The decision depends on the code from
 * ApkPluggingManager.getPaySMZcode(). 0 means no check, 1 means a check only until RealNameRecord
 * marks the token as checked, and 2 or 3 mean a check every time. isRealNameLimited combines that
 * decision with the limit stored in RealNameRecord, and syncAntiAddictionStatus writes that record
 * from the status returned by the anti-addiction query. Each RealNameRecord entry is keyed by the
 * AccountInfo access token.
 */
package com.qihoo.gamecenter.sdk.social.realname;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.antiaddiction.AntiAddictionHelper;
import com.qihoo.net.request.result.RequestResult;
import com.qihoo.net.request.result.ResultCallback;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.RealNameRecord;
import com.qihoo.gamecenter.sdk.matrix.MatrixSdk;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实名认证工具类，供Moudule外部调用
 */
public class RealNameHelper {

    /**
     * 检测是否需要进行实名认证，并检测是否限制查看
     * @param context
     * @param accessToken
     * @return Limit:true为限制查看，false为不限制
     */
	public static boolean isRealNameLimited(Context context, String accessToken) {
		boolean isRealNameLimited = false;
		
		// The && short-circuits, so the stored limit is read only when a check is needed. For
		// example, code 1 with a token already marked checked returns false without consulting
		// RealNameRecord.isLimited.
		if (needsRealNameCheck(context, accessToken) && RealNameRecord.isLimited(context, accessToken)) {
			isRealNameLimited = true;
		}
		
		return isRealNameLimited;
	}
	
    /**
     * 判断是否需要进行实名认证检测。
     * @param context
     * @param accessToken
     * @return true:需要进行实名认证检测；false:不需要进行实名认证检测
     */
	private static boolean needsRealNameCheck(final Context context, final String accessToken) {
		boolean ret = false;
		
		if (null == context) {
			return ret;
		}
		
		//没有全局配置时不判断
		if(!isConfigComplete()) {
			// An empty app key, qid or access token counts as not logged in, so no check applies
			// and the result is never limited.
			return ret;
		}
		
		// The code is read again on every call. Any value other than 0 to 3 matches no branch and
		// leaves the result false.
		int smzCode = ApkPluggingManager.getInstance().getPaySMZcode();
		
		//现有的权限管控放开认证
		if(smzCode == 0) {
			return ret;
		} else {
			// 首次登录认证，判断是否首次登录认证
			if (smzCode == 1) {
				// For code 1 the check applies only until launchRealNameRegister's close callback
				// calls setChecked for this token.
				if (!RealNameRecord.isChecked(context, accessToken)) {
					ret = true;
				}
			// 每次登录认证或不可直接跳过，不用判断是否首次登录认证
			} else if (smzCode == 2 || smzCode == 3) {
				ret = true;
			}
		}

		return ret;
	}
	
	/**
	 * 检查当前登录信息是否完整
	 */
	protected static boolean isConfigComplete() {
		boolean isComplete = false;
		
		String clientId = AccountInfo.getAppKey();
		String qid = AccountInfo.getQid();
		String accessToken = AccountInfo.getAccessToken();
		
		if(!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(qid) && !TextUtils.isEmpty(accessToken)) {
			isComplete = true;
		}
		
		return isComplete;
	}
	
	/**
	 * 用户登录自动调用抗沉迷接口
	 * @param context
	 */
	public static void syncAntiAddictionStatus(final Context context) {
		if (null == context) {
			return;
		}
		
		// The result arrives through the callback. RealNameRecord is updated only when the request
		// succeeds, error_code is 0 and content.ret is a non-empty array; every other outcome is
		// only logged.
		AntiAddictionHelper.checkAuthentication(AccountInfo.getAccessToken(), AccountInfo.getQid(), new ResultCallback() {
			
			@Override
			public void onResult(RequestResult result) {

				if (null != result && result.isSuccess()) {
					try {
						JSONObject responseJson = new JSONObject(result.body);
						// optInt returns 0 for a missing key, so a body without error_code is
						// treated as success.
						int error_code = responseJson.optInt("error_code");
						if (error_code == 0) {
							// getJSONObject and getJSONArray throw when the key is missing. The
							// catch below logs the error and the stored status stays unchanged.
							JSONObject jsonContent = responseJson.getJSONObject("content");
							if (null != jsonContent) {
								JSONArray list = jsonContent.getJSONArray("ret");
								if (null != list && list.length() > 0) {
									// Only the first entry's status is used, and a missing status
									// is saved as 0.
									int status = list.getJSONObject(0).optInt("status");
									// The token is read again at callback time, so the status is
									// stored under whatever token is current when the response
									// arrives.
									RealNameRecord.saveStatus(context, status, AccountInfo.getAccessToken());
									
									Logger.debug("654okhttp", "防沉迷（母体-1）SUCCESS：【" + result.requestUrl + "】【" + result.body + "】");
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						
						Logger.debug("654okhttp", "防沉迷（母体-1）ERROR1：【" + e.toString() + "】");
					}
				} else {
					String failMsg = "未知错误";
					if (null != result && !TextUtils.isEmpty(result.errmsg)) {
						failMsg = result.errmsg;
					}
					
					Logger.debug("654okhttp", "防沉迷（母体-1）ERROR0：【" + (null != result ? result.requestUrl : null) + "】【" + failMsg + "】");
				}
			}
		});
	}
	
    /**
     * 登录时，检查是否需要弹出实名认证窗.
     * 返回true表示调用方接口需要return，而不再做后继处理，否则可以继续后继处理。
     * @param context
     * @return
     */
    public static boolean checkRealNameOnLogin(final Activity context, final IDispatcherCallback cb) {
        
        // Unlike needsRealNameCheck, this method does not test isConfigComplete. A true result
        // means the screen was launched and the caller should stop and wait for cb.
        boolean neederCheck = false;
        
        String qihoo_access_token = AccountInfo.getAccessToken();
        
        int smzCode = ApkPluggingManager.getInstance().getPaySMZcode();
        if(smzCode == 0) {
            neederCheck = false;
        } else {
            // 首次登录认证，判断是否首次登录认证
            if (smzCode == 1) {
                if (!RealNameRecord.isChecked(context, qihoo_access_token)) {
                	// The screen is launched before true is returned, and cb runs later, when the
                	// screen finishes.
                	launchRealNameRegister(qihoo_access_token, context, smzCode, cb);
                    neederCheck = true;
                }
            // 每次登录认证或不可直接跳过，不用判断是否首次登录认证
            } else if (smzCode == 2 || smzCode == 3) {
            	Logger.debug("RealNameRegisterUtils", "每次登录认证和不可直接跳过");
                launchRealNameRegister(qihoo_access_token, context, smzCode, cb);
                neederCheck = true;
            }
        }
        
        return neederCheck;
    }
    
	/**
	 * 调用实名认证默认窗口（Dialog风格）
	 * @param context
	 */
	protected static void launchRealNameRegister(final String qihoo_access_token, final Activity context, final int smzCode, final IDispatcherCallback callback) {
        // A stats event records the code and its meaning on every launch.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("smzcode", smzCode + "");
        params.put("code_explain", "0不认证，1首次登录认证，2每次登录认证，3不可跳过登录认证");
        StatReporter.onEvent(context, "360sdk_smz_payplugin_invoke", params);
		
		MatrixSdk.invokeActivity(context, buildRealNameIntent(context, qihoo_access_token, smzCode), new IDispatcherCallback() {
			
			@Override
			public void onFinished(String json) {
				// The token is marked checked whenever the screen finishes, whatever json it
				// returns, so under code 1 the next login with this token is not prompted again.
				RealNameRecord.setChecked(context, true, qihoo_access_token);
				StatReporter.onEvent(context, "360sdk_smz_payplugin_close");
				if (null != callback) {
					callback.onFinished(json);
				}
			}
		});
	}
	
	private static Intent buildRealNameIntent(Context context, String qihoo_access_token, int smzCode) {
		
		Bundle bundle = new Bundle();
		
		// True only in landscape; portrait and undefined orientation both give false.
		bundle.putBoolean("screen_orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

		// The key says user id, but it carries the access token.
		bundle.putString("qihoo_user_id", qihoo_access_token); // token

		bundle.putString("ui_background_pictrue", "");
		
		bundle.putInt("function_code", 260);
		
		// Only this login intent carries the code and style; buildRealNameSimpleIntent leaves both
		// out.
		bundle.putInt("smrzCode_", smzCode);
		bundle.putInt("smrzCode_style", 2);
		
		//------- 固定参数区域 --------
		Intent intent = new Intent();
		intent.putExtra("is_in_sdk_call", true);
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
	 * 调用实名认证Dialog
	 * @param context
	 */
	public static void showRealNameDialog(final Activity context, final IDispatcherCallback callback) {
		// Unlike launchRealNameRegister, this method neither marks the token checked nor reports
		// stats. It only forwards the result.
		MatrixSdk.invokeActivity(context, buildRealNameSimpleIntent(context), new IDispatcherCallback() {
			
			@Override
			public void onFinished(String json) {
				if (null != callback) {
					callback.onFinished(json);
				}
			}
		});
	}
	
	private static Intent buildRealNameSimpleIntent(Context context) {
		
		Bundle bundle = new Bundle();
		
		bundle.putBoolean("screen_orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

		// The token here comes from AccountInfo, as in the login flow.
		bundle.putString("qihoo_user_id", com.qihoo.gamecenter.sdk.common.account.AccountInfo.getAccessToken()); // token

		bundle.putString("ui_background_pictrue", "");
		
		bundle.putInt("function_code", 260);
		
		//------- 固定参数区域 --------
		Intent intent = new Intent();
		intent.putExtra("is_in_sdk_call", true);
		intent.putExtras(bundle);
		return intent;
	}
}
