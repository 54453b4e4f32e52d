/*
 * Sends stored statistics to primaryUrl and schedules the next attempt on the main thread.
 * upload() first sends each earlier session's combined header and events from LogFileManager, or
 * clears other sessions' files when none are ready. It then sends one payload for the current
 * session: the soft list if present, otherwise events and any crash log. UploadCallback, passed to
 * ProbeRunner.send, deletes the files named in a successful result and reschedules, at once after
 * a soft list and after uploadIntervalMs otherwise. When nothing is pending or building the
 * payload fails, the next run is queued after uploadIntervalMs.
 */
package com.fentenix.stats.trace;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.fentenix.common.DeviceInfo;
import com.fentenix.stats.data.SoftListCollector;
import com.fentenix.stats.request.ProbeListener;
import com.fentenix.stats.request.ProbeResult;
import com.fentenix.stats.request.ProbeRunner;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信息上传类
 */
public class StatisticsUploader {

  private LogFileManager logFiles;

  public static String primaryUrl = "https://data.stats.example/useractive";
  public static String fallbackUrl = "https://data.stats.example/useractive";
  public static String backupUrl = "https://backup-data.stats.example/useractive";
  /**
   * 300000 ms is 5 minutes, the gap before the next run after a send, a failure or an idle check.
   */
  public static long uploadIntervalMs = 300000L;
  private static StatisticsUploader instance;
  private UploadHandler delayHandler;

  /**
   * Holds this uploader weakly, like UploadHandler.
   */
  private UploadCallback callback = new UploadCallback(this);

  public static synchronized StatisticsUploader getInstance() {
    if (instance == null) {
      synchronized (StatisticsUploader.class) {
        if (null == instance) {
          instance = new StatisticsUploader();
        }
      }
    }

    return instance;
  }

  public StatisticsUploader() {
    logFiles = LogFileManager.getInstance();
  }

  /**
   * 离线文件上传
   */
  public void upload() {
    ArrayList readyUploadfiles = logFiles.collectUploadData();
    // Null or empty both mean no earlier-session data was ready or collection failed; either way,
    // head and event files from other sessions are deleted.
    if (readyUploadfiles == null || readyUploadfiles.size() < 1) { // 已经读完
      // 清除不必要的文件
      logFiles.clearOldHeadFiles();
      logFiles.clearOldEventFiles();
    } else {

      for (HashMap uploadMap : (ArrayList<HashMap>) readyUploadfiles) {

        String data = (String) uploadMap.get("data");
        // Each earlier session goes out as a separate send, with its file name passed along with
        // the data.
        if (!TextUtils.isEmpty(data)) { // 先上传老的log文件,再把当前的log文件上传
          ProbeRunner.send(DeviceInfo.getInstance().getContext(), StatisticsUploader.primaryUrl,
              data, (String) uploadMap.get("fileName"), "event_data", callback);
        }
      }
    }

    // 当前会话数据
    String type = "event_data";
    CrashHandler crasher = CrashHandler.getInstance();
    SoftListCollector collector = SoftListCollector.getInstance();
    // Any of events, crash log or soft list triggers a send; hasEventFiles also counts files from
    // earlier sessions.
    if (logFiles.hasEventFiles() || crasher.hasCrashLog() || collector.getSoftCount() != 0) {

      try {
        String headString = logFiles.readHeadLog(); 
        JSONObject headData = new JSONObject(headString);

        JSONArray softArray = collector.getSoftList();
        // A soft list takes priority; events and crash data wait for the run the callback starts
        // immediately afterwards.
        if (softArray != null) { 
          headData.put("softlist", softArray);
          type = "soft_list_data";
        } else {

          if (logFiles.hasEventFiles()) { // 上报事件
            JSONArray eventArray = logFiles.readEventLog();
            headData.put("EventArray", eventArray);
            type = "event_data";
          }

          // When a crash log exists the type becomes "exception_data" even if events ride in the
          // same payload; that type is what makes the callback delete the crash file.
          if (crasher.hasCrashLog()) { // 上报异常
            headData.put("ExCeptionArray", crasher.readCrashLog());
            type = "exception_data";
          }
        }

        ProbeRunner.send(DeviceInfo.getInstance().getContext(), StatisticsUploader.primaryUrl,
            headData.toString(), StatisticsManager.sessionId, type, callback);
      } catch (Exception e) {
        // Reached, for example, when the head string is empty and cannot be parsed, so no send
        // happens until a head log exists.
        Log.e("TraceSender", "END Exception ERROR!");
        scheduleUpload(StatisticsUploader.uploadIntervalMs);
      }
    } else {
      Log.e("TraceSender", "Needn't upload statistics log~~~~");
      scheduleUpload(StatisticsUploader.uploadIntervalMs);
    }// end 判断有没有head和event文件 再决定是否发送
  }

  /**
   * 文件预发送
   * @param interval 间隔时间
   */
  public void scheduleUpload(long interval) {
    // Created on first use, bound to the main looper whatever thread calls this.
    if (delayHandler == null)
      delayHandler = new UploadHandler(this);

    // A new call replaces any pending message, so only one upload stays queued.
    delayHandler.removeMessages(1);
    delayHandler.sendEmptyMessageDelayed(1, interval);
  }

  /**
   * Holds the uploader weakly, so a queued message does not keep it alive; a message arriving
   * after it is gone is ignored.
   */
  private static class UploadHandler extends Handler {

    private WeakReference ownerRef;

    public UploadHandler(StatisticsUploader uploader) {
      super(Looper.getMainLooper());
      this.ownerRef = new WeakReference(uploader);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      StatisticsUploader uploader = (StatisticsUploader) this.ownerRef.get();
      if (uploader == null) {
        return;
      } else {

        if (msg.what == 1) {
          uploader.upload();
        }

      }
    }
  };

  private static class UploadCallback extends ProbeListener {

    public UploadCallback(StatisticsUploader statisticsUploader) {
      ownerRef = new WeakReference(statisticsUploader);
    }

    private WeakReference ownerRef;

    @Override
    public void onSuccess(ProbeResult response) {
      StatisticsUploader uploader = (StatisticsUploader) ownerRef.get();
      if (uploader == null) {
        return;
      }
      
      // A soft list reply starts another upload immediately, so the held-back events and crash log
      // follow.
      if ("soft_list_data".equals(response.getType())) {
        uploader.scheduleUpload(0L); // 立刻执行
      } else {
        uploader.logFiles.deleteHeadFiles(response.getFileName());
        uploader.logFiles.deleteEventFiles(response.getFileName());
        // The current session's head file was just deleted above, so it is rewritten for the
        // events recorded next.
        if (StatisticsManager.sessionId.equals(response.getFileName())) { // 当前session发送
          uploader.logFiles.writeHeadLog();
        }
        
        // delete crashcache
        File crashFile = CrashHandler.getInstance().getCachedCrashFile();
        // The crash file is removed only after a payload typed "exception_data" succeeds.
        if ("exception_data".equals(response.getType()) && crashFile != null && crashFile.exists())
          crashFile.delete();

        uploader.scheduleUpload(StatisticsUploader.uploadIntervalMs);
        Log.i("TraceSender", "END examplesdk statistics Upload SUCCESS!");
      }
    }
    
    @Override
    public void onFailure(ProbeResult t) {
      StatisticsUploader uploader = ((StatisticsUploader) this.ownerRef.get());
      if (uploader == null) {
        return;
      } else {
        // Nothing is deleted on failure; the same files are sent again on the next run.
        uploader.scheduleUpload(StatisticsUploader.uploadIntervalMs);
        Log.e("TraceSender", "END examplesdk statistics Upload FAILED!");
      }
    }
  }

}
