package com.zentero.qcoinpay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zentero.framework.MD5;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.main.BlankAct;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/** Sizes, view ids and the keyboard of the coin-pay screens, and how their results reach the caller. */
public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel for positive values. 1 dp at density 1.5 is 1.5 + 0.5 = 2.0,
        // which gives 2 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int generateViewId() {
        // View.generateViewId needs API level 17.
        return View.generateViewId();
    }

    public static Configuration getConfiguration(Context context) {
        return context.getResources().getConfiguration();
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token, and nothing is hidden.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** The error as the callers read it: "pc_error_code" or "uc_error_code" by its source, "error_msg". */
    public static void putErrorModel(Intent intent, ErrorModel error) {
        // Any source but UC is reported as "pc_error_code".
        if (error.errorSource == BlankAct.ErrorSource.UC) {
            intent.putExtra("uc_error_code", error.errorCode);
        } else {
            intent.putExtra("pc_error_code", error.errorCode);
        }
        intent.putExtra("error_msg", error.errorMessage);
    }

    /** Broadcasts the result within this app to the caller's action, the package name + caller. */
    public static void returnToCaller(Context context, Intent intent, String caller) {
        // The caller name is appended with no separator, so receivers must register that exact
        // string. setPackage keeps the broadcast inside this app.
        intent.setAction(context.getPackageName() + caller);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * The request's sign: the parameters but "sign" and those without a value, sorted by name as
     * "k=v" joined by "&", the key appended, MD5.
     */
    public static String getSign(Map<String, String> params, String seckey) {
        StringBuilder text = new StringBuilder();
        // TreeMap sorts keys by String order, uppercase before lowercase. Null values are skipped,
        // but an empty value still adds "k=". For token=a, ts=1, pay_str=p and sign=x the text is
        // "pay_str=p&token=a&ts=1".
        for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
            if (!"sign".equals(param.getKey()) && param.getValue() != null) {
                text.append(text.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
            }
        }
        // The key follows the last pair directly, with no separator.
        return MD5.getMD5(text + seckey);
    }

    /** The device's risk data (hashed ids, network, location) as JSON, for "secure_url_paras". */
    public static String getSecureParams(Context context, Map<String, String> params, String seckey) throws Exception {
        HashMap<String, String> risk = new HashMap<String, String>();
        new RiskInfoCollector(context).fillRiskInfo(risk);
        return new JSONObject(risk).toString();
    }

    public static class SmsCodeParser {
        /** The first run of exactly codeLen digits in the message (4 to 8 when the length isn't known), or null. */
        public static String extractCode(Context context, String smsBody, int codeLen) {
            if (smsBody == null) {
                return null;
            }
            // For codeLen 6 the pattern is \d{6}. The lookarounds make a longer run match nothing,
            // so "1234567" gives no code.
            String digits = codeLen > 0 ? "{" + codeLen + "}" : "{4,8}";
            Matcher matcher = Pattern.compile("(?<!\\d)\\d" + digits + "(?!\\d)").matcher(smsBody);
            return matcher.find() ? matcher.group() : null;
        }
    }
}
