/*
 * Builds the whole payment screen as a frame: a white vertical column holding a header and a
 * relative container with the pay-type list and a PayFixContainer, then a hidden password overlay
 * and a popup menu added on top, so later children draw above earlier ones. The host activity
 * forwards back presses, activity results and resume here. Back handling tries the password
 * overlay first, then the popup, then the container's result code. Pay-type picks, password events
 * and completion callbacks all run through the shared payContainer. A finished payment clears the
 * temporary order, reports result 0 to the activity and closes it.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayOrderTemporary;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdManageView;
import com.qihoo.gamecenter.sdk.pay.ad.PaySuccAdHelper;
import com.qihoo.gamecenter.sdk.pay.util.PayCheckUtils;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayPwdInputorView;
import com.qihoo.gamecenter.sdk.pay.component.PopupMenuView;
import com.qihoo.gamecenter.sdk.pay.listener.OnPayTypeChangeListener;
import com.qihoo.gamecenter.sdk.pay.task.PayOrderResult;
import com.qihoo.gamecenter.sdk.pay.util.AmountUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback2;
import com.qihoo.gamecenter.sdk.pay.util.PayChannelUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.sdkplugging.update.EventReporter;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.HashMap;

public class PayCenter extends FrameLayout {

    private Intent intent;
    private PayTypeView payTypeView;
    private LinearLayout contentLayout;
    private RelativeLayout containerLayout;
    private PayHeaderView headerView;
    private PopupMenuView popupMenu;
    private APayContainer payContainer;
    private PaySuccessLayoutView paySuccessLayoutView;
    private PaySuccessLayoutView paySuccessView;
    private SubmitedOrderView submittedOrderView;
    private Activity activity;
    private PayPwdInputorView pwdInputorView;
    private PayPwdManageView pwdManageView;
    /**
     * Raw list handed to the PayFixContainer when it is built; setCouponInfoList later forwards to
     * the container and does not replace this field.
     */
    private ArrayList couponInfoList;
    private PayType currentPayType;
    /**
     * Read from the "function_code" extra and 0 when the extra is absent; 1035 and 1036 hide the
     * whole frame in updateVisibility.
     */
    private int functionCode;
    private String payOrderId;

    /**
     * Order matters: initContentViews creates headerView and payContainer, which the popup's close
     * listener and the back logic use, and it adds the content before the popup so the popup
     * covers it. The result views are built a second later.
     */
    public PayCenter(Activity activity, Intent intent,ArrayList couponInfoList) {
        super(activity);
        this.intent = intent;
        this.activity = activity;
        this.couponInfoList = couponInfoList;
        functionCode = intent.getIntExtra("function_code", 0);
        this.initContentViews();
        this.initPopupMenu();
        this.delayShowResultViews();
    }

    /**
     * Runs the attachment check and returns false, so the header back button always goes on to its
     * own result-code logic.
     */
    public boolean handleBack() {
        checkSuccessViewAttached();
        return false;
    }

    private void checkSuccessViewAttached() {
        // True only when the success or submitted-order view is a child of containerLayout and the
        // account is not registered; both views stay null until the delayed runnable has run, and
        // the null checks cover that window.
        if ((paySuccessView != null && containerLayout.indexOfChild(paySuccessView) != -1 || submittedOrderView != null
                && containerLayout.indexOfChild(submittedOrderView) != -1)
                && !AccountInfo.isRegisteredAccount()) {
        }
    }

    /** 隐藏密码框 */
    public boolean hidePwdInput() {
        // Acts only when the overlay is attached and visible: it hides it and wipes the typed
        // password. The return value tells onBackKeyPressed whether to stop there.
        if (pwdInputorView != null && pwdInputorView.getParent() != null
                && pwdInputorView.getVisibility() == View.VISIBLE) {
            pwdInputorView.setVisibility(View.GONE);
            pwdInputorView.clearPwd();
            return true;
        }
        return false;
    }

    /**
     * The confirm button clears any temporary order, dismisses the container and finishes the
     * activity. The continue button and a cancel by back or outside touch only close the dialog,
     * with the continue button also logging an event.
     */
    private void showQuitDialog() {
        PayDialog df = new PayDialog(activity);
        // The mode value is picked from the "screen_orientation" extra, which defaults to true.
        df.setOrientationMode(isPortraitOrientation() ? 65282 : 65281);
        df.setPositiveButton("确认退出", new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                QHStatDo.event("360sdk_pay_center_quit_dialog_quit_confirm", null);
                if (PayOrderTemporary.INSTANCE.getOrder() != null) {
                    PayOrderTemporary.INSTANCE.clear();
                }
                // The container is dismissed before the activity finishes, so its own teardown
                // still runs.
                finishPayContainer();
                activity.finish();
            }
        }, new int[]{-1073741738, -1073741737});
        df.setNegativeButton("继续支付", new OnClickListener() {
            @Override
            public void onClick(View v) {
                QHStatDo.event("360sdk_pay_center_quit_dialog_go_pay", null);

            }
        }, -1073741736, -1073741735);
        df.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // The message view is centered and placed in a dialog 300 dp wide with wrap-content
        // height.
        ViewGroup vg = df.createMessageView("支付尚未完成，是否结束支付？", Gravity.CENTER);
        df.setDialogContent(vg, DisplayUtil.dip2px(activity, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
        df.setDialogId(-1073741706);
        df.setCancelable(true);
        df.setCanceledOnTouchOutside(true);
        df.setTitleVisible(false);
        df.show();
        QHStatDo.event("360sdk_pay_center_quit_dialog_show", null);
    }

    /**
     * Checks run in order: an open password overlay is closed, then a visible popup is hidden.
     * While the container's result code is -1, the quit dialog opens only if the pay button is
     * enabled. Any other code shows the success dialog when paySuccessLayoutView is set, otherwise
     * dismisses the container. Only that last branch returns true.
     */
    public boolean onBackKeyPressed() {
        if (hidePwdInput()) {
            return false;
        }
        if (popupMenu != null && popupMenu.getParent() != null && popupMenu.getVisibility() == View.VISIBLE) {
            popupMenu.hide();
        } else if (payContainer.getResultCode() == -1) {
            QHStatDo.event("360sdk_pay_center_system_back_click", null);
            if (payContainer.isPayButtonEnabled()) {
                showQuitDialog();
            }
        } else {
            checkSuccessViewAttached();
            if (paySuccessLayoutView != null) {
                paySuccessLayoutView.showSuccessDialog(null);
            } else {
                finishPayContainer();
            }
            return true;
        }
        return false;
    }

    public void finishPayContainer() {
        payContainer.onPayDismiss();

    }

    /**
     * Request 1 is ignored, 4 goes to onUnusedResult and 107 refreshes the header. Every other
     * code goes to the container, after the stored payOrderId is pushed to it when non-empty.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                break;
            case 4:
                onUnusedResult(resultCode);
                break;
            case 107:
                headerView.refresh();
                break;
            default:
                if (!TextUtils.isEmpty(payOrderId)) {
                    payContainer.setPayorderId(payOrderId);
                }
                payContainer.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onUnusedResult(int resultCode) {
    }

    protected final void hideKeyboard(View view) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view falls back to this frame's window token, so callers can hide the keyboard
        // without a focused view.
        imm.hideSoftInputFromWindow(view == null ? this.getWindowToken() : view.getWindowToken(), 0);
    }

    /** 刷新支付按钮 */
    public void onResume() {
        Logger.log("jw", "onResume");
        payContainer.refreshPayView();
        headerView.refresh();
        if (PrefUtil.getBoolean(activity, "weixin_wap_pay")) {
            PrefUtil.putBoolean(activity, "weixin_wap_pay", false);
            payContainer.queryWxPayResult();
        }
    }

    /**
     * In portrait the navigation list is refreshed in place. In landscape payTypeView is not in
     * containerLayout but was handed to the container, so the selected tab is passed to the
     * container instead.
     */
    private void refreshPayView() {
        if (isPortraitMode()) {
            payTypeView.refresh();
        } else {
            payContainer.selectPayTab(payTypeView.getSelectedTab());
        }

    }

    View.OnClickListener networkClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Offline taps show a toast and leave the overlay as it is; online taps close the
            // overlay.
            if (!ConnectionTools.isNetworkConnected(activity)) {
                ToastUtil.show(activity, "网络环境不通");
            } else {
                hidePwdInput();
            }
        }
    };

    private void initContentViews() {
        contentLayout = new LinearLayout(activity);
        contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.WHITE);
        updateVisibility(functionCode);
        addView(contentLayout);
        // Added after contentLayout, so the overlay draws above the pay screen. Its mode comes
        // from the same orientation extra.
        pwdInputorView =
                new PayPwdInputorView(activity, isPortraitMode() ? 65282 : 65281);
        pwdInputorView.setVisibility(View.GONE);
        addView(pwdInputorView);
        // The first argument is the amount in large bold orange, the second the unit in grey.
        String format =
                "<big><b><font color='#fb6a00'>%1$s</font></b></big><font color='#666666'>%2$s</font>";
        TextView textView = new TextView(activity);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, DisplayUtil.dip2px(activity, 8), 0, DisplayUtil.dip2px(activity, 8));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(getContext(), 16));
        // The extra is divided by 100 for display. In the integer branch, 600 gives 6; in the
        // decimal branch, 650 gives 6.5.
        Long amount = DisplayUtil.parseLong(intent.getStringExtra("amount"));
        if (!AmountUtils.hasDecimal(amount)) {
            Long coins = amount / 100;
            textView.setText(Html.fromHtml(String.format(format, String.valueOf(coins), "元")));
        } else {
            double coins = Math.round(amount.longValue()) / 100.0;
            textView.setText(Html.fromHtml(String.format(format, String.valueOf(coins), "元")));
        }
        pwdInputorView.setAmountView(textView);
        pwdInputorView.initLayout();
        pwdInputorView.setCServiceIsGone();
        pwdInputorView.setBtnTip("");
        pwdInputorView.setPayBtnEnabled(true);
        // Only event 65315 is handled. The overlay is hidden, and the error code and message are
        // taken from arguments 0 and 1 and passed to the container. The null check matters because
        // payContainer is assigned later in this method.
        pwdInputorView.setPayAction(new PayCallback2() {

            @Override
            public void onCallback(int what, View view, Object... arguments) {
                switch (what) {
                    case 65315:
                        hidePwdInput();
                        int errcode =
                                (Integer) DisplayUtil.getArgument(0, arguments, Integer.class);
                        String errmsg = (String) DisplayUtil.getArgument(1, arguments,
                                String.class);
                        if (payContainer != null) {
                            payContainer.onPayError(errcode, errmsg);
                        }
                        break;
                }
            }
        });

        headerView = new PayHeaderView(activity, intent);
        headerView.setTitleTxt(StringResources.getString(StringResources.StringKey.recharge_center));
        // The container's result code decides the action, as with the system back key, but the
        // password overlay and popup are not checked first. A non -1 result finishes the activity
        // directly.
        headerView.setBackBtn(new PayHeaderView.OnButtonClickListener() {

            @Override
            public void onButtonClick(View v) {
                QHStatDo.event("360sdk_pay_center_back_button_click", null);
                if (!handleBack()) {
                    if (payContainer.getResultCode() == -1) {
                        if (payContainer.isPayButtonEnabled()) {
                            showQuitDialog();
                        }
                    } else {
                        finishPayContainer();
                        activity.finish();// 关闭支付界面
                    }
                }
            }
        });

        // popupMenu is created in initPopupMenu after this method returns, but before any click
        // can arrive.
        headerView.setMenuBtn(new PayHeaderView.OnButtonClickListener() {

            @Override
            public void onButtonClick(View v) {
                hideKeyboard(v);
                QHStatDo.event("360sdk_account_manage_click", null);
                popupMenu.show();
            }
        });
        contentLayout.addView(headerView);
        containerLayout = new RelativeLayout(activity);
        containerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentLayout.addView(containerLayout);
        payTypeView = new PayTypeView(intent, activity);
        // The view id comes from the enum ordinal so the RIGHT_OF rule below can anchor the
        // container to it.
        payTypeView.setId(PayViewId.PAY_NAVIGATION_ID.ordinal());
        payTypeView.setBackgroundColor(0xfff4f4f4);
        payTypeView.setPayTypes(PayChannelUtils.getPayTypes(activity, intent));
        payTypeView.setPayTypeItemChangesCallBack(new OnPayTypeChangeListener() {

            @Override
            public void onPayTypeSelected(PayType payType) {
                DisplayUtil.hideSoftInput(activity);
                onPayTypeChanged(payType, intent);
            }
        });
        // In portrait the navigation is a fixed 90 dp column with the container to its right. In
        // landscape it is not added here but given to PayFixContainer, which places it.
        if (isPortraitMode()) {
            containerLayout.addView(payTypeView);
            payTypeView.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtil.dip2px(activity, 90), LayoutParams.MATCH_PARENT));
            RelativeLayout.LayoutParams lp1 =
                    new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp1.addRule(RelativeLayout.RIGHT_OF, PayViewId.PAY_NAVIGATION_ID.ordinal());
            payContainer = new PayFixContainer(activity, intent, null, couponInfoList,null);
            payContainer.setLayoutParams(lp1);
        } else {
            payTypeView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            payContainer = new PayFixContainer(activity, intent, null, couponInfoList,payTypeView);
            payContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Events 65316 show the overlay with an enabled button, 65317 and 65318 hide it, and 65292
        // and 65293 finish the payment. This must run after payContainer exists. The
        // PayFixContainer override also passes the callback to its header.
        payContainer.setOnBtnClickListener(new PayCallback2() {

            @Override
            public void onCallback(int what, View view, Object... argments) {
                switch (what) {
                    case 65316: {
                        pwdInputorView.setBtnTip("");
                        pwdInputorView.setPayBtnEnabled(true);
                        pwdInputorView.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 65317:
                    case 65318: {
                        hidePwdInput();
                        break;
                    }
                    case 65292: {
                        // Argument 0 must be a PayResult and argument 1 a String, or the casts
                        // throw.
                        completePayByOrder((PayOrderResult.PayResult) argments[0], (String) argments[1]);
                        break;
                    }
                    case 65293: {
                        completePayByRecharge((PayOrderResult.PayResult) argments[0], (String) argments[1]);
                        break;
                    }
                }
            }
        });
        containerLayout.addView(payContainer);
        Logger.log("UsePluginWebSocket","母体支付发起页面");
        // Reports a pay_start event. All values go as strings taken from the intent extras, and
        // function_code falls back to -1.
        HashMap itemEvent = new HashMap();
        itemEvent.put("cp_order_id",intent.getStringExtra("app_order_id"));
        itemEvent.put("amount",intent.getStringExtra("amount"));
        itemEvent.put("product_id",intent.getStringExtra("product_id"));
        itemEvent.put("product_name",intent.getStringExtra("product_name"));
        itemEvent.put("pay_time",System.currentTimeMillis()+"");
        itemEvent.put("pay_type",intent.getIntExtra("function_code",-1)+"");
        itemEvent.put("coupon_amount",System.currentTimeMillis()+"");
        EventReporter.reportEvent("pay_start",itemEvent);

    }

    /**
     * Hides the whole frame for function codes 1036 and 1035, before anything is added to it.
     */
    private void updateVisibility(int functionId) {
        if (functionId == 1036 || functionCode == 1035) {
            setVisibility(View.GONE);
        }
    }

    /**
     * The popup is added last, so it draws above both the content and the password overlay.
     * Closing it refreshes the header.
     */
    private void initPopupMenu() {
        popupMenu = new PopupMenuView(activity, intent, this.isPortraitMode());
        popupMenu.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        popupMenu.setOnItemClickListener(new PopupMenuView.OnItemClickListener() {

            @Override
            public void onItemClick(String itemTag, int rercentNum) {
                // The service item broadcasts the package name, marks no new system message and
                // opens customer service, passing "2" when the recent count is above 0 and "0"
                // otherwise.
                if ("service".equalsIgnoreCase(itemTag)) {
                    QHStatDo.event("360sdk_account_manage_customer_service", null);
                    // This local intent hides the field inside this branch, which is why
                    // PayCenter.this.intent is named explicitly below.
                    Intent intent = new Intent("action_no_new_service_message");
                    intent.putExtra("packagename", activity.getPackageName());
                    activity.sendBroadcast(intent);
                    SystemMessageManager.getInstance(activity).setHasNewMessage(false);
                    PayIntentUtil.openCustomerService(activity, PayCenter.this.intent, rercentNum > 0 ? "2" : "0");
                } else if ("cancel".equalsIgnoreCase(itemTag)) {
                    // 关闭
                } else if ("paypwd".equalsIgnoreCase(itemTag)) {
                    // 支付密码管理
                    if (pwdManageView == null) {
                        // The manage view is built on the first pick only. Later picks reapply the
                        // current limit switch and limit to the existing view.
                        pwdManageView = new PayPwdManageView(activity, intent);
                    } else {
                        pwdManageView.applyPwdState(PayCheckUtils.isLimitSwitchOn(), PayCheckUtils.getLimit());
                    }

                } else {
                    // Any tag other than service, cancel and paypwd opens a menu page chosen by
                    // that tag.
                    PayIntentUtil.openMenuPage(activity, PayCenter.this.intent, itemTag);
                }
            }
        });
        popupMenu.setOnCloseListener(new PopupMenuView.OnCloseListener() {

            @Override
            public void onClose() {
                headerView.refresh();
            }
        });
        addView(popupMenu);
    }

    /**
     * 延迟创建结果视图
     */
    private void delayShowResultViews() {
        // After 1000 ms the success and submitted-order views are built and styled but not
        // attached. Code that reads them before then sees null.
        this.postDelayed(new Runnable() {

            @Override
            public void run() {
                paySuccessView = new PaySuccessLayoutView(activity, intent, null);
                paySuccessView.setBackgroundColor(Color.WHITE);
                paySuccessView.setOrientationMode(isPortraitMode() ? 65282 : 65281);
                paySuccessView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                submittedOrderView = new SubmitedOrderView(activity, intent);
                submittedOrderView.setOrientationMode(isPortraitMode() ? 65282 : 65281);
                submittedOrderView.setBackgroundColor(Color.WHITE);
                submittedOrderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }, 1000);
    }

    private final boolean isPortraitOrientation() {
        // Both orientation helpers read the same extra and treat a missing value as true.
        return intent.getBooleanExtra("screen_orientation", true);

    }

    /**
     * Stores the choice, pushes it to the container and gives the container focus. The intent
     * parameter is not read.
     */
    public void onPayTypeChanged(PayType payType, Intent intent) {
        PayLogger.log("PayCenter","currentPayTypeChanges currentpayType:" + payType);
        Logger.log("jw","current paytype:" + payType.getBankCode());
        currentPayType = payType;
        payContainer.setQihooPayType(payType);
        payContainer.requestFocus();
    }

    public void setCouponInfoList(ArrayList couponInfoList) {
        if (payContainer != null) {
            payContainer.setCouponInfoList(couponInfoList);
        }

    }

    /**
     * The amount goes to the container first, so the tab or list refresh that follows reflects it.
     */
    public void setUserInputAmount(long userInputAmount) {
        if (payContainer != null) {
            payContainer.setUserInputAmount(userInputAmount);
        }
        refreshPayView();
    }

    private final boolean isPortraitMode() {
        return intent.getBooleanExtra("screen_orientation", true);
    }

    /**
     * Clears the temporary order, reports result 0 through the activity, shows the success ad and
     * finishes the activity. The activity must implement ActivityCallback, or the cast throws.
     */
    private final void completePayByOrder(PayOrderResult.PayResult payResult, final String errorMsg) {
        PayOrderTemporary.INSTANCE.clear();
        ((ActivityCallback)activity).execCallback(PayIntentUtil.buildCallbackResult(0));

        PaySuccAdHelper.showPaySuccessAd(payResult,activity,intent);

        activity.finish();

    }

    /**
     * Runs the same steps as completePayByOrder.
     */
    private final void completePayByRecharge(PayOrderResult.PayResult payResult, final String errorMsg) {

        PayOrderTemporary.INSTANCE.clear();

        ((ActivityCallback)activity).execCallback(PayIntentUtil.buildCallbackResult(0));

        PaySuccAdHelper.showPaySuccessAd(payResult,activity,intent);

        activity.finish();
    }

    /**
     * 隐藏密码框
     */
    public void hidePwdInputor() {
        if (pwdInputorView != null) {
            pwdInputorView.getPwdPanel().setVisibility(View.GONE);
        }
    }

    public APayContainer getPayContainer(){
        if (payContainer != null) {
            return payContainer;
        }
        return null;
    }
}
