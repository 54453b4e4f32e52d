/*
 * Records uncaught exceptions as JSON in a small file in the DeviceInfo files directory, then
 * hands each crash on to the handler that was the default before. install() makes the shared
 * instance the default handler and remembers the one it replaced. uncaughtException writes the
 * record through recordCrash and writeCrashLog, forwards the crash, and kills the process if no
 * other handler took it. The same file is later tested with hasCrashLog and read with
 * readCrashLog, which parses it through LogFileManager.parseEventLines.
 */
package com.fentenix.stats.trace;

import android.os.Environment;

import com.fentenix.common.DeviceInfo;
import com.fentenix.common.StreamUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 异常信息搜集类
 */
public class CrashHandler implements UncaughtExceptionHandler {

  /**
   * Captured once when the class loads; forwardToPrevious falls back to it when no usable previous
   * handler was recorded.
   */
  private final static UncaughtExceptionHandler defaultHandler = Thread
      .getDefaultUncaughtExceptionHandler();

  /**
   * The default handler that install() replaced; volatile because it is read on whichever thread
   * crashes.
   */
  private volatile UncaughtExceptionHandler previousHandler;
  /**
   * Set by the first crash, so a crash raised while one is already being handled returns at once
   * instead of recording again.
   */
  private volatile boolean handlingCrash = false;
  private static CrashHandler instance = new CrashHandler();

  private File crashFile = null;

  /**
   * new File(parent, child) still places this directly inside the files directory despite the
   * leading slash.
   */
  private String crashFileName = "/iapp_crash.txt";

  public void install() {
    // Checked outside and again inside the lock, so a repeated call does nothing and the replaced
    // handler is recorded only once.
    if (this != Thread.getDefaultUncaughtExceptionHandler()) {
      synchronized (this) {
        UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (this != defaultHandler) {
          setPreviousHandler(defaultHandler);
          Thread.setDefaultUncaughtExceptionHandler(this);
        }
      }
    }
  }

  @Override
  public void uncaughtException(Thread thread, Throwable error) {
    if (handlingCrash) {
      return;
    }
    handlingCrash = true;

    // A failure while recording is swallowed so that forwarding still happens.
    try {
      recordCrash(thread, error);
    } catch (Throwable ignored) {
    }

    // If forwarding returns false, the finally block kills the process; if the previous handler
    // throws, the return in catch still runs finally with crashHandled false, so the process is
    // killed then too.
    boolean crashHandled = false;
    try {
      crashHandled = forwardToPrevious(thread, error);
    } catch (Throwable ignored) {
      return;
    } finally {
      if (!crashHandled) {
        killProcess();
      }
    }
  }

  protected void recordCrash(Thread thread, Throwable ex) {
    // Depth starts at 0, which lets formatStackTrace take the exception and up to three causes.
    String err = formatStackTrace(ex, 0);

    // The timestamp is the current time in milliseconds, passed as text.
    String crash = new com.fentenix.stats.data.ExceptionRecord(ex.toString(), System.currentTimeMillis()
        + "", err).toJsonString();
    // 2048 is the byte count at which writeCrashLog starts the file over instead of appending.
    writeCrashLog(crash, 2048); // 2KB
  }

  private void setPreviousHandler(UncaughtExceptionHandler uncaughtExceptionHandler) {
    if (uncaughtExceptionHandler != this) {
      previousHandler = uncaughtExceptionHandler;
    }
  }

  /**
   * Returns true only when a handler other than this one received the crash.
   */
  private boolean forwardToPrevious(Thread t, Throwable e) {
    Thread.UncaughtExceptionHandler prevHandler = previousHandler;
    if (prevHandler == null || prevHandler == this) // --- Shouldn't happen but
                                                    // if a handler screws up.
    {
      prevHandler = defaultHandler;
    }

    // --- Forward to previous exception handler.
    if (prevHandler != null && prevHandler != this) {
      prevHandler.uncaughtException(t, e);
      return true;
    }
    return false;
  }

  /**
   * Kills its own pid first; exit status 10 is used if the process is still running after that.
   */
  private static void killProcess() {
    android.os.Process.killProcess(android.os.Process.myPid());
    System.exit(10);
  }

  /**
   * Example: an exception with one cause yields the outer frames, a "cause by:" line naming the
   * cause, then the cause's frames, each line ending in a newline.
   */
  private String formatStackTrace(Throwable ex, int depth) {

    ArrayList<String> sbTrace = new ArrayList<String>();

    // Follows at most four causes; the count check runs only between causes. When the chain is cut
    // short, the lines gathered so far are returned.
    while (sbTrace != null && ex != null && depth <= 3 && sbTrace.size() <= 100) {
      ++depth;

      StackTraceElement[] trace = ex.getStackTrace();
      if (trace != null) {
        for (StackTraceElement ste : trace) {
          sbTrace.add(ste.toString());
        }
      }
      ex = ex.getCause();
      if (ex != null) {
        sbTrace.add("cause by:" + ex);
      } else {
        // Normal exit when the chain ends; the code after the loop runs only when the depth or
        // 100-line limit stops it, keeping a final "cause by:" line with no frames under it.
        StringBuffer sTrace = new StringBuffer();
        for (String line : sbTrace) {
          sTrace.append(line).append("\n");
        }

        return sTrace.toString();
      }
    }
    StringBuffer sTrace = new StringBuffer();
    for (String line : sbTrace) {
      sTrace.append(line).append("\n");
    }
    return sTrace.toString();
  }

  /**
   * 记录错误到本地日志
   * @param errorStack 错误堆栈
   * @param size 大小
   */
  public synchronized void writeCrashLog(String errorStack, int size) {
    // Null or blank text writes nothing.
    if (errorStack == null || errorStack.trim().length() <= 0) {
      return;
    }

    // Nothing is written unless external storage reports MEDIA_MOUNTED.
    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      return;
    }

    FileOutputStream output = null;
    File file = getCrashFile();
    if (file == null) {
      return;
    }
    try {
      if (!file.exists()) {
        if (file.getParentFile() != null) {
          file.getParentFile().mkdirs();
        }
        file.createNewFile();
      }

      try {
        // Example with size 2048: a 1500-byte file gets a 1000-byte record appended, reaching 2500
        // bytes, so the next crash truncates it and leaves only the new record.
        if (file.length() >= size) {
          output = new FileOutputStream(file, false);
        } else {
          output = new FileOutputStream(file, true);
        }

        output.write(errorStack.getBytes("UTF-8"));
        output.flush();
        // Closed here and again in finally; a second close of a FileOutputStream has no effect.
        output.close();
      } catch (Throwable e) {
      } finally {
        if (output != null) {
          output.close();
        }
      }
    } catch (Throwable e1) {
      e1.printStackTrace();
    }
  }

  /**
   * Builds and caches the path on first use; returns null while DeviceInfo throws, and tries again
   * on the next call.
   */
  public File getCrashFile() {
    if (this.crashFile == null) {
      try {
        DeviceInfo appDev = DeviceInfo.getInstance();
        this.crashFile = new File(appDev.getFilesDir(), this.crashFileName);
      } catch (Exception e) {
        return null;
      }
    }
    return this.crashFile;
  }

  /**
   * 获取缓存的崩溃文件
   */
  public File getCachedCrashFile() {
    if (crashFile == null)
      crashFile = getCrashFile();
    return crashFile;
  }

  /**
   * Resolving the path first lets a crash file left by an earlier run be found even if nothing was
   * written in this one; only an existing non-empty file counts.
   */
  public boolean hasCrashLog() {
    if (crashFile == null) {
      // 赋值 否则上报不了
      getCachedCrashFile();
    }
    if (crashFile != null && crashFile.exists() && crashFile.length() > 0) {
      return true;
    }

    return false;
  }

  /**
   * Returns null if the file is missing or any line fails to parse as JSON; at most 200 lines are
   * read.
   */
  public JSONArray readCrashLog() {
    File file = getCachedCrashFile();
    try {
      BufferedReader reader = new BufferedReader(new FileReader(file));
      JSONArray errorArray = LogFileManager.parseEventLines(reader);

      if (reader != null) {
        StreamUtils.closeQuietly(reader);
      }

      return errorArray;

    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public static CrashHandler getInstance() {
    return instance;
  }
}
