/*
 * Stand-in endpoint reached through the SDK's HTTP layer (common.http): the order-id request a
 * game makes with Matrix.getTokenId (pay.OrderIdRequester, mpay.example/mobile/test_srv_order.json).
 * It checks that the order's fields and a signature are there (the game's secret, which the
 * signature is made with, is the game's and not the server's to know) and gives a new order id.
 *
 * Answers: {"error_code":0,"order_id":"<new id>","app_order_id":..,"amount":..}; a missing field
 * gives status 400 and {"error_code":400,"error":"missing <field>"}.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

final class OrderIdEndpoints {
    private static final AtomicLong NEXT_ORDER = new AtomicLong(1);

    private OrderIdEndpoints() {
    }

    static void register() {
        StandInServer.on("mpay.example/mobile/test_srv_order.json", request -> {
            Map<String, String> p = request.params();
            String missing = StandInServer.missing(p, "amount", "app_key", "app_order_id", "product_id", "user_id", "sign");
            if (missing != null) {
                String error = new JSONObject().put("error_code", 400).put("error", "missing " + missing).toString();
                return new StandInServer.Response(400, "application/json", error.getBytes(StandardCharsets.UTF_8));
            }
            return StandInServer.Response.json(new JSONObject().put("error_code", 0)
                    .put("order_id", String.format("SI%012d", NEXT_ORDER.getAndIncrement()))
                    .put("app_order_id", p.get("app_order_id")).put("amount", p.get("amount")).toString());
        });
    }
}
