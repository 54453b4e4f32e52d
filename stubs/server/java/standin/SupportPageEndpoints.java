/*
 * Stand-in of the pages the SDK's web page shows: the forum (bbs.gamecenter.example), customer
 * service (service.gamecenter.example, naming the game of its gkey) and the gift page
 * (next.games.example, naming the package of its pname). Each calls the page's bridge by the name
 * the SDK registers (pageView): share by the SDK's share menu, a download of the download server's
 * file, close. The forum server (forum.example/forum/info) names the forum page of the asking
 * game's appkey.
 */
package standin;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class SupportPageEndpoints {
    private SupportPageEndpoints() {
    }

    static void register() {
        StandInServer.on("bbs.gamecenter.example/forum-1163-1.html", request -> page("Forum"));
        StandInServer.on("service.gamecenter.example/index.html",
                request -> page("Customer service of " + request.query.getOrDefault("gkey", "")));
        StandInServer.on("next.games.example/6/tui/minegamegift",
                request -> page("Gifts of " + request.query.getOrDefault("pname", "")));
        StandInServer.on("forum.example/forum/info", request -> {
            String forum = "http://bbs.gamecenter.example/forum-1163-1.html?appkey=" + request.query.getOrDefault("appkey", "");
            JSONObject content = new JSONObject().put("forum_url", forum).put("target_url", forum);
            return StandInServer.Response.json(new JSONObject().put("content", content.toString()).toString());
        });
    }

    private static StandInServer.Response page(String title) {
        String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + "<button onclick=\"pageView.shareInSDK640(location.href,document.title,'" + title + "','share_default','','','')\">Share</button>"
                + "<button onclick=\"pageView.newDownload('http://download.example/file?size=4096','com.example.othergame','','othergame')\">Download</button>"
                + "<button onclick=\"pageView.close()\">Close</button></body></html>";
        return new StandInServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
