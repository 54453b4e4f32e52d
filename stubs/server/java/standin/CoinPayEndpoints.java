/*
 * Stand-in endpoints of the coin-pay module (com.zentero): its pay server on coinpay.example (order
 * details, payments, the pay password and its reset by SMS code, SMS codes, the mobile payment
 * password and the token proving it) and the user centre's mobile-number calls on
 * usercenter.example. State lives in memory. An SMS "sent" goes to an outbox (and stdout) instead of
 * a phone. Orders exist only once a test opens one, as the merchant's server would; a payment is
 * answered unpaid unless a test marked the order paid, and a paid one takes its amount off the
 * balance. Order requests are signed with the order's key.
 *
 * Pay server answers: {"result_code":"0000","result_msg":"","err_show_type":"1","record":{...}};
 * failures carry another result_code, "1008" (no session qid) with err_show_type "3".
 * User-centre answers: {"errno":0,"errmsg":"","data":{...}}; errno 1037 = number bound to an account.
 */
package standin;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class CoinPayEndpoints {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** mobile -> last code sent to it */
    private static final Map<String, String> SMS = new ConcurrentHashMap<>();
    /** verification token -> mobile it proved */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** qid -> mobile payment password, the SDK's pay password (PayEndpoints reads it) */
    static final Map<String, String> MOBILE_PWD = new ConcurrentHashMap<>();
    /** mobile -> qid of the account it is bound to */
    private static final Map<String, String> BOUND = new ConcurrentHashMap<>();
    /** order token -> {seckey, qid, amount} */
    private static final Map<String, String[]> ORDERS = new ConcurrentHashMap<>();
    /** qid -> pay password */
    private static final Map<String, String> PAY_PWD = new ConcurrentHashMap<>();
    /** qid -> balance, in the unit of the orders' amounts (fen; PayEndpoints reads it in coins) */
    static final Map<String, String> BALANCE = new ConcurrentHashMap<>();
    /** order token -> SMS code a reset proved, good for paying the order once */
    private static final Map<String, String> RESET = new ConcurrentHashMap<>();
    /** orders a test marked paid, and orders whose details come signed with another key */
    private static final Set<String> PAID = ConcurrentHashMap.newKeySet();
    /** orders paid for (password and balance right) that billing hasn't marked paid yet, and orders charged */
    private static final Set<String> PAYING = ConcurrentHashMap.newKeySet();
    private static final Set<String> CHARGED = ConcurrentHashMap.newKeySet();
    private static final Set<String> FORGED = ConcurrentHashMap.newKeySet();

    private CoinPayEndpoints() {
    }

    static void register() {
        StandInServer.on("coinpay.example/order/info", CoinPayEndpoints::orderInfo);
        StandInServer.on("coinpay.example/pay", CoinPayEndpoints::pay);
        StandInServer.on("coinpay.example/paypwd/set", request -> {
            Map<String, String> p = request.params();
            String[] order = order(p);
            if (order == null) {
                return fail("4002", "bad order or sign", "3");
            }
            String pwd = p.get("pay_pwd");
            if (pwd == null || pwd.isEmpty() || p.get("answer") == null
                    || !String.valueOf(p.get("question_no")).matches("[1-3]")) {
                return fail("3001", "password, question or answer missing", "2");
            }
            PAY_PWD.put(order[1], pwd);
            return ok(new JSONObject());
        });
        StandInServer.on("coinpay.example/paypwd/sms", request -> {
            Map<String, String> p = request.params();
            String[] order = order(p);
            if (order == null) {
                return fail("4002", "bad order or sign", "3");
            }
            if (!order[1].equals(BOUND.get(String.valueOf(p.get("card_no"))))) {
                return fail("3002", "not the account's phone", "1");
            }
            sendCode(p.get("card_no"));
            return StandInServer.Response.json(new JSONObject().put("result_code", "0000").put("result_msg", "")
                    .put("err_show_type", "1").put("smscodelen", 6).toString());
        });
        StandInServer.on("coinpay.example/paypwd/reset", request -> {
            Map<String, String> p = request.params();
            String[] order = order(p);
            if (order == null) {
                return fail("4002", "bad order or sign", "3");
            }
            if (!checkCode(p.get("card_no"), p.get("sms_code"))) {
                return fail("600116", "wrong code", "1");
            }
            RESET.put(p.get("token"), p.get("sms_code"));
            return ok(new JSONObject());
        });
        StandInServer.on("coinpay.example/sms/send", request -> {
            String mobile = request.params().get("mobile");
            if (!isMobile(mobile)) {
                return fail("2001", "bad mobile number", "2");
            }
            sendCode(mobile);
            return ok(new JSONObject().put("captcha_len", "6"));
        });
        StandInServer.on("coinpay.example/sms/verify", request -> {
            Map<String, String> p = request.params();
            if (!checkCode(p.get("mobile"), p.get("captcha_code"))) {
                return fail("2002", "wrong code", "2");
            }
            String token = new BigInteger(128, RANDOM).toString(16);
            TOKENS.put(token, p.get("mobile"));
            return ok(new JSONObject().put("token", token));
        });
        StandInServer.on("coinpay.example/mobilepwd/set", CoinPayEndpoints::setMobilePwd);
        StandInServer.on("coinpay.example/mobilepwd/token", CoinPayEndpoints::mobilePwdToken);
        StandInServer.on("usercenter.example/mobile/check", request -> {
            String mobile = request.params().get("mobile");
            if (!isMobile(mobile)) {
                return uc(1020, "bad mobile number", new JSONObject());
            }
            return BOUND.containsKey(mobile) ? uc(1037, "number bound to an account", new JSONObject()) : uc(0, "", new JSONObject());
        });
        StandInServer.on("usercenter.example/mobile/sendcode", request -> {
            String mobile = request.params().get("mobile");
            if (!isMobile(mobile)) {
                return uc(1020, "bad mobile number", new JSONObject());
            }
            sendCode(mobile);
            return uc(0, "", new JSONObject());
        });
        StandInServer.on("usercenter.example/mobile/bind", CoinPayEndpoints::bind);
    }

    /** Opens an unpaid order as the merchant's server would (tests call this). */
    public static void openOrder(String token, String seckey, String qid, String amount) {
        ORDERS.put(token, new String[] {seckey, qid, amount});
    }

    /** Gives the account a balance to pay with, in fen (tests call this). */
    public static void deposit(String qid, String coins) {
        BALANCE.put(qid, coins);
    }

    /** The order's payments are answered paid from now on, as billing would once it is paid (tests call this). */
    public static synchronized void markPaid(String token) {
        if (PAID.add(token) && PAYING.remove(token)) {
            charge(token);
        }
    }

    /** The order's details come signed with a key that isn't the order's, as a forged answer would (tests call this). */
    public static void forgeRecords(String token) {
        FORGED.add(token);
    }

    /** The last code in the SMS outbox for this number, or null. */
    public static String smsCode(String mobile) {
        return SMS.get(mobile);
    }

    /** Signs like the pay server: "k=v" pairs sorted by key and joined by "&", the key appended, MD5. */
    private static String sign(Map<String, String> params, String seckey) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return StandInServer.md5((text + seckey).getBytes(StandardCharsets.UTF_8));
    }

    /** The order a request names, if its sign is made with the order's key. */
    private static String[] order(Map<String, String> p) {
        String[] order = p.get("token") == null ? null : ORDERS.get(p.get("token"));
        return order != null && sign(p, order[0]).equals(p.get("sign")) ? order : null;
    }

    private static StandInServer.Response orderInfo(StandInServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        String[] order = p.get("token") == null ? null : ORDERS.get(p.get("token"));
        if (order == null) {
            return fail("4001", "no such order", "3");
        }
        if (order(p) == null) {
            return fail("4002", "bad sign", "3");
        }
        Map<String, String> record = new LinkedHashMap<>();
        record.put("qid", order[1]);
        record.put("amount", order[2]);
        record.put("rec_amount", order[2]);
        record.put("balance", BALANCE.getOrDefault(order[1], "0"));
        record.put("support_bank", "MOBILE_QCOIN");
        record.put("haspaypwd", PAY_PWD.containsKey(order[1]) ? "Y" : "N");
        record.put("hasmobilepwd", MOBILE_PWD.containsKey(order[1]) ? "Y" : "N");
        for (Map.Entry<String, String> bound : BOUND.entrySet()) {
            if (bound.getValue().equals(order[1])) {
                record.put("user_bindphone", bound.getKey());
            }
        }
        record.put("ts", String.valueOf(System.currentTimeMillis()));
        record.put("sign", sign(record, FORGED.contains(p.get("token")) ? "forged" + order[0] : order[0]));
        return ok(new JSONObject(record));
    }

    /**
     * Pays with the pay password or the code a reset proved; the balance must cover the amount of an
     * order not yet charged.
     * The answer says the order unpaid unless a test marked it paid; a paid order's amount leaves the
     * balance (at once, or when it is marked paid).
     */
    private static synchronized StandInServer.Response pay(StandInServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        String[] order = order(p);
        if (order == null) {
            return fail("4002", "bad order or sign", "3");
        }
        String payStr = p.get("pay_str");
        boolean byPwd = payStr != null && payStr.equals(PAY_PWD.get(order[1]));
        if (!byPwd && (payStr == null || !RESET.remove(p.get("token"), payStr))) {
            return fail("8801", "wrong pay password", "2");
        }
        if (!CHARGED.contains(p.get("token")) && Double.parseDouble(BALANCE.getOrDefault(order[1], "0")) < Double.parseDouble(order[2])) {
            return fail("8806", "balance too low", "2");
        }
        boolean paid = PAID.contains(p.get("token"));
        if (paid) {
            charge(p.get("token"));
        } else {
            PAYING.add(p.get("token"));
        }
        return ok(new JSONObject().put("mer_trade_code", new BigInteger(64, RANDOM).toString(16))
                .put("pay_status", paid ? "Y" : "N"));
    }

    /** A paid order takes its amount off the account's balance, once. */
    private static void charge(String token) {
        String[] order = ORDERS.get(token);
        if (CHARGED.add(token)) {
            BALANCE.put(order[1], new BigDecimal(BALANCE.get(order[1])).subtract(new BigDecimal(order[2])).toPlainString());
        }
    }

    private static StandInServer.Response setMobilePwd(StandInServer.Request request) throws JSONException {
        Map<String, String> p = request.params();
        String qid = p.get("qid");
        if (qid == null || qid.isEmpty()) {
            return fail("1008", "session invalid", "3");
        }
        String pwd = p.get("phonepwd");
        if (pwd == null || pwd.isEmpty() || !pwd.equals(p.get("re_phonepwd"))) {
            return fail("2003", "passwords differ", "2");
        }
        String token = p.get("token");
        boolean reset = "Y".equals(p.get("reset_flag"));
        if ((token != null || reset) && (token == null || TOKENS.remove(token) == null)) {
            return fail("2004", "verification expired", "2");
        }
        if (!reset && MOBILE_PWD.containsKey(qid)) {
            return fail("2005", "password already set", "2");
        }
        MOBILE_PWD.put(qid, pwd);
        return ok(new JSONObject());
    }

    /**
     * The safe-pay keyboard's check of the typed mobile password ("phonepwd"): a token proving it,
     * for "mixpay" a JSON string whose "balancePay" pays with the balance.
     */
    private static StandInServer.Response mobilePwdToken(StandInServer.Request request) throws JSONException {
        Map<String, String> p = request.params();
        String qid = p.get("qid");
        if (qid == null || qid.isEmpty()) {
            return fail("1008", "session invalid", "3");
        }
        String pwd = MOBILE_PWD.get(qid);
        if (pwd == null || !pwd.equals(p.get("phonepwd"))) {
            return fail("2545", "wrong password", "2");
        }
        String token = new BigInteger(128, RANDOM).toString(16);
        TOKENS.put(token, qid);
        String answer = "mixpay".equals(p.get("scene")) ? new JSONObject().put("balancePay", token).toString() : token;
        return ok(new JSONObject().put("token", answer));
    }

    private static StandInServer.Response bind(StandInServer.Request request) throws JSONException {
        Map<String, String> p = request.params();
        String qid = p.get("qid");
        String mobile = p.get("mobile");
        if (qid == null || qid.isEmpty()) {
            return uc(1006, "not logged in", new JSONObject());
        }
        String holder = mobile == null ? null : BOUND.get(mobile);
        if (holder != null && !holder.equals(qid)) {
            return uc(1037, "number bound to an account", new JSONObject());
        }
        if (!checkCode(mobile, p.get("smscode"))) {
            return uc(1351, "wrong code", new JSONObject());
        }
        BOUND.put(mobile, qid);
        return uc(0, "", new JSONObject().put("qid", qid).put("q", p.get("q")).put("t", p.get("t")));
    }

    private static void sendCode(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        SMS.put(mobile, code);
        System.out.println("stand-in SMS to " + mobile + ": code " + code);
    }

    /** A code is good once: it is used up when it matches. */
    private static boolean checkCode(String mobile, String code) {
        return mobile != null && code != null && SMS.remove(mobile, code);
    }

    private static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    private static StandInServer.Response ok(JSONObject record) throws JSONException {
        return StandInServer.Response.json(new JSONObject().put("result_code", "0000").put("result_msg", "")
                .put("err_show_type", "1").put("record", record).toString());
    }

    private static StandInServer.Response fail(String code, String msg, String showType) throws JSONException {
        return StandInServer.Response.json(new JSONObject().put("result_code", code).put("result_msg", msg)
                .put("err_show_type", showType).toString());
    }

    private static StandInServer.Response uc(int errno, String errmsg, JSONObject data) throws JSONException {
        return StandInServer.Response.json(new JSONObject().put("errno", errno).put("errmsg", errmsg).put("data", data).toString());
    }
}
