/*
 * Stores the host Application and uses it to configure and start the push client. initPushWorker
 * records the application, then pushInit sets the push context, the product id and a user id equal
 * to the APK package name. pushInit also registers QPushHandleService as the message handler, ties
 * logcat and file logging to the debug flag, and enables several channel options before starting
 * the agent. A failure during start is logged and not rethrown. getContext returns null until an
 * application has been supplied.
 */
package com.qihoo.pushsdk;

import android.app.Application;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DebugLogger;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.pushsdk.cx.PushClientAgent;
import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.utils.AppContext;

public class PushSdkWorker {

	/**
	 * Holder idiom: the instance is created on the first getInstance call, and JVM class
	 * initialisation makes that creation thread-safe.
	 */
	private static class PushSdkWorkerObj{
        static final PushSdkWorker INSTANCE_PUSH = new PushSdkWorker();
	}

	public static PushSdkWorker getInstance(){
		return PushSdkWorkerObj.INSTANCE_PUSH;
	}

	private Application mApplication = null;


	public static Context getContext(){
		if (getInstance().mApplication == null){
			return null;
		}
		return getInstance().mApplication.getApplicationContext();
	}
	
	public static void initPushWorker(Application app){
		getInstance().beginInitPushWorker(app);
	}
	
	private void beginInitPushWorker(Application application){
		// A null application is ignored, leaving any earlier application and push setup in place.
		if (application == null){
			return;
		}
		mApplication = application;
		pushInit();
	}
	
	public void pushInit(){
		// pushInit is public, but it does nothing until initPushWorker has supplied an
		// application.
		if(mApplication == null){
			return;
		}
		
		String apkPackageName = DisplayUtil.getApkPackageName(getContext()); 
		Logger.debug("PushSdkWorker", "++++++++ 准备发起链接的包名("+DisplayUtil.getAppName(getContext())+"", apkPackageName);
		
		AppContext.setContext(mApplication);
		
		PushClientConfig.setProductId("41009");
		PushClientConfig.setUserId(apkPackageName);
		PushClientConfig.setTestServer(false);

		/*注册IntentService实现类*/
		PushClientAgent.getInstance().registerPushIntentService(QPushHandleService.class);
    	
		/*
		日志开关跟随调试标志
		 */
		PushClientConfig.setLogcatLog(DebugLogger.enabled);
		PushClientConfig.setFileLog(DebugLogger.enabled);
		

		PushClientConfig.setCloseSdkParseMessage(mApplication, true);
		
		//开启多通道复用
		PushClientConfig.setSupportMultiplex(mApplication, true);

		PushClientConfig.setSupportOpenApi(mApplication, true);

		//允许SDK重置通道
		PushClientAgent.getInstance().setNeedRestart(true);
		
		try {
			// Start runs last, after every config setter above, so the agent starts with the full
			// configuration.
			PushClientAgent.getInstance().start(mApplication);  
		} catch (Exception e ) {
			Logger.error("PushSdkWorker", e );
		}
	}
	
}
