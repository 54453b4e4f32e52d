/*
 * Public entry points of the payment SDK. init stores the channel id, sets up the shared app
 * context and sends an init analytics event. startPay validates its arguments, debounces repeated
 * calls and hands the request to the SdkMainPayHub singleton. The init comment asks for it to run
 * at program start, and it prepares the analytics reporter that startPay later logs events to. The
 * app callback receives one of the three result constants declared here.
 */
package com.fentenix.alpha.sdk.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.alpha.log.LogUtils;
import com.fentenix.alpha.AppContext2;
import com.fentenix.alpha.interfaces.callback.IPayResultCallback;
import com.fentenix.alpha.interfaces.network.framwork.ABSHeader;
import com.fentenix.alpha.utils.config.AcidProvider;
import com.fentenix.alpha.utils.AnalyticsReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 移动支付API入口
 */
public class FenteNix {

	/**
	 * Result codes handed to IPayResultCallback.onPayResult; SdkMainPayHub reports with the same
	 * values.
	 */
	public static final int PAY_SUCCESS = 0;
	public static final int PAY_CANCEL = 2;
	public static final int PAY_ERROR = 3;
	
	/**
	 * 初始化接口，需要在程序启动的时候初始化，会传递一些信息到服务器
	 * @param context   必需
	 * @param appid     必需
	 * @param acid      非必需，没有的话，传null 
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD) 
	public static void init(Activity context, String appid, String acid) {
		LogUtils.info("FenteNix", "开始调用应用init接口!!");
		if(null == context){
			LogUtils.error("FenteNix", "Activity is null ");
			return;
		}
		// A missing appid stops init before anything is saved or reported.
		if(TextUtils.isEmpty(appid)){
			Toast.makeText(context, "", Toast.LENGTH_LONG).show();
			return;
		}
		// save acid
		try{
			SharedPreferences sp = context.getSharedPreferences("fentenix_config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// An empty or null acid is stored as the default "999", so the preference holds a
			// value after every init that gets this far.
			if(TextUtils.isEmpty(acid)){
				editor.putString("acid", "999");
			}else{
				editor.putString("acid", acid);
			}
			// commit writes synchronously before init continues; if saving throws, the error is
			// only logged and init still proceeds.
			editor.commit();
		}catch(Exception e){
			e.printStackTrace();
			LogUtils.error("FenteNix", "acid saved to sharedPrefences failed。" + e.toString());
		}
		// The shared context holder is given the application context rather than the Activity.
		AppContext2.getInstance().init(context.getApplicationContext());
		
		AnalyticsReporter.init(context,
				ABSHeader.Version, 
				ABSHeader.Version_SDK,
				AcidProvider.getAcid(), 
				appid, 
				"gameinit", 
				ABSHeader.PlatID);
		// The reporter is configured first, then started, given the init event and flushed, in
		// that order.
		AnalyticsReporter.start();
		AnalyticsReporter.onEvent("init");
		AnalyticsReporter.flush();
	}
	

	/**
	 * 启动支付页面
	 * 
	 * @param context
	 *            启动支付的上下文，传入调用者Activity对象
	 * @param paramUrl
	 *            后台下单返回的支付参数
	 * @param payType
	 *            支付类型
	 * @param callback
	 *            支付结果回调
	 */
	public static void startPay(Activity context, String paramUrl, int payType, IPayResultCallback callback) {

		if(null == context){
			LogUtils.error("FenteNix", "Activity is null ");
			return;
		}
		// Without a callback there is nowhere to report errors, so this case only logs and shows a
		// toast; later argument errors go through the callback as PAY_ERROR.
		if (callback == null) {
			LogUtils.error("FenteNix", "startPay 回调地址不能为空");
			Toast.makeText(context, "startPay -- IPayResultCallback is null ", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (TextUtils.isEmpty(paramUrl)) {
				LogUtils.error("FenteNix", "startPay paramUrl 参数不能为空");
				callback.onPayResult(PAY_ERROR, "", "startPay paramUrl 参数不能为空");
				return;
			} else {
				LogUtils.info("FenteNix", "" + paramUrl);
			}

			if (TextUtils.isEmpty(String.valueOf(payType))) {
				LogUtils.error("FenteNix", "startPay payType 参数不能为空");
				callback.onPayResult(PAY_ERROR, "", "startPay payType 参数不能为空");
				return;
			} else {
				LogUtils.info("FenteNix", "" + payType);
			}
		}

		// 两次支付调用间隔需超过500ms，防止多次连续调用
		if (!checkPayInterval()) {
			LogUtils.error("FenteNix", "");
			return;
		}
		// Reached only when the debounce passed: a new analytics session and an inst_pay event
		// tagged with the pay type come before the hand-off to the hub, which keeps the callback
		// for the result.
		LogUtils.info("FenteNix", "");
		AnalyticsReporter.newSession();
		Map<String, String> params = new HashMap<String, String>();
		params.put("paytype", String.valueOf(payType));
		AnalyticsReporter.onEvent("inst_pay", params);
		SdkMainPayHub.getInstance().onPreCallPayHub(context, paramUrl, String.valueOf(payType),callback);
	}

	/**
	 * Time of the last accepted startPay call in milliseconds; rejected calls leave it unchanged,
	 * so the 500 ms window is measured from the last call that went through.
	 */
	private static long lastPayTime;

	/**
	 * 延迟500ms防抖动
	 * @return 距上次调用超过500ms时返回true
	 */
	private static boolean checkPayInterval() {
		try {
			long currentTime = System.currentTimeMillis();
			// lastPayTime starts at 0, so the first call passes; Math.abs also refuses a call when
			// the clock moved back by 500 ms or less. Example: accepted at 1000, a call at 1400
			// differs by 400 and is refused, one at 1600 differs by 600, passes and sets
			// lastPayTime to 1600.
			if (Math.abs(currentTime - lastPayTime) <= 500) {
				return false;
			}
			lastPayTime = currentTime;
		} catch (Exception e) {
		}
		return true;
	}

}
