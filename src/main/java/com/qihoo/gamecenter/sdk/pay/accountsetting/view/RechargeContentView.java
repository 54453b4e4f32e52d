/*
 * Shows a placeholder recharge page: one line of text, sized 16 through DisplayUtil.scaleTextSize,
 * centred in a LinearLayout built in code.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

public class RechargeContentView extends LinearLayout {

    private Activity activity;
    
    private Intent intent;
    
    /**
     * activity is assigned before initView because the TextView is created with it; the intent is
     * only stored.
     */
    public RechargeContentView(Activity activity, Intent intent) {
        this(activity);
        this.activity = activity;
        this.intent = intent;
        initView();
    }
    
    /**
     * Runs the LinearLayout constructor for the public constructor.
     */
    private RechargeContentView(Context context) {
        super(context);
    }
    
    private void initView() {
        this.setGravity(Gravity.CENTER);
        TextView displayTv = new TextView(activity);
        displayTv.setText("这里是账户充值页面");
        displayTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 16));
        this.addView(displayTv);
    }
}
