package com.zentero.qcoinpay.callback;

import android.view.View;
import android.view.ViewGroup;

/** What the order pay pages ask of the pay screen's logic. */
public interface PayListener {
    /** Opens the page setting the pay password of the pay method. */
    void showNewWindow(String selectBank, String bankName, View row);

    /** Opens the page resetting the pay password by an SMS code to the user's phone. */
    void showNewWindow(String payCode, String serialNo, String userPhone, String pwdRestCount,
            String bankCardNoEncrypt, View row);

    /** Pays the order; bankCode is the pay string the server checks (the pay password). */
    void clickBuy(View view, String selectBank, String password, String bankCode, String bankCardNo,
            boolean direct);

    void showExitPop();

    ViewGroup getRootViewGroup();

    /**
     * Passes the session on to the mobile password process.
     */
    void clickSetMobilePwd(String qid, String qcookie, String tcookie, boolean isResetPwd);

    void clickSetPwd(String bankCode, String bankCardNo, String questionNo, String answer);

    /** The page named leaves; marks 200 is a back press. */
    void goBack(String window, int marks);

    void clickResetPwd(String phoneOrCardNum, String smsCode);

    /**
     * Like the overload above, but also carries the card's cipher.
     */
    void clickResetPwd(String cardCipher, String phoneOrCardNum, String smsCode);

    /**
     * Asks for an SMS code for the pay method and card given.
     */
    void clickRequestSMSCode(String selectBank, String bankCardNo);
}
