/*
 * Drives the screen for setting, changing or resetting the mobile password. A QcoinActivity hosts
 * it and forwards its lifecycle and key events here. Each action checks the network, registers
 * SetResultReceiver and then starts the flow through QcoinUtil. The flow's outcome comes back as a
 * broadcast, which updates the shared PayConfig.hasMobilePwd flag and the page. Every exit fills
 * the single mErrorModel and goes through handleExit, which hands a state code and that model back
 * to mCaller and unwinds to mStartTag.
 */
package com.zentero.qcoinpay.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.zentero.framework.http.RequestManager;
import com.zentero.framework.util.NetworkUtils;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.callback.MimaManCallback;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.payview.page.MimaManPage;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

public class MimaManAct implements ActView, MimaManCallback {
    private static final String TAG = "MimaAct";
    private QcoinActivity mContainer;
    private MimaManPage mMainPage;

    /**
     * Written by the back key, goBack and the receiver. Whatever it holds when handleExit runs is
     * what the caller receives.
     */
    private ErrorModel mErrorModel;
    private String mCaller;
    /**
     * Non-null only while a receiver is registered. unregistResultReceiver clears it after a
     * successful unregister.
     */
    private SetResultReceiver mSetReceiver;
    private int mStartTag;

    public MimaManAct(QcoinActivity container) {
        mContainer = container;
        mErrorModel = new ErrorModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMainPage = new MimaManPage(mContainer, this);
        mContainer.setContentView(mMainPage.getRootView());

        // Both values are captured at creation so handleExit can address the result and finish
        // back to where this flow began.
        mStartTag = mContainer.getStartTag();
        mCaller = mContainer.getIntent().getStringExtra("man_caller");
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Covers a flow that was started but whose result broadcast never arrived, or a receiver
        // left registered by the 1008 early return.
        unregistResultReceiver();
        if (mMainPage != null) {
            mMainPage.release();
        }
    }

    @Override
    public void onFinish() {
        if (mMainPage != null) {
            mMainPage.release();
        }
        if (mMainPage != null && mMainPage.isLoading()) {
            mMainPage.hideLoading();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled. Auto-repeated back events go to the else branch and
        // return false.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Back while loading cancels this context's requests and records cancel code 1300, but
            // stays on the screen. The code is only reported if a later exit sends the model.
            if (mMainPage != null && mMainPage.isLoading()) {
                mMainPage.hideLoading();
                RequestManager.cancelRequests(mContainer);
                mErrorModel.errorSource = BlankAct.ErrorSource.PC;
                mErrorModel.errorCode = Integer.toString(1300);
                mErrorModel.errorMessage = LocalizedStrings.get(LocalizedStrings.StringKey.user_cancel_loading);
            } else if (mMainPage != null && mMainPage.isDialogShowing()) {
                mMainPage.dismissDialog();
            } else {
                goBack();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mMainPage.onConfigurationChanged(newConfig);
    }

    private void setMobilePwd(boolean isReset) {
        // Passes the same "man_is_caller" tag that registResultReceiver appends to the package
        // name for its action. isReset is true from forgetMobilePwd and false from
        // gotoSetMobilePwd.
        QcoinUtil.setMobilePwd(mContainer, PayConfig.qid, PayConfig.qCookie, PayConfig.tCookie, isReset, "man_is_caller", "");
    }

    @Override
    public void modifyMobilePwd() {
        Logger.d(TAG, "enter modifyMobilePwd");
        // The network check comes first, so no receiver is registered when nothing is launched.
        if (!NetworkUtils.isNetworkAvailable(mContainer)) {
            ToastUtil.showToast(mContainer, LocalizedStrings.get(LocalizedStrings.StringKey.error_net_work));
            return;
        }
        // The receiver is registered before the flow starts, so the result broadcast has a
        // listener when it is sent.
        registResultReceiver();
        QcoinUtil.gotoMobilePwdConfirm(mContainer, PayConfig.qid, PayConfig.qCookie, PayConfig.tCookie, "man_is_caller");
    }

    @Override
    public void forgetMobilePwd() {
        Logger.d(TAG, "enter forgetMobilePwd");
        if (!NetworkUtils.isNetworkAvailable(mContainer)) {
            ToastUtil.showToast(mContainer, LocalizedStrings.get(LocalizedStrings.StringKey.error_net_work));
            return;
        }
        registResultReceiver();
        setMobilePwd(true);
    }

    @Override
    public void gotoSetMobilePwd() {
        Logger.d(TAG, "enter gotoSetMobilePwd");
        if (!NetworkUtils.isNetworkAvailable(mContainer)) {
            ToastUtil.showToast(mContainer, LocalizedStrings.get(LocalizedStrings.StringKey.error_net_work));
            return;
        }
        registResultReceiver();
        setMobilePwd(false);
    }

    private class SetResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent data) {
            Bundle extra = data.getExtras();
            // getInt yields 0 when the key is missing, which falls through to the unknown-state
            // toast below.
            int setState = extra.getInt("set_state");
            mErrorModel.errorCode = extra.getString("pc_error_code");
            mErrorModel.errorDetail = extra.getString("uc_error_code");
            mErrorModel.errorMessage = extra.getString("error_msg");
            Logger.d(TAG, "SetResultReceiver setState " + setState);
            Logger.d(TAG, "SetResultReceiver mPCErrorCode " + mErrorModel.errorCode);
            Logger.d(TAG, "SetResultReceiver mUCErrorCode " + mErrorModel.errorDetail);
            Logger.d(TAG, "SetResultReceiver mErrorMsg " + mErrorModel.errorMessage);

            // A PC code wins over a UC detail when both are present. If both are empty,
            // errorSource keeps whatever value it had before.
            if (!TextUtils.isEmpty(mErrorModel.errorCode)) {
                mErrorModel.errorSource = BlankAct.ErrorSource.PC;
            } else if (!TextUtils.isEmpty(mErrorModel.errorDetail)) {
                mErrorModel.errorSource = BlankAct.ErrorSource.UC;
            }
            // Code 1008 leaves at once through handleExit. It shows no toast and returns before
            // the unregister at the end of this method.
            if ("1008".equals(mErrorModel.errorCode)) {
                handleExit();
                return;
            } else {
                // Example: state 300 sets the flag to "Y" and refreshes the page. State 400 also
                // sets "Y" but does not refresh the page. States 500, 600 and 1900 only toast.
                if (setState == 300) {
                    ToastUtil.showToast(mContainer, LocalizedStrings.get(LocalizedStrings.StringKey.set_mobile_pwd_succ_toast));
                    Logger.d(TAG, "SET_PWD_SUCCESS.");

                    PayConfig.hasMobilePwd = "Y";

                    mMainPage.refreshPwdState(true);
                } else if (setState == 400) {

                    ToastUtil.showToast(mContainer, LocalizedStrings.get(LocalizedStrings.StringKey.reset_mobile_pwd_succ_toast));
                    Logger.d(TAG, "RESET_PWD_SUCCESS.");
                    PayConfig.hasMobilePwd = "Y";
                } else if (setState == 500) {
                    ToastUtil.showToast(mContainer, LocalizedStrings.get(LocalizedStrings.StringKey.set_mobile_pwd_fail_toast));

                    Logger.d(TAG, "SET_PWD_FAIL.");
                } else if (setState == 600) {
                    ToastUtil.showToast(mContainer, LocalizedStrings.get(LocalizedStrings.StringKey.reset_mobile_pwd_fail_toast));

                    Logger.d(TAG, "RESET_PWD_FAIL.");
                } else if (setState == 1900) {
                    ToastUtil.showToast(mContainer, LocalizedStrings.get(LocalizedStrings.StringKey.error_net_work));

                    Logger.d(TAG, "ERROR_NET_WORK.");

                } else {
                    ToastUtil.showToast(mContainer, LocalizedStrings.get(LocalizedStrings.StringKey.set_mobile_pwd_unknown_toast));
                    Logger.d(TAG, "未知情况.");
                }
            }
            // The receiver is one-shot: it is removed after each handled result, so the next
            // action registers it again.
            unregistResultReceiver();
        }
    }

    private void registResultReceiver() {
        try {
            // The action is the package name plus the shared tag, so only broadcasts with that
            // exact action match.
            IntentFilter filter = new IntentFilter(mContainer.getPackageName() + "man_is_caller");
            if (mSetReceiver == null) {
                mSetReceiver = new SetResultReceiver();
            }
            // From API 33, receivers registered at runtime must declare an export flag.
            // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContainer.registerReceiver(mSetReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContainer.registerReceiver(mSetReceiver, filter);
            }
            Logger.d(TAG, "registResultReceiver succ.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregistResultReceiver() {
        Logger.d(TAG, "enter unregistResultReceiver");
        if (mSetReceiver != null) {
            try {
                // unregisterReceiver throws if the receiver is not registered. That error is
                // caught here, and in that case mSetReceiver keeps its value.
                mContainer.unregisterReceiver(mSetReceiver);
                mSetReceiver = null;
                Logger.d(TAG, "unregistResultReceiver succ.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void goBack() {
        // A user-initiated exit is reported as PC error 1400, replacing any earlier error.
        mErrorModel.errorSource = BlankAct.ErrorSource.PC;
        mErrorModel.errorCode = Integer.toString(1400);
        mErrorModel.errorMessage = LocalizedStrings.get(LocalizedStrings.StringKey.user_exit);
        handleExit();
    }

    @Override
    public void handleExit() {
        Logger.d(TAG, "handleExitSDK hasMP : " + PayConfig.hasMobilePwd);
        Intent intent = new Intent();
        // The flag maps to a state: "Y" → 700, "N" → 800, anything else, including null → 900.
        if ("Y".equals(PayConfig.hasMobilePwd)) {
            intent.putExtra("man_state", 700);
        } else if ("N".equals(PayConfig.hasMobilePwd)) {
            intent.putExtra("man_state", 800);
        } else {
            intent.putExtra("man_state", 900);
        }
        DisplayUtils.putErrorModel(intent, mErrorModel);
        // The result is sent to the caller first, and only then is the stack unwound to the start
        // tag.
        DisplayUtils.returnToCaller(mContainer, intent, mCaller);
        QcoinActivity.finishTo(mStartTag);
    }
}
