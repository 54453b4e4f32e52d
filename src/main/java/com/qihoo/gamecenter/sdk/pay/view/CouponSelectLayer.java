/*
 * Shows a coupon list inside an activity handed over by the dispatcher and returns the chosen
 * coupon as the activity result. run stores the activity and its launch intent, then installs the
 * inner control. The inner control's hooks build the list on create, put the selection into the
 * result on back, and close the screen on either login-expiry action code. run must come first,
 * because every hook reads the activity and intent fields it sets.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ActionDispatcher.ActivityModule;
import com.qihoo.gamecenter.sdk.pay.Coupon;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogHolder;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

public class CouponSelectLayer implements ActivityModule {

    private Activity activity;
    private Intent intent;
    private CouponListView couponList;
    private int listMode;

    @Override
    public void run(ActivityControl control, Intent args) {
        // The control must be both an Activity and an ActivityCallback. If the second cast or
        // setActivityControl throws, the error is only logged and the activity runs without this
        // control.
        activity = (Activity) control;
        this.intent = args;

        try {
            ((ActivityCallback) activity).setActivityControl(new CouponActivityControl(control));
        } catch (Throwable e) {
            PayLogger.error("SelectCouponLayer", "error on set control", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    private class CouponActivityControl extends BaseActivityControl {
        public CouponActivityControl(ActivityControl control) {
            super(control);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);

            activity.getWindow().setBackgroundDrawable(null);

            // 根据屏幕方向选择列表模式
            listMode = readOrientationExtra() ? 65282 : 65281;

            couponList = new CouponListView(activity, intent);
            couponList.init(listMode);

            activity.setContentView(couponList);
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
        }

        @Override
        public void onBackPressedControl() {
            Coupon coupon = couponList.getSelectedCoupon();
            Intent data = new Intent();
            // coupon_id and coupon_amount are always present in the result. With no selection both
            // are empty strings and coupon_limit is left out, so readers of the result must allow
            // for it being absent.
            if (coupon != null) {
                data.putExtra("coupon_id", coupon.getCouponId());
                data.putExtra("coupon_amount", coupon.getAmount());
                data.putExtra("coupon_limit",coupon.getLimit());
            } else {
                data.putExtra("coupon_id", "");
                data.putExtra("coupon_amount", "");

            }
            // Result code 0 (RESULT_CANCELED) is used in both cases, so only the extras show
            // whether a coupon was picked. The result is set before super, so it is in place if
            // the base back handling finishes the activity.
            activity.setResult(0,data);
            super.onBackPressedControl();
        }


        @Override
        public void onNewIntentControl(Intent intent) {
            super.onNewIntentControl(intent);
            if (intent == null) return;
            int code = intent.getIntExtra("action_code", -1);
            // 登录失效的两种动作码
            if (code == 4010201 || code == 4009911) {
                // The loading indicator and any current pay dialog are dismissed before finishing,
                // so no window is left over the closing activity. The received intent is then
                // started again from this activity.
                LoadingDialogHolder.INSTANCE.dismissLoading();
                if (PayDialog.getCurrent() != null) PayDialog.getCurrent().dismiss();
                activity.finish();
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Returns true when the launch intent has no "screen_orientation" extra.
     */
    protected final boolean readOrientationExtra() {
        return intent.getBooleanExtra("screen_orientation", true);
    }
}
