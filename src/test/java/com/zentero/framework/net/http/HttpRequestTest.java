package com.zentero.framework.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.zentero.framework.MD5;
import com.zentero.qcoinpay.common.RequestUrls;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CoinPayEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
        // Handlers are registered once for the class; each test only chooses the path.
        StandInServer.on("/zt-test/status500", r -> new StandInServer.Response(500, "text/plain", "down".getBytes(StandardCharsets.UTF_8)));
        StandInServer.on("/zt-test/slow", r -> {
            // 1500 ms exceeds the 300 ms read timeout of the time-out case but not the 5000 ms
            // used elsewhere.
            Thread.sleep(1500);
            return StandInServer.Response.json("{}");
        });
        StandInServer.on("/zt-test/empty", r -> new StandInServer.Response(200, "application/json", new byte[0]));
        StandInServer.on("/zt-test/html", r -> new StandInServer.Response(200, "text/html", "<html/>".getBytes(StandardCharsets.UTF_8)));
    }

    /** Runs one request under the given context and waits for its callback on the main thread. */
    static Object[] call(Context context, String url, Map<String, String> params, int readTimeout) throws Exception {
        final Object[] result = new Object[2];
        new HttpRequest().create(context, HttpRequest.HttpMethod.POST, url, params, null,
                (retCode, json) -> {
                    // The callback must be delivered on the main thread.
                    assertTrue(Looper.myLooper() == Looper.getMainLooper());
                    result[0] = retCode;
                    result[1] = json;
                }, true, 5000, readTimeout).execute();
        // Polls up to about 10 seconds, idling the main looper so the callback can run.
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void postsFormAndHandsBackTheJsonAnswer() throws Exception {
        CoinPayEndpoints.openOrder("order-1", "merchant-key", "42", "600");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", "order-1");
        params.put("ts", "1700000000000");
        // The sign is the MD5 of the params as key=value pairs joined by "&", with the merchant
        // key appended without a separator.
        params.put("sign", MD5.getMD5("token=order-1&ts=1700000000000merchant-key"));

        Object[] result = call(RuntimeEnvironment.getApplication(), RequestUrls.GET_ORDER_INFO_URL, params, 5000);

        // Code 1 is success, with the parsed JSON as the second value.
        assertEquals(1, result[0]);
        JSONObject json = (JSONObject) result[1];
        assertEquals("0000", json.getString("result_code"));
        assertEquals("600", json.getJSONObject("record").getString("rec_amount"));
    }

    @Test
    public void mapsFailuresToTheCodesItsCallersRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> none = new LinkedHashMap<>();
        // Codes: 2 for an HTTP error status or unreachable host, 3 for a read time-out, 4 for an
        // empty body or null URL, 5 for a body that is not JSON.
        assertEquals("server error", 2, call(app, "https://coinpay.example/zt-test/status500", none, 5000)[0]);
        assertEquals("no such page", 2, call(app, "https://coinpay.example/zt-test/none", none, 5000)[0]);
        assertEquals("unknown host", 2, call(app, "https://nohost.invalid/", none, 5000)[0]);
        assertEquals("time-out", 3, call(app, "https://coinpay.example/zt-test/slow", none, 300)[0]);
        assertEquals("empty answer", 4, call(app, "https://coinpay.example/zt-test/empty", none, 5000)[0]);
        assertEquals("no URL", 4, call(app, null, none, 5000)[0]);
        assertEquals("not JSON", 5, call(app, "https://coinpay.example/zt-test/html", none, 5000)[0]);
    }
}
