/*
 * Runs the first step of setting a mobile password. It shows the input page and, once a password
 * is entered, opens a new QcoinActivity that hosts MimaSetConfirmAct. It forwards the password,
 * the verify-code token and the process model from its launching intent. The model's reset flag,
 * caller, start tag and keep-start setting drive handleExit, which reports a user-exit error
 * through ActivityResultNotifier and unwinds the stack.
 */
package com.zentero.qcoinpay.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.callback.MimaSetCallback;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.payview.page.MimaSetPage;
import com.zentero.qcoinpay.utils.ActivityResultNotifier;

public class MimaSetAct implements ActView, MimaSetCallback {
    private QcoinActivity mContainer;
    private MimaSetPage mMainPage;
    private ErrorModel mErrorModel;
    private SetMPProcessModel mModel;
    /**
     * Stays null when the launching intent carries no "verify_code_token" extra. The confirm step
     * then omits the token parameter.
     */
    private String mVerifyCodeToken = null;

    public MimaSetAct(QcoinActivity container) {
        mContainer = container;
        mErrorModel = new ErrorModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMainPage = new MimaSetPage(mContainer, this);
        mContainer.setContentView(mMainPage.getRootView());

        Bundle extras = mContainer.getIntent().getExtras();
        mVerifyCodeToken = extras.getString("verify_code_token");
        // The model is required: handleExit dereferences it without a null check.
        mModel = (SetMPProcessModel) extras.getParcelable("set_mp_process_model");
    }

    @Override
    public void onResume() {
        // The button is disabled again on every resume. Input focus follows after 200 ms through a
        // Handler on the calling thread's looper.
        mMainPage.setButtonEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mMainPage.focusInput();
            }
        }, 200);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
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
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Back first closes the input panel, then a dialog, and only exits when neither is
            // showing.
            if (mMainPage != null && mMainPage.isInputPanelShown()) {
                mMainPage.hideInputPanel();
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

    @Override
    public void gotoConfirmMobilePwd(String mobilePwd) {
        Intent confirmIntent = new Intent(mContainer, QcoinActivity.class);
        confirmIntent.putExtra("mobile_pwd", mobilePwd);
        confirmIntent.putExtra("verify_code_token", mVerifyCodeToken);
        // The page type names MimaSetConfirmAct, and the same model object is passed on so the
        // next step exits to the same start tag.
        confirmIntent.putExtra("pagetype", MimaSetConfirmAct.class.getName());
        confirmIntent.putExtra("set_mp_process_model", mModel);
        mContainer.startActivity(confirmIntent);
    }

    @Override
    public void goBack() {
        mErrorModel.errorSource = BlankAct.ErrorSource.PC;
        // User exit is reported as PC error 1400.
        mErrorModel.errorCode = Integer.toString(1400);
        mErrorModel.errorMessage = LocalizedStrings.get(LocalizedStrings.StringKey.user_exit);
        handleExit();
    }

    @Override
    public void handleExit() {
        ActivityResultNotifier.notifyError(mContainer, mErrorModel, mModel.isReset(), mModel.getCaller());
        QcoinActivity.finishTo(mModel.getStartTag(), mModel.getKeepStart());
    }

    @Override
    public ViewGroup getRootViewGroup() {
        return mMainPage.getRootView();
    }
}
