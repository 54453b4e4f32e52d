package com.fentenix.alpha.interfaces.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentenix.alpha.AppContext2;
import com.fentenix.alpha.interfaces.network.protocol.request.PayOrderReq;
import com.fentenix.alpha.network.IHttpReqTaskListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PayGatewayEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpReqTaskTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        AppContext2.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** Places an order and waits for the listener: "post" or "error", then the JSON it got. */
    private static Object[] order() throws Exception {
        // The listener writes into an array because the anonymous class can't assign a local. Slot
        // 0 is "post" or "error"; slot 1 is the JSON.
        final Object[] result = new Object[2];
        HttpReqTask.getInstance().orderPay(new PayOrderReq("transdata=x&sign=y&signtype=RSA", "401"), new IHttpReqTaskListener() {
            public void onPreExecute() {
            }

            public void onPostExecute(JSONObject json) {
                result[0] = "post";
                result[1] = json;
            }

            public void onError(JSONObject json) {
                result[0] = "error";
                result[1] = json;
            }

            public void dismissPD() {
            }
        });
        // Polls for up to 1000 rounds of 10 ms, about 10 s. The main looper is idled each round,
        // because the listener is called through it.
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer reached the listener", result[0]);
        return result;
    }

    /** The order goes out encrypted to the vendor key: the stand-in can't read it, and the listener gets Code -1. */
    @Test
    public void encryptedOrderEndsInTheNetworkFailure() throws Exception {
        // unreadable() accumulates across tests. Counting first makes the test look only at
        // entries added by this order.
        int before = PayGatewayEndpoints.unreadable().size();
        Object[] result = order();
        assertEquals("post", result[0]);
        assertEquals(-1, ((JSONObject) result[1]).getInt("Code"));
        List<String> unreadable = PayGatewayEndpoints.unreadable();
        assertEquals(before + 1, unreadable.size());
        // Entries are host plus path, e.g. "api-backup.example/v4/dpay". Cutting at the first '/'
        // drops the host.
        assertEquals("/v4/dpay", unreadable.get(before).substring(unreadable.get(before).indexOf('/')));
    }

    /** A host that can't be resolved (here through a proxy nobody knows) makes the task post to the next one. */
    @Test
    public void unknownHostSwitchesToTheNextHost() throws Exception {
        final List<String> asked = new ArrayList<>();
        ProxySelector saved = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only https hosts starting with "api" are steered; every other connection goes
                // direct.
                if (!"https".equals(uri.getScheme()) || !uri.getHost().startsWith("api")) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                // Every attempt is recorded, retries included.
                asked.add(uri.getHost());
                // api.example goes through a proxy whose address is never resolved, so its request
                // fails. The backup host goes direct.
                return Collections.singletonList(uri.getHost().equals("api.example")
                        ? new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("unknown.invalid", 8080))
                        : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        Object[] result;
        try {
            result = order();
        } finally {
            // The default selector is process-wide and must be put back even when order() throws.
            ProxySelector.setDefault(saved);
        }
        assertEquals(-1, ((JSONObject) result[1]).getInt("Code"));
        // The LinkedHashSet drops retries but keeps first-attempt order, so the primary host must
        // be tried before the backup.
        assertEquals(Arrays.asList("api.example", "api-backup.example"), new ArrayList<>(new LinkedHashSet<>(asked)));
        List<String> unreadable = PayGatewayEndpoints.unreadable();
        // The last request the server couldn't read must have gone to the backup host.
        assertEquals("api-backup.example/v4/dpay", unreadable.get(unreadable.size() - 1));
    }
}
