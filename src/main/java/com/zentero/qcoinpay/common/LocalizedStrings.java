package com.zentero.qcoinpay.common;

/**
 * The coin-pay screens' string table. Its texts are not part of the sources, so each key reads as
 * its own name.
 */
public class LocalizedStrings {

    /**
     * Each constant's name is its displayed text, so renaming a key changes what the screens show.
     */
    public enum StringKey {
        alipay_wap_error,
        app_title,
        balance,
        balance_insufficient,
        bind_mobile_success,
        bindmobile_num_error,
        cancel,
        confirm,
        dialog_exit,
        dialog_vertify_failed,
        empty_set_identify,
        enter_mobile_hint,
        error_net_work,
        error_nosupport,
        error_set_identify,
        forget_mobile_pwd,
        forget_pay_pwd,
        get_identify,
        input_answer,
        input_legal_pwd,
        input_new_pwd,
        input_pay_pwd,
        input_pwd_again,
        input_sms_code,
        invalid_user,
        mobile_invalid_binded,
        modify_mobile_pwd,
        msg_setpwd_failed,
        msg_setpwd_success,
        net_ex,
        net_io,
        net_nullpointer,
        net_timeout,
        pay_fail,
        reget_identify,
        request_setpwd_fail,
        request_sms_failed,
        request_sms_success,
        reset_mobile_pwd_fail_toast,
        reset_mobile_pwd_succ_toast,
        set_mobile_pwd,
        set_mobile_pwd_fail,
        set_mobile_pwd_fail_toast,
        set_mobile_pwd_succ_toast,
        set_mobile_pwd_unknown_toast,
        set_pay_pwd,
        sms_auto_input,
        user_cancel_loading,
        user_exit,
        version_start
    }

    public static String get(StringKey key) {
        // For example, get(StringKey.confirm) returns "confirm". Never null.
        return key.name();
    }
}
