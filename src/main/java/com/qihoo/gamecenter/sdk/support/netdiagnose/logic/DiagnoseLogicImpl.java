/*
 * Runs a network diagnosis on a background thread and writes the report to a timestamped file on
 * external storage. startDiagnose spawns the thread, which opens the report stream and runs the
 * basic-info and network-info tasks once. Then, for each host from the callbacks, it runs
 * traceroute, DNS lookup, ping, TCP connect and SSL tests in that order, all writing to the same
 * stream. Task messages and results are re-posted to the main looper, so the listener receives
 * onMessage and, after the run, onFinish on the main thread.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.logic;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.ReportConfig;
import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.common.util.StorageUtils;
import com.qihoo.gamecenter.sdk.support.netdiagnose.logic.tasks.DnsLookupTask;
import com.qihoo.gamecenter.sdk.support.netdiagnose.logic.tasks.GetBasicInfoTask;
import com.qihoo.gamecenter.sdk.support.netdiagnose.logic.tasks.NetworkInfoTask;
import com.qihoo.gamecenter.sdk.support.netdiagnose.logic.tasks.PingTask;
import com.qihoo.gamecenter.sdk.support.netdiagnose.logic.tasks.SSLTestTask;
import com.qihoo.gamecenter.sdk.support.netdiagnose.logic.tasks.TcpConnectTask;
import com.qihoo.gamecenter.sdk.support.netdiagnose.logic.tasks.TracerouteTask;
import com.qihoo.gamecenter.sdk.support.netdiagnose.task.NetDiagnosisTask;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DiagnoseLogicImpl implements DiagnoseController {

    private Context context;

    /**
     * Set true while the worker thread runs runDiagnose and cleared just before onFinish is
     * posted; it is written on the worker thread and read from callers' threads.
     */
    private boolean running = false;
    private String reportPath = null;

    /**
     * Bound to the main looper so listener callbacks run on the main thread, whichever thread a
     * task reports from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    //callbacks
    private ReportConfig.Callback callbacks;
    private DiagnoseCallback listener;

    /**
     * Shared by every task. Both progress messages and final results go to the listener, with a
     * newline appended after each result message to separate the task sections.
     */
    private NetDiagnosisTask.ResultCallback resultCallback = new NetDiagnosisTask.ResultCallback() {
        @Override
        public void onMessage(String text) {
            postLog(text);
        }

        @Override
        public void onResult(boolean success, String msg) {
            postLog(msg + "\n");
        }
    };


    public DiagnoseLogicImpl(Context context, ReportConfig.Callback callbacks,
                             DiagnoseCallback listener) {
        // Keeps only the application context, since the worker thread can outlive whatever
        // component passed the context in.
        this.context = context.getApplicationContext();
        this.callbacks = callbacks;
        this.listener = listener;
    }


    @Override
    public final void startDiagnose() {
        SupportLog.info("DiagnoseLogicImpl", "startDiagnose entry!");
        // Each call starts a new thread and opens its own report stream; nothing blocks a second
        // run, and two runs started in the same second get the same file name.
        new Thread(new Runnable() {
            @Override
            public void run() {
                running = true;
                runDiagnose();
                running = false;
                // onFinish is posted even when the report file could not be created or a task
                // threw, because runDiagnose catches both cases itself.
                postFinished();
            }
        }).start();
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    @Override
    public final String getReportPath() {
        return reportPath;
    }

    @Override
    public void release() {
        //do nothing
    }

    private final void runDiagnose() {
        OutputStream ous = null;
        try {
            ous = createReportStream(context);

            // A null stream means there was no usable SD card or the file failed to open; the
            // listener gets a message and no task runs, though onFinish still follows.
            if(null == ous) {
                postLog("创建诊断报告文件失败！\n");
                return;
            }

            GetBasicInfoTask basicInfoTask = new GetBasicInfoTask();
            // Tasks are created, started and stopped one after another on this thread, each given
            // the same stream and callback.
            basicInfoTask.setOutputStream(ous).start(context, resultCallback).stop();

            NetworkInfoTask networkInfoTask = new NetworkInfoTask();
            networkInfoTask.setOutputStream(ous).start(context, resultCallback).stop();

            // A null or empty host list skips every per-host probe, leaving only the device and
            // network sections in the report.
            String[] hosts = callbacks.getHosts();
            if(hosts != null && hosts.length > 0) {
                for (String host : hosts) {
                    TracerouteTask tracerouteTask = new TracerouteTask(host);
                    tracerouteTask.setOutputStream(ous).start(context, resultCallback).stop();

                    DnsLookupTask dnsLookupTask = new DnsLookupTask(host);
                    dnsLookupTask.setOutputStream(ous).start(context, resultCallback).stop();

                    PingTask pingTask = new PingTask(host);
                    pingTask.setOutputStream(ous).start(context, resultCallback).stop();

                    TcpConnectTask tcpConnectTask = new TcpConnectTask(host);
                    tcpConnectTask.setOutputStream(ous).start(context, resultCallback).stop();

                    SSLTestTask sslTestTask = new SSLTestTask(host);
                    sslTestTask.setOutputStream(ous).start(context, resultCallback).stop();
                }
            }
            // Flushes the buffered data before closing; nulling the reference keeps the finally
            // block from closing the stream a second time.
            ous.flush();
            IoUtils.close(ous);
            ous = null;

        } catch (Throwable e) {
            e.printStackTrace();
            SupportLog.error("DiagnoseLogicImpl", "diagnose error: ", e);
        } finally {
            // Closes the stream only when a task threw before the normal close was reached.
            if(ous != null){IoUtils.close(ous);ous=null;}
        }
    }

    private void postLog(final String text) {
        // Messages are dropped when there is no listener; otherwise text is captured for the
        // main-thread runnable.
        if(listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onMessage(text);
                }
            });
        }
    }

    private void postFinished() {
        if(listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish();
                }
            });
        }
    }

    /**
     * 创建网络诊断报告文件
     */
    private OutputStream createReportStream(Context ctx) {
        OutputStream ous = null;
        try {
            String path = genReportFilePath(ctx);
            if(!TextUtils.isEmpty(path)) {
                FileOutputStream fos = new FileOutputStream(path);
                ous = new BufferedOutputStream(fos);
                // Assigned only after the FileOutputStream opened, so a failed open leaves
                // reportPath null, or still holding an earlier run's path.
                reportPath = path;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ous;
    }

    /**
     * 生成诊断报告文件路径
     */
    private String genReportFilePath(Context ctx) {
        String path = null;
        // The name is qh_ndl_ followed by the eight-digit date, an underscore and the six-digit
        // time; a run at 14:30:05 ends in _143005.log.
        String fileName = "qh_ndl_"+ getTimestamp() +".log";
        // Requires a mounted SD card with more than 1024 * 1024 * 2 = 2,097,152 units of free
        // space as StorageUtils reports it; otherwise the path stays null and no report file is
        // written.
        if(StorageUtils.isSdCardMounted() && StorageUtils.getAvailableSpace() > 1024 * 1024 * 2) {
            String dirPath = Environment.getExternalStorageDirectory().getPath();
            path = dirPath + File.separator + fileName;
        } else {
            //只在sdcard上存储，不写内部存储
            postLog("未发现SD卡或SD卡空间不足，无法生成诊断报告文件！\n");
        }
        SupportLog.info("DiagnoseLogicImpl", "genReportFilePath: ", path);
        return path;
    }

    /**
     * 生成时间戳字符串
     */
    private String getTimestamp() {
        Date date = new Date(System.currentTimeMillis());
        // Uses the device's default time zone and locale, so the file name reflects local time.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return format.format(date);
    }
}
