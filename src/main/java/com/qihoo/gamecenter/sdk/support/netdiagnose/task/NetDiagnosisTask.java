/*
 * Runs a subclass's network diagnosis on a new worker thread and routes its output to two sinks: a
 * ResultCallback whose methods are posted to the main-thread Handler, and an optional OutputStream
 * written under a lock on that stream. start stores the context and callback and calls acquire on
 * the shared TimedLatch. The worker then runs diagnose and reports through notifyCallback, which
 * marks the latch done, while stop waits on that same latch. Subclasses report interim output
 * through publish, run shell commands with runCommand and query connectivity through the
 * ConnectivityManager helpers. Stream output is written only once an output stream has been set.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.common.util.TimedLatch;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * 网络诊断任务。
 */
public abstract class NetDiagnosisTask {

    /**
     * Bit flags for publish: bit 1 selects the callback and bit 2 the stream, so ALL_FLAGS is 3
     * and selects both.
     */
    protected static int CALLBACK_FLAG = 1;
    protected static int STREAM_FLAG = 2;
    protected static int ALL_FLAGS = CALLBACK_FLAG | STREAM_FLAG;

    /**
     * Upper bound in milliseconds (120 s) that stop waits for the running task.
     */
    private static final long TASK_TIMEOUT = 120000L;

    /**
     * Posts every callback invocation to the main looper, whichever thread calls publish or
     * notifyCallback.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by start, notifyCallback and stop: acquired in start and marked done in
     * notifyCallback.
     */
    private TimedLatch helper = new TimedLatch();

    private OutputStream outputStream;
    private Context context;
    private ResultCallback callback;

    public interface ResultCallback {
        /**
         * 消息回调。</p>
         * 该回调通过主线程的 Handler 在主线程中执行。
         *
         * @param msg 消息
         */
        void onMessage(String msg);

        /**
         * 诊断结果回调。</p>
         * 该回调通过主线程的 Handler 在主线程中执行。
         *
         * @param success 诊断结果：true-成功；false-失败
         * @param msg     诊断结果消息
         */
        void onResult(boolean success, String msg);
    }

    /**
     * 诊断结果
     */
    public static class Result {
        /**
         * A Result that diagnose leaves unfilled reports failure with an empty message.
         */
        public boolean success = false;
        public String message = "";
    }

    /**
     * 设置结果输出流。
     *
     * @param outputStream 输出流
     * @return 当前实例
     * @see #publish(int, String, Object...)
     */
    public final NetDiagnosisTask setOutputStream(OutputStream outputStream) {
        // Returns this so the call can be chained with start.
        this.outputStream = outputStream;
        return this;
    }

    /**
     * 运行诊断任务。本方法在一个新的子线程中执行，不堵塞调用线程。
     *
     * @param context  应用上下文
     * @param callback 结果回调
     */
    public final NetDiagnosisTask start(Context context, final ResultCallback callback) {
        // Both fields are set before the worker thread starts, so diagnose, publish and the
        // network helpers running on it see these values.
        this.context = context;
        this.callback = callback;
        // Acquired on the calling thread before the worker is created, pairing with the done call
        // in notifyCallback.
        helper.acquire();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // diagnose must return a non-null Result; a null would throw here and
                // notifyCallback would then never run.
                Result result = diagnose();

                // The message goes in as a single varargs element, so a null message reaches
                // onResult as the text "null".
                notifyCallback(result.success, result.message);
            }
        }).start();

        return this;
    }

    /**
     * 停止诊断任务。本方法运行在调用线程中。
     * It first waits, at most TASK_TIMEOUT ms, until the task has given its result, so that tasks
     * run one after the other.
     */
    public final void stop() {
        helper.await(TASK_TIMEOUT);
        // countDown and stop run only when the latch does not already report itself stopped, so
        // repeated stop calls do not repeat them.
        if (!helper.isStopped()) {
            helper.countDown();
            helper.stop();
        }
    }

    /**
     * The final result is posted to the main thread, so onResult runs after any onMessage already
     * queued by publish; with no callback the latch is marked done at once.
     */
    private void notifyCallback(final boolean success, final Object... msg) {
        if (null == callback) {
            helper.done();
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With toHuman true, a Throwable part shows its localized message rather than its
                // stack trace.
                callback.onResult(success, buildMessage(true, msg));
            }
        });
        // done is called right after the post, so it can run before onResult has executed on the
        // main thread.
        helper.done();
    }

    /**
     * 发布任务输出内容。</p>
     * 可能会调用 ResultCallback#onMessage(String) 来异步回调消息，以及通过输出流来输出消息内容。
     *
     * @param OutMethodFlag {@link #CALLBACK_FLAG} 或 {@link #STREAM_FLAG} 或两者的组合
     * @param taskId  任务ID
     * @param msg     消息
     * @see #STREAM_FLAG
     * @see #CALLBACK_FLAG
     */
    protected final void publish(final int OutMethodFlag, final String taskId, final Object... msg) {
        // A flag of 0 selects neither sink, so nothing is built or logged.
        if (0 == OutMethodFlag) {
            return;
        }

        // A null or empty taskId gives no prefix, while "dns" gives the prefix "[dns]".
        final String[] tid = {""};
        if (!TextUtils.isEmpty(taskId)) {
            tid[0] = "[" + taskId + "]";
        }

        //异步回调
        if ((OutMethodFlag & CALLBACK_FLAG) == CALLBACK_FLAG) {
            // The message is logged even when no callback is set; only the post depends on the
            // callback.
            final String logMsg = tid[0] + buildMessage(true, msg);
            SupportLog.info("NetDiagnosicTask", "pubMessage to CALLBACK: ", logMsg);
            if (null != callback) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMessage(logMsg);
                    }
                });
            }
        }

        //输出流
        if ((OutMethodFlag & STREAM_FLAG) == STREAM_FLAG) {
            // The stream text carries full stack traces for Throwables, so it holds more detail
            // than the callback text for the same call.
            String ts = buildMessage(false, msg);
            ts = tid[0] + ts;

            SupportLog.info("NetDiagnosicTask", "pubMessage to STREAM: ", ts);
            writeToStream(ts);
        }
    }

    /**
     * 获取上下文实例。
     */
    protected final Context getContext() {
        return context;
    }

    /**
     * 运行本地命令，并同步返回输出结果。
     *
     * @param cmd 命令中的可执行程序，须在系统$PATH不用加可执行程序的路径
     * @return 返回命令输出内容
     */
    protected final String runCommand(final String cmd) {
        SupportLog.info("NetDiagnosicTask", "runCommand: ", cmd);

        Process process = null;
        String result = null;
        // The loop body runs exactly once.
        do {
            try {
                // exec(String) splits cmd on whitespace and starts the program directly, so no
                // shell features such as pipes or quoting apply.
                process = Runtime.getRuntime().exec(cmd);
                // Blocks the diagnosis thread until the process exits; both output streams are
                // read only afterwards.
                int exitCode = process.waitFor();

                SupportLog.info("NetDiagnosicTask", "exit code: ", exitCode);

                // Builds three labelled sections: standard output, the exit code and error output,
                // each trimmed by readStream.
                StringBuilder sb = new StringBuilder();
                //命令输出
                sb.append("输出：\n").append(readStream(process.getInputStream())).append("\n");
                //退出码
                sb.append("退出码: ").append(exitCode).append("\n");
                //错误信息
                sb.append("错误信息：\n").append(readStream(process.getErrorStream())).append("\n");
                result = sb.toString();

            } catch (final Throwable e) {
                e.printStackTrace();
                // Any exec, wait or read failure makes the stack trace text the command result.
                result = stackTraceToString(e);
            } finally {
                if (null != process) {
                    try {
                        // destroy runs after both success and failure, and any error it raises is
                        // ignored.
                        process.destroy();
                    } catch (Throwable tx) {
                    }
                }
            }
        } while (false);

        // result can be empty only when stackTraceToString returned null, because a successful run
        // always includes its labels.
        if (TextUtils.isEmpty(result)) {
            result = "未能获取到命令输出结果。";
        }

        return result;
    }

    /**
     * Reads line by line in the platform default charset and ends each line with "\n". It returns
     * the trimmed text, "" for a null stream, and the stack trace if reading fails.
     */
    private String readStream(InputStream inputStream) {
        String result = "";
        if (null != inputStream) {
            try {
                StringBuilder sb = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                while ((line = in.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                result = sb.toString();
            } catch (Throwable e) {
                SupportLog.error("NetDiagnosicTask", "inputStream2String error: ", e);
                result = stackTraceToString(e);
            }
        }

        return result.trim();
    }

    /**
     * 判断是否有任意的网络连接可用。
     *
     * @return true-网络可用；false-网络不可用
     */
    protected final boolean isNetAvailable() {
        // Any network that is connected or connecting counts. Errors, including a null context
        // before start, are caught and yield false.
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == conn) {
                return false;
            }

            NetworkInfo[] infoArray = conn.getAllNetworkInfo();
            if (null == infoArray) {
                return false;
            }

            for (NetworkInfo info : infoArray) {
                if (info.isConnectedOrConnecting()) {
                    return true;
                }
            }

        } catch (Throwable tx) {
            tx.printStackTrace();
            SupportLog.error("NetDiagnosicTask", "isNetAvailable error: ", tx);
        }

        return false;
    }

    /**
     * 判断是否是Wifi连接。
     *
     * @return true-是Wifi网络；false-不是Wifi网络
     */
    protected final boolean isWifiNetwork() {
        try {
            ConnectivityManager conn = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == conn) {
                return false;
            }

            // Only the active network is checked, so true means the active one is of Wi-Fi type.
            NetworkInfo info = conn.getActiveNetworkInfo();
            return null != info && ConnectivityManager.TYPE_WIFI == info.getType();

        } catch (Throwable tx) {
            tx.printStackTrace();
            SupportLog.error("NetDiagnosicTask", "isWifiNetwork error: ", tx);
        }

        return false;
    }

    /**
     * 执行诊断。</p>
     * 执行耗时操作时，可通过 {@link #publish(int, String, Object...)} 发布中间结果。</p>
     *
     * @return 诊断结果
     * @see #publish(int, String, Object...)
     */
    protected abstract Result diagnose();

    /**
     * Writes synchronize on the stream object, so messages published from several threads do not
     * interleave; write errors are printed and otherwise ignored.
     */
    private final void writeToStream(String msg) {
        if (null == outputStream) {
            return;
        }

        synchronized (outputStream) {
            try {
                IoUtils.write(msg, outputStream);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins all parts with no separator, so ("rtt=", 12, "ms") gives "rtt=12ms". A null part
     * becomes "null". A Throwable becomes its localized message when toHuman is true and its full
     * stack trace otherwise.
     */
    private String buildMessage(boolean toHuman, Object[] msg) {
        StringBuilder sb = new StringBuilder();

        for (Object o : msg) {
            if (o instanceof Throwable) {
                if (toHuman) {
                    o = ((Throwable) o).getLocalizedMessage();
                } else {
                    o = stackTraceToString((Throwable) o);
                }
            }

            if (null == o) {
                sb.append("null");
            } else {
                sb.append(o.toString());
            }
        }

        return sb.toString();
    }

    /**
     * Returns null for null input or if printing the trace fails.
     */
    private String stackTraceToString(Throwable tx) {
        if (null == tx) {
            return null;
        }

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);

            tx.printStackTrace(ps);

            return baos.toString();
        } catch (Throwable e) {
        }

        return null;
    }
}
