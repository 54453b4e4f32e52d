/*
 * Stand-in endpoints of the float window (com.qihoo.gamecenter.sdk.suspend): the game's float info
 * (float.example/float/info: its icon and the keys of the menu items it offers), the menu config
 * (float.example/float/menu: every item the server knows, its key, title, icon and page) and the
 * BBS pop-up at start (api.gamecenter.example/10/popup/bbs, a signed request as LoginEndpoints
 * reads them: the forum page to open, none unless a test set one) and the personal centre
 * (float.example/personal/info: the user whose login the access token is, named by the account,
 * the grid's six slots, the service slot naming the asking game's package and the SDK's container,
 * and the list, among them the coupon-exchange item).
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
    private static final String[][] GRID = {
            {"wallet", "Wallet"}, {"gift", "My gifts"}, {"service", "Service"},
            {"friend", "Friends"}, {"float_shop", "Shop"}, {"bbs", "Forum"}};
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
        StandInServer.on("float.example/personal/info", request -> {
            if (StandInServer.missing(request.query, "pkg") != null) {
                return StandInServer.Response.json("{\"errno\":1,\"errmsg\":\"no pkg\"}");
            }
            JSONObject data = new JSONObject().put("skin_h", "").put("skin_v", "").put("friend_pkg", request.query.get("pkg"));
            String[] account = LoginEndpoints.accountOf(request.query.get("access_token"));
            if (account != null && account[1].equals(request.query.get("qid"))) {
                data.put("user", new JSONObject().put("qid", account[1]).put("nick", account[0]).put("avatar", "")
                        .put("vip_url", "http://float.example/page/vip"));
            }
            JSONArray grid = new JSONArray();
            for (String[] slot : GRID) {
                JSONObject item = new JSONObject().put("name", slot[0]).put("title", slot[1]).put("icon", "")
                        .put("url", "http://float.example/page/" + slot[0]);
                if ("service".equals(slot[0])) {
                    // customer service opens in the asking game's SDK container
                    item.put("pkg", request.query.get("pkg")).put("activity", "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                }
                grid.put(item);
            }
            data.put("grid", grid);
            data.put("items", new JSONArray()
                    .put(new JSONObject().put("type", "1").put("name", "float_coupon_exchangecode").put("title", "Exchange a coupon code")
                            .put("desc", "Coupons for this game").put("icon", "").put("url", "http://float.example/page/coupon"))
                    .put(new JSONObject().put("type", "0").put("name", "float_daily_gift").put("title", "Daily gift")
                            .put("desc", "A gift each day you play").put("icon", "").put("url", "http://float.example/page/daily")));
            return StandInServer.Response.json(new JSONObject().put("errno", 0).put("data", data).toString());
        });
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
