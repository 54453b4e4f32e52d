package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.Intent;

import com.zentero.qcoinpay.common.RequestUrls;
import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.config.ResultCode;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.main.MimaConfirmAct;
import com.zentero.qcoinpay.main.MimaManAct;
import com.zentero.qcoinpay.utils.PageLauncher;

/**
 * The coin-pay module's entry points for the SDK: each takes the account's session (qid, Q and T
 * cookies) and starts a process whose result is broadcast to the package name + caller.
 */
public class QcoinUtil {

    /**
     * Each host ends in "/", so the paths below join without one.
     */
    private static final String HOST = "https://coinpay.example/";
    private static final String DEBUG_HOST = "https://test.coinpay.example/";

    /** The module's resource pack; the art is read from the placeholder assets, not from it. */
    private static String resFullPath = ResultCode.RESOURCE_PATH;

    public static void setResFullPath(String path) {
        resFullPath = path;
    }

    /** Points the module's requests at the test server or the production one. */
    public static void setDebugUrl(boolean debug) {
        // Rewrites the shared RequestUrls fields. Only requests built afterwards use the new host,
        // so call this before a process starts.
        String host = debug ? DEBUG_HOST : HOST;
        RequestUrls.GET_ORDER_INFO_URL = host + "order/info";
        RequestUrls.SEND_SMS_CODE_URL = host + "sms/send";
        RequestUrls.VERIFY_SMS_CODE_URL = host + "sms/verify";
        RequestUrls.setMobilePwdUrl = host + "mobilepwd/set";
        RequestUrls.PAY_URL = host + "pay";
        RequestUrls.SET_PAY_PWD_URL = host + "paypwd/set";
        RequestUrls.PAY_SMS_URL = host + "paypwd/sms";
        RequestUrls.RESET_PAY_PWD_URL = host + "paypwd/reset";
    }

    /** Binds a mobile number to the account; result "bind_state" 1700 bound, 1500 cancelled, 1600 failed. */
    public static void bindPhoneNunmber(Activity activity, String qid, String qcookie, String tcookie,
            String caller, String bindLabel, String bindSmsLabel, String extra) {
        // Every entry point stores the session first; HttpRequester reads it for each request.
        setSession(qid, qcookie, tcookie);
        PageLauncher.startBindMobile(activity, newProcess(false, caller), false, bindLabel, bindSmsLabel);
    }

    /** The mobile password page; on leaving it "man_state" says 700 set or 800 not set. */
    public static void gotoMobilePwdManage(Activity activity, String qid, String qcookie, String tcookie,
            boolean hasMobilePwd, String caller) {
        setSession(qid, qcookie, tcookie);
        // Kept as "Y" or "N".
        PayConfig.hasMobilePwd = hasMobilePwd ? "Y" : "N";
        Intent intent = QcoinActivity.createIntent(activity, MimaManAct.class);
        intent.putExtra("man_caller", caller);
        activity.startActivity(intent);
    }

    /**
     * Changes the mobile password after checking the present one; result "set_state" 400 to
     * "man_is_caller", the caller the check's page names.
     */
    public static void gotoMobilePwdConfirm(Activity activity, String qid, String qcookie, String tcookie,
            String caller) {
        setSession(qid, qcookie, tcookie);
        // No start tag is handed in, so the page's activity takes a new one of its own in
        // onCreate.
        Intent intent = QcoinActivity.createIntent(activity, MimaConfirmAct.class);
        // The session goes into the intent as well as into PayConfig.
        intent.putExtra("qid", qid);
        intent.putExtra("qcookie", qcookie);
        intent.putExtra("tcookie", tcookie);
        activity.startActivity(intent);
    }

    /**
     * Sets the mobile password, or resets it after an SMS code check; result "set_state" 300 set,
     * 400 reset, 500 / 600 not.
     */
    public static void setMobilePwd(Activity activity, String qid, String qcookie, String tcookie,
            boolean isReset, String caller, String mobile) {
        setSession(qid, qcookie, tcookie);
        SetMPProcessModel model = newProcess(isReset, caller);
        // A reset goes through the SMS code check first; a first setting goes straight to the
        // password page.
        if (isReset) {
            PageLauncher.startBindMobileSms(activity, mobile, model);
        } else {
            PageLauncher.startSetPassword(activity, model, null);
        }
    }

    /**
     * Static fields: a later entry point's session replaces this one for every open page.
     */
    private static void setSession(String qid, String qcookie, String tcookie) {
        PayConfig.qid = qid;
        PayConfig.qCookie = qcookie;
        PayConfig.tCookie = tcookie;
    }

    /**
     * Each call takes a fresh start tag, so finishTo can end this process's pages together.
     */
    private static SetMPProcessModel newProcess(boolean isReset, String caller) {
        return new SetMPProcessModel(isReset ? "Y" : "N", caller, QcoinActivity.newStartTag(), "N");
    }
}
