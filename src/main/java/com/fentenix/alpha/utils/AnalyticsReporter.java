package com.fentenix.alpha.utils;

import android.app.Activity;

import com.fentenix.stats.data.AppInfo;
import com.fentenix.stats.data.HeaderProvider;
import com.fentenix.stats.data.UserInfo;
import com.fentenix.stats.trace.StatisticsManager;
import com.fentenix.stats.trace.StatisticsUploader;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment SDK's bridge to its bundled stats SDK (com.fentenix.stats.trace.StatisticsManager):
 * init keeps the game's details, start starts the stats SDK with them, onEvent and report record
 * an event under the current session label, and flush has the uploader send what is recorded.
 * Events before start are dropped by the stats SDK.
 */
public class AnalyticsReporter {

    private static Activity activity;
    private static HeaderProvider header;
    private static AppInfo appInfo;
    private static UserInfo userInfo;
    private static String sessionLabel = "";

    /**
     * @param label the label of the events until newSession, such as "gameinit"
     */
    public static void init(Activity context, final String version, final String sdkVersion, String acid,
                            String appid, String label, final int platId) {
        activity = context;
        header = new HeaderProvider() {
            @Override
            public JSONObject toJson() throws JSONException {
                return new JSONObject().put("PlatID", platId)
                        .put("Ver", new JSONArray().put(sdkVersion).put(version));
            }
        };
        appInfo = new AppInfo(appid, version);
        userInfo = new UserInfo(acid);
        sessionLabel = label;
    }

    public static void start() {
        if (activity != null) {
            StatisticsManager.start(activity, header, appInfo, userInfo,
                    StatisticsUploader.primaryUrl, StatisticsUploader.backupUrl, true);
        }
    }

    /** Starts a new session label (one per pay), the time it starts in ms. */
    public static void newSession() {
        sessionLabel = String.valueOf(System.currentTimeMillis());
    }

    public static void onEvent(String event) {
        onEvent(event, null);
    }

    public static void onEvent(String event, Map<String, String> params) {
        StatisticsManager.recordEvent(sessionLabel, event, params);
    }

    public static void report(String event) {
        onEvent(event, null);
    }

    public static void report(String event, Map<String, String> params) {
        onEvent(event, params);
    }

    /** Has the uploader send the recorded events now. */
    public static void flush() {
        StatisticsManager.scheduleUpload(0);
    }
}
