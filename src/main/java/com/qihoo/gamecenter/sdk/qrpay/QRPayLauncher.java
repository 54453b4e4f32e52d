/*
 * Starts a QR pay screen inside a host activity: run checks the network, then installs
 * QRPayActivityControl on the host, whose onCreateControl builds a QRPayView and starts payment
 * from the intent saved by run. The activity is finished when there is no network, when showPay
 * returns false, or when the view reports quit.
 */
package com.qihoo.gamecenter.sdk.qrpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.hook.DebugLog;

public class QRPayLauncher implements ActionDispatcher.ActivityModule {

    private Activity activity;
    private Intent intent;

    @Override
    public void run(ActivityControl activityControl, Intent intent) {
        // The control must itself be an Activity; this cast is outside the try, unlike the
        // ActivityCallback cast below.
        activity = (Activity) activityControl;
        this.intent = intent;

        if (!ConnectionTools.isNetworkConnected(activity)) {
            ToastUtil.show(activity, "网络请求异常，请稍后再试...");
            activity.finish();
            return;
        }

        // set activity control
        try {
            // Any failure here, including a host that is not an ActivityCallback, is only logged,
            // and the host is left without this control.
            ActivityCallback callback = (ActivityCallback) activity;
            callback.setActivityControl(new QRPayActivityControl(activityControl));
        } catch (Throwable t) {
            DebugLog.log("jw", "start QRPay error:" + Log.getStackTraceString(t));
        }
    }

    class QRPayActivityControl extends BaseActivityControl {

        public QRPayActivityControl(ActivityControl activityControl) {
            super(activityControl);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);

            activity.getWindow().setBackgroundDrawable(null);

            QRPayView payView = new QRPayView(activity);

            // start pay
            boolean startPaySuccess = payView.showPay(intent);

            payView.setQuitListener(new QRPayView.QuitListener() {
                @Override
                public void onQuit() {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });

            // The view becomes content only once showPay has accepted the intent; otherwise the
            // activity closes without showing it.
            if (startPaySuccess) {
                activity.setContentView(payView);

            } else {
                activity.finish();
            }
        }

        /**
         * Empty and without a super call, so back presses take no action in this control.
         */
        @Override
        public void onBackPressedControl() {
            // back key is ignored here
        }
    }
}
