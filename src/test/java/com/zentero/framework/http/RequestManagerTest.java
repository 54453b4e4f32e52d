package com.zentero.framework.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.zentero.framework.net.http.HttpRequest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    @Test
    public void cancelsOnlyTheRequestsOfThatContext() throws Exception {
        StandInServer.start();
        // The 500 ms delay keeps all three requests in flight when the cancel runs.
        StandInServer.on("/zt-test/wait", r -> {
            Thread.sleep(500);
            return new StandInServer.Response(200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        });
        // Two distinct wrappers of one application, so cancelling must go by context instance, not
        // by application.
        Context page = new ContextWrapper(RuntimeEnvironment.getApplication());
        Context other = new ContextWrapper(RuntimeEnvironment.getApplication());
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        start(page, "page", results);
        start(page, "page", results);
        start(other, "other", results);

        // Runs right after the three starts, while all of them still wait on the server.
        RequestManager.cancelRequests(page);

        // Cancelled requests still call back, with -1, so all three results arrive; poll up to
        // about 10 seconds.
        for (int i = 0; i < 1000 && results.size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Completion order varies, so results are sorted before comparing.
        Collections.sort(results);
        assertEquals("[other 1, page -1, page -1]", results.toString());
    }

    private static void start(Context context, final String name, final List<String> results) {
        new HttpRequest().create(context, HttpRequest.HttpMethod.POST, "https://coinpay.example/zt-test/wait",
                new HashMap<String, String>(), null, (retCode, json) -> results.add(name + " " + retCode),
                true, 5000, 5000).execute();
    }
}
