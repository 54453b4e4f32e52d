/*
 * Runs the confirm step of setting a mobile password. It takes the repeated and old passwords,
 * sends them with the first-step password to setMobilePwdUrl, and on success shows a toast dialog.
 * dismissRunable then reports success and unwinds after 3 seconds. A failure keeps the user on the
 * page with an error dialog and records the error in mErrorModel, which handleExit reports. The
 * shared handler and toastDialog are cleared in onDestroy and onFinish so a pending success
 * callback is removed before teardown.
 */
package com.zentero.qcoinpay.main;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.zentero.framework.http.RequestManager;
import com.zentero.framework.http.RequestParams;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.HttpRequester;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.callback.MimaSetConfirmCallback;
import com.zentero.qcoinpay.resource.DrawableProvider;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.common.RequestUrls;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.payview.page.MimaSetConfirmPage;
import com.zentero.qcoinpay.payview.customview.ConfirmToastDialog;
import com.zentero.qcoinpay.utils.ActivityResultNotifier;
import com.zentero.qcoinpay.utils.ToastUtil;

import org.json.JSONObject;

public class MimaSetConfirmAct implements ActView, MimaSetConfirmCallback {
    private static final String TAG = "MimaSetConfirmAct";
    private QcoinActivity mContainer;
    private MimaSetConfirmPage mMainPage;
    private ErrorModel mErrorModel;
    private SetMPProcessModel mModel;
    private String mMobilePwd;
    private String mVerifyCodeToken;

    public MimaSetConfirmAct(QcoinActivity container) {
        mContainer = container;
        mErrorModel = new ErrorModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMainPage = new MimaSetConfirmPage(mContainer, this);
        mContainer.setContentView(mMainPage.getRootView());

        Bundle bundle = mContainer.getIntent().getExtras();
        mMobilePwd = bundle.getString("mobile_pwd");
        mVerifyCodeToken = bundle.getString("verify_code_token");
        mModel = (SetMPProcessModel) bundle.getParcelable("set_mp_process_model");
    }

    @Override
    public void onResume() {
        // Auto-scroll and keyboard are skipped while a request or dialog is on screen, so they
        // don't pop up over it.
        if (!mMainPage.isLoading() && !mMainPage.isDialogShowing()) {
            autoScrollToTop(200);
            autoShowKeyBoard(200);
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        // The handler field is initialized with the instance, before the constructor body, so it
        // is non-null here even if onCreate never ran.
        handler.removeCallbacks(dismissRunable);
        if (toastDialog != null) {
            toastDialog.dismiss();
        }
        if (mMainPage != null) {
            mMainPage.release();
        }
    }

    @Override
    public void onFinish() {
        handler.removeCallbacks(dismissRunable);
        if (toastDialog != null) {
            toastDialog.dismiss();
        }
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
            // Back while loading cancels the request and records cancel code 1300, but stays on
            // the page.
            if (mMainPage != null && mMainPage.isLoading()) {
                mMainPage.hideLoading();
                RequestManager.cancelRequests(mContainer);
                mErrorModel.errorSource = BlankAct.ErrorSource.PC;
                mErrorModel.errorCode = Integer.toString(1300);
                mErrorModel.errorMessage = LocalizedStrings.get(LocalizedStrings.StringKey.user_cancel_loading);
            } else if (mMainPage != null && mMainPage.isInputPanelShown()) {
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
        mMainPage.updateFonts(newConfig);
        autoScrollToTop(200);
    }

    @Override
    public void clickSetMobilePwd(String rePwd, String oldPwd) {
        mMainPage.clearInputs();
        Logger.d(TAG, "enter clickSetMobilePwd");
        Logger.d(TAG, "ifReset : " + mModel.isReset());
        RequestParams params = new RequestParams();
        params.put("type", "setyaphonepwd");
        params.put("phonepwd_orgi", oldPwd);
        params.put("phonepwd", mMobilePwd);
        params.put("re_phonepwd", rePwd);
        // The token is sent only when the first step supplied a non-empty one.
        if (!TextUtils.isEmpty(mVerifyCodeToken)) {
            params.put("token", mVerifyCodeToken);
        }
        // Example: a model whose isReset() is true sends reset_flag "Y", and otherwise "N".
        params.put("reset_flag", mModel.isReset() ? "Y" : "N");

        HttpRequester requester = new HttpRequester(mContainer);
        requester.request(RequestUrls.setMobilePwdUrl, params, new QcoinBaseResponseHandler() {

            @Override
            public void onSuccessed(JSONObject record) {
                mMainPage.hideLoading();
                Logger.d(TAG, "clickSetMobilePwd record is : " + record.toString());
                handleSetSucc();
            }

            @Override
            public void onNetWorkError(int statusCode, String message) {
                mMainPage.hideLoading();
                mErrorModel.errorSource = BlankAct.ErrorSource.PC;
                mErrorModel.errorMessage = message;
                // The HTTP status is stored as text in errorCode, and the toast shows the raw
                // message.
                mErrorModel.errorCode = Integer.toString(statusCode);
                ToastUtil.showToast(mContainer, message);
            }

            @Override
            public void onFailed(String result_code, String input, String message) {
                Logger.d(TAG, "onFailed result_code : " + result_code);

                mMainPage.hideLoading();
                // An empty server message is replaced by the localized set-failure text.
                if (TextUtils.isEmpty(message)) {
                    message = LocalizedStrings.get(LocalizedStrings.StringKey.set_mobile_pwd_fail);
                }
                mErrorModel.errorSource = BlankAct.ErrorSource.PC;
                mErrorModel.errorMessage = message;
                mErrorModel.errorCode = result_code;
                // Result code 1008 opens the error dialog with type "3", and every other code uses
                // type "2". The page interprets these types.
                if ("1008".equals(result_code)) {
                    mMainPage.showErrorDialog(input, "3", message);
                } else {
                    mMainPage.showErrorDialog(input, "2", message);
                }
            }
        });
    }

    private void autoShowKeyBoard(int delay) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mMainPage.showKeyboard();
            }
        }, delay);
    }

    private void autoScrollToTop(int delay) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mMainPage.scrollToTop();
            }
        }, delay);
    }

    @Override
    public void handleExit() {
        ActivityResultNotifier.notifyError(mContainer, mErrorModel, mModel.isReset(), mModel.getCaller());
        QcoinActivity.finishTo(mModel.getStartTag(), mModel.getKeepStart());
    }

    @Override
    public void goBack() {
        // Unlike the first step, back here only finishes this activity and reports no error.
        mContainer.finish();
    }

    private Handler handler = new Handler();
    private ConfirmToastDialog toastDialog;
    /**
     * Runs once on success: it reports through setPayState rather than notifyError, then unwinds
     * to the model's start tag.
     */
    private Runnable dismissRunable = new Runnable() {

        @Override
        public void run() {
            ActivityResultNotifier.setPayState(mContainer, mModel.isReset(), mModel.getCaller());
            QcoinActivity.finishTo(mModel.getStartTag(), mModel.getKeepStart());
            // Removes any further queued copies of this runnable from the handler.
            handler.removeCallbacks(this);
        }
    };

    private void handleSetSucc() {
        DrawableProvider provider = DrawableProvider.getInstance(mContainer);
        Drawable drawable = provider.getDrawable(1073741836);

        // The dialog's duration is 10 seconds, but the flow unwinds after 3 seconds. onDestroy and
        // onFinish then dismiss the dialog.
        toastDialog = new ConfirmToastDialog.ConfirmToastDialogBuilder(mContainer).setMessage(
                LocalizedStrings.get(LocalizedStrings.StringKey.set_mobile_pwd_succ_toast)).setIcon(drawable)
                .setDuration(10000L).build();
        toastDialog.show();

        handler.postDelayed(dismissRunable, 3000L);
    }

    @Override
    public ViewGroup getRootViewGroup() {
        return mMainPage.getRootView();
    }
}
