/*
 * Stand-in of the plug-in host's init-config request (PluginDownloader, GET
 * open.platform.example/base/init with appkey, appid, plugin ("id|version,..." of the plug-ins the
 * client has), the device fields, rkey and signid). The signature is made with a session key that
 * is RSA-encrypted to the vendor's key, which the stand-in can't open: it checks that the request
 * carries the app, its plug-in list and the signature, and refuses one that doesn't (errno 1). A
 * complete request gets errno 0 and, in plain JSON, the config "data" the client parses: this
 * server offers no plug-ins, so its plug-in list is empty; the game's switches (GameInitParser
 * reads them) keep the client's defaults, third-party sign-in off, and update_type is what a test
 * set (0, no update check, unless set). While a test has set it down, it answers 503 with no body.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PluginConfigEndpoints {
    private static volatile boolean down;
    private static volatile int updateType;

    private PluginConfigEndpoints() {
    }

    public static void setDown(boolean value) {
        down = value;
    }

    /** 1: the game checks for an update, 2: a forced one, 0: none. */
    public static void setUpdateType(int value) {
        updateType = value;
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
            JSONObject data = new JSONObject().put("plugin", new JSONArray()).put("qtWhiteList", new JSONArray())
                    .put("register_sim_up", true).put("register_sim_down", true).put("register_random", true)
                    .put("register_sim_type", 1).put("register_no_sim_type", 0).put("register_wechat", false)
                    .put("wechat_appid", "").put("register_qq", false).put("register_weibo", false)
                    .put("register_agreement", false).put("qiku", "http://passport.phone-vendor.example/update/game.html")
                    .put("monitor_activity", true).put("monitor_webview", false).put("welcome_copy", "")
                    .put("sms_number", "106900000000000").put("update_type", updateType)
                    .put("kefu", "http://service.gamecenter.example/index.html?gkey=#appKey#")
                    .put("bbs", "http://bbs.gamecenter.example/forum-1163-1.html")
                    .put("deep_link", new JSONArray()).put("packages", new JSONArray());
            return StandInServer.Response.json(new JSONObject().put("errno", 0).put("data", data).toString());
        });
    }
}
