/*
 * Static helpers that each build an Intent and start it from the given parent Activity, opening a
 * step of the mobile-binding, mailbox-verification or password-setting flow. Most target
 * QcoinActivity and name the page class to host in the "pagetype" extra; the mailbox helper
 * instead builds its intent through WapAct.getIntent. Each one passes the SetMPProcessModel under
 * "set_mp_process_model", so the flow state travels from page to page, and no state is shared
 * between the calls.
 */
package com.zentero.qcoinpay.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.main.BindMobileAct;
import com.zentero.qcoinpay.main.BindMobileSmsAct;
import com.zentero.qcoinpay.main.BlankAct;
import com.zentero.qcoinpay.main.MimaSetAct;
import com.zentero.qcoinpay.main.WapAct;

public class PageLauncher {

    /**
     * Sends only the phone number and the flow model, so the receiving page sees none of the
     * extras that startBindMobileSmsWithOptions adds.
     */
    public static void startBindMobileSms(Activity parent, String mobile, SetMPProcessModel setMPProcessModel) {
        Intent intent = new Intent(parent, QcoinActivity.class);
        intent.putExtra("pagetype", com.zentero.qcoinpay.main.BindMobileSmsAct.class.getName());
        intent.putExtra("phone_num", mobile);
        intent.putExtra("set_mp_process_model", setMPProcessModel);
        parent.startActivity(intent);
    }

    /**
     * Opens the same SMS page as startBindMobileSms and adds two fixed "Y" flags; isBind travels
     * as "if_set_password", and labelMain goes under "bind_mobile_sms_label".
     */
    public static void startBindMobileSmsWithOptions(Activity parent, String mobile, SetMPProcessModel setMPProcessModel,
                                                     boolean isBind, String labelMain) {
        Intent intent = new Intent(parent, QcoinActivity.class);
        intent.putExtra("pagetype", com.zentero.qcoinpay.main.BindMobileSmsAct.class.getName());
        intent.putExtra("phone_num", mobile);
        intent.putExtra("set_mp_process_model", setMPProcessModel);
        intent.putExtra("backto_bindmb", "Y");
        intent.putExtra("if_uc_code", "Y");
        intent.putExtra("if_set_password", isBind);
        intent.putExtra("bind_mobile_sms_label", labelMain);
        parent.startActivity(intent);
    }

    /**
     * The title and desc go under two separate label keys, and desc uses the same
     * "bind_mobile_sms_label" key as labelMain in the SMS launcher.
     */
    public static void startBindMobile(Activity parent, SetMPProcessModel setMPProcessModel,
                                       boolean setPassword, String title, String desc) {
        Intent intent = new Intent(parent, QcoinActivity.class);
        intent.putExtra("pagetype", BindMobileAct.class.getName());
        intent.putExtra("set_mp_process_model", setMPProcessModel);
        intent.putExtra("if_set_password", setPassword);
        intent.putExtra("bind_mobile_label", title);
        intent.putExtra("bind_mobile_sms_label", desc);

        parent.startActivity(intent);
    }

    public static void startVerifyMailbox(Activity parent, SetMPProcessModel setMPProcessModel, boolean isBind, String urlString, String showTitle) {
        // The WapAct intent already carries the title, URL, a callback class and "Client"; the
        // extras below are added after it is built.
        Intent intent = WapAct.getIntent(QcoinActivity.createIntent(parent, com.zentero.qcoinpay.main.WapAct.class), showTitle, urlString, BlankAct.VerifyMailboxCallback.class, "Client");
        // Sets the class loader used to unpack the Parcelable extras, so the SetMPProcessModel put
        // below can be read back as its own class.
        intent.setExtrasClassLoader(SetMPProcessModel.class.getClassLoader());
        intent.putExtra("wap_pass_param", true);
        intent.putExtra("set_mp_process_model", setMPProcessModel);
        intent.putExtra("if_set_password", isBind);
        parent.startActivity(intent);
    }

    public static void startSetPassword(Activity parent, SetMPProcessModel setMPProcessModel, String verifyCodeToken) {
        Intent intent = new Intent(parent, QcoinActivity.class);
        intent.putExtra("pagetype", MimaSetAct.class.getName());
        intent.putExtra("set_mp_process_model", setMPProcessModel);
        // The token is added only when it is non-empty, so with null or "" the target page finds
        // no "verify_code_token" key at all.
        if (!TextUtils.isEmpty(verifyCodeToken))
            intent.putExtra("verify_code_token", verifyCodeToken);
        parent.startActivity(intent);
    }
}
