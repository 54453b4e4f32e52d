/*
 * Entry point for the statistics code, holding in static fields the state that LogFileManager and
 * StatisticsUploader read. start() does its setup only while DeviceInfo is not yet ready: it
 * stores the upload addresses, makes the session id from the current time, installs the crash
 * handler, applies header, app and user info through applyConfig, and starts a network probe.
 * recordEvent writes only after that setup, and scheduleUpload hands off to the uploader.
 */
package com.fentenix.stats.trace;

import android.app.Activity;

import com.fentenix.common.DeviceInfo;
import com.fentenix.common.NetworkState;
import com.fentenix.stats.data.AppInfo;
import com.fentenix.stats.data.HeaderProvider;
import com.fentenix.stats.data.UserInfo;

import java.util.Map;

/**
 * 统计管理器
 */
public final class StatisticsManager {

  private static LogFileManager logFiles;

  public static HeaderProvider headerProvider = null;
  public static AppInfo appInfo = null;
  public static UserInfo userInfo = null;

  /**
   * Current time in milliseconds as text, set in start(); all log file names and matches depend on
   * it.
   */
  public static String sessionId;

  private static volatile StatisticsManager instance = null;

  /**
   * 记录事件信息
   * @param eventLabel 事件标签
   * @param eventId 事件ID
   * @param paramMap 参数列表
   */
  @SuppressWarnings("rawtypes")
  public static void recordEvent(String eventLabel, String eventId, Map paramMap) {
    DeviceInfo appDev = DeviceInfo.getInstance();
    // Events recorded before start() are dropped, not queued.
    if (appDev.isReady() && logFiles != null) {
    	logFiles.writeEventLog(eventLabel, eventId, paramMap);
    }
  }

  public static void scheduleUpload(long delay) {
    StatisticsUploader.getInstance().scheduleUpload(delay);
  }

  // 采集设备信息
  private static void initCollector() {
    NetworkState ns = NetworkState.getInstance();
    ns.nextProbe();
  }

  /**
   * 启动统计配置
   * @param context 上下文
   * @param headerProvider 头信息获取接口
   * @param appInfo 应用信息
   * @param userInfo 用户信息
   * @param primaryUrl 主地址
   * @param backupUrl 备用地址
   * @param evenTurnOn 是否要启动
   */
  public static void start(Activity context, HeaderProvider headerProvider, AppInfo appInfo,
      UserInfo userInfo, String primaryUrl, String backupUrl, boolean evenTurnOn) {

    DeviceInfo appDev = DeviceInfo.getInstance();
    if (!appDev.isReady()) {
      appDev.init(context);

      StatisticsUploader.primaryUrl = primaryUrl;
      StatisticsUploader.fallbackUrl = primaryUrl;
      StatisticsUploader.backupUrl = backupUrl;

      sessionId = System.currentTimeMillis() + "";

      // Must be set before applyConfig, which writes the head log through it.
      logFiles = LogFileManager.getInstance();
      CrashHandler.getInstance().install();

      // init信息
      applyConfig(headerProvider, appInfo, userInfo, evenTurnOn, true);
      initCollector();
    }
  }

  /**
   * apply信息
   * @param headerProvider
   * @param appInfo
   * @param userInfo
   */
  public static final void applyConfig(HeaderProvider headerProvider, AppInfo appInfo,
      UserInfo userInfo, boolean evenTurnOn, boolean cleanNeededHeadFiles) {
    // Can be called again later to replace the info; each call appends a new header to this
    // session's head file and, when cleanNeededHeadFiles is true, runs the 30-day soft list check.
    StatisticsManager.headerProvider = headerProvider;
    StatisticsManager.appInfo = appInfo;
    StatisticsManager.userInfo = userInfo;

    DeviceInfo appDev = DeviceInfo.getInstance();
    appDev.getLastLocation();
    com.fentenix.stats.data.DeviceInfo.setCollectEnabled(evenTurnOn);
    logFiles.writeHeadLog();

    if (cleanNeededHeadFiles)
      logFiles.clearExpired();
  }

}
