/*
 * Stand-in for the pay server of the bundled payment SDK (com.fentenix.alpha HttpReqTask, on
 * api.example and its two fall-back hosts): /v4/dpay places an order, /v4/qr queries it and
 * /v4/pay_report takes a report. A request is {"H":{...},"B":{...}} ("B" is Request.bodyKey).
 * The SDK encrypts each body to the vendor's RSA key, which this stand-in can't open: such a body
 * gets 400, and the SDK takes its own failure path; tests read back where such bodies came
 * (unreadable()). Billing answers unpaid: an order carries no pay channel and its query says UNPAID.
 * /v4/webpay?OT=... is a pay page for the SDK's WebActivity: its links end at the result addresses
 * the SDK watches, http://127.0.0.1/<OT>/SUCCESS (FAIL unless a test set the order paid) and
 * http://127.0.0.1/<OT>/CANCEL.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayGatewayEndpoints {
    private static final String[] HOSTS = {"api.example", "api-backup.example", "api-alt.example"};
    /** OT of each order placed -> its TT. */
    private static final Map<String, String> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT = new AtomicInteger(1);
    /** "host/path" of each request whose body couldn't be read, in order. */
    private static final List<String> UNREADABLE = Collections.synchronizedList(new ArrayList<String>());
    /** OTs a test set paid. */
    private static final Set<String> PAID = ConcurrentHashMap.newKeySet();

    private interface Body {
        JSONObject answer(JSONObject body) throws JSONException;
    }

    private PayGatewayEndpoints() {
    }

    static void register() {
        for (String host : HOSTS) {
            StandInServer.on(host + "/v4/dpay", request -> answer(request, PayGatewayEndpoints::order));
            StandInServer.on(host + "/v4/qr", request -> answer(request, PayGatewayEndpoints::query));
            StandInServer.on(host + "/v4/pay_report", request -> answer(request, PayGatewayEndpoints::report));
            StandInServer.on(host + "/v4/webpay", PayGatewayEndpoints::payPage);
        }
    }

    private static StandInServer.Response answer(StandInServer.Request request, Body handler) throws JSONException {
        JSONObject body;
        try {
            body = new JSONObject(request.bodyText()).getJSONObject("B");
        } catch (JSONException e) {
            UNREADABLE.add(request.host + request.path);
            return StandInServer.Response.text(400, "can't read the request: its body is encrypted to the vendor's key");
        }
        return StandInServer.Response.json(handler.answer(body).toString());
    }

    private static StandInServer.Response payPage(StandInServer.Request request) {
        String ot = request.query.get("OT");
        if (ot == null) {
            return StandInServer.Response.text(400, "OT is needed");
        }
        String result = "http://127.0.0.1/" + ot + "/";
        String page = "<html><body><a href=\"" + result + (PAID.contains(ot) ? "SUCCESS" : "FAIL") + "\">pay</a> <a href=\""
                + result + "CANCEL\">cancel</a></body></html>";
        return new StandInServer.Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** Sets an order paid: its pay page then ends in SUCCESS. */
    public static void setPaid(String ot) {
        PAID.add(ot);
    }

    public static List<String> unreadable() {
        synchronized (UNREADABLE) {
            return new ArrayList<>(UNREADABLE);
        }
    }

    private static JSONObject order(JSONObject body) throws JSONException {
        if (body.optString("CPOrder").isEmpty() || body.optString("PayType").isEmpty()) {
            return error("CPOrder and PayType are needed");
        }
        int n = NEXT.getAndIncrement();
        String ot = "OT" + n;
        String tt = "TT" + n;
        ORDERS.put(ot, tt);
        JSONObject trans = new JSONObject().put("ID", "T" + n).put("TT", tt);
        return ok().put("Data", new JSONObject().put("Trans", trans).put("OT", ot));
    }

    private static JSONObject query(JSONObject body) throws JSONException {
        String tt = ORDERS.get(body.optString("OT"));
        if (tt == null || !tt.equals(body.optString("TT", tt))) {
            return error("no such order");
        }
        JSONObject pay = new JSONObject().put("AppResp", "").put("Result", "UNPAID").put("Err", "");
        return ok().put("Data", new JSONObject().put("Pay", pay));
    }

    private static JSONObject report(JSONObject body) throws JSONException {
        return body.optString("Type").isEmpty() ? error("Type is needed") : ok();
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("Code", 0).put("Msg", "");
    }

    private static JSONObject error(String msg) throws JSONException {
        return new JSONObject().put("Code", 1).put("Msg", msg);
    }
}
