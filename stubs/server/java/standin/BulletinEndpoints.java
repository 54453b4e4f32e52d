/*
 * Stand-in of the bulletin servers the support module asks after the game starts and after a
 * login. They speak the SDK's signed-request protocol (LoginEndpoints.open/seal: the request's
 * sign is checked, its answer encrypted with its DES key). Nothing is published until a test
 * publishes it, and a request with a wrong sign gets errno 4010101.
 *
 * - api.bulletin.example/10/popup/popwin: the pop-up window (publishPopwin: its h5_url, the page of
 *   function code 2073, and its popwin settings); errno 1 when none is published.
 * - api.service.example/10/popup/activity: the activity bulletin (publishActivity: "match", a
 *   picture shown by function code 2072, or "normal", a text) and the horse lamps (publishLamp);
 *   errno 1 when neither is published.
 * - api.service.example/10/user/profile: the user of the request's access token (an account of
 *   LoginEndpoints), its words for the bulletin's bottom bar; errno 4010201 for an unknown token.
 * - api.service.example/pic?w=..&h=..: a picture of that size, a bulletin's background.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BulletinEndpoints {
    private static volatile String h5Url;
    private static volatile JSONObject popwin;
    private static volatile JSONObject activity;
    private static final List<JSONObject> LAMPS = new CopyOnWriteArrayList<>();

    private BulletinEndpoints() {
    }

    /** The pop-up window: the page it opens and its settings (id, showtimes, when_pop, qids, ...). */
    public static void publishPopwin(String url, JSONObject settings) {
        h5Url = url;
        popwin = settings;
    }

    /** The activity bulletin (type, id, showtimes, needlogin, background, ext, qids, ...). */
    public static void publishActivity(JSONObject bulletin) {
        activity = bulletin;
    }

    /** A horse lamp (type "lamp", title, description, background, direct_url, showtimes, qids, ...). */
    public static void publishLamp(JSONObject lamp) {
        LAMPS.add(lamp);
    }

    /** Withdraws everything published. */
    public static void withdrawAll() {
        h5Url = null;
        popwin = null;
        activity = null;
        LAMPS.clear();
    }

    static void register() {
        StandInServer.on("api.bulletin.example/10/popup/popwin", request -> answer(request, () -> popwin == null ? null
                : new JSONObject().put("h5_url", h5Url == null ? "" : h5Url).put("popwin", popwin)));
        StandInServer.on("api.service.example/10/popup/activity", request -> answer(request, () -> {
            if (activity == null && LAMPS.isEmpty()) {
                return null;
            }
            JSONObject data = new JSONObject().put("lamp", new JSONArray(LAMPS));
            return activity == null ? data : data.put("activity", activity);
        }));
        StandInServer.on("api.service.example/10/user/profile", request -> {
            Map<String, String> params = LoginEndpoints.open(request);
            String name = params == null ? null : LoginEndpoints.accountOfToken(params.getOrDefault("access_token", ""));
            if (name == null) {
                return seal(request, new JSONObject().put("errno", 4010201).put("errmsg", "unknown token"));
            }
            JSONObject user = new JSONObject().put("avatar", "").put("word_score", name + " score")
                    .put("word_invite", name + " invite");
            return seal(request, new JSONObject().put("errno", 0).put("data", new JSONObject().put("user", user)));
        });
        StandInServer.on("api.service.example/pic", request -> {
            int w = Integer.parseInt(request.query.getOrDefault("w", "400"));
            int h = Integer.parseInt(request.query.getOrDefault("h", "300"));
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x2E7D32));
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new StandInServer.Response(200, "image/png", out.toByteArray());
        });
    }

    private interface Data {
        JSONObject get() throws Exception;
    }

    private static StandInServer.Response answer(StandInServer.Request request, Data data) throws Exception {
        if (LoginEndpoints.open(request) == null) {
            return seal(request, new JSONObject().put("errno", 4010101).put("errmsg", "sign mismatch"));
        }
        JSONObject published = data.get();
        return seal(request, published == null ? new JSONObject().put("errno", 1).put("errmsg", "nothing published")
                : new JSONObject().put("errno", 0).put("errmsg", "").put("data", published));
    }

    private static StandInServer.Response seal(StandInServer.Request request, JSONObject answer) throws Exception {
        return LoginEndpoints.seal(request, answer.toString());
    }
}
