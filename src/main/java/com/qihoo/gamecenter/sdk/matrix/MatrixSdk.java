/*
 * Starts, drives and tears down the SDK for a game through static calls, gated by two flags.
 * initInApplication2 must run first, from Application setup, and sets initialized. setActivity
 * then sets activityReady, sets up core modules and reports launch stats. It hands loading to
 * ApkPluggingManager, whose onLoadFinish callback or immediate failure path calls completeInit,
 * and completeInit ends by telling the game's MatrixCallBack code 2091. dispatchSocialIntent,
 * invokeActivity, statEvent, reportUserEvent and destroy do nothing useful until activityReady is
 * true, and destroy clears it again.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.antiaddiction.http.OkHttpClientHolder;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.AppContext2;
import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.GameCountUtils;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PlayTimeUtils;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.SdkCore;
import com.qihoo.gamecenter.sdk.common.SdkSession;
import com.qihoo.gamecenter.sdk.common.SdkStrings;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.http.HostIpCache;
import com.qihoo.gamecenter.sdk.common.diagnose.NetDiagTool;
import com.qihoo.gamecenter.sdk.common.stats.StatEventKeys;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.DebugLogger;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.EnvironmentChecker;
import com.qihoo.gamecenter.sdk.common.util.Heartbeat;
import com.qihoo.gamecenter.sdk.common.util.HmyLog;
import com.qihoo.gamecenter.sdk.common.util.HmyUtils;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.SdkGlobals;
import com.qihoo.gamecenter.sdk.hook.ActivityHook;
import com.qihoo.gamecenter.sdk.imageloader.ImageLoaderManager;
import com.qihoo.gamecenter.sdk.jni.QHSdkJNI;
import com.qihoo.gamecenter.sdk.login.plugin.channel.LoginPluginChannel;
import com.qihoo.gamecenter.sdk.login.plugin.net.CertConfig;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.social.dispatch.SocialPayStarter;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer2;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.IndividualBulletinManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.IndividualHorselampManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.LampHorseManager;
import com.qihoo.gamecenter.sdk.support.dispatch.SupportDispatcher;
import com.qihoo.gamecenter.sdk.support.init.GameInitParser;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPlugin;
import com.qihoo.gamecenter.sdk.support.module.SupportModule;
import com.qihoo.gamecenter.sdk.support.netdiagnose.NetDiagnoseListener;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.config.PageUrlProvider;
import com.qihoo.gamecenter.sdk.suspend.QSuspendAgent;
import com.qihoo.gamecenter.sdk.suspend.core.AppCheckManager;
import com.qihoo.gamecenter.sdkdownload.utils.DebugUtil;
import com.qihoo.gamecenter.sdkdownload.utils.DownloadConfig;
import com.qihoo.pushsdk.PushSdkWorker;
import com.qihoo.sdkplugging.biz.pluginconf.PluginLoginOffReceiver;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.PluggingInfo;
import com.qihoo.sdkplugging.system.SystemSupports;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.common.LoadLib;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class MatrixSdk {

	/**
	 * Set once by initInApplication2 and never reset in this class, so repeat calls return early
	 * and setActivity can run again after destroy without redoing Application setup.
	 */
	private static boolean initialized = false;
	/**
	 * True from setActivity until destroy; the request methods check it and answer with
	 * notInitResult or false while it is false.
	 */
	private static boolean activityReady = false;

	/**
	 * A null application or a repeat call returns at once. The flag is set before any work, so if
	 * a later step throws, a second call will not retry it.
	 */
	public static void initInApplication2(Application application) {
		if (null == application) {
			return;
		}

		if (initialized) {
			return;
		}
		initialized = true;
		SdkCore.markInitialized();

		QHSdkJNI.initJni();
		StatReporter.init(application);

		SupportLog.info("Matrix", "initInApplication(). before HostPluginBizCallback.initBizCallback().");
		// Registers the SdkPushDelegate singleton so events raised through EventReporter are
		// forwarded to the plug-in host.
		EventReporter.initBizCallback(application.getApplicationContext(), SdkPushDelegate.getInstance());
		SupportLog.info("Matrix", "initInApplication(). after HostPluginBizCallback.initBizCallback().");
		OkHttpClientHolder.initCacheDir();//初始化缓存目录
		if(!DisplayUtil.isExclusiveChannel(application.getApplicationContext())){//判断是否独代渠道
			PushSdkWorker.initPushWorker(application);
			SupportLog.info("Matrix", "initInApplication().not  dudai,so init push-service  after  PushSdkWorker.initPushWorker().");
		}
		// Any exception from the WbSdk install is swallowed, so a missing or bad app key leaves
		// that sharing library unset without stopping the rest of init.
		try {
		    WbSdk.install(application, new AuthInfo(application.getApplicationContext(), DisplayUtil.getWeiboAppKey(application.getApplicationContext()), "http://www.sdk-vendor.example", "email,direct_messages_read,direct_messages_write," + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
		            + "follow_app_official_microblog," + "invitation_write,follow_app_official_microblog"));
		} catch (Exception e) {
		}
	}

	/**
	 * Must be called on the UI thread after initInApplication2. It records the activity as
	 * AppContext2.mainActivity and marks activityReady before checking initialized. It then sets
	 * up modules, payment, certificates and download tools, reports open-count stats and starts
	 * plug-in loading, whose outcome decides when completeInit runs.
	 */
	public static void setActivity(final Activity activity, final CPCallBackMgr.MatrixCallBack mEventListener, boolean isOrientationPortrait) {
		Logger.debug("Matrix", "setActivity begin");
		AppContext2.mainActivity = activity;
		activityReady = true;

		SdkCore.init(activity, isOrientationPortrait);
		SdkCore.reportFatalIfMismatch("ExampleSDK提醒您：游戏没有运行在 UI 主线程，应当在 UI 主线程调用 Matrix.setActivity 方法");
		// Because activityReady was just set, this branch is taken exactly when initInApplication2
		// has not run, and it returns before any module is set up.
		if (activityReady && !initialized) {
			SdkCore.reportFatalError("ExampleSDK提醒您：请您的在 Application onCreate 中调用 Matrix.initInApplication(Application) 方法");
			return;
		}
		SdkCore.bindActivityIfDebug(activity);
		initSdkModules(activity, mEventListener);

		initQcoinPay(activity);
		initTrustedCertificates();

		// 初始化下载工具
		initDownloadUtils(activity);

		// incrementOpenGameCount returns the updated count, so a value of 1 marks the first
		// counted launch and the firstOpenGame event fires only then.
		int gameEnetared = GameCountUtils.incrementOpenGameCount(activity);
		if (gameEnetared == 1) {
			DisplayUtil.reportStatEvent(activity, StatEventKeys.firstOpenGameKey, (HashMap) null);
		}
		PlayTimeUtils.reportPlayTime(activity);// 游戏时长上报

		// One map is shared by the host-version, plug-in init, success and error events and by the
		// callback below. It carries openCtns as a string, for example "3" on the third launch,
		// and errMsg650 once a failure message is added.
		final HashMap extra = new HashMap();
		extra.put("openCtns", gameEnetared + "");
		// The version code is appended to the key, so each SDK version reports under its own event
		// name.
		DisplayUtil.reportStatEvent(activity, StatEventKeys.hostVersionKey + SDKVersion.SDK_NEW_VERSION_CODE, extra);
		DisplayUtil.reportStatEvent(activity, StatEventKeys.mainPluginInitKey, extra);
		// A false return means the plug-in manager could not start, and completeInit runs right
		// here. Otherwise completeInit runs later from onLoadFinish.
		if (!ApkPluggingManager.getInstance().initApkPluggingManager(activity, new PluggingHostProxy(activity),
				new ApkPluggingManager.LoadPluggingCallBack() {

					@Override
					public void onLoadFinish() {
						// Host-side init finishes before the login-off receiver is registered and
						// the plug-in command is sent.
						completeInit(activity, mEventListener);
						registerPluginLoginOffReceiver(activity);
						ApkPluggingManager.getInstance().doPluggingCommand(1,
								31, 14, null);
						// A loaded plug-in may still be unable to work. The success path reports
						// which features cloud config routes through the plug-in (pay, login), and
						// the failure path reports the error with errMsg650 when a message exists.
						if (ApkPluggingManager.getInstance().isPluginCanWork()) {
							DisplayUtil
									.reportStatEvent(activity,
											StatEventKeys.pluginInitSuccessKey,
											extra);
							if (ApkPluggingManager.getInstance()
									.isDoPayWithPlugin())
							{
									Logger.debug("Matrix", "云控使用插件进行支付");
									DisplayUtil.reportStatEvent(activity, StatEventKeys.usePluginToPayKey, (HashMap) null);
								
							}
							if (ApkPluggingManager.getInstance()
									.isDoLoginWithPlugin()) {
									Logger.debug("Matrix", "云控使用插件进行登录");	
									DisplayUtil.reportStatEvent(activity,StatEventKeys.usePluginToLoginKey, (HashMap) null);
								
							}
						} else {
							String msg = ApkPluggingManager.getInitErrorInfo();
							if (!TextUtils.isEmpty(msg)) {
								extra.put("errMsg650", msg);
								Logger.debug("Matrix", "init errinfo1:" + msg);
							}
							DisplayUtil.reportStatEvent(activity,StatEventKeys.pluginInitErrorKey, extra);
						}
					}

					@Override
					public void onLoadInitData(String data) {
						// Only non-empty data triggers parsing, and the parser reads
						// getInitJsonString from the manager rather than the data argument.
						if (!TextUtils.isEmpty(data)) {
							GameInitParser.parseInitResponse(activity,
									ApkPluggingManager.getInstance()
											.getInitJsonString());
						}
					}
				})) {
			// Failure path: init still completes on host modules alone, then the error is
			// reported.
			completeInit(activity, mEventListener);
			String msg = ApkPluggingManager.getInitErrorInfo();
			if (!TextUtils.isEmpty(msg)) {
				extra.put("errMsg650", msg);
				Logger.debug("Matrix", "init errinfo1:" + msg);
			}
			DisplayUtil.reportStatEvent(activity, StatEventKeys.pluginInitErrorKey, extra);

			// When plug-in shared code is unsupported on this system, an extra not-supported event
			// is sent with the same map.
			if (!SystemSupports.checkApkPluggingSharedCodeIsSupported()) {
				DisplayUtil.reportStatEvent(activity, StatEventKeys.pluginInitNotSupKey,
						extra);
			}
		}
	}

	/**
	 * Passes the position through unchanged; no range check happens here.
	 */
	public static void setFloatWindowPosition(int pos) {
		ApkPluggingManager.setFloatWindowPosition(pos);
	}

	public static void openFloatWindow(Activity activity) {
		// without a working plug-in the host's float icon shows, as completeInit does
		if (!ApkPluggingManager.apkPluginIsWork()) {
			AppCheckManager.getInstance().reloadFloatMenu();
			return;
		}
		// With a working plug-in, the plug-in opens its own float window for the given activity.
		ApkPluggingManager.openFloatWindow(activity);
	}
	
	/**
	 * Runs on every setActivity call, so CertConfig is re-enabled each time.
	 */
	private static void initTrustedCertificates() {
		CertConfig.setEnabled(true);
	}
	
	/**
	 * The prefix is cleared before init, and the debug flag follows DebugLogger.enabled, so
	 * download logging switches with the SDK debug mode.
	 */
	private static void initDownloadUtils(Activity activity) {
		DebugUtil.setPrefix("");
		DownloadConfig.init(activity.getApplicationContext());
		DebugUtil.init(activity.getApplicationContext());
		DebugUtil.setDebug(DebugLogger.enabled);
	}
	
	
	/**
	 * Returns false for a null context. Returns true only when the runtime named by
	 * getHaiMaYunFileName is available, and then reports haimaYunPayKey. completeInit ignores the
	 * return value.
	 */
	private static boolean checkHaiMaYunAvailable(Context contex){
		if(contex==null){return false;}
		boolean isHaimayunAvailable = EnvironmentChecker.isRuntimeAvailable(ApkPluggingManager.getInstance().getHaiMaYunFileName(),true);
		if(isHaimayunAvailable){
			DisplayUtil.reportStatEvent(contex,StatEventKeys.haimaYunPayKey,(HashMap) null);
			return true;
		}else{
			return false;
		}

	}
	
	/**
	 * The native library is loaded before the resource path is set. The version code is spliced
	 * into the file name, so code 1000 yields a name ending in res_1000_7.dat.
	 */
	private static void initQcoinPay(Activity activity) {
		LoadLib.loadlib(activity.getApplicationContext());

		QcoinUtil.setResFullPath("360sdk_res/res_" + SDKVersion.SDK_NEW_VERSION_CODE + "_7.dat");
		QcoinUtil.setDebugUrl(false);
	}

	/**
	 * Holds the most recently registered receiver; each onLoadFinish replaces it with a new
	 * instance and registers that one.
	 */
	private static PluginLoginOffReceiver pluginLoginOffReceiver = null;

	private static void registerPluginLoginOffReceiver(Activity activity) {
		pluginLoginOffReceiver = new PluginLoginOffReceiver();
		PluginLoginOffReceiver.register(activity.getApplicationContext(), pluginLoginOffReceiver);
	}

	/**
	 * Stores the game callback in CPCallBackMgr first, so later module code can reach it.
	 */
	private static void initSdkModules(final Activity activity, final CPCallBackMgr.MatrixCallBack mEventListener) {
		CPCallBackMgr.setMatrixCallBack(mEventListener);
		// AsyncTask is loaded from the UI thread via runOnUiThread. On older Android versions its
		// internal handler binds to the looper of the thread that first loads the class.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Class.forName("android.os.AsyncTask");// 在UI线程中预加载AsyncTask
				} catch (ClassNotFoundException e) {
					DebugLogger.error("Matrix", e.toString());
				}
			}
		});
		DebugLogger.attach(activity);
		DebugLogger.showDebugNotice(activity, "您正在使用Debug模式的ExampleSDK.jar包");

		AccountInfo.init(activity);
		// Called only to create the loader instance with the application context; the returned
		// value is discarded.
		ImageLoaderManager.getInstance(activity.getApplicationContext());
		// 客户端Support相关数据上报模块初始化
		StatReporter.init(activity.getApplication());

		// 初始化cache ip
		HostIpCache.getInstance(activity).init();
	}

	/**
	 * Finishes init whether plug-in loading succeeded or not. Host float menu, bulletin and lamp
	 * modules start only when the plug-in is not working or its main version is below 900. Login
	 * channel, support, diagnosis, union and page URL setup and the activity hook always run. It
	 * ends by enabling the quit view and notifying the listener.
	 */
	private static void completeInit(final Activity activity, CPCallBackMgr.MatrixCallBack mEventListener) {
		DebugLogger.attach(activity);
		Logger.debug("Matrix", "activity == NULL ：", (null == activity), "  ,applicationContext == NULL ：", (null == activity.getApplicationContext()));
		
		checkHaiMaYunAvailable(activity);
		
		// 悬浮窗组件初始化
		QSuspendAgent.init(activity);

		// Example: a working plug-in at version 950 makes the condition false, so the host
		// bulletins are skipped. Version 899, or any non-working plug-in, runs them.
		if(!(ApkPluggingManager.apkPluginIsWork()&&ApkPluggingManager.getInstance().getMainPluginV()>=900)) {
			// 刷新悬浮窗菜单
			AppCheckManager.getInstance().reloadFloatMenu();

			// 竞品公告初始化
			CompetitionBulletinInitializer.getInstance().initBeforeEntry(activity, "初始化");
			// 竞品公告2初始化
			CompetitionBulletinInitializer2.getInstance().init(activity);
			IndividualBulletinManager.getInstance().setActivity(activity);//公告
			LampHorseManager.getInstance().init(activity);
			IndividualHorselampManager.getInstance().setActivity(activity);//走马灯
		}
		// 初始化登录插件通道
		LoginPluginChannel.getInstance().init(activity);
		// Copies the channel into a global so other code can read it without the channel object.
		SdkGlobals.loginChannel = LoginPluginChannel.getInstance().getChannel();

		SupportModule.init(activity);

		NetDiagTool.getInstance().setListener(new NetDiagnoseListener());

		GameUnionPlugin.init(activity);
		// 初始化WebView参数
		PageUrlProvider.init(activity);
		
		ActivityHook.hookActivityManager(activity);
		// The orientation is only logged here.
		final int mOrentation = activity.getResources().getConfiguration().orientation;
		Logger.debug("Matrix", "mOrentation:" + mOrentation);

		Log.i("Matrix", "Matrix init");

		
		Logger.debug("Matrix", "init e");
		// Any value set by setQuitViewEnabled before this point is overwritten with true.
		QuitView.quitViewEnabled = true;
		if(null != mEventListener){
			// Code 2091 with "initsuccess" is the signal the game receives that init has finished.
			mEventListener.execute(activity,2091, "initsuccess");
		}
		
		//海马云运行环境可用时才开始发送心跳
		if(EnvironmentChecker.isRuntimeAvailable(ApkPluggingManager.getInstance().getHaiMaYunFileName(), true)){
			Heartbeat.startHeartbeat(activity);
		}
	}

	/**
	 * 分发社交相关的功能请求
	 * 
	 * @param context
	 *            上下文
	 * @param intent
	 *            参数Intent
	 * @param callback
	 *            见IDispatcherCallback说明
	 */
	public static void dispatchSocialIntent(final Context context, final Intent intent, final IDispatcherCallback callback) {
		// A null context or intent returns silently with no callback. Before setActivity, the
		// callback gets notInitResult.
		if (context == null || intent == null)
			return;
		if (activityReady == false) {
			if (null != callback) {
				callback.onFinished(SdkStrings.notInitResult);
			}
			return;
		}
		
		// A missing function_code defaults to 0. The caller's own intent is stamped with
		// insdk_version before a new SocialPayStarter handles it.
		int functionCode = intent.getIntExtra("function_code", 0);
		intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));

		SocialPayStarter mSocialPayStarter = new SocialPayStarter();
		mSocialPayStarter.start(context, functionCode, intent, callback);
		Log.i("Matrix", "Matrix execute");
	}

	/**
	 * Runs a function by launching ContainerActivity with the caller's intent. Before that, it
	 * asks HmyUtils whether payment codes should be handed off elsewhere. A missing function_code
	 * defaults to -1, and if the plug-in query throws, isPlugin stays false.
	 */
	public static void invokeActivity(final Context context, final Intent intent, final IDispatcherCallback callback) {
		if (context == null || intent == null)
			return;
		if (activityReady == false) {
			if (null != callback) {
				callback.onFinished(SdkStrings.notInitResult);
			}
			return;
		}
		
		if (intent != null) {
			int functionCode = intent.getIntExtra("function_code", -1);
			boolean isPlugin = false;
			try{
				isPlugin = ApkPluggingManager.getInstance().isPluginCanWork();
			}catch(Exception e){
				
			}
			int hmPay = HmyUtils.checkPayAction(context,isPlugin,ApkPluggingManager.getInstance().getHaiMaYunFileName());
			HmyLog.log("==============hmPay============："+hmPay);
			  // 支付相关的功能码转交海马云处理
			  if(hmPay == 1 && (functionCode == 1025 || functionCode == 1036||functionCode==1035)){
				  HmyLog.log("start hmy sz pay go go...");
				  Heartbeat.sendPayHeartbeat(context);
				  if(callback != null){
					  callback.onFinished("{\"error_code\":5, \"error_msg\":\"已转接处理...\"}");
				  }
				  return;
			  }
		}
		// The intent's target is replaced, so any component the caller set is overwritten.
		intent.setClass(context, ContainerActivity.class);
		intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
		// Intent extras cannot carry the callback object, so only its registry id travels in
		// callback_id.
		long callbackId = CallbackRegistry.register(callback);
		intent.putExtra("callback_id", callbackId);
		context.startActivity(intent);
		DebugLogger.log("", "Matrix", "matrix invokeActivity, callbackId = " + callbackId + " callback = " + callback);

		Log.i("Matrix", "Matrix invokeActivity");
	}

	/**
	 * SDK 统计事件，汇总游戏角色信息并输出日志
	 * 
	 * @param id
	 * @param roleId
	 * @param roleName
	 * @param roleLevel
	 * @param zoneId
	 * @param zoneName
	 * @param balance
	 * @param vip
	 * @param partyName
	 * @param extra
	 * @return 未初始化时返回false
	 */
	public static boolean statEvent(String id, String roleId, String roleName, String roleLevel, String zoneId, String zoneName, String balance, String vip, String partyName, HashMap extra) {
		// Returns false before setActivity. Otherwise it puts nine role fields under fixed keys,
		// and extra entries added afterwards replace any of them with the same key (an extra "vip"
		// overrides the vip argument). The map is only logged, and the result is true.
		if (false == activityReady) {
			Logger.debug("Matrix", "[statEvent] not init");
			return false;
		}

		Logger.debug("Matrix", "[statEvent] enter");

		final HashMap map = new HashMap();
		map.put("id", id);
		map.put("roleId", roleId);
		map.put("roleName", roleName);
		map.put("roleLevel", roleLevel);
		map.put("zoneId", zoneId);
		map.put("zoneName", zoneName);
		map.put("balance", balance);
		map.put("vip", vip);
		map.put("partyName", partyName);

		if (null != extra) {
			map.putAll(extra);
		}

		Logger.debug("Matrix", "[statEvent] map = " + map);

		return true;
	}

	/**
	 * 上报游戏获取用户信息的统计事件，附带当前用户的qid
	 * 
	 * @param context
	 * @param map
	 *            游戏角色信息
	 * @return
	 */
	public static boolean reportUserEvent(Context context, HashMap map) {

		// The init check comes before the null check, so a null map before init still logs "not
		// init".
		if (false == activityReady) {
			Logger.debug("Matrix", "[statEvent] not init");
			return false;
		}

		if (null == map || null == context) {
			return false;
		}

		Logger.debug("Matrix", "[statEvent] enter");
		// Writes into the caller's map, replacing any existing qid entry.
		map.put("qid", AccountInfo.getQid());
		StatReporter.onEvent(context, "game_cp_event_get_user", map);
		return true;
	}

	public static int getAppId(Context context) {
		return AppInfo.getAppId(context);
	}

	public static String getAppKey(Context context) {
		return AppInfo.getAppKey(context);
	}

	public static String getPrivateKey(Context context) {
		return AppInfo.getPrivateKey(context);
	}

	public static String getChannel(Context context) {
		return AppInfo.getChannel(context);
	}

	/**
	 * The context argument is unused; both version getters return SDKVersion constants.
	 */
	public static String getSdkVersionName(Context context) {
		return SDKVersion.SDK_NEW_VERSION_NAME;
	}

	public static int getSdkVersionCode(Context context) {
		return SDKVersion.SDK_NEW_VERSION_CODE;
	}

	/**
	 * 销毁SDK
	 * 在Activity的onDestroy 请调用
	 */
	public static void destroy(Context context) {
		// Does nothing unless activityReady. It stops time tracking, drops the activity reference
		// and clears the flag, broadcasts, resets bulletins, closes then clears the session, and
		// uninitialises the plug-in. Because initialized stays true, a later setActivity can
		// rebuild everything without initInApplication2.
		if (false == activityReady) {
			return;
		}

		PlayTimeUtils.stopTimeTracking();
		AppContext2.mainActivity = null;

		activityReady = false;
		sendDestroyBroadcast(context);
		CompetitionBulletinInitializer.getInstance().reset();
		CompetitionBulletinInitializer2.getInstance().reset(true);
		LampHorseManager.getInstance().reset();

		SdkSession.getInstance().close();
		SdkSession.getInstance().clear();

		ApkPluggingManager.getInstance().uninitPlugging();

		Log.i("Matrix", "Matrix destroy");

		// The heartbeat stops under the same runtime check that started it in completeInit.
		if(EnvironmentChecker.isRuntimeAvailable(ApkPluggingManager.getInstance().getHaiMaYunFileName(), true)){
			Heartbeat.stopHeartbeat();
		}
	}

	private static void sendDestroyBroadcast(Context context) {
		// Receivers listening for action_matrix_destroyed learn that the SDK was torn down.
		Intent intent = new Intent("action_matrix_destroyed");
		context.sendBroadcast(intent);
	}

	/**
	 * 设置是否使用quit view。quitViewEn：true/false 【 值等于true 表示游戏使用自己游戏自己的退出对话框,值等于false表示游戏希望SDK提供退出对话框 】
	 */
	public static void setQuitViewEnabled(boolean quitViewEn) {
		// Stores the negation: passing true (the game shows its own quit dialog) sets
		// quitViewEnabled to false.
		QuitView.quitViewEnabled = !quitViewEn;
	}

	/**************************************************************
	 * 以下函数供游戏入口的Activity 在各自的生命周期中调用
	 **************************************************************/
	public static void onHostStart(Activity hostActivity) {
		// Only logs; the other host lifecycle hooks below likewise just log.
		DebugLogger.log("", "Matrix", "onStart: run");
	}

	public static void onHostResume(Activity hostActivity) {
		DebugLogger.log("", "Matrix", "onResume: run");
	}

	public static void onHostPause(Activity hostActivity) {
		DebugLogger.log("", "Matrix", "onPause: run");
	}

	public static void onHostStop(Activity hostActivity) {
		DebugLogger.log("", "Matrix", "onStop: run");
	}

	public static void onHostRestart(Activity hostActivity) {
		DebugLogger.log("", "Matrix", "onRestart: run");
	}

	public static void onHostActivityResult(Activity hostActivity, int requestCode, int resultCode, Intent data) {
		DebugLogger.log("", "Matrix", "onActivityResult: run");
	}

	public static void onHostNewIntent(Activity hostActivity, Intent intent) {
		DebugLogger.log("", "Matrix", "onNewIntent: run");
	}

	/**
	 * The name list goes to the plug-in manager unchanged.
	 */
	public static PluggingInfo getPluginInfo(ArrayList nameList) {
		return ApkPluggingManager.getInstance().getPluginInfomation(nameList);
	}

	public static void dispatchIntentToSupport(Intent intent) {
		SupportDispatcher dispatcher = SupportDispatcher
				.getInstance();
		// If no dispatcher instance is available, the intent is dropped silently.
		if (null == dispatcher) {
			return;
		}
		dispatcher.dispatch(intent);

	}
}
