/*
 * Stand-in of the quit dialog's content servers: onexit (api.service.example/9/popup/onexit, a
 * signed request as LoginEndpoints reads them) offers one activity entry for the asking game, with
 * its button and page; getexit (exit.service.example/msdk/getexit/...) names the exit picture,
 * exit.png, a plain picture made here. A test can withdraw the entry (setNoEntry): onexit then
 * answers its data without the list.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class QuitEndpoints {
    private static volatile boolean noEntry;

    private QuitEndpoints() {
    }

    public static void setNoEntry(boolean none) {
        noEntry = none;
    }

    static void register() {
        StandInServer.on("api.service.example/9/popup/onexit", request -> {
            Map<String, String> params = LoginEndpoints.open(request);
            if (params == null) {
                return LoginEndpoints.seal(request, "{\"errno\":4010101,\"errmsg\":\"sign mismatch\"}");
            }
            JSONObject entry = new JSONObject().put("type", "activity").put("id", "exit-" + params.get("appid"))
                    .put("title", "Come back tomorrow").put("url", "http://bbs.gamecenter.example/forum-1163-1.html")
                    .put("weight", 1).put("btn_txt", "Open").put("btn_url", "http://bbs.gamecenter.example/forum-1163-1.html");
            JSONObject data = new JSONObject().put("kefu", "");
            if (!noEntry) {
                data.put("onexitList", new JSONArray().put(entry));
            }
            return LoginEndpoints.seal(request, new JSONObject().put("errno", 0).put("errmsg", "").put("time", 0).put("data", data).toString());
        });
        StandInServer.on("exit.service.example/msdk/getexit/", request -> {
            JSONObject content = new JSONObject().put("window_pic", "http://exit.service.example/msdk/exit.png").put("news", new JSONArray());
            JSONObject data = new JSONObject().put("window_type", "news").put("window_content", content);
            return StandInServer.Response.json(new JSONObject().put("errno", 0).put("errmsg", "").put("data", data).toString());
        });
        StandInServer.on("exit.service.example/msdk/exit.png", request -> {
            BufferedImage image = new BufferedImage(307, 120, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(new java.awt.Color(0xFB6A00));
            g.fillRect(0, 0, 307, 120);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new StandInServer.Response(200, "image/png", out.toByteArray());
        });
    }
}
