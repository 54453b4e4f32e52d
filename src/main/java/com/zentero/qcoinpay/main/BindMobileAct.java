/*
 * Runs the bind-mobile page inside a QcoinActivity. onCreate reads the process model, the
 * ifSetPassword flag and the labels from the intent extras, then shows a MainPageView that calls
 * back into checkAccountExist and goBack. checkAccountExist checks the number locally, then asks
 * UserConnection whether the account exists and, on success, opens the SMS step. goBack fills the
 * shared ErrorModel and then calls handleExit, which reports that error and finishes back to the
 * model's start tag.
 */
package com.zentero.qcoinpay.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zentero.framework.http.RequestManager;
import com.zentero.framework.login.UserConnection;
import com.zentero.framework.util.PhoneUtil;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.controller.PageController;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.payview.page.MainPageView;
import com.zentero.qcoinpay.utils.ActivityResultNotifier;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.utils.PageLauncher;
import com.zentero.qcoinpay.utils.ToastUtil;

public class BindMobileAct implements ActView, PageController {

    private QcoinActivity mContainer;

    private ErrorModel mErrorModel;

    private SetMPProcessModel mModel;

    private MainPageView mMainPage;

    private boolean ifSetPassword;

    public String bindLabel;

    private String bindSmsLabel;

    /**
     * Stays true until checkAccountExist is first called, even if that call then fails validation,
     * and it chooses the code handleExit sends when ifSetPassword is false.
     */
    private boolean isCancle = true;

    public BindMobileAct(QcoinActivity container) {
        mContainer = container;
        mErrorModel = new ErrorModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Feature id 1 is Window.FEATURE_NO_TITLE; Android requires it to be requested before
        // setContentView below, otherwise it throws.
        mContainer.requestWindowFeature(1);

        Bundle bundle = mContainer.getIntent().getExtras();

        this.mModel = ((SetMPProcessModel) bundle
                .getParcelable("set_mp_process_model"));

        // Defaults to true when the extra is absent, which sends handleExit down the notifyError
        // path.
        this.ifSetPassword = bundle.getBoolean("if_set_password", true);

        this.bindLabel = bundle.getString("bind_mobile_label");

        this.bindSmsLabel = bundle.getString("bind_mobile_sms_label");

        mMainPage = new MainPageView(mContainer, this);

        mContainer.setContentView(mMainPage.getRootView());

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
        if (mMainPage != null) {
            mMainPage.release();
        }
    }

    @Override
    public void onDestroy() {
        if (mMainPage != null) {
            mMainPage.release();
        }
    }

    @Override
    public void onFinish() {

        // Clears any loading indicator still showing, so it does not remain visible while the
        // activity finishes.
        if ((mMainPage != null) && (mMainPage.isLoading())) {
            mMainPage.hideLoading();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is handled here; repeats and all other keys
        // return false, leaving the activity's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // While a request is loading, back cancels this activity's pending requests and
            // records a user-cancel error with code 1300. It stays on the page and does not call
            // handleExit.
            if ((mMainPage != null) && (mMainPage.isLoading())) {
                mMainPage.hideLoading();

                RequestManager.cancelRequests(mContainer);

                mErrorModel.errorSource = BlankAct.ErrorSource.PC;
                mErrorModel.errorCode = Integer.toString(1300);
                mErrorModel.errorMessage = LocalizedStrings
                        .get(LocalizedStrings.StringKey.user_cancel_loading);
            } else if ((mMainPage != null) && (mMainPage.isDialogShowing())) {
                // An open dialog is closed before back is allowed to leave the page.
                mMainPage.dismissDialog();

            } else {
                goBack();
            }
            return true;
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mMainPage.onConfigurationChanged(newConfig);
    }

    @Override
    public void checkAccountExist(final String mobile) {
        // Cleared before validation, so even a rejected number moves handleExit from code 1500 to
        // 1600.
        this.isCancle = false;
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast(mContainer, LocalizedStrings
                    .get(LocalizedStrings.StringKey.enter_mobile_hint));

            return;
        }

        if (!PhoneUtil.isMobileNumber(mobile)) {
            ToastUtil.showToast(mContainer, LocalizedStrings
                    .get(LocalizedStrings.StringKey.bindmobile_num_error));

            return;
        }

        // Loading is shown only after both local checks pass, and each callback below hides it
        // again.
        mMainPage.showLoading();

        DisplayUtils.hideKeyboard(mContainer);

        UserConnection connection = new UserConnection(
                mContainer);
        connection.checkAccountExist(mobile,
                new UserConnection.ResultCallBack() {
                    @Override
                    public void onSucess() {
                        mMainPage.hideLoading();

                        PageLauncher.startBindMobileSmsWithOptions(
                                mContainer, mobile, mModel, ifSetPassword,
                                bindSmsLabel);

                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        mMainPage.hideLoading();

                        String toastMessage = "";
                        // Error 1037 is replaced by the localized mobile_invalid_binded text; any
                        // other code shows the server's errorMessage unchanged.
                        if (errorCode == 1037) {
                            toastMessage = LocalizedStrings
                                    .get(LocalizedStrings.StringKey.mobile_invalid_binded);

                        } else {
                            toastMessage = errorMessage;

                        }
                        ToastUtil.showToast(mContainer, toastMessage);
                    }
                });
    }

    @Override
    public void goBack() {
        mErrorModel.errorSource = BlankAct.ErrorSource.PC;
        // 1400 marks a deliberate user exit, unlike the 1300 recorded when back cancels loading.
        mErrorModel.errorCode = Integer.toString(1400);
        mErrorModel.errorMessage = LocalizedStrings
                .get(LocalizedStrings.StringKey.user_exit);
        handleExit();

    }

    @Override
    public void handleExit() {
        // The password path passes the model's reset flag and caller along with the stored error.
        // The other path sends a bind-state code of 1500 if no check was ever attempted, or 1600
        // if one was.
        if (ifSetPassword) {
            ActivityResultNotifier.notifyError(mContainer, mErrorModel,
                    mModel.isReset(),
                    mModel.getCaller());
        } else {

            int errorCode = 1500;
            if (!isCancle) {
                errorCode = 1600;
            }
            ActivityResultNotifier.notifyBindStateWithOrder(mContainer,
                    mErrorModel, errorCode, mModel.getCaller());

        }

        // Runs after either notification and reads mModel from the intent, so handleExit depends
        // on onCreate having run first.
        QcoinActivity.finishTo(this.mModel.getStartTag(), this.mModel.getKeepStart());

    }

}
