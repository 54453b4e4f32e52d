/*
 * Builds the payment-password management screen in code and fetches the user's password settings
 * with PwdInfoTask as soon as it is constructed. On a successful load it caches the settings in
 * its own fields, in PayCheckUtils and in preferences, and on every outcome it then calls
 * applyPwdState. applyPwdState registers a broadcast receiver and hands off to QcoinUtil's
 * password management screen; when no password is recorded it also draws a single "set password"
 * row. The receiver reads the outcome broadcast, updates the recorded password state and
 * unregisters itself, so each hand-off needs a fresh registration first.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.pay.util.PayCheckUtils;
import com.qihoo.gamecenter.sdk.pay.flow.ForgetPwdFlow;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.PwdInfoTask;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback2;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.support.component.LoadingDialog;
import com.zentero.qcoinpay.QcoinUtil;

import java.util.ArrayList;
import java.util.List;

/** PayPwdManageView
 *  支付密码管理 UI 入口所在的类
 */
public class PayPwdManageView extends LinearLayout {

    private Activity activity;

    private Intent intent;

    private PayResources resHelper;

    private LinearLayout container;

    private LinearLayout payPwdLayout;

    private PayCallback2 btnClickListener;

    private PwdInfoTask pwdInfoTask;

    /**
     * Limit value held by this view after integer division by 100; it holds 200 only until
     * applyPwdState or a successful load replaces it.
     */
    private long limit = 200L;

    /**
     * Limit options from the last successful load, each divided by 100, with non-positive entries
     * dropped; null when the server sent none.
     */
    private List limitList;

    /**
     * Whether a password is set, as reported by the last successful load; it is mirrored into
     * PayCheckUtils and preferences as 1 or 0.
     */
    private boolean isSetPwd;

    private boolean isLimitSwitchOn;

    /**
     * registerResultReceiver does nothing while this is non-null, so repeated hand-offs reuse one
     * receiver until it unregisters.
     */
    private SetResultReceiver resultReceiver;

    /**
     * Set from the first and second entries of AccountInfo.obtainPhoneArray with their first two
     * characters dropped, then passed to QcoinUtil; each keeps its old value when its entry is
     * empty.
     */
    private String pwdPartA;

    private String pwdPartB;

    /**
     * The context must be an Activity, or the cast throws ClassCastException. activity and intent
     * are assigned before initView because loadPwdInfo reads the intent extras and shows its
     * dialog on the activity.
     */
    public PayPwdManageView(Context context, Intent intent) {
        this(context);
        activity = (Activity) context;
        this.intent = intent;
        resHelper = PayResources.getInstance(context);
        this.initView();
    }

    /**
     * Used only by the public constructor, to run the LinearLayout constructor before the fields
     * are set.
     */
    private PayPwdManageView(Context context) {
        super(context);
    }

    /**
     * Fills the parent and adds one vertical container that showSetPwdEntry later refills. The
     * asynchronous fetch starts at the end, so the view stays empty until the callback runs.
     */
    private void initView() {
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setBackgroundColor(0xFFF5F7F4);
        container = new LinearLayout(activity);
        container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        this.addView(container);

        PayLogger.debug("PayPwdManageView", "是否设置密码" + PayCheckUtils.getPwdState());

        loadPwdInfo();
    }

    /**
     * 应用密码相关配置
     *
     * @param isLimitSwitchOn 限额开关
     * @param limit           限额数值
     */
    public void applyPwdState(boolean isLimitSwitchOn, long limit) {
        PayLogger.debug("PayPwdManageView", "是否设置密码 mIsSetPwd:"+isSetPwd);
        this.isLimitSwitchOn = isLimitSwitchOn;
        // Integer division, so a limit of 20050 is stored as 200.
        this.limit = limit / 100;
        // Indexes 0 and 1 are read without a length check, so the array must have at least two
        // entries; substring(2) needs each non-empty entry to be at least two characters long.
        String[] obtainPhoneArray = AccountInfo.obtainPhoneArray();
        if (!TextUtils.isEmpty(obtainPhoneArray[0])) {
            pwdPartA = obtainPhoneArray[0].substring(2);
        }
        if (!TextUtils.isEmpty(obtainPhoneArray[1])) {
            pwdPartB = obtainPhoneArray[1].substring(2);
        }
        Logger.debug("jw", "has password:" + PayCheckUtils.getPwdState());
        // Both branches register the receiver before launching QcoinUtil's screen, so the result
        // broadcast is caught. They differ only in the boolean passed (true when the state is 1)
        // and in drawing the set-password row when no password is recorded.
        if (PayCheckUtils.getPwdState() == 1) {
            registerResultReceiver("mg_is_caller");
            QcoinUtil.gotoMobilePwdManage(activity, AccountInfo.getUserId(), pwdPartA, pwdPartB, true, "mg_is_caller");
        } else {
            registerResultReceiver("mg_is_caller");
            QcoinUtil.gotoMobilePwdManage(activity, AccountInfo.getUserId(), pwdPartA, pwdPartB, false, "mg_is_caller");
            showSetPwdEntry();
        }
    }

    /**
     * The action name is the package name with the suffix appended. If registration throws, the
     * field is reset to null so a later call can try again.
     */
    private void registerResultReceiver(String suffix) {
        if (resultReceiver == null) {
            try {
                IntentFilter filter = new IntentFilter(activity.getPackageName() + suffix);
                resultReceiver = new SetResultReceiver();
                // From API 33 the flagged overload registers the receiver as not exported, so it
                // only gets broadcasts from this app.
                if (Build.VERSION.SDK_INT >= 33) {
                    activity.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    activity.registerReceiver(resultReceiver, filter);
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultReceiver = null;
            }
        }
    }
    /**
     * The field is cleared only after a successful unregister, so a later registerResultReceiver
     * call creates a fresh receiver; if unregistering throws, the field keeps its value.
     */
    private void unregisterResultReceiver() {
        if (resultReceiver != null) {
            try {
                activity.unregisterReceiver(resultReceiver);
                resultReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles one result broadcast and then unregisters itself on every path, so each hand-off to
     * QcoinUtil needs a new registration.
     */
    private class SetResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String mPCErrorCode = bundle.getString("pc_error_code");
            String mUCErrorCode = bundle.getString("uc_error_code");
            String mErrorMsg = bundle.getString("error_msg");
            PayLogger.info("PayPwdManageView", "SetResultReceiver mPCErrorCode " + mPCErrorCode);
            PayLogger.info("PayPwdManageView", "SetResultReceiver mUCErrorCode " + mUCErrorCode);
            PayLogger.info("PayPwdManageView", "SetResultReceiver mErrorMsg " + mErrorMsg);
            // For pc_error_code "1008" it opens ContainerActivity with action_code 4009911 and
            // returns early, leaving the recorded password state untouched.
            if ("1008".equals(mPCErrorCode)) {
                Intent intent1 = new Intent();
                intent1.putExtra("action_code", 4009911);
                // FLAG_ACTIVITY_SINGLE_TOP reuses ContainerActivity if it is already on top,
                // rather than stacking another copy.
                intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent1.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                activity.startActivity(intent1);
                unregisterResultReceiver();
                return;
            }

            // getInt returns 0 when man_state is absent, which falls into the no-change branch.
            int mManState = bundle.getInt("man_state");//管理状态码
            if (mManState == 0) {
                // 无需处理
            } else if (mManState == 700) {
                PayCheckUtils.setPwdState(1);
                PrefUtil.putInt(context, "pay_pwd_switch", 1);
            } else if (mManState == 800) {
                PayCheckUtils.setPwdState(0);
                PrefUtil.putInt(context, "pay_pwd_switch", 0);
            } else {
                ToastUtil.show(activity, "未知情况");
            }
            unregisterResultReceiver();
        }
    }

    /**
     * 绘制设置支付密码入口
     */
    private void showSetPwdEntry() {
        // Clearing first keeps repeated calls from stacking a second copy of the row.
        container.removeAllViews();

        //-------支付密码设置------
        payPwdLayout = new LinearLayout(activity);
        payPwdLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        payPwdLayout.setOrientation(LinearLayout.VERTICAL);
        // The clickable row is 50dp tall, with a 10dp top margin and 25dp side margins. The tips
        // text is added to payPwdLayout before the row, so it sits above it.
        LinearLayout.LayoutParams lpRChargePwd = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(activity, 50));
        lpRChargePwd.topMargin = DisplayUtil.dip2px(activity, 10);
        lpRChargePwd.leftMargin = DisplayUtil.dip2px(activity, 25);
        lpRChargePwd.rightMargin = DisplayUtil.dip2px(activity, 25);
        RelativeLayout rchargePwdTextLayout = new RelativeLayout(activity);
        rchargePwdTextLayout.setLayoutParams(lpRChargePwd);
        rchargePwdTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Tapping the row runs ForgetPwdFlow. When the flow calls back, applyPwdState runs again
        // with the limit and switch now held in PayCheckUtils, which re-registers the receiver and
        // hands off to QcoinUtil again.
        rchargePwdTextLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ForgetPwdFlow forgetPwdFlow = new ForgetPwdFlow(activity);

                forgetPwdFlow.setCallback(new PayCallback2() {
                    @Override
                    public void onCallback(int result, View v, Object... args) {
                        applyPwdState(PayCheckUtils.isLimitSwitchOn(), PayCheckUtils.getLimit());
                    }
                });
                forgetPwdFlow.start(false);
            }
        });
        resHelper.setStateBackground(rchargePwdTextLayout, -1073741655,
                -1073741654, -1073741655);
        TextView rchargePwdTips = new TextView(activity);
        rchargePwdTips.setPadding(DisplayUtil.dip2px(activity, 25), DisplayUtil.dip2px(activity, 16), DisplayUtil.dip2px(activity, 25), 0);
        rchargePwdTips.setTextColor(0xFF666666);
        rchargePwdTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 14));
        rchargePwdTips.setText("用于手机支付的6位数字密码，在使用银行卡和平台币支付时需要验证，提升支付安全性");
        payPwdLayout.addView(rchargePwdTips);

        // The label is aligned left and ">" is aligned right within the same RelativeLayout, each
        // 15dp from its edge.
        RelativeLayout.LayoutParams lpRchargeSetPwd = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpRchargeSetPwd.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lpRchargeSetPwd.leftMargin = DisplayUtil.dip2px(activity, 15);
        TextView rechargeSetPwd = new TextView(activity);
        rechargeSetPwd.setText("设置手机支付密码");
        rechargeSetPwd.setTextColor(0xFF000000);
        rechargeSetPwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 16));
        rchargePwdTextLayout.addView(rechargeSetPwd, lpRchargeSetPwd);
        RelativeLayout.LayoutParams lpTip = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpTip.rightMargin = DisplayUtil.dip2px(activity, 15);
        TextView rechargeTip = new TextView(activity);
        rechargeTip.setText(">");
        rechargeTip.setTextColor(0xFF000000);
        rechargeTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 16));
        rchargePwdTextLayout.addView(rechargeTip, lpTip);

        payPwdLayout.addView(rchargePwdTextLayout);
        container.addView(payPwdLayout);
    }

    /**
     * 设置UI控件响应方法
     *
     * @param OnBtnClickListener
     */
    public void setOnBtnClickListener(PayCallback2 OnBtnClickListener) {
        this.btnClickListener = OnBtnClickListener;
    }

    /**
     * 异步加载想要显示的数据
     */
    public void loadPwdInfo() {
        // The dialog is dismissed only inside the callback, after applyPwdState has run.
        LoadingDialog.INSTANCE.show(activity, "数据加载,请稍候...");
        // uid and token come from the hosting intent and are passed to the task together with the
        // current password state as a string such as "1".
        String uid = intent.getStringExtra("qihoo_user_id");
        String token = intent.getStringExtra("access_token");

        pwdInfoTask = new PwdInfoTask(activity, new HttpCallback<PwdInfoTask.PwdInfo>() {

            @Override
            public void onResult(int errorCode, String msg, PwdInfoTask.PwdInfo result) {
                // Fields, PayCheckUtils and preferences are updated only when errorCode is 0 and
                // the result reports success. A failed request or a null result shows a toast,
                // while a non-success result changes nothing and shows nothing.
                if (errorCode == 0 && result != null) {
                    if (null != result && result.isSuccess()) {
                        PayPwdManageView.this.limit = result.getLimit() / 100;
                        PayPwdManageView.this.isLimitSwitchOn = result.isLimitSwitchOn();
                        PayPwdManageView.this.isSetPwd = result.isPwdSet();
                        final long[] limitArray = result.getLimitOptions();

                        List list = null;
                        // Each positive option is divided by 100, so {5000, 0, 20000} becomes [50,
                        // 200]; a null or empty array leaves the list null.
                        if (limitArray != null && limitArray.length != 0) {
                            list = new ArrayList();
                            for (int i = 0; i < limitArray.length; i++) {
                                if (limitArray[i] > 0) {
                                    list.add(limitArray[i] / 100);
                                }
                            }
                        }
                        PayPwdManageView.this.limitList = list;

                        // PayCheckUtils and the preferences keep the undivided limit, unlike the
                        // limit field, and setLimit narrows it to int.
                        PayCheckUtils.setLimit((int) result.getLimit());
                        PayCheckUtils.setLimitSwitchOn(PayPwdManageView.this.isLimitSwitchOn);
                        PayCheckUtils.setPwdState(PayPwdManageView.this.isSetPwd ? 1 : 0);
                        PrefUtil.putBoolean(activity, "pay_pwd_limit_switch", PayPwdManageView.this.isLimitSwitchOn);
                        PrefUtil.putLong(activity, "pay_pwd_limit", result.getLimit());
                        PrefUtil.putInt(activity, "pay_pwd_switch", PayPwdManageView.this.isSetPwd ? 1 : 0);
                    }
                } else {
                    ToastUtil.showWithGravity(activity, "信息获取失败", Toast.LENGTH_SHORT, Gravity.BOTTOM);
                }

                // Runs on every outcome, so after a failure the hand-off still happens with
                // whatever the fields already hold (200 and false if nothing was loaded before).
                applyPwdState(isLimitSwitchOn, limit);

                //关闭loading
                pwdInfoTask = null;
                LoadingDialog.INSTANCE.dismiss();
            }
        });
        pwdInfoTask.execute(uid, token, PayCheckUtils.getPwdState() + "");
    }


}
