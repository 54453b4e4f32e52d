/*
 * Stand-in of the SDK's pay server (pay-api.example, the URLs of pay.task.PayUrls). Requests are
 * forms carrying the user's qid, access token, app key and channel. State lives in memory: orders
 * (each new one unpaid; only a test's markPaid pays it), the SMS code sent for a bank-card order
 * (to an outbox instead of a phone), the bank cards bound to a user (a card order takes the bind id
 * of the ordering user's card in place of a card number), coupon codes a test issued (each exchanged
 * once) and the coupons they gave. An account's pay password and coin balance are the coin-pay
 * server's (CoinPayEndpoints): its mobile payment password, and its balance in whole coins (100 fen
 * each).
 *
 * Answers are JSON; an order's status has errno 0 paid, 11 paying, 22 failed (an unknown order). A QR
 * order's status is held while it is unpaid, as its poll expects.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PayEndpoints {
    private static final AtomicInteger NEXT = new AtomicInteger();
    private static volatile String lastOrderId;
    /** order id -> {qid, amount, paid ("1") or not, bank code} */
    private static final Map<String, String[]> ORDERS = new ConcurrentHashMap<>();
    /** order id -> SMS code sent for it */
    private static final Map<String, String> SMS = new ConcurrentHashMap<>();
    /** bind id -> {qid, reserved mobile} of a bound card */
    private static final Map<String, String[]> CARDS = new ConcurrentHashMap<>();
    /** card number prefix -> {bank code, bank name}: the banks whose cards bind */
    private static final Map<String, String[]> BANKS = Map.of("622202", new String[] {"ICBC", "工商银行"},
            "622588", new String[] {"CMB", "招商银行"}, "621700", new String[] {"CCB", "建设银行"},
            "621661", new String[] {"BOC", "中国银行"}, "622848", new String[] {"ABC", "农业银行"});
    private static final Map<String, String> PASSWORDS = CoinPayEndpoints.MOBILE_PWD;
    /** code -> {amount, limit}; removed when exchanged */
    private static final Map<String, String[]> CODES = new ConcurrentHashMap<>();
    /** qid -> its coupons */
    private static final Map<String, List<JSONObject>> COUPONS = new ConcurrentHashMap<>();

    private PayEndpoints() {
    }

    /** The payment of an order went through (a test's call: nothing else pays); a coin order is paid on the coin-pay server too. */
    public static void markPaid(String orderId) {
        ORDERS.get(orderId)[2] = "1";
        if ("360bi".equals(ORDERS.get(orderId)[3])) {
            CoinPayEndpoints.markPaid(orderId);
        }
    }

    public static void setPassword(String qid, String password) {
        PASSWORDS.put(qid, password);
    }

    public static void setCoinBalance(String qid, long coins) {
        CoinPayEndpoints.deposit(qid, String.valueOf(coins * 100));
    }

    public static void issueCouponCode(String code, String amount, String limit) {
        CODES.put(code, new String[] {amount, limit});
    }

    /** The order made last (tests pay it with markPaid). */
    public static String lastOrderId() {
        return lastOrderId;
    }

    public static String smsCode(String orderId) {
        return SMS.get(orderId);
    }

    static void register() {
        StandInServer.on("pay-api.example/order/create", request -> order(request.params()));
        StandInServer.on("pay-api.example/card/order", request -> {
            Map<String, String> p = request.params();
            return StandInServer.missing(p, "card_no", "card_pwd") != null ? error(400, "card number and password needed") : order(p);
        });
        StandInServer.on("pay-api.example/bank/bind", request -> {
            Map<String, String> p = request.params();
            String card = p.getOrDefault("card", "");
            String[] bank = BANKS.get(card.length() < 6 ? "" : card.substring(0, 6));
            // the card's details as the pay centre's form checks them, of a logged-in user
            if (!p.getOrDefault("qid", "").equals(userOf(p))) {
                return error(4010201, "access_token invalid");
            }
            if (!card.matches("\\d{12,19}") || p.getOrDefault("holder_name", "").trim().isEmpty()
                    || !p.getOrDefault("id_card", "").matches("\\d{15}|\\d{17}[\\dXx]") || !p.getOrDefault("mobile", "").matches("1\\d{10}")) {
                return error(400, "card, holder, id card and mobile needed");
            }
            if (bank == null) {
                return error(3, "this bank's cards are not taken");
            }
            String bindId = "B" + NEXT.incrementAndGet();
            CARDS.put(bindId, new String[] {p.get("qid"), p.get("mobile")});
            boolean credit = "1".equals(p.get("card_type"));
            // the quick-pay panel names a bound card by its card_id on the order: the same id
            return StandInServer.Response.json(new JSONObject().put("error_code", 0).put("bind_id", bindId).put("card_id", bindId)
                    .put("bank_code", bank[0]).put("bank_name", bank[1]).put("card_type", credit ? "1" : "0")
                    .put("card_type_name", credit ? "信用卡" : "储蓄卡").put("tail_number", card.substring(card.length() - 4))
                    .put("mobile", p.get("mobile")).put("holder_name", p.get("holder_name")).put("id_card", p.get("id_card")).toString());
        });
        StandInServer.on("pay-api.example/bank/order", request -> {
            Map<String, String> p = request.params();
            if (StandInServer.missing(p, "card", "mobile") != null) {
                return error(400, "card and mobile needed");
            }
            String[] bound = CARDS.get(p.get("card"));
            if (bound != null && !bound[0].equals(userOf(p))) {
                return error(5, "not a card of this user");
            }
            if (p.get("amount") == null) {
                p.put("amount", p.getOrDefault("pay_amount", ""));
            }
            StandInServer.Response created = order(p);
            JSONObject answer = new JSONObject(new String(created.body, "UTF-8"));
            String orderId = answer.optString("order_id", null);
            if (orderId != null) {
                sendCode(orderId, bound == null ? p.get("mobile") : bound[1]);
                answer.put("confirm", "1").put("sms_verify", "1").put("pay_pwd", "0").put("has_send_sms", "1")
                        .put("smscodelen", "6").put("interval", "60").put("channel_type", "BANK_QUICKPAY");
            }
            return StandInServer.Response.json(answer.toString());
        });
        StandInServer.on("pay-api.example/bank/sms", request -> {
            String orderId = request.params().getOrDefault("confirm_token", "");
            if (!ORDERS.containsKey(orderId)) {
                return error(400, "unknown order");
            }
            sendCode(orderId, request.params().get("mobile"));
            return StandInServer.Response.json(new JSONObject().put("error_code", 0).toString());
        });
        StandInServer.on("pay-api.example/bank/confirm", request -> {
            Map<String, String> p = request.params();
            String orderId = p.getOrDefault("confirm_token", "");
            if (!ORDERS.containsKey(orderId)) {
                return error(400, "unknown order");
            }
            if (!p.getOrDefault("sms_code", "").equals(SMS.get(orderId))) {
                return error(2, "wrong SMS code");
            }
            return StandInServer.Response.json(new JSONObject().put("error_code", 0).put("order_id", orderId).toString());
        });
        StandInServer.on("pay-api.example/order/status", request -> {
            String[] order = ORDERS.get(request.params().getOrDefault("order_id", ""));
            JSONObject answer = new JSONObject().put("uc_errno", 0);
            if (order == null) {
                return StandInServer.Response.json(answer.put("errno", 22).put("errmsg", "unknown order").toString());
            }
            // The QR pay's poll (the only asker of a QR order) is held while the order is unpaid, until
            // it is paid or 2.5 s pass: its 120 asks cover the page's 5-minute countdown.
            for (long end = System.currentTimeMillis() + 2500; order[3].endsWith("QRCODE") && !"1".equals(order[2])
                    && System.currentTimeMillis() < end;) {
                Thread.sleep(50);
            }
            boolean paid = "1".equals(order[2]);
            return StandInServer.Response.json(answer.put("errno", paid ? 0 : 11).put("errmsg", paid ? "paid" : "paying")
                    .put("order_id", request.params().get("order_id")).put("amount", Integer.parseInt(order[1]))
                    .put("coupon_amount", 0).put("status", paid ? 1 : 0).toString());
        });
        StandInServer.on("pay-api.example/daikou/sign_status", request -> StandInServer.Response.json(new JSONObject()
                .put("errno", 0).put("sign_url", "https://pay-api.example/daikou/sign?qid=" + request.params().get("qid"))
                .put("sign_token", "sign-" + request.params().get("qid")).put("account_id", "").put("account_name", "").toString()));
        StandInServer.on("pay-api.example/daikou/unbind", request -> StandInServer.Response.json(new JSONObject().put("errno", 0).put("errmsg", "").toString()));
        StandInServer.on("pay-api.example/pwd/status", request -> StandInServer.Response.json(new JSONObject()
                .put("has_password", PASSWORDS.containsKey(request.params().getOrDefault("qid", "")) ? 1 : 0).toString()));
        StandInServer.on("pay-api.example/pwd/info", request -> StandInServer.Response.json(new JSONObject().put("errno", 0)
                .put("pwd_set", PASSWORDS.containsKey(request.params().getOrDefault("qid", "")) ? 1 : 0).put("limit", 6000)
                .put("limit_switch", 0).put("limit_options", new JSONArray().put(2000).put(6000).put(10000)).toString()));
        StandInServer.on("pay-api.example/pwd/verify", request -> {
            String password = PASSWORDS.get(request.params().getOrDefault("qid", ""));
            JSONObject answer = new JSONObject();
            if (password == null) {
                answer.put("errno", 2546).put("errmsg", "no pay password set");
            } else if (password.equals(request.params().get("pay_pwd"))) {
                answer.put("errno", 0).put("pwd_token", "PT" + NEXT.incrementAndGet());
            } else {
                answer.put("errno", 2545).put("errmsg", "wrong pay password");
            }
            return StandInServer.Response.json(answer.toString());
        });
        StandInServer.on("pay-api.example/web/pay", request -> {
            String orderId = request.params().getOrDefault("order_id", "");
            String[] order = ORDERS.get(orderId);
            String body = order == null ? "<p>unknown order</p>" : "1".equals(order[2])
                    ? "<p>order " + orderId + " paid</p><script>Android.paySucceed()</script>"
                    : "<p>order " + orderId + ": " + order[1] + " fen, not paid</p><button onclick=\"Android.backToPayUI()\">back</button>";
            return new StandInServer.Response(200, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes("UTF-8"));
        });
        StandInServer.on("pay-api.example/coin/balance", request -> StandInServer.Response.json(new JSONObject().put("errno", 0)
                .put("balance", (long) Double.parseDouble(CoinPayEndpoints.BALANCE.getOrDefault(request.params().getOrDefault("qid", ""), "0")) / 100).toString()));
        StandInServer.on("pay-api.example/coupon/list", request -> {
            Map<String, String> p = request.params();
            JSONArray list = new JSONArray();
            if ("1".equals(p.getOrDefault("status", "1"))) {
                List<JSONObject> coupons = COUPONS.getOrDefault(p.getOrDefault("qid", ""), new ArrayList<>());
                int start = Integer.parseInt(p.getOrDefault("start", "0"));
                for (int i = start; i < coupons.size() && i < start + 20; i++) {
                    list.put(coupons.get(i));
                }
            }
            return StandInServer.Response.json(new JSONObject().put("errno", 0).put("coupons", list).toString());
        });
        StandInServer.on("pay-api.example/coupon/count", request -> StandInServer.Response.json(new JSONObject().put("errno", 0)
                .put("using", String.valueOf(COUPONS.getOrDefault(request.params().getOrDefault("qid", ""), new ArrayList<>()).size()))
                .put("future", "0").put("history", "0").put("flag", "1").toString()));
        StandInServer.on("pay-api.example/coupon/exchange", request -> {
            Map<String, String> p = request.params();
            String[] coupon = CODES.remove(p.getOrDefault("code", ""));
            if (coupon == null) {
                return StandInServer.Response.json(new JSONObject().put("errno", 1).put("message", "unknown or used code").toString());
            }
            JSONObject issued = new JSONObject().put("id", "C" + NEXT.incrementAndGet()).put("amount", coupon[0]).put("limit", coupon[1]);
            COUPONS.computeIfAbsent(p.getOrDefault("qid", ""), k -> new ArrayList<>()).add(issued);
            return StandInServer.Response.json(new JSONObject().put("errno", 0).put("coupon", issued).put("message", "ok").toString());
        });
    }

    /** The qid of the login whose access token the request carries, or null. */
    private static String userOf(Map<String, String> p) {
        String[] account = LoginEndpoints.accountOf(p.get("access_token"));
        return account == null ? null : account[1];
    }

    private static void sendCode(String orderId, String mobile) {
        String code = String.format("%06d", NEXT.incrementAndGet() * 7919 % 1000000);
        SMS.put(orderId, code);
        System.out.println("stand-in pay SMS to " + mobile + ": " + code);
    }

    /** A new unpaid order for the amount (fen) the request names. */
    private static StandInServer.Response order(Map<String, String> p) throws Exception {
        String amount = p.getOrDefault("amount", "");
        if (!amount.matches("[1-9][0-9]*")) {
            return error(400, "amount needed");
        }
        if (StandInServer.missing(p, "qid", "access_token") != null) {
            return error(4010201, "access_token needed");
        }
        String orderId = "PO" + NEXT.incrementAndGet();
        lastOrderId = orderId;
        ORDERS.put(orderId, new String[] {p.get("qid"), amount, "0", p.getOrDefault("bank_code", "")});
        JSONObject answer = new JSONObject().put("error_code", 0).put("order_id", orderId);
        if ("WEIXIN_QRCODE".equals(p.get("bank_code"))) {
            answer.put("code", "success").put("paydata", "weixin://wxpay/bizpayurl?pr=" + orderId);
        }
        if ("YY_ALIPAYQRCODE".equals(p.get("bank_code"))) {
            answer.put("result", "https://relation.api.example/9/popup/ad.png?order_id=" + orderId);
        }
        if ("MOBILE_WEIXIN".equals(p.get("bank_code"))) {
            answer.put("pay_channel", "HEEPAY").put("token_id", "HT" + orderId).put("agent_id", "1");
        }
        if ("360bi".equals(p.get("bank_code"))) {
            String seckey = "K" + orderId;
            CoinPayEndpoints.openOrder(orderId, seckey, p.get("qid"), amount);
            answer.put("token", orderId).put("seckey", seckey);
        }
        return StandInServer.Response.json(answer.toString());
    }

    private static StandInServer.Response error(int code, String message) throws Exception {
        return StandInServer.Response.json(new JSONObject().put("error_code", code).put("error_msg", message).toString());
    }
}
