/*
 * Stand-in for the servers of the payment SDK's bundled stats SDK (com.fentenix.stats): the upload
 * address useractive, on data.stats.example, backup-data.stats.example and on 127.0.0.1 (the SDK
 * rewrites its upload URL to the address a host resolved to), and the HTTP DNS resolver /d, which
 * the setting fentenix.httpdns points at this machine. An upload is a session's head JSON with an
 * EventArray, ExCeptionArray or softlist; the answer counts what it carried, and tests read the
 * uploads back (uploads()). The resolver answers a name with its addresses as this JVM resolves
 * them (the hosts file), semicolon-separated, and with nothing for an unknown name.
 */
package standin;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayStatsEndpoints {
    private static final String[] HOSTS = {"data.stats.example", "backup-data.stats.example", "127.0.0.1"};
    private static final List<JSONObject> UPLOADS = Collections.synchronizedList(new ArrayList<JSONObject>());

    private PayStatsEndpoints() {
    }

    static void register() {
        for (String host : HOSTS) {
            StandInServer.on(host + "/useractive", PayStatsEndpoints::upload);
        }
        StandInServer.on("127.0.0.1/d", PayStatsEndpoints::resolve);
    }

    /** The uploads received so far, in order. */
    public static List<JSONObject> uploads() {
        synchronized (UPLOADS) {
            return new ArrayList<>(UPLOADS);
        }
    }

    private static StandInServer.Response upload(StandInServer.Request request) throws JSONException {
        JSONObject body;
        try {
            body = new JSONObject(request.bodyText());
        } catch (JSONException e) {
            return StandInServer.Response.text(400, "not JSON");
        }
        if (!body.has("header")) {
            return StandInServer.Response.text(400, "no head");
        }
        UPLOADS.add(body);
        return StandInServer.Response.json(new JSONObject().put("errno", 0)
                .put("events", count(body.optJSONArray("EventArray")))
                .put("exceptions", count(body.optJSONArray("ExCeptionArray")))
                .put("softlist", count(body.optJSONArray("softlist"))).toString());
    }

    private static int count(JSONArray array) {
        return array == null ? 0 : array.length();
    }

    private static StandInServer.Response resolve(StandInServer.Request request) {
        String name = request.params().getOrDefault("dn", "").replaceFirst("\\.$", "");
        StringBuilder ips = new StringBuilder();
        try {
            if (name.isEmpty()) {
                throw new UnknownHostException("no name asked");
            }
            for (InetAddress address : InetAddress.getAllByName(name)) {
                ips.append(ips.length() == 0 ? "" : ";").append(address.getHostAddress());
            }
        } catch (UnknownHostException e) {
            ips.setLength(0);
        }
        return StandInServer.Response.text(200, ips.toString());
    }
}
