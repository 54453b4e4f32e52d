package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.content.Intent;

import com.zentero.qcoinpay.json.models.ErrorModel;

/**
 * The results of the coin-pay processes, broadcast to the caller: "set_state" 300 set, 400 reset,
 * 500 / 600 not set / not reset; "bind_state" 1500 cancelled, 1600 not bound, 1700 bound.
 */
public class ActivityResultNotifier {

    /** The mobile password was set (or reset). */
    public static void setPayState(Context context, boolean isReset, String caller) {
        Intent intent = new Intent();
        intent.putExtra("set_state", isReset ? 400 : 300);
        // The result reaches the caller by broadcast, not by an activity result.
        DisplayUtils.returnToCaller(context, intent, caller);
    }

    /** The mobile password was not set (or reset), for the error given. */
    public static void notifyError(Context context, ErrorModel error, boolean isReset, String caller) {
        Intent intent = new Intent();
        intent.putExtra("set_state", isReset ? 600 : 500);
        DisplayUtils.putErrorModel(intent, error);
        DisplayUtils.returnToCaller(context, intent, caller);
    }

    /** The number was bound. */
    public static void notifySuccess(Context context, String caller) {
        Intent intent = new Intent();
        intent.putExtra("bind_state", 1700);
        DisplayUtils.returnToCaller(context, intent, caller);
    }

    /** The user left the SMS page without binding the number. */
    public static void notifyExit(Context context, String caller) {
        Intent intent = new Intent();
        intent.putExtra("bind_state", 1600);
        DisplayUtils.returnToCaller(context, intent, caller);
    }

    /**
     * The bind state goes as given, with the error's code and message.
     */
    public static void notifyBindStateWithOrder(Context context, ErrorModel error, int bindState, String caller) {
        Intent intent = new Intent();
        intent.putExtra("bind_state", bindState);
        DisplayUtils.putErrorModel(intent, error);
        DisplayUtils.returnToCaller(context, intent, caller);
    }
}
