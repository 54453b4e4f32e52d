package com.qihoo.alliance.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.alliance.AllianceData;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppInfoEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppInfoFetchTaskTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
        AppInfoEndpoints.publish("com.example.one", "One", 3, "1.2", "2.0.1");
        AppInfoEndpoints.publish("com.example.two", "Two", 7, "2.5", "2.1.0");
    }

    /** Runs the task as a caller does and hands back what its listener got. */
    private static Object fetch(String pkgNames) throws Exception {
        // The sentinel tells a listener that was never called apart from one called with null,
        // which the unanswered-request test relies on.
        final Object[] result = {"not called"};
        AppInfoFetchTask task = new AppInfoFetchTask();
        task.setListener(object -> result[0] = object);
        // get() waits only for the background work; the listener runs from the main looper, so
        // that looper has to be idled before the result is read.
        task.execute(pkgNames).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void fetchesTheInfoOfEachAskedApp() throws Exception {
        AllianceData data = (AllianceData) fetch("com.example.one,com.example.two");

        assertEquals(2, data.apps.size());
        assertEquals("One", data.apps.get("com.example.one").appName);
        assertEquals(3, data.apps.get("com.example.one").versionCode);
        assertEquals("2.5", data.apps.get("com.example.two").versionName);
        assertEquals("2.1.0", data.apps.get("com.example.two").qSDKVersion);
    }

    @Test
    public void anUnansweredRequestGivesNoData() throws Exception {
        // No endpoint is published for this package, so the listener gets null rather than an
        // empty AllianceData.
        assertNull(fetch("com.example.unknown"));
    }
}
