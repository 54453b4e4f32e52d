/*
 * Stand-in of the anti-addiction query (pay.gamesvc.example/user/check_authentication.json, GET
 * with qids and access_token). The server knows the users a test recorded with setStatus: each
 * with its access token and real-name status (0 no record, 1 minor, 2 adult). A request whose
 * token is not the one recorded for the user is refused (errno). While a test has set the server
 * down, it answers 503 with no body.
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AntiAddictionEndpoints {
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> STATUS = new ConcurrentHashMap<>();
    private static volatile boolean down;

    private AntiAddictionEndpoints() {
    }

    public static void setStatus(String qid, String accessToken, int status) {
        TOKENS.put(qid, accessToken);
        STATUS.put(qid, status);
    }

    public static void setDown(boolean value) {
        down = value;
    }

    static void register() {
        StandInServer.on("pay.gamesvc.example/user/check_authentication.json", request -> {
            if (down) {
                return StandInServer.Response.text(503, "");
            }
            String qid = request.query.getOrDefault("qids", "");
            String token = request.query.get("access_token");
            if (token == null || !token.equals(TOKENS.get(qid))) {
                return StandInServer.Response.json("{\"errno\":4010201,\"errmsg\":\"invalid access_token\"}");
            }
            return StandInServer.Response.json("{\"errno\":0,\"ret\":[{\"qid\":\"" + qid + "\",\"status\":" + STATUS.get(qid) + "}]}");
        });
    }
}
