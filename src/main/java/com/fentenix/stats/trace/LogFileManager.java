/*
 * Stores statistics as per-session files under the DeviceInfo files directory: a "head" folder
 * holds each session's JSON header and an "event" folder its event records, both named after
 * StatisticsManager.sessionId plus ".log". StatisticsManager writes through writeHeadLog and
 * writeEventLog. StatisticsUploader reads with readHeadLog, readEventLog and collectUploadData,
 * and removes files with the delete and clear methods once data is sent. Files from earlier
 * sessions are paired by identical name across the two folders. StatisticsManager.sessionId must
 * be set before these methods run, since they build or match names from it.
 */
package com.fentenix.stats.trace;

import com.fentenix.common.DeviceInfo;
import com.fentenix.common.StreamUtils;
import com.fentenix.stats.data.SoftListCollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件日志管理类
 */
public class LogFileManager {

  private static LogFileManager instance;

  public static synchronized  LogFileManager getInstance() {
    if(null == instance) {
      synchronized (LogFileManager.class) {
        if(null == instance)
          instance = new LogFileManager();
      }
    }

    return instance;
  }

  /**
   * 获取事件日志目录
   */
  public File getEventDir() {
    // Returns the first entry in the files directory whose name contains "event", so any file or
    // folder with that text can match; listFiles gives no fixed order.
    File filesDir = DeviceInfo.getInstance().getFilesDir();
    if (filesDir != null && filesDir.exists() && filesDir.listFiles() != null && filesDir.listFiles().length > 0) {

      for (File f : filesDir.listFiles()) {
        if (f.exists() && f.getName().contains("event")) {
          return f;
        }
      }

    }

    return null;
  }

  /**
   * 获取头信息日志目录
   */
  public File getHeadDir() {
    // Same lookup as getEventDir, matching "head" instead.
    File filesDir = DeviceInfo.getInstance().getFilesDir();
    if (filesDir != null && filesDir.exists() && filesDir.listFiles() != null && filesDir.listFiles().length > 0) {
      for (File f : filesDir.listFiles()) {
        if (f.exists() && f.getName().contains("head")) {
          return f;
        }
      }
    }

    return null;
  }

  public void clearExpired() {

    DeviceInfo info = DeviceInfo.getInstance();
    // 2592000000 ms is 30 days (30 × 24 × 3600 × 1000); once that has passed since the saved time,
    // the soft list is deleted and the time saved again, starting a new 30-day window.
    long lastTime = info.getSoftListTime();
    // 如果创建时间大于30天
    if (System.currentTimeMillis() - lastTime >= 2592000000L) {
      // 删除软列表
      SoftListCollector.getInstance().deleteSoftList();
      info.saveSoftListTime();
    }
  }

  /**
   * 记录头信息
   */
  protected void writeHeadLog() {
    // A JSONException skips the remaining keys, and the partial header is still written.
    JSONObject basicJson = new JSONObject();
    try {
      basicJson.put("header", StatisticsManager.headerProvider.toJson()); // 头信息
      basicJson.put("DeviceInfo", com.fentenix.stats.data.DeviceInfo.getInstance().toJson());
      basicJson.put("AppInfo", StatisticsManager.appInfo.toJson()); // 应用信息
      basicJson.put("UserInfo", StatisticsManager.userInfo.toJson()); // 用户信息
    } catch (JSONException e) {
    }

    // The file is appended to, not replaced; after a send, the uploader deletes the session's head
    // file before calling this again.
    appendToFile(basicJson.toString(), DeviceInfo.getInstance().getFilesDir(), "head"
        + File.separator + StatisticsManager.sessionId + ".log");
  }

  /**
   * 记录事件信息
   * @param eventLabel 事件标签
   * @param eventId 事件ID
   * @param paramMap 参数列表
   */
  @SuppressWarnings("rawtypes")
  protected void writeEventLog(String eventLabel, String eventId, Map paramMap) {
    // Each record is appended to event/<sessionId>.log with no separator added here.
    appendToFile(new com.fentenix.stats.data.EventRecord(eventLabel, eventId, paramMap).toJsonString(),
        DeviceInfo.getInstance().getFilesDir(), "event" + File.separator + StatisticsManager.sessionId + ".log");
  }

  /**
   * 判断是否存在事件文件
   */
  public boolean hasEventFiles() {
    // Unlike getEventDir, this checks the fixed "event" path and counts any entry in it, including
    // files from earlier sessions.
    File rootDir = new File(DeviceInfo.getInstance().getFilesDir() + File.separator + "event");
    if (rootDir != null && rootDir.exists() && rootDir.listFiles() != null
        && rootDir.listFiles().length > 0) {
      return true;
    }

    return false;
  }

  /**
   * 获取当前会话的事件日志
   */
  public File getCurrentLogDir() {
    // Returns the first entry in the event folder whose name contains the session id, i.e. this
    // session's log, or null.
    File rootDir = getEventDir();
    if (rootDir != null && rootDir.exists() && rootDir.listFiles() != null
        && rootDir.listFiles().length > 0) {
      for (File f : rootDir.listFiles()) {
        if (f.exists() && f.getName().contains(StatisticsManager.sessionId)) {
          return f;
        }
      }
    }

    return null;
  }

  /**
   * 写入文件
   */
  public void appendToFile(String savedata, File path, String name) {
    // The name may include a subfolder, as in "event/<id>.log", and missing parent folders are
    // created. Opening in "rwd" mode and seeking to the current length appends each write, with
    // content synced to storage. Bytes use the platform default charset, and every error is
    // dropped silently.
    path = new File(path.getPath()+File.separator+name);
    try {
      if (!path.exists()) {
        path.getParentFile().mkdirs();
        path.createNewFile();
      }
      RandomAccessFile rf = new RandomAccessFile(path, "rwd");
      rf.seek(path.length());
      rf.write(savedata.getBytes());
      rf.close();
    } catch (Exception e) {
    }
  }

  /**
   * Deletes every head file whose name lacks the current session id, so only this session's header
   * stays.
   */
  protected void clearOldHeadFiles() {
    File rootDir = getHeadDir();

    if (rootDir != null && rootDir.exists() && rootDir.listFiles() != null
        && rootDir.listFiles().length > 0) {
      for (File f : rootDir.listFiles()) {
        if (f.exists()) {
          if (!f.getName().contains(StatisticsManager.sessionId)) {
            // 删掉
            f.delete();
          }
        }
      }
    }
  }

  /**
   * Removes head files whose name contains the given id; the uploader passes the file name
   * reported by a successful send.
   */
  protected void deleteHeadFiles(String sessionId) {
    File rootDir = getHeadDir();

    if (rootDir != null && rootDir.exists() && rootDir.listFiles() != null
        && rootDir.listFiles().length > 0) {
      for (File f : rootDir.listFiles()) {
        if (f.exists()) {
          if (f.getName().contains(sessionId)) {
            // 删掉
            f.delete();
          }
        }
      }
    }
  }

  /**
   * Event-folder twin of clearOldHeadFiles.
   */
  protected void clearOldEventFiles() {
    File rootDir = getEventDir();

    if (rootDir != null && rootDir.exists() && rootDir.listFiles() != null
        && rootDir.listFiles().length > 0) {
      for (File f : rootDir.listFiles()) {
        if (f.exists()) {
          if (!f.getName().contains(StatisticsManager.sessionId)) {
            f.delete();
          }
        }
      }
    }
  }

  /**
   * Event-folder twin of deleteHeadFiles.
   */
  protected void deleteEventFiles(String sessionId) {
    File rootDir = getEventDir();

    if (rootDir != null && rootDir.exists() && rootDir.listFiles() != null
        && rootDir.listFiles().length > 0) {
      for (File f : rootDir.listFiles()) {
        if (f.exists()) {
          if (f.getName().contains(sessionId)) {
            // 删掉
            f.delete();
          }
        }
      }
    }
  }

  /**
   * Returns the current session's header text, or an empty string when the folder, a matching
   * non-empty file or its listing is missing.
   */
  public String readHeadLog() {
    File rootDir = getHeadDir();

    if (rootDir != null && rootDir.exists()) {
      File[] lists = rootDir.listFiles();
      if (lists == null) {
        return "";
      }

      for (int i = 0; i < lists.length; i++) {
        if (lists[i] != null && lists[i].exists() && lists[i].length() != 0
            && lists[i].getName().contains(StatisticsManager.sessionId)) {
          return readFileContent(lists[i]);
        }
      }
    }

    return "";
  }

  public JSONArray readEventLog(){
    // With no current-session file, the null path makes the reader constructor throw and null is
    // returned.
    File currentLogDir = getCurrentLogDir();
    try {
      BufferedReader reader = new BufferedReader(new FileReader(currentLogDir));
      JSONArray eventArray = parseEventLines(reader);

      if (reader != null) {
          StreamUtils.closeQuietly(reader);
      }

      return eventArray;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Lines are joined with their line breaks removed, so JSON split over several lines still parses
   * as one value.
   */
  protected String readFileContent(File f) {
    if (f == null || f.length()==0) {
      return "";
    }

    StringBuffer buffer = new StringBuffer();
    try {
      FileReader reader = new FileReader(f);
      BufferedReader bfreader = new BufferedReader(reader);
      String tmp = null;
      while ((tmp = bfreader.readLine()) != null) {
        buffer.append(tmp);
      }

      String content = buffer.toString();
      reader.close();
      bfreader.close();
      return content;
    } catch (IOException e) {
      return "";
    }
  }

  /**
   * 数据收集
   */
  public ArrayList collectUploadData() {
    // Builds one upload entry per earlier-session event file that has a head file of the same
    // name: the header JSON gains an "EventArray" of parsed events and is stored under "fileName"
    // and "data". Any read or parse error discards all entries and returns null.
    File rootDir = getEventDir();
    File headRootDir = getHeadDir();
    if (rootDir != null && rootDir.exists() && rootDir.isDirectory()) {

      File[] lists = rootDir.listFiles();
      File[] listHead = headRootDir.listFiles();
      if (listHead == null) { // head root为空,退出
        return null;
      }

      // Fewer than two entries in the event folder returns null without collecting anything.
      if (lists != null && lists.length > 1) {
        JSONObject headData = null;
        JSONArray eventArray = null;
        BufferedReader reader = null;
        ArrayList readyFiles = new ArrayList();
        for (int i = 0; i < lists.length; i++) {

          if (lists[i] != null && lists[i].exists() && lists[i].length() != 0) {

            if (!lists[i].getName().contains(StatisticsManager.sessionId)) { // 不是当前文件

              // 查看head root下面有没有相对应的log
              for (int j = 0; j < listHead.length; j++) {
                if (listHead[j] != null && listHead[j].exists() && listHead[j].length() != 0) {

                  // Pairing is by exact file name, e.g. event/123.log with head/123.log.
                  if (lists[i].getName().equals(listHead[j].getName())) {
                    // 找到对应的head log
                    String headContent = readFileContent(listHead[j]);

                    // 开始处理数据
                    try {
                      headData = new JSONObject(headContent);

                      reader = new BufferedReader(new FileReader(lists[i]));
                      eventArray = parseEventLines(reader);
                      if (eventArray != null && eventArray.length() > 0) {
                        headData.put("EventArray", eventArray);
                      }

                      if (reader != null) {
                        StreamUtils.closeQuietly(reader);
                      }

                      HashMap readyUploadFile = new HashMap();
                      readyUploadFile.put("fileName", listHead[j].getName());
                      readyUploadFile.put("data", headData.toString());
                      readyFiles.add(readyUploadFile);
                    } catch (JSONException e) {
                      return null;
                    } catch (FileNotFoundException e) {
                      return null;
                    } catch (Exception e) {
                      return null;
                    }
                    // Stops scanning head files once the match is handled.
                    break;
                  }
                }
              }
            }

          }
        }
        return readyFiles;
      }
    }

    return null;
  }

  /**
   * Reads at most 200 lines; a blank line is skipped but still uses an index, so put(i, …) leaves
   * a null gap, e.g. lines "A", "", "B" give [A, null, B]. Read and parse errors leave unchanged.
   */
  public static JSONArray parseEventLines(BufferedReader reader) {
    try {
      String line = null;
      JSONArray eventArray = new JSONArray();
      int i = 0;
      while (i < 200 && (line = reader.readLine()) != null) {
          if (line.length() > 0) {
              JSONObject row = new JSONObject(line);
              eventArray.put(i, row);
          }
          i++;
      }

      return eventArray;
    } catch (Throwable t) {
      throw rethrowUnchecked(t);
    }
  }

  // 不声明受检异常, 原样抛出读取或解析时的异常
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // The unchecked cast lets the original Throwable, checked or not, pass through; the
    // RuntimeException return type only lets callers write "throw".
    throw (T) thrown;
  }
}
