/*
 * Stand-in of the share switch server (api.share.example/10/user/getsharewayswitch), a signed
 * request as LoginEndpoints reads them: it switches every share way on, and names the game's
 * WeChat app id after the asking game's key.
 */
package standin;

import java.util.Map;

import org.json.JSONObject;

public final class ShareEndpoints {
    private ShareEndpoints() {
    }

    static void register() {
        StandInServer.on("api.share.example/10/user/getsharewayswitch", request -> {
            Map<String, String> params = LoginEndpoints.open(request);
            if (params == null) {
                return LoginEndpoints.seal(request, "{\"errno\":4010101,\"errmsg\":\"sign mismatch\"}");
            }
            JSONObject ways = new JSONObject().put("weixin_timeline", 1).put("weixin_friends", 1)
                    .put("sina_weibo", 1).put("sms", 1).put("copy", 1);
            JSONObject data = new JSONObject().put("shareWays", ways).put("wxid", "wx" + params.get("appid"));
            return LoginEndpoints.seal(request, new JSONObject().put("errno", 0).put("data", data).toString());
        });
    }
}
