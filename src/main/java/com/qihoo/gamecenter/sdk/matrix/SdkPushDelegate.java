/*
 * A single shared instance implements EventReporter.Callback and is registered during Application
 * init. It turns SDK-side events into calls on ApkPluggingManager: commands go to the host
 * handler, stats to the host stat path, and game callbacks are invoked with result JSON. Both
 * version bounds report -1.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 宿主插件业务回调的实现，将统计事件与命令转发给插件宿主
 * 
 */
public class SdkPushDelegate implements EventReporter.Callback {

	private static SdkPushDelegate instance = null;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static SdkPushDelegate getInstance() {
		if (null == instance) {
			instance = new SdkPushDelegate();
			SupportLog.info("SdkPushDelegate", "SdkPushDelegate  newed ." );
		}
		return instance;
	}

	private SdkPushDelegate() {
		
	}

	@Override
	public void sendHostCommand(Context context, final String act, long what, HashMap argFloat) {
	  if(context == null || TextUtils.isEmpty(act)){
	    return ;
	  }
	  ArrayList args = new ArrayList();
	  args.add(context);
	  args.add(act);
	  args.add(what);
	  if(null != argFloat){
	    args.add(argFloat);
	  }
	  ApkPluggingManager.getInstance()
    .sendCommandToHostHandler(
        31,
        31,
        20036,
        args);
	}

  @Override
  public void sendStatEvent(final Context context, final String statName, final HashMap hashMap) {
    ApkPluggingManager.getInstance().eventToHostQHStat(context, statName, hashMap);
  }

  @Override
  public int getMaxSdkVersion() {
    return -1;
  }
  
  @Override
  public int getMinSdkVersion() {
    return -1;
  }
  
  @Override
  public String getAppId() {
    return AccountInfo.getAppId();
  }

  @Override
  public Activity getWorkActivity2() {
    return ApkPluggingManager.getInstance().getWorkActivity();
  }
  
  @Override
  public void onCpCallbackFinished(Object IDispatchCallback,final String resultJson) {
    if(IDispatchCallback == null){
      return;
    }
    try{
      ((IDispatcherCallback)IDispatchCallback).onFinished(resultJson);
    }catch(Exception e){
      Logger.debug("haimayun", "母体中调用Cp的回调发生异常："+e.toString());
    }
  }

  @Override
  public int getHaiMaYunStatus() {
    return DisplayUtil.getHaiMaYunStatus();
  }

  @Override
  public void sendHandlerCommand(Integer msgId, Integer sub_msgId,
      Object object) {
    ApkPluggingManager.getInstance()
    .sendCommandToHostHandler(
        msgId,
        31,
        sub_msgId,
        object);
  }
}
