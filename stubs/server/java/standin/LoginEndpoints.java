/*
 * Stand-in of the login servers. The login statistic (stats.example/system/login) is counted when
 * it names its page type (1, 2 or 3), device and game, and answered {"status":1}; anything else
 * gets {"status":0}. The account-name generator (api.gamehub.example/10/user/genname) speaks the
 * SDK's signed-request protocol (ActivityLauncher.buildSignedUrl): open() checks a request's sign
 * and reads its encrypted parameters with the request's DES key, seal() encrypts the answer with it.
 *
 * The login server (login.example/sdk/...) keeps its accounts in memory: reg registers a name with
 * its password's digest (a signed request; it needs a captcha from captcha, whose code a test reads
 * with captchaCode), login logs in by type (2 name and password digest, 3 name and a token it
 * issued, 4 the Q cookie of an earlier login, 5 mobile number and SMS code; 3 wrong passwords in a
 * row make a captcha necessary), sendsms sends a code to a mobile number's outbox (smsCode), onekey
 * registers the phone's own number and answers a one-time token for it. A login answers the
 * account with new Q and T cookies and an access token. agreement.example serves the licence and
 * user-experience pages the login screens open.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginEndpoints {
    private static final List<Map<String, String>> LOGIN_STATS = new CopyOnWriteArrayList<>();
    private static final AtomicInteger NAMES = new AtomicInteger();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicInteger QIDS = new AtomicInteger(100000);
    /** name -> {qid, password digest ("" for none), kind} */
    private static final Map<String, String[]> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Set<String> GENERATED = ConcurrentHashMap.newKeySet();
    private static final Map<String, Integer> FAILURES = new ConcurrentHashMap<>();
    private static final Map<String, String> CAPTCHAS = new ConcurrentHashMap<>();
    private static final Map<String, String> SMS = new ConcurrentHashMap<>();
    /** token or Q cookie -> name */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    /** Digits 0-9 in a 3x5 pixel font, a row of three bits each. */
    private static final int[][] DIGITS = {{7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7},
            {5, 5, 7, 1, 1}, {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    private LoginEndpoints() {
    }

    /** The login statistics received, each as its parameters, in order. */
    public static List<Map<String, String>> loginStats() {
        return new ArrayList<>(LOGIN_STATS);
    }

    /** The code of the captcha with this id, null when there is none. */
    public static String captchaCode(String sc) {
        return CAPTCHAS.get(sc);
    }

    /** An account a test registers (as reg would): its password's MD5; answers its qid. */
    public static String addAccount(String name, String password) {
        return newAccount(name, StandInServer.md5(password.getBytes(StandardCharsets.UTF_8)), "normal")[0];
    }

    /** The last SMS code sent to the mobile number, null when none was sent. */
    public static String smsCode(String mobile) {
        return SMS.get(mobile);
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
            GENERATED.add(name);
            return seal(request, "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"name\":\"" + name + "\"}}");
        });
        StandInServer.on("login.example/sdk/reg", request -> {
            Map<String, String> params = open(request);
            if (params == null) {
                return seal(request, "{\"errno\":4010101,\"errmsg\":\"sign mismatch\"}");
            }
            String name = params.getOrDefault("username", "");
            int errno = checkCaptcha(params);
            if (errno == 0 && (name.isEmpty() || params.getOrDefault("password", "").isEmpty())) {
                errno = 5006;
            } else if (errno == 0 && ACCOUNTS.containsKey(name)) {
                errno = 1037;
            }
            if (errno != 0) {
                return seal(request, error(errno, "registration refused").toString());
            }
            String[] account = newAccount(name, params.get("password"), GENERATED.contains(name) ? "guest" : "normal");
            return seal(request, error(0, "").put("data", new JSONObject().put("qid", account[0]).put("username", name)).toString());
        });
        StandInServer.on("login.example/sdk/captcha", request -> {
            String sc = UUID.randomUUID().toString();
            String code = String.format("%04d", RANDOM.nextInt(10000));
            CAPTCHAS.put(sc, code);
            return StandInServer.Response.json(new JSONObject().put("sc", sc).put("bitmap", png(code)).toString());
        });
        StandInServer.on("login.example/sdk/sendsms", request -> {
            Map<String, String> params = request.params();
            String mobile = params.getOrDefault("mobile", "");
            if (!mobile.matches("1\\d{10}")) {
                return StandInServer.Response.json(error(1034, "not a mobile number").toString());
            }
            if ("new".equals(params.get("mode")) && ACCOUNTS.containsKey(mobile)) {
                return StandInServer.Response.json(error(1037, "the number has an account").toString());
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            SMS.put(mobile, code);
            System.out.println("stand-in SMS to " + mobile + ": " + code);
            return StandInServer.Response.json(error(0, "").toString());
        });
        StandInServer.on("login.example/sdk/onekey", request -> {
            String mobile = request.params().getOrDefault("mobile", "");
            if (mobile.isEmpty()) {
                return StandInServer.Response.json(error(9997, "no mobile number").toString());
            }
            boolean exists = ACCOUNTS.containsKey(mobile);
            if (!exists) {
                newAccount(mobile, "", "phone");
            }
            String token = UUID.randomUUID().toString();
            TOKENS.put(token, mobile);
            return StandInServer.Response.json(error(exists ? 1037 : 0, "").put("tmptoken", token).put("mobile", mobile).toString());
        });
        for (String page : new String[] {"license", "experience"}) {
            StandInServer.on("agreement.example/" + page + ".html", request -> new StandInServer.Response(200,
                    "text/html; charset=utf-8", ("<html><body><h1>" + page + "</h1></body></html>").getBytes(StandardCharsets.UTF_8)));
        }
        StandInServer.on("login.example/sdk/login", request -> StandInServer.Response.json(login(request.params()).toString()));
    }

    private static JSONObject login(Map<String, String> p) throws JSONException {
        String name = p.getOrDefault("account", "");
        switch (p.getOrDefault("type", "")) {
            case "2": {
                String[] account = ACCOUNTS.get(name);
                if (name.isEmpty()) {
                    return error(5006, "account name empty");
                } else if (account == null) {
                    return error(5007, "no such account");
                }
                if (FAILURES.getOrDefault(name, 0) >= 3) {
                    int errno = checkCaptcha(p);
                    if (errno != 0) {
                        return error(errno, "captcha");
                    }
                }
                if (account[1].isEmpty() || !account[1].equals(p.get("password"))) {
                    FAILURES.merge(name, 1, Integer::sum);
                    return error(5009, "wrong password");
                }
                FAILURES.remove(name);
                return loggedIn(name);
            }
            case "3":
                return name.equals(TOKENS.remove(p.getOrDefault("token", ""))) ? loggedIn(name) : error(4010207, "token expired");
            case "4": {
                String session = null;
                for (String cookie : p.getOrDefault("qt", "").split(";")) {
                    session = cookie.trim().startsWith("Q=") ? SESSIONS.get(cookie.trim()) : session;
                }
                return session != null ? loggedIn(session) : error(4010207, "login expired");
            }
            case "5": {
                String code = SMS.get(name);
                if (code == null || !code.equals(p.get("smscode"))) {
                    return error(5012, "wrong sms code");
                }
                SMS.remove(name);
                if (!ACCOUNTS.containsKey(name)) {
                    newAccount(name, "", "phone");
                }
                return loggedIn(name);
            }
            default:
                return error(5012, "unknown login type");
        }
    }

    private static String[] newAccount(String name, String password, String kind) {
        String[] account = {String.valueOf(QIDS.incrementAndGet()), password, kind};
        ACCOUNTS.put(name, account);
        return account;
    }

    /** The account name an access token was issued to, or null. */
    static String accountOfToken(String token) {
        return TOKENS.get(token);
    }

    /** Logs an account in as a login request would (a test's shortcut past the login screens): its qid and access token. */
    public static String[] logIn(String name) throws JSONException {
        JSONObject user = loggedIn(name).getJSONObject("user");
        return new String[] {user.getString("qid"), new JSONObject(user.getString("qoauth_token")).getString("access_token")};
    }

    /** The account an access token of a login belongs to: its name and qid, or null. */
    static String[] accountOf(String accessToken) {
        String name = accessToken == null ? null : TOKENS.get(accessToken);
        return name == null ? null : new String[] {name, ACCOUNTS.get(name)[0]};
    }

    /** The answer of a login: the account, new cookies and an access token. */
    private static JSONObject loggedIn(String name) throws JSONException {
        String[] account = ACCOUNTS.get(name);
        String q = "Q=" + UUID.randomUUID();
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(q, name);
        TOKENS.put(accessToken, name);
        JSONObject token = new JSONObject().put("access_token", accessToken).put("expires_in", 36000).put("qid", account[0]);
        return error(0, "").put("user", new JSONObject().put("qid", account[0]).put("username", name).put("q", q)
                .put("t", "T=" + UUID.randomUUID()).put("type", account[2]).put("qoauth_token", token.toString()));
    }

    /** 0 when the request names a captcha and its code, 5010 when it names none, 5011 when the code is wrong. */
    private static int checkCaptcha(Map<String, String> params) {
        String code = CAPTCHAS.remove(params.getOrDefault("sc", ""));
        if (code == null) {
            return 5010;
        }
        return code.equals(params.get("captcha")) ? 0 : 5011;
    }

    private static JSONObject error(int errno, String errmsg) throws JSONException {
        return new JSONObject().put("errno", errno).put("errmsg", errmsg);
    }

    /** The code drawn in dark digits on white, Base64 of a PNG. */
    private static String png(String code) throws Exception {
        int scale = 6;
        BufferedImage image = new BufferedImage((code.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int col = x / scale - 1;
                int row = y / scale - 1;
                boolean on = col >= 0 && col % 4 < 3 && col / 4 < code.length() && row >= 0 && row < 5
                        && (DIGITS[code.charAt(col / 4) - '0'][row] >> (2 - col % 4) & 1) == 1;
                image.setRGB(x, y, on ? 0x202020 : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * The parameters of a signed request, its "data" decrypted and added to the plain ones; null
     * when the sign doesn't match them.
     */
    static Map<String, String> open(StandInServer.Request request) throws Exception {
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
    static StandInServer.Response seal(StandInServer.Request request, String json) throws Exception {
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
