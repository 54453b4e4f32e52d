/*
 * Maps an integer function code to an SDK module and runs it. startOutSDK serves codes that need a
 * host Activity and builds an ActivityModule, while execute serves codes that need only a Context
 * and either builds a ContextModule or handles the call inline. Both entry points initialize
 * PayLogger and stop when SecurityCheck fails. startOutSDK keeps static state (a weak reference to
 * the last accepted Activity, its function code and its orientation) and uses it to finish a new
 * Activity that repeats the live one. clearActivityRef drops that reference so the next launch is
 * not treated as a duplicate.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.antiaddiction.AntiAddictionHelper;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.SdkStrings;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.security.SecurityCheck;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.EnvironmentChecker;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ScreenUtil;
import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.login.plugin.modules.EmailLoginModule;
import com.qihoo.gamecenter.sdk.login.plugin.modules.MobileLoginModule;
import com.qihoo.gamecenter.sdk.login.plugin.modules.WebViewLayer;
import com.qihoo.gamecenter.sdk.pay.modules.Pay;
import com.qihoo.gamecenter.sdk.pay.modules.PayEntryModule;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginModule;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.view.CouponSelectLayer;
import com.qihoo.gamecenter.sdk.pay.view.PayPageLayer;
import com.qihoo.gamecenter.sdk.pay.view.PayPanelLayer;
import com.qihoo.gamecenter.sdk.pay.view.PayViewLayer;
import com.qihoo.gamecenter.sdk.pay.view.SetPayPwdLayer;
import com.qihoo.gamecenter.sdk.pay.view.WalletLayer;
import com.qihoo.gamecenter.sdk.qrpay.QRPayLauncher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinDetailLayer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinLayer;
import com.qihoo.gamecenter.sdk.support.gift.GiftModule;
import com.qihoo.gamecenter.sdk.support.module.FeedbackModule;
import com.qihoo.gamecenter.sdk.support.module.SupportDialogModule;
import com.qihoo.gamecenter.sdk.support.module.SupportPanelModule;
import com.qihoo.gamecenter.sdk.support.module.SupportWebModule;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareHandler;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinResultDispatcher;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.SinaWeiboModule;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.SinaWeiboShareModule;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.config.PageUrlProvider;
import com.qihoo.gamecenter.sdk.suspend.personal.PersonalCenterModule;
import com.qihoo.gamecenter.sdk.suspend.setting.SettingModule;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.lang.ref.WeakReference;

/**
 * Routes SDK function codes to modules: startOutSDK builds activity-bound modules, execute runs
 * context-only ones. Keeps one static record of the last launched activity to drop duplicate
 * launches.
 */
public class DispatcherPay implements PluginDispatcher {


	/**
	 * Weak so the record does not keep the last Activity from being collected; a cleared or
	 * collected referent reads as null, which turns the duplicate check off.
	 */
	private static WeakReference activityRef = new WeakReference(
			null);
	private static int currentFunctionCode = 0;
	/**
	 * Starts at landscape; a launch whose orientation differs from this is never a duplicate, so a
	 * re-creation after rotation runs its module again.
	 */
	private static int currentOrientation = Configuration.ORIENTATION_LANDSCAPE;

	@Override
	public void startOutSDK(ActivityControl activityControl, int functionCode, Intent intent) {
		PayLogger.debug("DispatcherPay", "startOutSDK() called, functionCode is ", functionCode);
		Activity activity = (Activity) activityControl;
		// Runs before the security check, so logging is configured even for a rejected launch.
		PayLogger.init(activity, StringResources.get(StringResources.StringKey.debug_mode_pro));
		// A failed check finishes the host Activity without recording it or running any module.
		if (!SecurityCheck.isPassed((Context) activityControl)) {
			((Activity) activityControl).finish();
			return;
		}
		// Code 0 is not routed: the Activity is finished here, before it can be recorded as the
		// current launch.
		if (0 == functionCode) {
		    PayLogger.debug("DispatcherPay", "unknown function code finish!");
            if (activity != null) {
                activity.finish();
                return;
            }
        }
		
		boolean hasActivityStateBeSaved = false;
		synchronized (activityRef) {
			hasActivityStateBeSaved = intent.getBooleanExtra(
					"has_saved_instance_state", false);
			int newOrientation = activity.getResources().getConfiguration().orientation;
			Activity currentActivity = (Activity) activityRef.get();
			// A launch is a duplicate only when all four hold: same code, previous Activity alive
			// and not finishing, same orientation, and no has_saved_instance_state flag. Example:
			// code 1031 launched twice in portrait while the first page is open finishes the
			// second Activity. The same launch after rotating, or one flagged as restored from
			// saved state, replaces the record and runs its module.
			if (currentFunctionCode == functionCode
					&& (null != currentActivity && !currentActivity.isFinishing())
					&& currentOrientation == newOrientation && !hasActivityStateBeSaved) {
				activity.finish();
				return;
			}
			// Only launches that pass the check update the record, so a rejected duplicate leaves
			// the original Activity referenced.
			currentFunctionCode = functionCode;
			activityRef = new WeakReference(activity);
			currentOrientation = newOrientation;
		}
		boolean orientationPortrait = (null == intent || !intent.getBooleanExtra("is_in_sdk_call",false)) && DisplayUtil.isLoginFreeFunction(functionCode);
		// A missing screen_orientation extra defaults to true; the flag goes straight to
		// ScreenUtil.setOrientation before DisplayUtil.initScreen runs on the Activity.
		boolean orientationPortrait2 = intent.getBooleanExtra("screen_orientation", true);
		ScreenUtil.setOrientation(orientationPortrait2, activity);
		DisplayUtil.initScreen(activity);
		DebugLog.log("jw", "isLandScap:"+orientationPortrait2);
		ActionDispatcher.ActivityModule module = null;
		switch (functionCode) {
        // Both extras are written into the same intent that LoginModule.run receives, so the
        // module sees them together with the caller's extras.
        case 257:
        case 258:
            intent.putExtra("show_autologin_switch", true);
            intent.putExtra("hide_guide", true);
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
		case 1025:
		case 1035:
		case 1036:
		    // The pay launcher is chosen per launch: QRPayLauncher when EnvironmentChecker reports
		    // the runtime named by getHaiMaYunFileName as available, otherwise the regular Pay
		    // module.
		    if(EnvironmentChecker.isRuntimeAvailable(ApkPluggingManager.getInstance().getHaiMaYunFileName(), true)) {
		        Logger.log("haimayun", "母体判断运行在海马云中，使用二维码支付方式进行支付");
			    module = new QRPayLauncher();
		    } else {
		        Logger.log("haimayun", "母体判断不是运行在海马云中，使用普通方式进行支付");
	            module = new Pay();
		    }
			break;
		case 1028:
			module = new PayEntryModule();
			break;
		case 1029:
			module = new PayViewLayer();
			break;
		case 1030:
            module = new WalletLayer();
            break;
		case 1031:
		     module = new PayPageLayer();
			break;
		case 1032:
            module = new CouponSelectLayer();
            break;
		case 1033:
			module = new PayPanelLayer();
			break;
		case 1034:
            module = new SetPayPwdLayer();
            break;
		case 1037:
			module = new PayPwdActivityLauncher();
			break;
		case 2049:
			module = new SupportWebModule();
			break;
		case 2050:
			module = new SupportDialogModule();
			break;
		case 2057:
		    // Before the web module runs, the new-message flag is cleared and page_url is
		    // overwritten with PageUrlProvider.getKefuUrl. For 2049, the intent reaches
		    // SupportWebModule unchanged.
		    SystemMessageManager.getInstance(activity).setHasNewMessage(false);
		    intent.putExtra("page_url", PageUrlProvider.getKefuUrl(activity.getApplicationContext()));
		    module = new SupportWebModule();
			break;
		case 2059:
		    module = new FeedbackModule();
			break;
		case 2068:
			module = new SupportPanelModule();
			break;
		case 2069:
            module = new ShareHandler();
            break;
		case 2071:
			module = new SinaWeiboModule();
			break;
		case 2072:
			module = new CompetitionBulletinLayer();
			break;
		case 2073:
			module = new BulletinDetailLayer();
			break;
		case 2074:
			module = new GiftModule();
			break;
		case 2081:
			module = new PersonalCenterModule();
			break;
		case 2087:
			module = new SettingModule();
			break;
		default:
			PayLogger.error("DispatcherPay", "Unrecognized function code: ", functionCode);
			break;
		}
		if (null != module) {
			module.run(activityControl, intent);
		}
	}

	
	@Override
    public void execute(Context context, int functionCode, Intent intent, IDispatcherCallback callback)
    {
    	PayLogger.debug("DispatcherPay", "execute() called, functionCode is ", functionCode);
		PayLogger.init(context, StringResources.get(StringResources.StringKey.debug_mode_pro));
		// There is no Activity to finish here, so a failed check returns without calling the
		// callback.
		if (!SecurityCheck.isPassed(context)) {
			return;
		}
		// Calls flagged is_in_sdk_call and login-free codes skip the login gate. Otherwise, with
		// no logged-in user, the call stops with an error string sent to the callback if login was
		// never called or the stored QT is empty. If login was called and a QT exists, tips stays
		// null and routing continues.
		if(null!=intent&&intent.getBooleanExtra("is_in_sdk_call",false)||DisplayUtil.isLoginFreeFunction(functionCode)){
			
		}else if(!AccountInfo.isLoggedIn()){
			String tips=null;
			if(!AccountInfo.isLoginCalled()){
				tips = String.format(SdkStrings.ERROR_FORMAT, "尚未调用登录接口");
			}else if(TextUtils.isEmpty(AccountInfo.getQt())){
				tips = String.format(SdkStrings.ERROR_FORMAT, "SDK无登录状态QT");
			}
			if(!TextUtils.isEmpty(tips)){
				if(null!=callback){
					callback.onFinished(tips);
				}
				return;	
			}
		}
		ActionDispatcher.ContextModule module = null;
    	switch (functionCode)
    	{
		case 519:
			module = new SinaWeiboShareModule(context);
			break;
		case 2052:
            // Handled inline with the caller's intent and callback; module stays null, so no
            // ContextModule runs afterwards.
            AntiAddictionHelper.handleAuthResult(intent, callback);
            Logger.log("654okhttp","防沉迷（母体-2）：【替换接口，看函数返回值是否一致】");
            break;
		case 2070:
			module = new WeixinResultDispatcher();
			break;
		default:
			PayLogger.error("DispatcherPay", "Unrecognized execute function code: ", functionCode);
			break;
    	}
    	if(null!=module){
    		module.execute(context, intent, callback);
    	}
    }
    
    /**
   	 * 清除静态变量activityRef中保存的Activity引用
   	 */
    public static void clearActivityRef() {
    	// After clearing, activityRef.get() returns null, so the next startOutSDK passes the
    	// duplicate check even with the same code and orientation.
    	if(activityRef!=null){
    		activityRef.clear();
    	}
    }
}
