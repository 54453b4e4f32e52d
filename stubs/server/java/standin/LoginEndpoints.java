/*
 * Stand-in of the login servers. The login statistic (stats.example/system/login) is counted when
 * it names its page type (1, 2 or 3), device and game, and answered {"status":1}; anything else
 * gets {"status":0}. The account-name generator (api.gamehub.example/10/user/genname) speaks the
 * SDK's signed-request protocol (ActivityLauncher.buildSignedUrl): open() checks a request's sign
 * and reads its encrypted parameters with the request's DES key, seal() encrypts the answer with it.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class LoginEndpoints {
    private static final List<Map<String, String>> LOGIN_STATS = new CopyOnWriteArrayList<>();
    private static final AtomicInteger NAMES = new AtomicInteger();

    private LoginEndpoints() {
    }

    /** The login statistics received, each as its parameters, in order. */
    public static List<Map<String, String>> loginStats() {
        return new ArrayList<>(LOGIN_STATS);
    }

    static void register() {
        StandInServer.on("stats.example/system/login", request -> {
            Map<String, String> q = request.query;
            LOGIN_STATS.add(q);
            boolean ok = q.getOrDefault("pagetype", "").matches("[123]") && !q.getOrDefault("mid", "").isEmpty()
                    && !q.getOrDefault("appid", "").isEmpty() && !q.getOrDefault("from", "").isEmpty();
            return StandInServer.Response.json("{\"status\":" + (ok ? 1 : 0) + "}");
        });
        StandInServer.on("api.gamehub.example/10/user/genname", request -> {
            Map<String, String> params = open(request);
            if (params == null) {
                return seal(request, "{\"errno\":4010101,\"errmsg\":\"sign mismatch\"}");
            }
            String name = "player" + params.get("appid") + "_" + NAMES.incrementAndGet();
            return seal(request, "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"name\":\"" + name + "\"}}");
        });
    }

    /**
     * The parameters of a signed request, its "data" decrypted and added to the plain ones; null
     * when the sign doesn't match them.
     */
    private static Map<String, String> open(StandInServer.Request request) throws Exception {
        Map<String, String> params = new LinkedHashMap<>(request.query);
        String key = params.remove("deskey");
        String sign = params.remove("sign");
        String data = params.remove("data");
        if (key == null || sign == null || data == null) {
            return null;
        }
        params.putAll(StandInServer.parse(new String(des(Cipher.DECRYPT_MODE, key, Base64.getMimeDecoder().decode(data)),
                StandardCharsets.UTF_8)));
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            pairs.add(e.getKey() + "=" + e.getValue());
        }
        Collections.sort(pairs);
        return sign.equals(StandInServer.md5((String.join("&", pairs) + key).getBytes(StandardCharsets.UTF_8))) ? params : null;
    }

    /** The answer to a signed request: the JSON encrypted with the request's key. */
    private static StandInServer.Response seal(StandInServer.Request request, String json) throws Exception {
        String key = request.query.get("deskey");
        byte[] body = key == null ? json.getBytes(StandardCharsets.UTF_8)
                : Base64.getEncoder().encode(des(Cipher.ENCRYPT_MODE, key, json.getBytes(StandardCharsets.UTF_8)));
        return new StandInServer.Response(200, "text/plain; charset=utf-8", body);
    }

    private static byte[] des(int mode, String key, byte[] input) throws Exception {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
        return cipher.doFinal(input);
    }
}
