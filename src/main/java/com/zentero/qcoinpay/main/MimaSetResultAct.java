/*
 * Final page of the set flow. Every way out, whether the back key, goBack or handleExit, reports
 * the success state through setPayState and unwinds to the start tag held in the SetMPProcessModel
 * from the launching intent. This class keeps no error model of its own.
 */
package com.zentero.qcoinpay.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.callback.MimaSetResultCallback;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.payview.page.MimaSetResultPage;
import com.zentero.qcoinpay.utils.ActivityResultNotifier;

public class MimaSetResultAct implements ActView, MimaSetResultCallback {
    private QcoinActivity mContainer;
    private MimaSetResultPage mMainPage;
    private SetMPProcessModel mModel;

    public MimaSetResultAct(QcoinActivity container) {
        mContainer = container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMainPage = new MimaSetResultPage(mContainer, this);
        mContainer.setContentView(mMainPage.getRootView());

        // The model is required: handleExit reads it without a null check.
        mModel = (SetMPProcessModel) mContainer.getIntent().getExtras().getParcelable("set_mp_process_model");
    }

    @Override
    public void onResume() {
        // The page is scrolled to the top 200 ms after each resume and each configuration change,
        // through a Handler on the calling thread.
        autoScrollToTop(200);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onFinish() {
        if (mMainPage != null && mMainPage.isLoading()) {
            mMainPage.hideLoading();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            // With no dialogs or inputs on this page, the first back press always leaves the flow.
            goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mMainPage.onConfigurationChanged(newConfig);
        autoScrollToTop(200);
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
    public void goBack() {
        handleExit();
    }

    @Override
    public void handleExit() {
        ActivityResultNotifier.setPayState(mContainer, mModel.isReset(), mModel.getCaller());
        QcoinActivity.finishTo(mModel.getStartTag(), mModel.getKeepStart());
    }
}
