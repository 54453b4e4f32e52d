/*
 * Stand-in of the customer-service server (api.example/feedback/...; the SDK's HTTP layer wraps
 * each answer in its own error_code and content): faq.json answers the FAQ
 * list, add.json takes a player's question (app_key, user_id, thread tid) and refuses an empty
 * one, replies.json lists a thread's posts after last_id (updated=0: the newest post the client
 * shows, 0 for all) or before it (updated=1: the first post it shows), the questions posted to it
 * among them. A test can set the FAQ down (setFaqDown): it answers 503.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FeedbackEndpoints {
    private static final Map<String, List<JSONObject>> THREADS = new ConcurrentHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger();
    private static volatile boolean faqDown;

    private FeedbackEndpoints() {
    }

    public static void setFaqDown(boolean down) {
        faqDown = down;
    }

    static void register() {
        StandInServer.on("api.example/feedback/faq.json", request -> {
            if (faqDown) {
                return StandInServer.Response.text(503, "");
            }
            JSONArray faqs = new JSONArray()
                    .put(new JSONObject().put("id", "1").put("title", "How do I find my order?").put("content", "In the pay records."));
            return StandInServer.Response.json(new JSONObject().put("error_code", 0).put("faqs", faqs).toString());
        });
        StandInServer.on("api.example/feedback/add.json", request -> {
            Map<String, String> params = request.params();
            String question = params.getOrDefault("question", "").trim();
            JSONObject content = new JSONObject().put("error_code", question.isEmpty() ? 1 : 0)
                    .put("error", question.isEmpty() ? "empty question" : "").put("is_ok", question.isEmpty() ? 0 : 1);
            if (!question.isEmpty()) {
                thread(params).add(new JSONObject().put("id", IDS.incrementAndGet()).put("type", 0).put("content", question)
                        .put("atta_url", "").put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
            }
            return StandInServer.Response.json(content.toString());
        });
        StandInServer.on("api.example/feedback/replies.json", request -> {
            Map<String, String> params = request.params();
            int lastId = Integer.parseInt(params.getOrDefault("last_id", "0"));
            boolean before = "1".equals(params.get("updated"));
            JSONArray posts = new JSONArray();
            for (JSONObject post : thread(params)) {
                int id = post.getInt("id");
                if (before ? id < lastId : id > lastId) {
                    posts.put(post);
                }
            }
            return StandInServer.Response.json(new JSONObject().put("posts", posts).put("last_id", IDS.get()).put("more", 0).toString());
        });
    }

    /** The posts of a player's thread, by game, user and thread id. */
    private static List<JSONObject> thread(Map<String, String> params) {
        String key = params.getOrDefault("app_key", "") + "|" + params.getOrDefault("user_id", "") + "|" + params.getOrDefault("tid", "");
        return THREADS.computeIfAbsent(key, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }
}
