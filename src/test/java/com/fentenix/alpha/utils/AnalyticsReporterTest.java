package com.fentenix.alpha.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fentenix.alpha.interfaces.network.framwork.ABSHeader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PayStatsEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsReporterTest {
    private Thread.UncaughtExceptionHandler saved;

    /** The stats SDK's crash handler takes over the process's; it is given one to hand crashes to and then put back. */
    @Before
    public void keepCrashHandler() {
        saved = Thread.getDefaultUncaughtExceptionHandler();
        // The replacement handler only prints; the original is restored after each test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    @After
    public void restoreCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    @Test
    public void recordedEventReachesTheStatsUpload() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnalyticsReporter.init(activity, ABSHeader.Version, ABSHeader.Version_SDK, "999", "app-7", "gameinit", ABSHeader.PlatID);
        AnalyticsReporter.start();
        Map<String, String> params = new HashMap<>();
        params.put("paytype", "401");
        AnalyticsReporter.onEvent("inst_pay", params);
        // flush() asks for an upload now, after the event is recorded.
        AnalyticsReporter.flush();

        JSONObject upload = null;
        JSONObject event = null;
        // Polls for about 10 s. Every upload is scanned each round, because earlier uploads may
        // carry other events.
        for (int i = 0; i < 1000 && event == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (JSONObject u : PayStatsEndpoints.uploads()) {
                JSONArray events = u.optJSONArray("EventArray");
                for (int j = 0; events != null && j < events.length(); j++) {
                    JSONObject e = events.getJSONObject(j);
                    // The match is on both the event id and its paytype, so events left by other
                    // runs are not picked up.
                    if ("inst_pay".equals(e.optString("id")) && "401".equals(e.optJSONObject("params").optString("paytype"))) {
                        upload = u;
                        event = e;
                    }
                }
            }
        }
        assertNotNull("the event didn't reach the stats upload", event);
        // The label passed to init is attached to each event.
        assertEquals("gameinit", event.getString("label"));
        assertEquals("401", event.getJSONObject("params").getString("paytype"));
        // The upload envelope carries the app id and PlatID given to init.
        assertEquals("app-7", upload.getJSONObject("AppInfo").getString("AppID"));
        assertEquals(ABSHeader.PlatID, upload.getJSONObject("header").getInt("PlatID"));
    }
}
