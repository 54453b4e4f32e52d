/*
 * Acts as the host-side handler for integer commands sent by plugins, turning each into an account
 * lookup or update, an activity launch through an intent with a function code, a third-party
 * payment or social-login call, a share, or a real-name check. Synchronous answers come back as
 * the return value of doPluggingCommand. Payment, login and authorization outcomes arrive later
 * and are pushed to the plugin with ApkPluggingManager commands such as 8, 12, 13, 23, 24 and 25.
 * Several paths share mActivity, a lazily created WxLoginHelper, and the static pending callback
 * and intent held by LoginDispatcher.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.alipay.sdk.app.PayTask;
import com.heepay.plugin.api.HPlugin;
import com.fentenix.alpha.interfaces.callback.IPayResultCallback;
import com.fentenix.alpha.sdk.main.FenteNix;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.config.ReportConfig;
import com.qihoo.gamecenter.sdk.common.diagnose.DiagnoseListener;
import com.qihoo.gamecenter.sdk.common.diagnose.NetDiagTool;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.common.util.RealNameRecord;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.WxCodeStore;
import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.login.plugin.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.qq.QQLoginHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginReporter;
import com.qihoo.gamecenter.sdk.pay.helper.BankCardStore;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.social.realname.RealNameHelper;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPlugin;
import com.qihoo.gamecenter.sdk.support.guard.GuardManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.config.PageUrlProvider;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.gamecenter.sdk.support.weixin.WxLoginHelper;
import com.qihoo.gamecenter.sdk.support.weixin.WxLoginResult;
import com.qihoo.gamecenter.sdk.suspend.core.AppCheckManager;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.PluggingCommandCallback;
import com.qihoo.stat.QHStatDo;
import com.qihoo360.mobilesafe.clearsdkwrapper.ProcessClearWrapper;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 母体中处理插件发来的命令，是插件与母体之间调用的中介
 *
 */
public class PluggingHostProxy implements PluggingCommandCallback{

	private static final String TAG = "PluggingHostProxy";
	/**
	 * Host activity from the constructor, used as the Context for preferences, toasts, SDK init
	 * and intent launches; several entry points return early when it is null.
	 */
	private Activity mActivity = null;

	public PluggingHostProxy(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Dispatch looks only at command; plugin_type and command_type do not affect it. Each branch
	 * either sets result and falls through to the final return, or returns at once. An unmatched
	 * command yields null. Any exception inside the try, such as a ClassCastException when obj has
	 * the wrong type, is logged and turned into null.
	 */
	@Override
	public Object doPluggingCommand(Integer plugin_type, Integer command_type,
			Integer command, Object obj) {
		Object result = null;
		Logger.debug(TAG, "[doPluggingCommand] command=" + command);
		try{ 
			// Comparing the Integer with an int literal unboxes it, so a null command throws
			// inside the try and the call returns null.
			if (command == 20004) {
				Logger.debug(TAG, "[doPluggingCommand] 是否是登录状态");
				result = isLogined();
				
			} else if (command == 20005) {
				// Returns null right away; the outcome reaches the plugin later as command 8 from
				// the callback set up in startLogin.
				startLogin(mActivity);
				
			}else if(command == 20007){
				openWebView(mActivity,(String)obj);
				
			}else if(command == 20006){
				// The four payment branches return null; their results reach the plugin
				// asynchronously as separate commands.
				startIappayPay(obj);
				
			}else if(command == 20048){
				startHeepay(obj);
				
			}else if(command == 20008){
				startAlipay(obj);
				
			}else if(command == 20049){
				startNowPay(obj);
				
			}else if(command == 20002){
				result = DisplayUtil.getDisplayWidth();
				
			}else if(command == 20021){
				result = DisplayUtil.getDisplayHeight();
				
			}else if (command == 20016) {
				Logger.debug(TAG, "执行游戏加速");
				// obj must be an Activity; anything else fails the cast and the call returns null.
				new ProcessClearWrapper(
						(Activity) obj).boot();
				
			} else if (command == 20014) {
				Logger.debug(TAG, "打开全屏的webview");
				openFullScreenWebview((String)obj);
				
			} else if (command == 20015) {
				Logger.debug(TAG, "打开 活动弹板 的webview");
				openFloatBoardWebview();
				
			} else if(command == 20017){
				result = getUserQid();
				
			} else if(command == 20003){
				result = getUserQt();
				
			} else if (command == 20063) {
				Logger.debug(TAG, "插件向母体保存qid的obj =" + result);
				// The branch echoes obj back as the result whether or not it is a String; only a
				// String is saved as the qid.
				result = obj;
				Logger.debug(TAG, "paramObj instanceof String:" + (obj instanceof String));
				if (obj instanceof String) {
					String qid = (String) obj;
					Logger.debug(TAG, "获取插件向母体发命令保存的qid " + qid);
					AccountInfo.saveQid(mActivity, qid);
				}
				return result;
			} else if (command == 20066) {
				Logger.debug(TAG, "插件向母体保存token的obj =" + result);
				result = obj;
				Logger.debug(TAG, "paramObj instanceof String:" + (obj instanceof String));
				if (obj instanceof String) {
					String token = (String) obj;
					// The token is masked in the log: empty shows as "null" and anything else as
					// "***".
					Logger.debug(TAG, "获取插件向母体发命令保存的token " + (TextUtils.isEmpty(token) ? "null" : "***"));
					AccountInfo.saveToken(token);
				}
				return result;
			} else if (command == 20064) {
				Logger.debug(TAG, "插件向母体发送清除数据的命令");
				try {
					// A failure here is printed and swallowed, and null is returned the same way
					// as on success.
					AccountInfo.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			} else if (command == 20061) {
				Logger.debug(TAG, "插件向母体保存cookie的obj =" + result);
				result = obj;
				Logger.debug(TAG, "paramObj instanceof String[]:" + (obj instanceof String[]));
				// Only a String[] is saved as the cookie list; any other value is echoed back
				// unsaved.
				if (obj instanceof String[]) {
					String[] cookies = (String[]) obj;
					Logger.debug(TAG, "获取插件向母体发命令保存的 cookies " + cookies);
					AccountInfo.saveCookies(cookies);
				}
				return result;
			} else if (command == 20062) {
				result = obj;
				Logger.debug(TAG, "插件向母体保存cookie的 obj =" + (obj == null ? null : "***"));
				Logger.debug(TAG, "paramObj instanceof String:" + (obj instanceof String));
				if (obj instanceof String) {
					String tokenCode = (String) obj;
					Logger.debug(TAG, "获取插件向母体发命令保存的 cookies " + (TextUtils.isEmpty(tokenCode) ? "null" : "***"));
					// Unlike command 20061, this saves one cookie string through saveCookie.
					AccountInfo.saveCookie(tokenCode);
				}
				return result;
			} else if(command == 20019){
				result = getUserAccount();
				
			}else if(command == 20018){
				result = getUserAccessToken();
				
			}else if(command == 20020){
				Logger.debug(TAG, "执行切换账号:" + (String)obj);
				// obj is only logged, but the cast still throws for a non-String value, in which
				// case the switch does not run and null is returned.
				dologinSwitchAccounts();
				
			}else if(command == 20022){
				result = getBBSUrl();
				
			}else if (command == 20023) {
				result = getKefuUrl();
				
			}else if (command == 20024) {
				Logger.debug(TAG, "修改自动登录配置文件" + (String)obj);
				try {
					// Stores obj under key "try_auto_login" in the "autologin_config" store; any
					// failure is swallowed and result stays null.
					PrefUtil.putString(mActivity, "try_auto_login", (String)obj, "autologin_config");
				} catch (Exception e) {
					
				}
				
			}else if (command == 20025) {
				Logger.debug(TAG, "获取自动登录配置文件");
				// Falls back to "1" when nothing was stored under command 20024.
				result = PrefUtil.getString(mActivity, "try_auto_login",
						"1", "autologin_config");
				Logger.debug(TAG, "获取自动登录配置文件: " + result);
				
			}else if(command == 20026){
				result = AccountInfo.getAccountT();
				
			}else if(command == 20027){
				result = AccountInfo.getDeviceUser();
				
			} else if (command == 20028) {
				// obj must be a Context; logoutFromCommand does nothing for null, and the branch
				// always returns null.
				logoutFromCommand((Context)obj);
				return result;
			} else if (command == 20029) {

				String specialMsg  = (String)obj;
				
				// A null or empty message shows nothing; the toast is attached to the plugging
				// manager's work activity rather than mActivity.
				if (specialMsg  != null && specialMsg.length() > 0) {
					ToastUtil.showWithGravity(ApkPluggingManager.getInstance().getWorkActivity(), specialMsg, Gravity.BOTTOM);
				}
				
			} else if (command == 20030) {

				SystemMessageManager.getInstance(mActivity).setPushEnabled(false);
			
			} else if (command == 20031) {

				SystemMessageManager.getInstance(mActivity).setPushEnabled(true);
			
			}else if(command == 20033) {
				
				result = findCpCallback(obj);
				
			} else if (command == 20034) {
				returnCpExcuteCallback(obj);
				
			} else if (command == 20035) {
				doPayCallback(obj);
				
			}else if (command == 20038) {
				//解绑银行卡后同步缓存中数据
				DebugLog.log("paydebug", "unbind bank refresh");
				BankCardStore.clear();
				BankCardStore.setNeedRefresh(true);
				
			} else if(command == 20037){
				// obj must be an Integer, and nothing happens unless the user is logged in. Zero
				// opens the real-name dialog directly; any other value runs the status query
				// followed by registration in startRealNameTest.
				if (obj instanceof Integer) {
					Integer smrzModelType = (Integer) obj;
					
					Logger.debug(TAG, "实名制开始，登录信息 accessToken ==>"
							+ (TextUtils.isEmpty(getUserAccessToken()) ? "null" : "***")
							+ ",qihooId==>" + getUserQid());
					
					if (isLogined()) {
						if (smrzModelType != 0) {
							startRealNameTest(getUserAccessToken(),getUserQid(), smrzModelType);
						}else{
							RealNameHelper.showRealNameDialog(mActivity, null);
						}
					}
				}else{
					Logger.debug(TAG, "打开实名制时传递参数有误=="+ ((obj == null) ? null:obj.toString()) );
				}
				
			}else if(command == 20041){
				Logger.debug(TAG, "支付插件命令====开始了" );
				
				// Command 22 reaches the plugin exactly once on each path: from the callback when
				// the check starts, at once when checkRealNameOnLogin returns false, and at once
				// when real-name is not limited.
				if (RealNameHelper.isRealNameLimited(mActivity, getUserAccessToken())) {
					if (!RealNameHelper.checkRealNameOnLogin(mActivity, new IDispatcherCallback() {
						@Override
						public void onFinished(String data) {
							Logger.debug(TAG, "关闭支付插件调起的实名制");
							ApkPluggingManager.getInstance().doPluggingCommand(
									1, 31, 22, null);
						}
					})) {
						// checkRealNameOnLogin returned false, so no callback will arrive and command 22
						// must be sent here.
						Logger.debug(TAG, "没有打开 实名制");
						ApkPluggingManager.getInstance().doPluggingCommand(
								1, 31, 22, null);
					}
				}else {
					//压根不能调起的实名制
					Logger.debug(TAG, "压根不能调起的实名制");
					ApkPluggingManager.getInstance().doPluggingCommand(
							1, 31, 22, null);
				}
				
			} else if(command == 20042){
				if (null != obj && obj instanceof String) {
					String loginExpandParams = (String) obj;
					// The value returned by GameUnionPlugin.open becomes the result only for a
					// String obj; otherwise null is returned.
					result = GameUnionPlugin.open(mActivity, loginExpandParams);
				}
				
			} else if (command == 20043) {
				
				// Returns null without any action.
				return result;
				
			} else if (command == 20039) {
				// Launches ContainerActivity with function code 1037 in a new task, passing
				// whether the host is currently in landscape.
				Bundle bundle = new Bundle();
				bundle.putInt("function_code", 1037);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClassName(mActivity,
						"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("screen_orientation",
						mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
				intent.putExtra("is_in_sdk_call", true);
				mActivity.startActivity(intent);
				
			}else if(command == 20040){
				Intent intent = new Intent();
				intent.putExtra("function_code", 2091);
				intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "支付宝签约");
				intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
				// This launch fixes screen_orientation to false instead of reading the current
				// orientation as command 20039 does.
				intent.putExtra("screen_orientation", false);
				intent.putExtra("is_in_sdk_call", true);
				intent.setClassName(mActivity,
						"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("is_in_sdk_call", true);
				mActivity.startActivity(intent);
				
			} else if (command == 20047) {
				// obj must be a JSONObject or null; the share helpers return at once on null.
				JSONObject jsonobj = (JSONObject) obj;
				doThirdShare(jsonobj);
				
			} else if (command == 20075) {
				JSONObject jsonobj = (JSONObject) obj;
				doShare640(jsonobj);
				
			}else if (command == 20065) {
				Logger.debug(TAG, "登录结束的命令处理");
				loginEndFromPlugin(obj);
				
			}else if (command == 20067) {
				// Returns the same URL as command 20023, read from PageUrlProvider directly.
				result = PageUrlProvider.getKefuUrl(mActivity);
				
			} else if (command == 20068) {
				Logger.debug(TAG, "登录插件命令====开始了");
				// The callback does nothing, and the return value of checkRealNameOnLogin is
				// ignored here.
				RealNameHelper.checkRealNameOnLogin(mActivity, new IDispatcherCallback() {
					@Override
					public void onFinished(String data) {
						
					}
				});
				
			} else if (command == 20070) {
				Logger.debug(TAG, "PluggingHostProxy 插件里微信发起授权，在母体中进行授权");
				ToastUtil.show(mActivity, "正在打开微信...");
				// The helper is created and initialized on first use and reused for later
				// authorization commands.
				WxLoginHelper wxhelper = getWxLoginHelper();
				// Without WeChat installed, the plugin is told why through command 25 and the
				// pending login flow resumes without a code.
				if (!wxhelper.isWxInstalled()) {
					ToastUtil.show(mActivity, "检查微信是否安装");
					sendWXauthResult("未安装微信");
					doRetryWXLogin(false, null);
					return result;
				}
				wxhelper.login(mActivity, wxLoginCallback);
				
			} else if (command == 20076) {
				Logger.debug(TAG, "PluggingHostProxy 插件里QQ发起授权，在母体中进行授权");
				QQLoginHelper utilQQLogin = QQLoginHelper.getInstance(mActivity);
				// A null helper or a missing QQ app resumes the pending login flow without QQ
				// credentials.
				if (utilQQLogin == null || ! utilQQLogin.isQQInstalled(mActivity)) {
					ToastUtil.show(mActivity, "检查QQ是否安装");
					doRetryQQLogin(false);
					return result;
				}
				ToastUtil.show(mActivity, "正在打开QQ...");
				// The QQ result comes back through dealQQResult, which resumes the pending login
				// flow.
				openQQView();
				
			} else if (command == 20077) {
				Logger.debug(TAG, "PluggingHostProxy 插件里wb发起授权，在母体中进行授权");
				openWBView();
				
			} else if (command == 20069) {
				// obj must be an Intent; doQuitCallback ignores null.
				doQuitCallback((Intent) obj);
				
			} else if (command == 20071) {
				Logger.log("PluggingHostProxy", new Object[]{"open onNetDiagnose!!!!"});
				NetDiagTool.getInstance().start(mActivity, ReportConfig.PLUGIN, new DiagnoseListener() {
					@Override
					public void onFinish() {
						Logger.log("PluggingHostProxy", new Object[]{"onNetDiagnoseFinish!"});
					}
				});
			} else if (command == 20072) {
				// Returns the tab info directly, skipping the shared final return.
				return SupportUtils.getClientTabInfo(mActivity);

			} else if (command == 20073) {
				try {
					// A Boolean obj sets the flag; any other value, null included, sets it to
					// true, and a failure in the first call retries with true.
					if (null != obj && obj instanceof Boolean) {
						AccountInfo.setSwitchBack((Boolean)obj);
					} else {
						AccountInfo.setSwitchBack(true);
					}
				} catch (Exception e) {
					AccountInfo.setSwitchBack(true);
				}
				
			} else if (command == 20082) {

				// Always answers false for this command.
				result = false;
				return result;
			}
		}catch (Exception e) {
			Logger.debug(TAG, "[doPluggingCommand] command=" + command + "，发生异常：" + e.toString());
			return null;
		}
		return result;
	}


	
	/**
	 * 
	 * 向插件发送微信授权结果
	 * @return void
	 */
	private void sendWXauthResult(String result) {
		
		// Forwards the text as command 25 to plugin type 1, command type 31. Callers pass either a
		// short status such as "0" or "1" or an error text.
		ApkPluggingManager.getInstance().doPluggingCommand(
				1,
				31,
				25,
				result
				);
	
	}
	

	/**
	 * 微信授权结果
	 */
	private WxLoginHelper.WxLoginCallback wxLoginCallback = new WxLoginHelper.WxLoginCallback() {
		// A null result reports an error and resumes login without a code. Otherwise the raw
		// response is first reported to the plugin through wxauthQdas. The callback returns before
		// any toast only when resultCode is 1 and resp is a SendAuth.Resp; in that case the code
		// is saved and login resumes with it. A resultCode other than 1 resumes login without a
		// code and then shows a toast.
		@Override
		public void onResult(WxLoginResult wxLoginResult) {
			if (wxLoginResult == null) {
				
				Logger.debug(TAG, "WXLoginResult null !!! result="
						+ wxLoginResult);
				
				sendWXauthResult("WXLoginResult null !!!");
				
				doRetryWXLogin(false, null);
				
				return;
			}
			
			try{
				// A reporting failure is ignored so the login result is still handled.
				wxauthQdas(wxLoginResult.resp);
			}catch(Exception e1){
				
			}
			
			Logger.debug(TAG, "PluggingHostProxy 回调 resultcode="
					+ wxLoginResult.resultCode);

			if (1 == wxLoginResult.resultCode) {
				if (wxLoginResult.resp != null
						&& wxLoginResult.resp instanceof SendAuth.Resp) {
					SendAuth.Resp wxl = (SendAuth.Resp) wxLoginResult.resp;

					String wxCode = wxl.code;
					Logger.debug(TAG, "命令后获取到的  onResp() code="
							+ (TextUtils.isEmpty(wxCode) ? "null" : "***"));

					// The code is stored before login resumes, so it is available to whatever runs
					// next.
					WxCodeStore.save(mActivity, wxCode);
					
					doRetryWXLogin(true, wxCode);
					
					return;
				}
			}else{
				doRetryWXLogin(false, null);
			}
			
			if (!TextUtils.isEmpty(wxLoginResult.message)) {
				// The suffix is always added, because concatenating resultCode with "" never
				// yields an empty string; a message "denied" with resultCode -2 shows
				// "denied(-2)".
				ToastUtil.show(mActivity, wxLoginResult.message + (TextUtils.isEmpty(wxLoginResult.resultCode+"")? "": "("+wxLoginResult.resultCode+")"));
			} else {
				ToastUtil.show(mActivity, "微信授权失败");
			}
			
		}
	};
	
	private WxLoginHelper helper;
	
	/**
	 * Creates and initializes the helper once with mActivity; later calls reuse the cached
	 * instance.
	 */
	private WxLoginHelper getWxLoginHelper() {
		if (helper == null) {
			helper = new WxLoginHelper();
			helper.init(mActivity);
		}
		return helper;
	}

	/**
	 * 
	 * 继续执行登录命令	
	 * @return void
	 */
	private void doRetryWXLogin(boolean loginSuccess, String code) {
		// Resumes the login flow that was waiting on authorization. LoginDispatcher's pending
		// callback and intent are preferred. Without a pending intent, a fresh one from
		// getLoginIntent is used. Without a pending callback, the callback is looked up by the
		// intent's callback_id, which is 0 when the extra is absent. On success the WeChat extras
		// are written into that same intent object before it is launched.
		IDispatcherCallback cb = LoginDispatcher.pendingCallback;
		Intent intent = LoginDispatcher.pendingIntent != null ? LoginDispatcher.pendingIntent : getLoginIntent();
		if (cb == null)
			cb = CallbackRegistry.get(intent.getLongExtra("callback_id", 0L));
		if (loginSuccess){
			intent.putExtra("sf_login_type", "weixin");
			intent.putExtra("weixin_code", code);
		}
		MatrixSdk.invokeActivity(mActivity, intent, cb);
	}
	
	/**
	 * Carries only function code 257 and no callback_id, so a registry lookup on it uses the id 0.
	 */
	private Intent getLoginIntent() {
		Intent intent = new Intent();
		intent.putExtra("function_code", 257);
		return intent;
	}

	/**
	 * 登录结束的命令处理
	 * @param obj
	 */
	private void loginEndFromPlugin(Object obj) {
		// Expects an ArrayList holding the callback at index 0 and the String result at index 1.
		// Null, a non-list or a list shorter than two is ignored. A non-String second element
		// fails the cast, and the dispatcher then returns null.
		Logger.debug(TAG, "登录结束的命令处理 loginEndFromPlugin obj=" + obj);
		if (obj == null) {
			return;
		}
		ArrayList paramList = null;
		if (obj instanceof ArrayList) {
			paramList = (ArrayList) obj;
		}
		Logger.debug(TAG, "登录结束的命令处理 loginEndFromPlugin paramList=" + paramList);
		if (paramList == null || paramList.size() < 2) {
			return;
		}
		Object objCallback = paramList.get(0);
		Logger.debug(TAG, "登录结束的命令处理 loginEndFromPlugin objCallback=" + objCallback);
		String result = (String) paramList.get(1);
		Logger.debug(TAG, "登录结束的命令处理 loginEndFromPlugin result=" + result);

		if (objCallback == null) {
			return;
		}

		// Only an IDispatcherCallback is invoked; any other object at index 0 is silently ignored.
		if (objCallback instanceof IDispatcherCallback) {
			((IDispatcherCallback) objCallback).onFinished(result);
		}
	}
	
	/**
	 * optString turns missing keys into empty strings, so partial JSON still shares. The fixed "7"
	 * and share_id go to shareToSdk, and the share outcome is only logged.
	 */
	private void doThirdShare(JSONObject obj) {
		if (obj == null) {
			return;
		}
		
		try {
			String share_url = obj.optString("share_url");
			String share_title = obj.optString("share_title");
			String share_desc = obj.optString("share_desc");
			String share_id = obj.optString("share_id");
			
			SupportUtils.shareToSdk(mActivity, share_url,
					share_title, share_desc, null, null,
					"7", share_id,
					new IDispatcherCallback() {
						@Override
						public void onFinished(String data) {
							SupportLog.info(TAG, "share res: ", data);
						}
					});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Reads six optional fields, each defaulting to "", and passes them to shareFromWebView; the
	 * outcome is only logged.
	 */
	private void doShare640(JSONObject obj) {
		if (obj == null) {
			return;
		}
		
		try {
			String share_url = obj.optString("share_url");
			String share_title = obj.optString("share_title");
			String share_desc  = obj.optString("share_desc");
			String share_type  = obj.optString("share_type");
			String share_icon  = obj.optString("share_icon");
			String big_image_url = obj.optString("big_image_url");
			
			SupportUtils.shareFromWebView(mActivity,
					share_url, share_title, share_desc, share_icon, share_type, big_image_url,
					new IDispatcherCallback(){
						@Override
						public void onFinished(String data) {
							SupportLog.info(TAG, "share res: ", data);
						}
					});
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}
	
	/**
	 * obj must be an Intent. The callback is registered before launch so that its id travels as
	 * callback_id. When the pay screen finishes, the data goes to the current plugin as command
	 * 23. The same intent, now carrying main_plugin_wallet_pay_result, is then sent to the host
	 * handler as command 50005.
	 */
	public void doPayCallback(Object obj){
		if(null == obj){
			return;
		}
		final Intent payIntent = (Intent)obj;
		IDispatcherCallback cb = new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				DebugLog.log("paydebug","data:"+data);
				ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(23, data);
								
				
				payIntent.putExtra("main_plugin_wallet_pay_result", data);
				ApkPluggingManager.getInstance().sendCommandToHostHandler(
						1,
						31,
						50005,
						payIntent);
				
				
			}
		};
		payIntent.putExtra("callback_id", CallbackRegistry.register(cb));
		payIntent.setClassName(mActivity,
				"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		mActivity.startActivity (payIntent);
	}
	
	/**
	 * Expects an ArrayList of the String result at index 0 and the callback at index 1, the
	 * reverse of the order used by loginEndFromPlugin. Lists shorter than two and a null callback
	 * are ignored.
	 */
	public void returnCpExcuteCallback(Object obj){
		if(null == obj){
			return;
		}
		Logger.debug("cpcallback", "接收到来自插件的请求，需要调用CP的回调");
		
		ArrayList param = (ArrayList)obj;
		if (param != null && param.size() >= 2) {
			String result = (String)param.get(0);
			
			IDispatcherCallback cb = (IDispatcherCallback) param.get(1);

			if (cb == null) {
				return;
			}

			cb.onFinished(result);
		}
	}
	
	/**
	 * 
	 * 判断当前插件携带的cp回调是否由母体保存
	 * @param obj 插件的cp回调
	 * @return 是否由母体保存
	 */
	public Boolean findCpCallback(Object obj){
		// Null means false. Otherwise obj must be an Integer, and the answer is true only when
		// CpCallbackRegistry holds a callback for that type.
		if(null == obj){
			return false;
		}
		
		Integer type = (Integer)obj;
		
		return CpCallbackRegistry.getInstance().getCallback(type) != null;
	}
	/**
	 * 
	 * 游戏退出时触发
	 * @param intent 插件的退出结果
	 * @return void
	 */
	private void doQuitCallback(Intent intent) {
		// quitCode defaults to 0, and the callback is found by callback_id with a default of 0.
		if(null == intent){
			Logger.debug(TAG, "quit callback intent is empty,so return.");
			return;
		}
		int quitCode = intent.getIntExtra("quitCode", 0);
		String data = intent.getStringExtra("quitData");
		IDispatcherCallback cb = CallbackRegistry.get(intent.getLongExtra(
				"callback_id", 0L));
		
		//退出后，停掉守护线程和stat统计
		if (quitCode != 0) {
			// Only a nonzero quitCode stops the guard, the app check and stat reporting; the
			// system message manager is released in every case.
			GuardManager.getInstance(mActivity).setRunning(false);
			AppCheckManager.getInstance().destroy();
			
			QHStatDo.OnExit();
		}

		SystemMessageManager.getInstance(mActivity).release();
		
		if (null != cb) {
			// The callback receives quitData, which may be null when the extra is missing.
			cb.onFinished(data);
		}
	}
	
	/**
	 * 
	 * 通过命令执行退出登录操作	
	 * @return void
	 */
	private void logoutFromCommand(Context context) {
		// Builds a function-code-265 intent tagged with the SDK version and runs it through a new
		// LoginDispatcher with no callback.
		if (context == null) {
			return;
		}
		Logger.debug("logout_from_apk", "母体开始处理退出登录：logoutFromCommand");
		Intent intent = new Intent();
		intent.putExtra("function_code", 265);
		intent.putExtra("insdk_version", SDKVersion.SDK_NEW_VERSION_CODE+"");
		LoginDispatcher dispatcher = new LoginDispatcher();
		dispatcher.execute(context, 265, intent, null);
	}
	
	/**
	 * 返回论坛的地址
	 *
	 * @return String 论坛的地址
	 */
	private String getBBSUrl() {
		return PageUrlProvider.getBbsUrl(mActivity);
	}

	private String getKefuUrl() {
		return PageUrlProvider.getKefuUrl(mActivity);
	}

	private String getUserQt() {

		return AccountInfo.getQt();
	}

	private String getUserQid() {
		return AccountInfo.getQid();
	}

	private String getUserAccessToken() {

		return AccountInfo.getAccessToken();
	}

	private String getUserAccount() {
		return AccountInfo.getAccount();
	}
	
	/**
	 * Opens the page in ContainerActivity with function code 2049; a null or empty url is sent as
	 * "" instead of being skipped as in openWebView.
	 */
	private void openFullScreenWebview(String url){
		Intent intent = new Intent();
		
		if (!(mActivity instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		
		intent.putExtra("function_code", 2049);
		
		intent.putExtra("is_in_sdk_call", true);
		
		intent.putExtra("screen_orientation",
				mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		intent.putExtra("page_url", TextUtils.isEmpty(url) ? "" : url);
		intent.setClassName(mActivity,
				"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		
		mActivity.startActivity(intent);
		
	}
	 
	/**
	 * 执行切换账号
	 */
	public void dologinSwitchAccounts() {
		// Does nothing unless both mActivity and the CP matrix callback exist; the switch then
		// runs as function 258 with no callback.
		Logger.debug(TAG, "执行切换账号:mActivity=" + mActivity);
		if (mActivity == null) {
			return;
		}
		CPCallBackMgr.MatrixCallBack cb = CPCallBackMgr.getMatrixCallBack();
		Logger.debug(TAG, "执行切换账号:cb=" + cb);
		if (cb == null) {
			return;
		}
		cb.execute(mActivity, 258, null);
	}
	
	/**
	 * Queries the user's status, then decides whether to start registration. Success requires
	 * error_code 0, and optInt also yields 0 when the key is missing. The status of content.ret[0]
	 * is saved, and only status 0 requires real-name. With
	 * {"error_code":0,"content":{"ret":[{"status":0}]}} and smrzCode_ 1, registration starts only
	 * if no local check is recorded. Codes 2 and 3 always start it. A missing content or ret
	 * throws JSONException, which leaves the flag false.
	 */
	private void startRealNameTest(final String access_token, 
			final String qihooId, final int smrzCode_) {
		Logger.debug(TAG, "开始实名验证======");
		doSdkAntiAddictionQuery(access_token, qihooId,
				new IDispatcherCallback() {
					@Override
					public void onFinished(String data) {
						Logger.debug(TAG, "是否实名验证data数据：" + data);
						
						// A local mutable flag that the switch below sets and the later decision
						// reads.
						AtomicBoolean isNeedRealName = new AtomicBoolean(false);

						Logger.debug(TAG, "是否实名验证isNeedRealName start==："
								+ isNeedRealName.get());
						
						if (!TextUtils.isEmpty(data)) {
							try {
								JSONObject jsonObject = new JSONObject(data);
								if (jsonObject.optInt("error_code") == 0) {
									JSONObject content = jsonObject
											.getJSONObject("content");
									if (content != null) {
										JSONArray ret = content
												.getJSONArray("ret");
										if (ret != null && ret.length() > 0) {
											JSONObject jObj = ret
													.getJSONObject(0);
											int status = jObj.optInt("status");

											RealNameRecord.saveStatus(
													mActivity, status,
													qihooId);

											switch (status) {
												case 0:{
													//无此用户数据
													isNeedRealName.set(true);
													Logger.debug(TAG, "无此用户数据");
												}
													break;
												case 1:{
													//未成年
													Logger.debug(TAG, "未成年");
												}
													break;
												case 2:{
													Logger.debug(TAG, "已成年");
												}
													break;
												default:
													break;
											}
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();

								Logger.debug(TAG, "异常==" + e.toString());
							}
						}
						
						Logger.debug(TAG, "是否实名验证isNeedRealName：end==" + isNeedRealName.get());
						
						if (isNeedRealName.get()) {
							if (smrzCode_ == 0) {
								Logger.debug(TAG, "不认证==");
							} else if (smrzCode_ == 1) {
								Logger.debug(TAG, "首次认证==");
								// 本地没有实名认证记录时才发起认证
								boolean exist = RealNameRecord.isChecked(mActivity, qihooId);
								if (!exist) {
									doSdkRealNameRegister(qihooId, mActivity, smrzCode_);
								}
							} else if (smrzCode_ == 2 || 
									smrzCode_ == 3) {
								//每次登录认证和不可直接跳过
								Logger.debug(TAG, "每次登录认证和不可直接跳过");
								doSdkRealNameRegister(qihooId, mActivity, smrzCode_);
							}
						} else {
							Logger.debug(TAG, "不需要实名验证== end");
						}
					}
				}
		);
	}
	
	/**
	 * 判断用户登录时避沉迷的状态
	 */
	protected void doSdkAntiAddictionQuery(final String access_token, final String qihooId, 
			IDispatcherCallback cb) {
		// Builds the status query intent and runs it through Matrix.execute, handing the JSON
		// reply to cb.
		final Intent intent = getAntAddictionIntent(access_token, qihooId);
		Matrix.execute(mActivity, intent, cb);
	}

	/**
	 * Targets ContainerActivity explicitly with function code 2052, the token and the qid.
	 */
	private Intent getAntAddictionIntent(String access_token, String qihooId) {
		Bundle bundle = new Bundle();
		bundle.putString("access_token", access_token);
		bundle.putString("qihoo_user_id", qihooId);
		bundle.putInt("function_code",
				2052);
		Intent intent = new Intent(mActivity, ContainerActivity.class);
		intent.putExtra("is_in_sdk_call", true);
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
	 * 通过实名验证
	 * @param qihooId
	 * @param mContext
	 * @param smrzLevelZ
	 */
	protected void doSdkRealNameRegister(final String qihooId, final Context mContext, int smrzLevelZ){
		// Reports step 2 with the level before launching. When the screen finishes, the user is
		// marked as checked locally whatever the returned data says, and step 0 is reported.
		LoginReporter.report(mContext, 2, smrzLevelZ+"");
		
		final Intent intent = getRealNameRegisterIntent(mContext,qihooId,smrzLevelZ);
		Matrix.invokeActivity(mActivity, intent,
				new IDispatcherCallback() {
					@Override
					public void onFinished(String data) {
						RealNameRecord.setChecked(mActivity, true, qihooId);
						LoginReporter.reportStep(mContext,0);
						Logger.debug(TAG, "实名认证结果："+data);
					}
				});
	}
	
	private Intent getRealNameRegisterIntent(Context mContext,String qihooId,
			int smrzLevelZ){
		Bundle bundle = new Bundle();
		// Orientation is read from the passed context, while the intent itself is built against
		// mActivity.
		bundle.putBoolean("screen_orientation",
	            mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		bundle.putString("qihoo_user_id", qihooId);
		bundle.putString("ui_background_pictrue", "");
		bundle.putInt("function_code",
				260);
		bundle.putInt("smrzCode_", smrzLevelZ);
		bundle.putInt("smrzCode_style", 0);
		Intent intent = new Intent(mActivity, ContainerActivity.class);
		intent.putExtra("is_in_sdk_call", true);
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
	 * Opens the QQ authorization screen as function code 271; its JSON result decides in
	 * dealQQResult whether login resumes with QQ credentials.
	 */
	private void openQQView() {
		Logger.debug(TAG, "openQQView()  1");
		if (mActivity == null) {
			return;
		}
		Logger.debug(TAG, "openQQView()  2");
		Intent intent = new Intent();
		intent.putExtra("function_code", 271);
		intent.putExtra("is_in_sdk_call", true);
		Matrix.invokeActivity(mActivity, intent,
				new IDispatcherCallback() {
					@Override
					public void onFinished(String data) {
						Logger.debug("qqauth", "qq登录结果：" + data);

						dealQQResult(data);
					}
				});
	}

	/**
	 * 请重新发起登录流程
	 * @param login
	 */
	private void doRetryQQLogin(boolean login) {
		// Uses the same pending callback and intent resolution as doRetryWXLogin. The QQ extras
		// are added only when both openId and accessToken are non-empty, so a reported success
		// without them resumes login without those extras.
		IDispatcherCallback cb = LoginDispatcher.pendingCallback;
		Intent intent = LoginDispatcher.pendingIntent != null ? LoginDispatcher.pendingIntent : getLoginIntent();
		if (cb == null)
			cb = CallbackRegistry.get(intent.getLongExtra("callback_id", 0L));
		if (login){
			String openId = QQLoginHelper.getOpenId();
			String accessToken = QQLoginHelper.getAccessToken();
			if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)){
				intent.putExtra("sf_login_type", "qq");
				intent.putExtra("qq_openid", openId);
				intent.putExtra("qq_access", accessToken);
			}
		}
		MatrixSdk.invokeActivity(mActivity, intent, cb);
	}
	
	private void dealQQResult(String data){
		boolean isSucc = isQQDataSucc(data);
		doRetryQQLogin(isSucc);
	}
	
	/**
	 * Success only when "errno" equals 1: {"errno":1} gives true, {"errno":0} gives false, and
	 * empty or unparsable data gives false.
	 */
	private boolean isQQDataSucc(String data){
		if (TextUtils.isEmpty(data)){
			return false;
		}
		try{
			JSONObject jsonObject = new JSONObject(data);
			int resultCode = JsonUtil.getInt(jsonObject, "errno");
			if (resultCode == 1){
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Opens the Weibo authorization screen as function code 272; dealWBResult then resumes the
	 * pending login.
	 */
	private void openWBView() {
		Logger.debug(TAG, "openWBView()  1");
		if (mActivity == null) {
			return;
		}
		Logger.debug(TAG, "openWBView()  2");
		Intent intent = new Intent();
        intent.putExtra("function_code", 272);
        intent.putExtra("is_in_sdk_call", true);
		Matrix.invokeActivity(mActivity, intent, 
				new IDispatcherCallback() {
					@Override
					public void onFinished(String data) {
						Logger.debug(TAG, "WB登录结果：" + data);

						dealWBResult(data);
					}
				});
	}

	/**
	 * 请重新发起登录流程
	 * @param login
	 */
	private void doRetryWBLogin(boolean login) {
		// Same flow as the QQ retry, but the credentials come from the stored Oauth2AccessToken,
		// and both uid and token must be non-empty before the Weibo extras are added.
		IDispatcherCallback cb = LoginDispatcher.pendingCallback;
		Intent intent = LoginDispatcher.pendingIntent != null ? LoginDispatcher.pendingIntent : getLoginIntent();
		if (cb == null)
			cb = CallbackRegistry.get(intent.getLongExtra("callback_id", 0L));
		if (login){
			Object obj = AccessTokenKeeper.readAccessToken(mActivity);
			if(obj !=null && obj instanceof Oauth2AccessToken){
				Oauth2AccessToken weiboToken = (Oauth2AccessToken)obj;
				String uid = weiboToken.getUid();
				String token = weiboToken.getToken();
				if(!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)){
					intent.putExtra("sf_login_type", "weibo");
					intent.putExtra("weibo_uid", uid);
					intent.putExtra("weibo_token", token);
				}
			}
		}
		MatrixSdk.invokeActivity(mActivity, intent, cb);
	}
	
	private void dealWBResult(String data){
		boolean isSucc = isWBDataSucc(data);
		doRetryWBLogin(isSucc);
	}
	
	/**
	 * Same rule as isQQDataSucc: only an "errno" of 1 counts as success.
	 */
	private boolean isWBDataSucc(String data){
		if (TextUtils.isEmpty(data)){
			return false;
		}
		try{
			JSONObject jsonObject = new JSONObject(data);
			int resultCode = JsonUtil.getInt(jsonObject, "errno");
			if (resultCode == 1){
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			return false;
		}
	}
	
	private void openFloatBoardWebview() {
		CompetitionBulletinInitializer mCompetitionBulletinInitializer = CompetitionBulletinInitializer.getInstance();
		// Delegates to the bulletin initializer with the fixed entry tag "fuchuang".
		mCompetitionBulletinInitializer.initBeforeEntry(mActivity, "fuchuang");
	}
	
	/**
	 * 
	 * 打开网页	
	 * @return void
	 */
	protected void openWebView(Context context,String url) {
		// A null context or empty url opens nothing; otherwise a function-code-2049 page is
		// launched through MatrixSdk with page_from "wukong" and no callback.
		if (context == null || TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("function_code", 2049);
		intent.putExtra("is_in_sdk_call", true);
		intent.putExtra("screen_orientation",
				context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		intent.putExtra("page_url", url);
		intent.putExtra("page_from", "wukong");
		MatrixSdk.invokeActivity(context, intent, null);
	}
	
	/**
	 * 
	 * 判断插件是否为登录状态	
	 * @return boolean
	 */
	protected boolean isLogined() {
		// Logged in means the cookie, the access token and the qid are all non-empty. Only the qid
		// appears unmasked in the log.
		String tokenCode = AccountInfo.getCookie();
		String accessToken = AccountInfo.getAccessToken();
		String qid = AccountInfo.getQid();
		SupportLog.info(TAG, "cookie:", (TextUtils.isEmpty(tokenCode) ? "null" : "***"), ",accessToken:",
				(TextUtils.isEmpty(accessToken) ? "null" : "***"), ",qid:",
				(TextUtils.isEmpty(qid) ? "null" : qid));
		if (TextUtils.isEmpty(tokenCode) || TextUtils.isEmpty(accessToken) 
				|| TextUtils.isEmpty(qid)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Without a CP matrix callback this falls back to startLogin; otherwise that callback runs
	 * function 257.
	 */
	protected void doLoginAccount() {
		if (mActivity == null) {
			return;
		}
		CPCallBackMgr.MatrixCallBack cb = CPCallBackMgr.getMatrixCallBack();
		if (cb == null) {
			startLogin(mActivity);
		} else {
			cb.execute(mActivity, 257, null);
		}
	}
	
	protected void startLogin(Context context) {
		if (context == null) {
			return;
		}
		Logger.debug(TAG, "startLogin");
		// Whatever the outcome, the plugin receives command 8 with the current cookie, which is
		// empty when login failed, so the plugin judges success from that value.
		IDispatcherCallback dc = new IDispatcherCallback() {

			@Override
			public void onFinished(String data) {
				if (isLogined()) {
					Logger.debug(TAG, "login ok");
				} else {
					Logger.debug(TAG, "login failed");
				}
				ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(
						8,
						AccountInfo.getCookie());
			}
		};
		Intent intent = new Intent();
		intent.putExtra("function_code", 257);
		intent.putExtra("screen_orientation",
				context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		intent.putExtra("is_in_sdk_call", true);
		MatrixSdk.invokeActivity(context, intent, dc);
	}
	
	/**
	 * Wraps the payment result into JSON and sends it to the current plugin as command 12; the
	 * request code is stored under "resultCode". A JSON error is printed, and the possibly partial
	 * object is still sent.
	 */
	IPayResultCallback mIPayResultCallback = new IPayResultCallback() {
		
		@Override
		public void onPayResult(int requestCode, String signValue, String resultInfo) {
			Logger.debug(TAG, "requestCode:" + requestCode + ",signvalue:"+signValue+",resultInfo:"+resultInfo);
			
			JSONObject obj = new JSONObject();
			try {
				obj.put("resultCode", requestCode);
				obj.put("signvalue", signValue);
				obj.put("resultInfo", resultInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(
					12,obj);
		}
	};
	/**
	 * 调现在支付插件
	 * @param obj
	 */
	protected void startNowPay(Object obj) {
		// obj must be a JSONObject holding pay_params and plugin_activity; if either read fails,
		// the params stay "" and the activity stays null.
		JSONObject n = (JSONObject)obj;
		String now_params = "";
		Activity activity = null;
		try {
			now_params = n.getString("pay_params");
			activity = (Activity)n.get("plugin_activity");
		}catch (Exception e) {
		}
		// Every backslash is removed, so a value such as {\"k\":1} becomes {"k":1} before it is
		// passed to pay.
		now_params = now_params.replace("\\","");
		
		DebugLog.log("paydebug","host pay obj:"+obj);
		DebugLog.log("paydebug","host now_params:"+now_params);
		DebugLog.log("paydebug","host now_params after:"+now_params);
		WechatPayPlugin.getInstance().init(activity)
		.setCallResultReceiver(new ReceivePayResult() {
		@Override
		public void onIpaynowTransResult(ResponseParams responseParams) {
		// The plugin receives respCode, errorCode and respMsg as a JSON string through command 24.
		JSONObject obj = new JSONObject();
		try {
		obj.put("respCode", responseParams.respCode);
		obj.put("errorCode", responseParams.errorCode);
		obj.put("respMsg",responseParams.respMsg);
		}catch (Exception e){}
		DebugLog.log("paydebug","now pay result:"+obj);
		ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(
				24,obj.toString());

		}
		}).pay(now_params);
	}
	/**
	 * 调汇付宝支付插件
	 * @param obj
	 */
	protected void startHeepay(Object obj) {
		// Keys are read in the order token_id, paytype, angent_id, agent_billid, plugin_activity,
		// and the first missing key stops the reading. For example, a missing paytype leaves it
		// "30" and also leaves angent_id and agent_billid empty and the activity null.
		String token_id = "";
		String angent_id = "";
		String agent_billid = "";
		String paytype = "30";
		JSONObject jObj = (JSONObject)obj;
		Activity activity = null;
		try {
			token_id = jObj.getString("token_id");
			paytype = jObj.getString("paytype");
			angent_id = jObj.getString("angent_id");
			agent_billid = jObj.getString("agent_billid");
			activity = (Activity)jObj.get("plugin_activity");
		} catch (Exception e) {
		}
		DebugLog.log("paydebug", "plugin heepay json:" + jObj+","+activity);
		// Joins the fields with commas in the order the payment plugin receives them, e.g.
		// "t1,a2,b3,30".
		String params = token_id + "," + angent_id + "," + agent_billid +"," + paytype;

		DebugLog.log("paydebug","heepay params:"+params);
		HPlugin.pay(activity, params);
	}
	
	/**
	 * 调爱贝插件
	 * @param obj
	 */
	protected void startIappayPay(Object obj){
		// Missing keys leave params "", paytype 0 or angent_id "" after the printed exception.
		// FenteNix is initialized with angent_id before startPay, and the result returns through
		// mIPayResultCallback as command 12.
		if(mActivity == null){
			return;
		}

		String params = "";
		int paytype = 0;
		String angent_id = "";
		JSONObject iappObj = (JSONObject)obj;
		try {
			params = iappObj.getString("params");
			paytype = iappObj.getInt("paytype");
			angent_id = iappObj.getString("angent_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DebugLog.log("paydebug", "iappay obj:" + iappObj);
		FenteNix.init(mActivity, angent_id, "");
		
		// 支付结果通过 mIPayResultCallback 返回
		FenteNix.startPay(mActivity,params, paytype, mIPayResultCallback);
	}
	
	/**
	 * Does nothing when mActivity or obj is null; obj must be the order String.
	 */
	private void startAlipay(Object obj){
		if(mActivity == null){
			return;
		}else if(obj == null){
			return;
		}
		final String ya_params = (String)obj;
		
		// PayTask.pay waits for the payment to end, so it runs on its own thread, and command 13
		// carrying the raw result is sent from that thread.
		new Thread(){
			@Override
			public void run(){
				String payresult = new PayTask(mActivity).pay(ya_params,true);
				
				Logger.debug(TAG, "alipay_result:"+payresult);
				
				ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(
						13,payresult);
			}
			
		}.start();
		
		
	}
	
	//将微信授权结果发给插件
	private void wxauthQdas(BaseResp responses){
		// Each errCode is mapped to the text sent through command 25: -4 to an error text, -2 to
		// "1", 0 to "0", and any other code to a fixed fallback text.
		if(responses == null ){
			return;
		}
		
		switch (responses.errCode) {
		// 拒绝授权
		case -4:
			sendWXauthResult("errcode:-4,发送被拒绝");
			break;

		// 用户取消
		case -2:
			sendWXauthResult("1");
			break;

		// 用户同意
		case 0:
			sendWXauthResult("0");
			break;

		default:
			sendWXauthResult("发送返回");
			break;
		}
	}
	
}
