/*
 * Stand-in of the plug-in host's init-config request (PluginDownloader, GET
 * open.platform.example/base/init with appkey, appid, plugin ("id|version,..." of the plug-ins the
 * client has), the device fields, rkey and signid). The signature is made with a session key that
 * is RSA-encrypted to the vendor's key, which the stand-in can't open: it checks that the request
 * carries the app, its plug-in list and the signature, and refuses one that doesn't (errno 1). A
 * complete request gets errno 0 and, in plain JSON, the config "data" the client parses: this
 * server offers no plug-ins, so its plug-in list is empty. While a test has set it down, it answers
 * 503 with no body.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PluginConfigEndpoints {
    private static volatile boolean down;

    private PluginConfigEndpoints() {
    }

    public static void setDown(boolean value) {
        down = value;
    }

    static void register() {
        StandInServer.on("open.platform.example/base/init", request -> {
            if (down) {
                return StandInServer.Response.text(503, "");
            }
            String missing = StandInServer.missing(request.params(), "appkey", "appid", "plugin", "rkey", "signid");
            if (missing != null) {
                return StandInServer.Response.json(new JSONObject().put("errno", 1).put("errmsg", "missing " + missing).toString());
            }
            return StandInServer.Response.json(new JSONObject().put("errno", 0)
                    .put("data", new JSONObject().put("plugin", new JSONArray())).toString());
        });
    }
}
