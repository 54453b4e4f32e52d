/*
 * Gathers device and runtime facts (current time, uptime, SDK version, Build fields, CPU, hashed
 * device id with MAC, and total and available memory) and publishes each as one labelled line. The
 * CPU and memory helpers read /proc files or ActivityManager and return a failure placeholder
 * instead of throwing, so one missing value does not stop the others. Any other exception ends the
 * listing early, and success is set only after every line has been published.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.logic.tasks;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.Formatter;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.HashUtils;
import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.support.netdiagnose.task.NetDiagnosisTask;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 基础信息任务
 */
public class GetBasicInfoTask extends NetDiagnosisTask {

    public GetBasicInfoTask() {
    }

    @Override
    protected Result diagnose() {
        SupportLog.info("GetBasicInfoTask", "doExec entry!");
        Result result = new Result();
        try {
            // Formatted with the MEDIUM date and time styles of the default locale.
            String sysTime = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM).format(new Date(System.currentTimeMillis()));
            publish(ALL_FLAGS, "", "当前系统时间：", sysTime, "\n");
            // Milliseconds since boot, including time spent in deep sleep.
            publish(ALL_FLAGS, "", "运行时长：", SystemClock.elapsedRealtime(), " ms\n");
            publish(ALL_FLAGS, "", "SDK版本: ", SDKVersion.SDK_NEW_VERSION_NAME, "(", SDKVersion.SDK_NEW_VERSION_CODE, ")\n");
            publish(ALL_FLAGS, "", "品牌: ", Build.BRAND, "\n");
            publish(ALL_FLAGS, "", "型号: ", Build.MODEL, "\n");
            publish(ALL_FLAGS, "", "制造商: ", Build.MANUFACTURER, "\n");
            publish(ALL_FLAGS, "", "设备参数: ", Build.DEVICE, "\n");

            publish(ALL_FLAGS, "", "CPU: ", getCpuInfo(), "\n");
            publish(ALL_FLAGS, "", "CPU ABI: ", Build.CPU_ABI, "\n");
            publish(ALL_FLAGS, "", "CPU ABI2: ", Build.CPU_ABI2, "\n");

            publish(ALL_FLAGS, "", "主板: ", Build.BOARD, "\n");
            publish(ALL_FLAGS, "", "显示屏: ", Build.DISPLAY, "\n");

            publish(ALL_FLAGS, "", "Android SDK版本: ", Build.VERSION.SDK, "\n");
            publish(ALL_FLAGS, "", "系统版本: ", Build.VERSION.RELEASE, "\n");

            // The device id is md5-hashed before it is written; the MAC address is written as
            // returned.
            publish(ALL_FLAGS, "", "MID: ", HashUtils.md5(DisplayUtil.getDeviceId(getContext())), " | ", DisplayUtil.getMacAddress(getContext()), "\n");

            publish(ALL_FLAGS, "", "总内存: ", getTotalMemory(), "\n");
            publish(ALL_FLAGS, "", "可用内存: ", getAvailMemory(), "\n");

            result.success = true;
        } catch (Throwable e) {
            SupportLog.error("GetBasicInfoTask", "exec error: ", e);
            publish(ALL_FLAGS, "ERROR_GetBasicInfoTask", "exec error: ", e, "\n");
        }
        return result;
    }

    /**
     * 获取总内存
     */
    private String getTotalMemory() {
        // Returned unchanged if the file cannot be opened or read.
        String info = "获取失败";
        String path = "/proc/meminfo";
        String firstLine;
        String[] arrayOfString;
        long initial_memory = 0;

        FileReader localFileReader = null;
        BufferedReader localBufferedReader = null;
        try {
            localFileReader = new FileReader(path);
            localBufferedReader = new BufferedReader(localFileReader, 8192);
            // Only the first line is read; on Linux, /proc/meminfo begins with the MemTotal entry,
            // in kB.
            firstLine = localBufferedReader.readLine();
            // 获得系统总内存，单位是KB
            arrayOfString = firstLine.split("\\s+");
            if(arrayOfString != null && arrayOfString.length > 1) {
                initial_memory = Long.valueOf(arrayOfString[1]).longValue() * 1024L;
            }
            // A line with fewer than two tokens leaves initial_memory at 0, so "0 B" is reported
            // rather than the placeholder.
            info = Formatter.formatFileSize(getContext(), initial_memory);
        } catch (Throwable e) {
            SupportLog.error("GetBasicInfoTask", "getTotalMemory error: ", e);
        } finally {
            if (localBufferedReader != null) {
                IoUtils.close(localBufferedReader);
                localBufferedReader = null;
            }
            if (localFileReader != null) {
                IoUtils.close(localFileReader);
                localFileReader = null;
            }
        }
        return info;
    }

    /**
     * 获取可用内存
     */
    private String getAvailMemory() {
        String info = "获取失败";
        try {
            ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // availMem is in bytes; formatFileSize renders it with units suited to the context's
            // locale.
            info = Formatter.formatFileSize(getContext(), mi.availMem);
        } catch (Throwable e) {
            SupportLog.error("GetBasicInfoTask", "getAvailMemory error: ", e);
        }
        return info;
    }

    /**
     * 获取CPU信息
     */
    private String getCpuInfo() {
        String info = "获取失败";
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr);
            String text = br.readLine();
            // Only the first line is used, split once at a colon followed by whitespace.
            // "Processor : AArch64 rev 4" yields "AArch64 rev 4", while "a:b" does not split and
            // keeps the placeholder.
            String[] array = text.split(":\\s+", 2);
            if(array != null && array.length > 1) {
                info = array[1];
            }
        } catch (Throwable e) {
            SupportLog.error("GetBasicInfoTask", "getCPUInfo error: ", e);
        } finally {
            if (br != null) {
                IoUtils.close(br);
                br = null;
            }
            if (fr != null) {
                IoUtils.close(fr);
                fr = null;
            }
        }
        return info;
    }
}
