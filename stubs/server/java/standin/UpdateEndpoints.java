/*
 * Stand-in endpoints of the app-update server: the version query (/index/upgrade) and the APK
 * download its answer points at. The server knows the versions a test published; each APK is
 * built on request with aapt from a manifest naming the package and version.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UpdateEndpoints {
    private static final String PACKAGE = "[A-Za-z]\\w*(\\.[A-Za-z]\\w*)+";
    private static final Map<String, Integer> PUBLISHED = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> APKS = new ConcurrentHashMap<>();

    private UpdateEndpoints() {
    }

    /** Makes {@code versionCode} the newest version of the package that the server offers. */
    public static void publish(String packageName, int versionCode) {
        PUBLISHED.put(packageName, versionCode);
    }

    static void register() {
        StandInServer.on("update-server.example/index/upgrade", UpdateEndpoints::upgrade);
        StandInServer.on("update-download.example/apk", UpdateEndpoints::download);
    }

    /** An update when a newer version than the asking one is published, else the asking version. */
    private static StandInServer.Response upgrade(StandInServer.Request request) throws Exception {
        String pkg = request.query.getOrDefault("package", "");
        if (!pkg.matches(PACKAGE)) {
            return badRequest("package");
        }
        int asking = toInt(request.query.get("version"));
        Integer newest = PUBLISHED.get(pkg);
        StringBuilder json = new StringBuilder("{\"package\":\"").append(pkg).append('"');
        if (newest != null && newest > asking) {
            byte[] apk = apk(pkg, newest);
            json.append(",\"version_code\":").append(newest)
                    .append(",\"url\":\"https://update-download.example/apk?package=").append(pkg)
                    .append("&version_code=").append(newest).append('"')
                    .append(",\"size\":").append(apk.length)
                    .append(",\"md5\":\"").append(StandInServer.md5(apk)).append('"');
        } else {
            json.append(",\"version_code\":").append(asking);
        }
        // keepLive 0: the engine doesn't start waking the app store's service
        return StandInServer.Response.json(json.append(",\"config\":{\"keepLive\":0}}").toString());
    }

    private static StandInServer.Response download(StandInServer.Request request) throws Exception {
        String pkg = request.query.getOrDefault("package", "");
        int version = toInt(request.query.get("version_code"));
        if (!pkg.matches(PACKAGE) || version < 1) {
            return badRequest("package or version_code");
        }
        return new StandInServer.Response(200, "application/vnd.android.package-archive", apk(pkg, version));
    }

    private static byte[] apk(String pkg, int version) throws Exception {
        String key = pkg + "@" + version;
        byte[] apk = APKS.get(key);
        if (apk != null) {
            return apk;
        }
        Path dir = Files.createTempDirectory("stand-in-apk");
        Path manifest = dir.resolve("AndroidManifest.xml");
        Path out = dir.resolve("update.apk");
        Files.write(manifest, ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
                + "\" android:versionCode=\"" + version + "\" android:versionName=\"" + version + "\"><application/></manifest>")
                .getBytes(StandardCharsets.UTF_8));
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.toString())
                .redirectErrorStream(true).start();
        String log = new String(StandInServer.readAll(aapt.getInputStream()), StandardCharsets.UTF_8);
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt: " + log);
        }
        apk = Files.readAllBytes(out);
        Files.delete(out);
        Files.delete(manifest);
        Files.delete(dir);
        APKS.put(key, apk);
        return apk;
    }

    private static StandInServer.Response badRequest(String what) {
        return StandInServer.Response.text(400, "bad " + what);
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
