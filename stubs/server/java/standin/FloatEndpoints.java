/*
 * Stand-in endpoints of the float window (com.qihoo.gamecenter.sdk.suspend): the game's float info
 * (float.example/float/info: its icon and the keys of the menu items it offers), the menu config
 * (float.example/float/menu: every item the server knows, its key, title, icon and page) and the
 * BBS pop-up at start (api.gamecenter.example/10/popup/bbs, a signed request as LoginEndpoints
 * reads them: the forum page to open, none unless a test set one).
 */
package standin;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FloatEndpoints {
    private static final String[][] MENU = {
            {"float_personal", "Me", ""},
            {"float_bbs", "Forum", ""},
            {"float_setting", "Settings", ""},
            {"float_live", "Live", "http://float.example/page/live"},
            {"float_shop", "Shop", "http://float.example/page/shop"}};
    private static volatile String bbsPopup = "";

    private FloatEndpoints() {
    }

    /** The forum page the next starts pop up ("" none). */
    public static void setBbsPopup(String url) {
        bbsPopup = url;
    }

    static void register() {
        StandInServer.on("float.example/float/info", request -> {
            if (StandInServer.missing(request.query, "pkg") != null) {
                return StandInServer.Response.json("{\"errno\":1,\"errmsg\":\"no pkg\"}");
            }
            JSONArray keys = new JSONArray();
            for (String[] item : MENU) {
                keys.put(item[0]);
            }
            return StandInServer.Response.json(new JSONObject().put("errno", 0)
                    .put("data", new JSONObject().put("icon", "").put("items", keys)).toString());
        });
        StandInServer.on("float.example/float/menu", request -> {
            if (StandInServer.missing(request.query, "pkg", "ts") != null) {
                return StandInServer.Response.json("{\"errno\":1,\"errmsg\":\"no pkg or ts\"}");
            }
            JSONArray items = new JSONArray();
            for (String[] item : MENU) {
                items.put(new JSONObject().put("key", item[0]).put("title", item[1]).put("icon", "").put("url", item[2]));
            }
            return StandInServer.Response.json(new JSONObject().put("errno", 0).put("data", items).toString());
        });
        StandInServer.on("float.example/page/live", request -> StandInServer.Response.text(200, "live"));
        StandInServer.on("float.example/page/shop", request -> StandInServer.Response.text(200, "shop"));
        StandInServer.on("api.gamecenter.example/10/popup/bbs", request -> {
            Map<String, String> params = LoginEndpoints.open(request);
            if (params == null) {
                return LoginEndpoints.seal(request, "{\"errno\":4010101,\"errmsg\":\"sign mismatch\"}");
            }
            return LoginEndpoints.seal(request, new JSONObject().put("errno", 0)
                    .put("data", new JSONObject().put("bbs", bbsPopup)).toString());
        });
    }
}
