package com.qihoo.gamecenter.sdk.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.stat.QHStatDo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpServerAgentImplTest {
    private static final String ORDER_URL = "https://mpay.example/mobile/test_srv_order.json";

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    private static HttpApi api() {
        return HttpServerAgentImpl.getInstance(RuntimeEnvironment.getApplication());
    }

    private static ArrayList<NameValuePair> order(String amount) {
        ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("amount", amount));
        form.add(new BasicNameValuePair("app_key", "k1"));
        form.add(new BasicNameValuePair("app_order_id", "game-7"));
        form.add(new BasicNameValuePair("product_id", "p1"));
        form.add(new BasicNameValuePair("user_id", "u1"));
        form.add(new BasicNameValuePair("sign", "0123456789abcdef0123456789abcdef"));
        return form;
    }

    @Test
    public void postsAFormOverHttpsAndWrapsTheAnswer() throws Exception {
        JSONObject answer = new JSONObject(api().post(order("600"), ORDER_URL));

        assertEquals("0", answer.getString("error_code"));
        JSONObject content = answer.getJSONObject("content");
        assertEquals("game-7", content.getString("app_order_id"));
        assertEquals("600", content.getString("amount"));
        assertTrue(content.getString("order_id").startsWith("SI"));
    }

    @Test
    public void vendorHostsAreReachedOverHttpsToo() throws Exception {
        JSONObject answer = new JSONObject(api().get("https://u.vendor.example/"));

        assertEquals("0", answer.getString("error_code"));
        assertEquals("/", answer.getJSONObject("content").getString("path"));
    }

    @Test
    public void anUnreachableServerGivesErrorTwoAndAConnectivityReport() throws Exception {
        // the probe runs after the first such failure in the process: make this one the first
        Field retryCount = HttpExecutor.class.getDeclaredField("retryCount");
        retryCount.setAccessible(true);
        // The field is static, so setInt takes null in place of an instance.
        retryCount.setInt(null, 0);
        // This request can't connect to port 1 over plain http, so it takes the unreachable-server
        // path.
        JSONObject answer = new JSONObject(api().get("http://mpay.example:1/mobile/test_srv_order.json"));

        assertEquals("2", answer.getString("error_code"));
        // The content is an empty string rather than being absent, so getString doesn't throw.
        assertEquals("", answer.getString("content"));
        String report = null;
        // The report arrives from another thread, so this polls up to 500 times at 10 ms, about 5
        // s, for it.
        for (int i = 0; i < 500 && report == null; i++) {
            for (String event : QHStatDo.recordedEvents()) {
                if (event.startsWith("sdk_http_neterr_err_info")) {
                    report = event;
                }
            }
            Thread.sleep(10);
        }
        // The report carries the status that the connectivity probe got back, which is 200 here.
        assertTrue(String.valueOf(report), report != null && report.contains("err_retry_status=200"));
    }

    @Test
    public void aFailedHandshakeGivesErrorThreeAndAnSslReport() throws Exception {
        // the server answers in plain http as soon as it is reached, so the TLS handshake fails
        final ServerSocket plain = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Accepts a single connection and answers in plain text; errors are ignored because the
        // client may drop the connection first.
        new Thread(() -> {
            try (Socket s = plain.accept()) {
                s.getOutputStream().write("HTTP/1.1 400 Bad Request\r\n\r\n".getBytes("US-ASCII"));
            } catch (Exception e) {
            }
        }).start();
        JSONObject answer = new JSONObject(api().get("https://mpay.example:" + plain.getLocalPort() + "/mobile/test_srv_order.json"));
        // The socket is closed only after the request has returned, so the handshake always
        // reaches it.
        plain.close();

        // A failed handshake gives error 3, and the last event is the ssl report naming the TLS
        // version.
        assertEquals("3", answer.getString("error_code"));
        String last = QHStatDo.recordedEvents().get(QHStatDo.recordedEvents().size() - 1);
        assertTrue(last, last.startsWith("sdk_http_ssl_err_info_656") && last.contains("err_sslversion=TLS"));
    }
}
