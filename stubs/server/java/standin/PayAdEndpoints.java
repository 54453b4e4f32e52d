/*
 * Stand-in of the pay ad server (relation.api.example): after a payment the SDK asks
 * /9/popup/pay?appkey=..&rmb=<fen paid in cash> for an ad. A cash payment for a game with an app key
 * gets an ad whose picture (/9/popup/ad.png, a plain PNG made here) and link name the game and the
 * amount; anything else gets errno 1 (no ad). The float window's ads (ads.float.example/list?pkg=..&user=..)
 * offer a logged-in user of a game the coupon exchange-code ad (float_coupon_exchangecode); no user,
 * code 1.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public final class PayAdEndpoints {
    private PayAdEndpoints() {
    }

    static void register() {
        StandInServer.on("relation.api.example/9/popup/pay", request -> {
            Map<String, String> p = request.query;
            String appKey = p.getOrDefault("appkey", "");
            JSONObject answer = new JSONObject();
            if (appKey.isEmpty() || !p.getOrDefault("rmb", "").matches("[1-9][0-9]*")) {
                return StandInServer.Response.json(answer.put("errno", "1").put("errmsg", "no ad").toString());
            }
            String ad = "appkey=" + appKey + "&rmb=" + p.get("rmb");
            return StandInServer.Response.json(answer.put("errno", "0").put("data", new JSONObject()
                    .put("imageUrl", "https://relation.api.example/9/popup/ad.png?" + ad)
                    .put("link", "https://relation.api.example/9/popup/page?" + ad)).toString());
        });
        StandInServer.on("ads.float.example/list", request -> {
            Map<String, String> p = request.query;
            JSONObject answer = new JSONObject();
            if (p.getOrDefault("user", "").isEmpty() || p.getOrDefault("pkg", "").isEmpty()) {
                return StandInServer.Response.json(answer.put("code", 1).toString());
            }
            String ad = "pkg=" + p.get("pkg") + "&user=" + p.get("user");
            return StandInServer.Response.json(answer.put("code", 0).put("items", new org.json.JSONArray().put(new JSONObject()
                    .put("type", "1").put("name", "float_coupon_exchangecode").put("title", "exchange code for " + p.get("pkg"))
                    .put("desc", "coupons for " + p.get("user")).put("iconUrl", "https://relation.api.example/9/popup/ad.png?" + ad)
                    .put("link", "https://relation.api.example/9/popup/page?" + ad))).toString());
        });
        StandInServer.on("relation.api.example/9/popup/ad.png", request -> {
            BufferedImage image = new BufferedImage(62, 46, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0xf5, 0xa6, 0x23));
            g.fillRect(0, 0, 62, 46);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new StandInServer.Response(200, "image/png", png.toByteArray());
        });
    }
}
