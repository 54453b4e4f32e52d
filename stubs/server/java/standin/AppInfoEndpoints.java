/*
 * Stand-in endpoint of the app-info server (com.qihoo.alliance): the GET
 * android.api.videohub.example/group/?method=group.assistv2&n=<Base64 of comma-separated package names>.
 * It answers the info a test published for each asked package; a request for a package it doesn't
 * know, or one it can't read, gets 404 or 400.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class AppInfoEndpoints {
    private static final Map<String, JSONObject> PUBLISHED = new ConcurrentHashMap<>();

    private AppInfoEndpoints() {
    }

    /** Makes the server know the package's app: its name, version and the SDK version it embeds. */
    public static void publish(String pkg, String appName, int versionCode, String versionName, String sdkVersion) throws Exception {
        PUBLISHED.put(pkg, new JSONObject().put("appName", appName).put("versionCode", versionCode)
                .put("versionName", versionName).put("timeStamp", System.currentTimeMillis()).put("qSDKVersion", sdkVersion));
    }

    static void register() {
        StandInServer.on("android.api.videohub.example/group/", AppInfoEndpoints::group);
    }

    private static StandInServer.Response group(StandInServer.Request request) throws Exception {
        String names;
        try {
            names = new String(Base64.getDecoder().decode(request.query.getOrDefault("n", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            names = "";
        }
        if (!"group.assistv2".equals(request.query.get("method")) || names.isEmpty()) {
            return StandInServer.Response.text(400, "bad method or n");
        }
        JSONObject apps = new JSONObject();
        for (String pkg : names.split(",")) {
            JSONObject app = PUBLISHED.get(pkg);
            if (app == null) {
                return StandInServer.Response.text(404, "no app " + pkg);
            }
            apps.put(pkg, app);
        }
        return StandInServer.Response.json(new JSONObject().put("errno", 0).put("data", new JSONObject().put("data", apps)).toString());
    }
}
