/*
 * Stand-in of the anti-addiction query (pay.gamesvc.example/user/check_authentication.json, GET
 * with qids and access_token). The server knows the users a test recorded with setStatus: each
 * with its access token and real-name status (0 no record, 1 minor, 2 adult). A request whose
 * token is not the one recorded for the user is refused (errno). While a test has set the server
 * down, it answers 503 with no body.
 * Also the real-name registration (api.example/internal/authentication_v2.json): its form carries
 * the name and ID number DES-encrypted (d) under a key sent encrypted to the vendor's RSA key (k),
 * which this stand-in can't open. A request with both gets real-name switched on, the form shown,
 * and its check refused (code 0, not the 999 of a success); one without them gets errno 1.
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
        StandInServer.on("api.example/internal/authentication_v2.json", request -> {
            String form = request.bodyText();
            if (!form.contains("name=\"k\"") || !form.contains("name=\"d\"")) {
                return StandInServer.Response.json("{\"errno\":1,\"errmsg\":\"k and d are needed\"}");
            }
            return StandInServer.Response.json("{\"errno\":0,\"ret\":{\"switch\":\"1\",\"prompt\":\"1\",\"code\":\"0\","
                    + "\"msg\":\"the name and ID number are encrypted to the vendor's key: they can't be checked here\"}}");
        });
    }
}
