/*
 * Measures how long the game process stays in the foreground and reports the previous round's
 * totals. reportPlayTime reads the persisted totals of the last round and sends them through
 * EventReporter when there was play time. It then resets the round's stored counters and starts a
 * self-rescheduling tick on a main-looper handler. Each tick adds its interval to a static running
 * total while the game is foreground and persists it, so the next report can read it even after a
 * restart. stopTimeTracking sets a flag that makes the next tick end the chain.
 */
package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stats.SdkPrefs;
import com.qihoo.gamecenter.sdk.common.stats.StatEventKeys;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 游戏游玩时长统计工具类。
 * <p>
 * 核心功能：
 * <ul>
 *   <li>每 1~5 秒（逐步递增）累加游玩时长，数据通过 PrefUtil 持久化</li>
 *   <li>游戏不在前台时不累加时长</li>
 *   <li>每次调用时上报上一轮游玩统计（游戏时长、SDK 展示时长、打开SDK次数等）</li>
 *   <li>本轮数据清零，准备下一轮统计</li>
 * </ul>
 * </p>
 */
public class PlayTimeUtils {
    /** 当前时间片间隔（毫秒） */
    private static int tickIntervalMs = 0;
    /** 本次游戏会话累计游玩时长（秒） */
    private static long accumulatedPlayTime = 0;
    /** 是否已停止计时 */
    private static boolean playTimeStopped = false;
    /** 每轮开始时清零 */
    private static long openSdkStartTime = 0;

    /** 主线程 Handler，用于定时 Tick */
    private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Ticks are posted as Runnables, which Handler runs without calling handleMessage, so
            // this override only sees plain messages.
            if (msg == null) {
                return;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 上报上一轮游玩统计数据，并开始新一轮计时。
     * <p>
     * 上报内容包括：游戏时长、SDK 展示时长、开始游戏时间、SDK 打开次数、qid。
     * </p>
     * @param activity 宿主 Activity
     */
    public static void reportPlayTime(Activity activity) {
        if (activity == null || mainHandler == null) {
            return;
        }
        try {
            // Clearing the stop flag first lets a call made after stopTimeTracking restart the
            // tick chain.
            playTimeStopped = false;
            // 读取上次游戏时长和展示 SDK 时长
            long lastPlayTime   = PrefUtil.getLong(activity, "play_game_time_key", 0L);
            long lastOpenSdkTime = PrefUtil.getLong(activity, "open_sdk_time_key", 0L);
            // Negative stored values are treated as 0, so they neither trigger a report nor get
            // sent.
            if (lastPlayTime < 0) {
                lastPlayTime = 0;
            }
            if (lastOpenSdkTime < 0) {
                lastOpenSdkTime = 0;
            }
            // 上轮有游戏时长才上报
            if (lastPlayTime > 0) {
                // Example: 30 s of play with 40 s of SDK time and 0 opens leaves the map empty, so
                // nothing is sent. With 60 s of play and 10 s of SDK time, both times, the start
                // stamp and a non-empty qid are added.
                HashMap<String, String> params = new HashMap<String, String>();
                String qid = null;
                if (lastPlayTime > lastOpenSdkTime) {
                    // 游戏时长大于 SDK 展示时长时上报两者
                    params.put(SdkPrefs.getCachedQid() + "playtime", lastPlayTime + "");
                    params.put(SdkPrefs.getCachedQid() + "opensdktime", lastOpenSdkTime + "");
                    // 读取开始游戏时间戳
                    long playStartTime = PrefUtil.getLong(activity, "play_game_start_time", 0L);
                    params.put("playstarttime", playStartTime + "");
                    // 读取 qid
                    qid = PrefUtil.getString(activity, "gamecenter_sdk_plugin_key_qid", "",
                            "gamecenter_sdk_plugin_pre");
                    if (!TextUtils.isEmpty(qid)) {
                        params.put("playqid", qid);
                    }
                }
                // 上轮打开 SDK 次数
                int openSdkCtns = PrefUtil.getInt(activity, "open_sdk_ctns_key", 0);
                // The open count is added whenever it is positive, even if the time entries were
                // skipped, so a report can carry only opensdkctns.
                if (openSdkCtns > 0) {
                    params.put("opensdkctns", openSdkCtns + "");
                }
                if (params.size() > 0) {
                    EventReporter.report(activity, StatEventKeys.playTimeKey, params);
                    String buildInfo = "qid: " + qid + "，上次游戏时长为：" + lastPlayTime
                            + "s，上次展示SDK时长为：" + lastOpenSdkTime
                            + "s，打开SDK次数：" + openSdkCtns + "，map长度：" + params.size();
                    Logger.log("PlayTimeUtils", buildInfo);
                }
            }
            // 重置本轮计时器
            accumulatedPlayTime = 0;
            openSdkStartTime = 0;
            // SDK time and open count start the new round at zero. play_game_time_key is left as
            // is, and the first foreground tick overwrites it with the new total.
            PrefUtil.putLong(activity, "open_sdk_time_key", 0L);
            // This is the wall-clock start of the new round, sent as playstarttime by the next
            // report.
            PrefUtil.putLong(activity, "play_game_start_time", System.currentTimeMillis());
            PrefUtil.putInt(activity, "open_sdk_ctns_key", 0);
            // 开始定时计时
            mainHandler.removeCallbacksAndMessages(null);
            // Pending ticks are removed just before this call, so repeated reports keep one chain
            // running rather than stacking several.
            startTimeTick(activity);
        } catch (Exception e) {
        }
    }

    /**
     * 定时 Tick：每 1~5 秒累加一次游戏时长。
     * <p>
     * 游戏在前台时累加时长并持久化；游戏在后台时仅打印日志不累加。
     * 每次 Tick 后递增间隔，上限为 5 秒。
     * </p>
     * @param activity 宿主 Activity
     */
    private static void startTimeTick(final Activity activity) {
        if (activity == null || mainHandler == null || playTimeStopped) {
            return;
        }
        try {
            // tickIntervalMs is static and reportPlayTime does not reset it, so it is 0 only in a
            // fresh process. This step raises it to 1000 for the first tick.
            if (tickIntervalMs < 1000) {
                tickIntervalMs = 1000;
            }
            if (isGameForeground(activity)) {
                // 游戏在前台 → 累加时长
                accumulatedPlayTime += (long) (tickIntervalMs / 1000);
                PrefUtil.putLong(activity, "play_game_time_key", accumulatedPlayTime);
                Logger.log("PlayTimeUtils", "本次游戏累计时长：" + accumulatedPlayTime + "s");
            } else {
                // 游戏在后台 → 不累加
                Logger.log("PlayTimeUtils", "游戏没有被激活，本次游戏累计时长：" + accumulatedPlayTime + "s");
            }
            // 延长下一个 Tick 时间，最高不超过 5 秒
            tickIntervalMs += 1000;
            // The first tick runs at once, then the waits are 2 s, 3 s, 4 s and 5 s, and every
            // later wait stays at 5 s.
            if (tickIntervalMs > 5000) {
                tickIntervalMs = 5000;
            }
            // Each tick posts the next one. Only playTimeStopped or removeCallbacksAndMessages
            // ends the chain.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startTimeTick(activity);
                }
            }, tickIntervalMs);
        } catch (Exception e) {
        }
    }

    /**
     * 判断当前游戏进程是否处于前台活跃状态。
     * @param activity 宿主 Activity
     * @return true 表示游戏在前台
     */
    private static boolean isGameForeground(Activity activity) {
        if (activity == null) {
            return false;
        }
        try {
            // Only the process whose name equals the package name counts, so components in
            // separately named processes never mark the game as foreground.
            String pkgName = activity.getApplicationContext().getPackageName();
            ActivityManager am = (ActivityManager) activity.getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // If this list is null, the size call throws and the catch below returns false.
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes.size() == 0) {
                Logger.log("PlayTimeUtils", "系统中居然没有游戏信息");
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo procInfo : processes) {
                // 游戏进程存在且重要性为前台（IMPORTANCE_FOREGROUND = 100）
                if (procInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || !procInfo.processName.equals(pkgName)) {
                    continue;
                }
                Logger.log("PlayTimeUtils", "正在玩儿游戏，游戏被激活："
                        + Integer.toString(procInfo.importance) + " " + procInfo.processName);
                return true;
            }
            Logger.log("PlayTimeUtils", "游戏没有被激活，可能在后台");
            return false;
        } catch (Exception e) {
            Logger.log("PlayTimeUtils", "游戏没有被激活，发生异常：" + e.toString());
            return false;
        }
    }

    /**
     * 停止计时（标记 playTimeStopped=true，Tick Runnable 会在下次执行时退出）。
     */
    public static void stopTimeTracking() {
        // The pending Runnable is not removed here. The chain stops at its next run, up to 5 s
        // later, and a later reportPlayTime clears the flag again.
        playTimeStopped = true;
    }
}
