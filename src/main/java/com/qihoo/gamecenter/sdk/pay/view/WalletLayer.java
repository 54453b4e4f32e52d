/*
 * Hosts the wallet window in an activity handed over by the dispatcher. run fixes the screen
 * orientation to the current one and installs the inner control. On create, the control sets a new
 * QihooWalletWindow as the content view. The window's views are built on the first focus change.
 * Back opens the window's exit dialog. A new intent with a login-expiry code opens a dialog whose
 * confirm button reports the code through ActivityCallback and finishes. The activity, intent,
 * window and shown flag are fields shared between the outer module and the inner control, so run
 * must precede every hook.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ActionDispatcher.ActivityModule;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

public class WalletLayer implements ActivityModule {

    private Activity activity;
    private Intent intent;
    private QihooWalletWindow walletWindow;
    /**
     * Set after the first focus change, so the wallet views are built only once.
     */
    private boolean walletShown = false;

    @Override
    public void run(ActivityControl control, Intent args) {
        activity = (Activity) control;
        this.intent = args;

        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, so true is passed only when
        // the activity is currently landscape.
        SupportUtils.setScreenOrientation(activity.getResources().getConfiguration().orientation == 2, activity);

        try {
            ((ActivityCallback) activity).setActivityControl(new WalletActivityControl(control));
        } catch (Throwable e) {
            // A failed cast or setActivityControl is only logged, and the activity then runs
            // without this control.
            SupportLog.error("QihooWalletLayer", "error on set control", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    class WalletActivityControl extends BaseActivityControl {
        public WalletActivityControl(ActivityControl control) {
            super(control);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);

            activity.getWindow().setBackgroundDrawable(null);
            walletWindow = new QihooWalletWindow(activity, intent);
            activity.setContentView(walletWindow);

        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
        }

        @Override
        public void onBackPressedControl() {
            // super is not called, so back never closes the activity directly. Leaving goes
            // through the exit dialog. If the window was never created, back does nothing.
            if (walletWindow != null) {
                walletWindow.showExitDialog();
            }
        }


        @Override
        public void onResumeControl() {
            super.onResumeControl();
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);

            // Focus changes fire on both gain and loss. The flag makes initViews run on the first
            // call only, whatever hasFocus is.
            if (walletShown) return;

            walletWindow.initViews();
            walletShown = true;
        }

        @Override
        public void onNewIntentControl(Intent intent) {
            if(intent == null){
                return;
            }
            int code = intent.getIntExtra("action_code", -1);
            String actionTitle = intent.getStringExtra("action_title");
            // 登录失效的两种动作码
            if (code == 4010201 || code == 4009911) {
                // The dialog is shown before super handles the intent.
                showLoginExpiredDialog(code, actionTitle);
            }

            super.onNewIntentControl(intent);
        }

    }

    /**
     * Builds a login-expired dialog whose only button sends the action code as the callback result
     * and then finishes the activity.
     */
    private final void showLoginExpiredDialog(final int code, String actionTitle) {
        PayDialog dialog = new PayDialog(activity);
        dialog.setDialogStyle(0);
        dialog.setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
            public void onClick(View v) {
                ActivityCallback callback = (ActivityCallback) activity;
                callback.execCallback(PayIntentUtil.buildCallbackResult(code));
                activity.finish();
            }
        }, -1073741670, -1073741668);

        // Cancel, touch-outside and the close control are all disabled, so the positive button is
        // the only way out and the callback always runs once the dialog appears.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCloseEnabled(false);
        // Width is given in dp and converted to pixels, so the dialog keeps the same physical size
        // across screen densities.
        int dialogWidth = DisplayUtil.dip2px(activity, 310.0F);
        dialog.setMessage("\u767b\u5f55\u5df2\u5931\u6548,\u8bf7\u91cd\u65b0\u767b\u5f55", Gravity.CENTER, new FrameLayout.LayoutParams(dialogWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
        dialog.setBackgroundDrawableId(-1073741706);
        dialog.show();
        // If the dialog could not be shown, the same callback and finish happen at once, so the
        // caller still learns the code. The activity reference is also cleared. The isFinishing
        // check avoids a second finish.
        if (dialog.isShowFailed()) {
            ActivityCallback callback = (ActivityCallback) activity;
            callback.execCallback(PayIntentUtil.buildCallbackResult(code));
            if (activity != null && !activity.isFinishing()) activity.finish();
            DispatcherPay.clearActivityRef();
        }
    }
}
