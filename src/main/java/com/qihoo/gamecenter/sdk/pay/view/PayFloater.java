/*
 * Runs the quick-pay floating panel and turns every payment outcome into one result code for the
 * hosting activity. The panel reports user actions to onCallback, which picks the channel with
 * selectChannel and then goes either to startRechargeFlow, which creates an order first, or
 * straight to startPayment. Results from PayDelegate, from the order query in submitOrder and from
 * onActivityResult all pass through handlePayResponse. That method sets resultCode, shows the
 * password, SMS or failure screens, logs stats, and on success hands resultCode to the activity
 * and finishes it. resultCode, payInProgress, pendingTask, orderInfo, pendingOrderId and channel
 * are shared across these paths. The activity must implement ActivityCallback, and channel must be
 * chosen before any result arrives.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.stats.SdkPrefs;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayResultCode;
import com.qihoo.gamecenter.sdk.pay.PayOrderTemporary;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.ad.PaySuccAdHelper;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogHolder;
import com.qihoo.gamecenter.sdk.pay.helper.BankCardStore;
import com.qihoo.gamecenter.sdk.pay.util.PayCheckUtils;
import com.qihoo.gamecenter.sdk.pay.task.CreateOrderTask;
import com.qihoo.gamecenter.sdk.pay.task.PayOrderResult.PayResult;
import com.qihoo.gamecenter.sdk.pay.task.SmsCountdownHelper;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback2;
import com.qihoo.gamecenter.sdk.pay.util.PayChannelUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.util.PayPrefs;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付界面逻辑的处理类
 */
public class PayFloater implements PayCallback2 {

    /** 成功后的页面 */
    private PaySuccessLayoutView successView;

    /**
     * Receives the close event (65286), with the panel's amount value, when it is not null.
     */
    protected PayCallback2 listener;

    /**
     * The pay request; startRechargeFlow writes app_order_id and is_recharge_qcoin into it, so
     * later reads see the created order.
     */
    private Intent payIntent;

    /** 浮层 */
    private PayFloatContent floater;

    /** 信用卡支付界面 */
    private BankLayer bankLayer;

    /**
     * Set by selectChannel; handlePayResponse reads its bank code on most branches, so it must be
     * chosen before a result comes back.
     */
    private PayType channel;

    private Activity activity;

    /**
     * Integer yuan from the panel's amount in hundredths, e.g. 1999 gives 19.
     */
    private long amountYuan;

    // 用于执行等待任务的Handler
    private Handler handler;

    /** 等待执行的任务 */
    private Runnable pendingTask;

    /** 防止重复下单的标示 */
    private boolean payInProgress;

    /** 游戏回调状态码 */
    private int resultCode = -1;

    // 获取充值订单的异步线程
    private CreateOrderTask orderLoader;

    /**
     * Stored by case 65315; extraParam is then passed into buildPayParams for the next payment.
     */
    private int stateCode;
    private String extraParam;
    /**
     * Detailed result of the last payment or order query; while it is null, a 360bi success
     * triggers a query in submitOrder.
     */
    private PayResult orderInfo;

    /**
     * Order id kept while a 360bi payment is ongoing; a successful result for request code 2
     * queries it.
     */
    private String pendingOrderId;
    /**
     * Handed to the BankLayer when that layer is first built.
     */
    private int payType ;

    /**
     * The quick-pay panel of the pay intent, with the user's bound cards and coupons, shown over the
     * activity; it reports to this.
     */
    public PayFloater(Activity activity, Intent payIntent, ArrayList cards, ArrayList coupons) {
        this.activity = activity;
        this.payIntent = payIntent;
        // Bound to the looper of the thread that builds this object; every posted pendingTask runs
        // there.
        this.handler = new Handler();
        floater = new PayFloatContent();
        floater.initData(activity, payIntent);
        floater.setPayOptions(cards, coupons);
        // Panel events come back into this object's onCallback.
        floater.setListener(this);
        floater.setFloatVisible(true);
    }


    /**
     * 展示信用卡界面
     */
    private final void showBankLayer() {

        // Built once and reused, so payType and the other settings are fixed at the first failure
        // screen.
        if (bankLayer == null) {
            bankLayer = new BankLayer(activity, payIntent, "BANK_QUICKPAY");
            bankLayer.setPayType(payType);
            bankLayer.setFullScreen(false);
            bankLayer.setCancelable(false);
            bankLayer.setFloating(true);
            bankLayer.setShowTitle(false);
            bankLayer.setCallback(this);
        }

        // 非全屏
        bankLayer.show(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Reports the stored resultCode rather than the success flag, so handlePayResponse must set
     * resultCode before calling this.
     */
    private final void finishWithResult(PayResult resultDetail, boolean success, String message) {
        // 清除缓存的充值信息
        PayOrderTemporary.INSTANCE.clear();
        ((ActivityCallback) activity).execCallback(PayIntentUtil.buildResult(resultCode));

        // 展示最终的成功界面
        PaySuccAdHelper.showPaySuccessAd(resultDetail, activity, payIntent);
        // finish() does not end the current method, so the caller's code after this call still
        // runs.
        activity.finish();
    }

    /**
     *  关闭输入法键盘.
     *
     * @param view View.
     */
    public final void hideKeyboard(View view) {
        // Hides the keyboard of whatever window holds the given view.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * 处理下单/充值后的回调信息
     *
     * @param payResult    回调的结果标示
     * @param message    回调返回的消息文本
     * @param detailMsg    回调返回的消息详细文本
     * @param extra    统计用的附加信息
     */
    private void handlePayResponse(PayResultCode payResult, String message, String detailMsg, final String extra) {
        // Every outcome enters here: the PayDelegate callbacks, the submitOrder query,
        // onActivityResult and the local error in startRechargeFlow.
        PayLogger.info("@PayFloater", "handlePayResponse --> Result=> ", payResult, " | ", message, " | ", detailMsg);

        // 记录下回调返回的结果码
        if (payResult == PayResultCode.SUCCESS) {
            // Any other code maps to 1; for example, VERIFY_NEEDED sets 1, so quitting during SMS
            // verification reports 1.
            resultCode = 0;
        } else if (payResult == PayResultCode.ONGOING) {
            resultCode = -2;
        } else if (payResult == PayResultCode.TOKEN_INVALID) {
            resultCode = 4010201;
        } else {
            resultCode = 1;
        }

        //本地错误
        if (PayResultCode.LOCERROR == payResult) {
            // This block sits outside the chain below, so a LOCERROR also reaches the final
            // failure branch afterwards. Here the flag is cleared to allow a new order, and a
            // deferred password or SMS screen is re-run if one exists.
            payInProgress = false;
            if (pendingTask != null) {
                pendingTask.run();
            } else if (floater != null) {
                floater.setLoading(true);
            }
            QHStatDo.event("360sdk_payfloater_pay_fail", SdkPrefs.buildReasonMap(message + ":" + detailMsg));
            if ("360bi".equalsIgnoreCase(channel.getBankCode())) {
                StatReporter.onEventWithParams(this.activity, "360sdk_pay_float_360bi_pay_fail", StatReporter.buildReasonMap(message + ":" + detailMsg));
                // The reason drops the colon when message is empty and appends extra after "--";
                // for example, an empty message with detail "a" and extra "b" gives "a--b".
                StatReporter.onEventWithParams(this.activity, "360sdk_360bi_payfailed", StatReporter.buildReasonMap((TextUtils.isEmpty(message) ? detailMsg : message + ":" + detailMsg) + (TextUtils.isEmpty(extra) ? "" : "--" + extra)));
            } else {
                StatReporter.onEventWithParams(this.activity, "360sdk_pay_float_bankcard_pay_fail", StatReporter.buildReasonMap(message + ":" + detailMsg));
            }
        }
        // An ongoing result with no message has no order id to wait on, so it is shown as a
        // failure. An ongoing result with a message goes on to the success branch.
        if (PayResultCode.ONGOING == payResult && TextUtils.isEmpty(message)) {

            payInProgress = false;

            if (PayResultCode.TOKEN_INVALID == payResult) {

            }
            pendingTask = null;

            // Clearing the token makes the next attempt start from a fresh payment.
            floater.setPayToken("");
            floater.setLoading(false);
            // Builds the layer if needed, since bankLayer is null until the first call.
            showBankLayer();

            String errorMsg = TextUtils.isEmpty(detailMsg) ? "支付失败，请重试..." : detailMsg;
            bankLayer.showResult(1, "支付失败", errorMsg, null);

        } else if (PayResultCode.PWD_AND_SMS_NEEDED == payResult) {
            //	输入支付密码，之后进行短信验证
            floater.setPayToken(message);
            // The extras must hold these three keys as strings: a missing has_send_sms reads as
            // false, while a missing or non-numeric smscodelen or interval throws
            // NumberFormatException.
            final boolean hasSendSms = Boolean.valueOf((String) payResult.extras.get("has_send_sms"));
            final int smsCodeLen = Integer.valueOf((String) payResult.extras.get("smscodelen"));
            final int interval = Integer.valueOf((String) payResult.extras.get("interval"));

            // If the first argument is true, the quit dialog gets a runnable that replays this
            // same response, which would bring the keyboard back. Otherwise the SMS countdown
            // starts and the SMS screen is deferred.
            floater.showPwdKeyboard(new PayCallback2() {
                @Override
                public void onCallback(int control, View view, Object... args) {
                    Boolean push = (Boolean) DisplayUtil.getArg(0, args, Boolean.class);
                    if (push != null && push) {
                        floater.showQuitDialog(true, new Runnable() {
                            @Override
                            public void run() {
                                handlePayResponse(payResult, message, detailMsg, extra);
                            }
                        });
                    } else {
                        // 初始化短信验证码发送：
                        SmsCountdownHelper.INSTANCE.start(message, interval, detailMsg);
                        // 展示短信二次验证：
                        pendingTask = new Runnable() {
                            @Override
                            public void run() {
                                floater.showSmsVerifyWithLength(detailMsg, !hasSendSms, smsCodeLen);
                            }
                        };
                        // Posted so it runs after this callback returns; it also stays in
                        // pendingTask so a later LOCERROR can show it again.
                        PayFloater.this.handler.post(pendingTask);
                    }
                }
            });

        } else if (PayResultCode.PAY_PWD_NEEDED == payResult) {
            //	输入支付密码
            floater.setPayToken(message);
            // Unlike the branch above, the keyboard itself is deferred, and on confirm the
            // password is submitted with no SMS step.
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    floater.showPwdKeyboard(new PayCallback2() {
                        @Override
                        public void onCallback(int control, View view, Object... args) {
                            Boolean push = (Boolean) DisplayUtil.getArg(0, args, Boolean.class);
                            if (push != null && push) {
                                floater.showQuitDialog(true, new Runnable() {
                                    @Override
                                    public void run() {
                                        handlePayResponse(payResult, message, detailMsg, extra);
                                    }
                                });
                            } else {
                                floater.submitPwdConfirm();
                            }
                        }
                    });
                }
            };
            handler.post(pendingTask);

        } else if (PayResultCode.CONFIRM_NEEDED == payResult) {
            //	用户确认:
            floater.setPayToken(message);
            // Needs no screen: it submits at once with the new token.
            floater.submitPwdConfirm();

        } else if (PayResultCode.VERIFY_NEEDED == payResult) {
            //	短信验证
            floater.setPayToken(message);
            // Same three string extras as the password-and-SMS branch, with the same parsing
            // rules.
            final int smsCodeLen = Integer.valueOf((String) payResult.extras.get("smscodelen"));
            final boolean hasSendSms = Boolean.valueOf((String) payResult.extras.get("has_send_sms"));
            int interval = Integer.valueOf((String) payResult.extras.get("interval"));
            // 初始化短信验证码发送：
            SmsCountdownHelper.INSTANCE.start(message, interval, detailMsg);
            // 展示短信二次验证：
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    floater.showSmsVerifyWithLength(detailMsg, !hasSendSms, smsCodeLen);
                }
            };
            handler.post(pendingTask);

        } else if (PayResultCode.VERIFY_DEATH == payResult || PayResultCode.VERIFY_INCORRECT == payResult) {
            //	重发短信验证
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    // Reuses the SMS screen without reading extras, passing false and a length of
                    // -1.
                    floater.showSmsVerifyWithLength(detailMsg, false, -1);
                }
            };
            handler.post(pendingTask);

        } else if (PayResultCode.SUCCESS == payResult || PayResultCode.ONGOING == payResult) {
            //	成功
            QHStatDo.event("360sdk_payfloater_pay_success", SdkPrefs.getPayStats(activity));
            if ("360bi".equalsIgnoreCase(channel.getBankCode())) {
                StatReporter.onEvent(this.activity, "360sdk_pay_float_360bi_pay_success");
            } else {
                StatReporter.onEvent(this.activity, "360sdk_pay_float_bankcard_pay_success");
            }
            payInProgress = false;
            pendingTask = null;
            floater.setPayToken("");

            // A 360bi success that arrived without detail is first confirmed by querying the
            // order: submitOrder sets orderInfo and calls back here, so the second pass skips this
            // check and finishes.
            if (PayResultCode.SUCCESS == payResult
                    && "360bi".equalsIgnoreCase(channel.getBankCode()) && orderInfo == null) {
                //360币支付需要再查询订单结果
                submitOrder(message);
                return;
            } else if (PayResultCode.ONGOING == payResult
                    && "360bi".equalsIgnoreCase(channel.getBankCode()) && orderInfo == null) {
                //360币支付进行中，记录订单号等待充值结果
                pendingOrderId = message;
                return;
            }

            if (PayResultCode.SUCCESS == payResult) {
                // resultCode is already 0 or -2 from the mapping above.
                finishWithResult(orderInfo, true, message);
            } else {
                finishWithResult(orderInfo, false, message);
            }
            // Runs after finish() has been requested, using the amount still held by the panel.
            PayPrefs.savePayAmount(activity, String.valueOf(floater.getPayAmount()));

        } else if (PayResultCode.ORDER_FAILURE == payResult) {

            // The bank layer is not shown here; the panel goes back to its loading state, as on a
            // LOCERROR with no deferred task.
            payInProgress = false;

            String showTxt = TextUtils.isEmpty(detailMsg) ? "下单失败，请稍后重试..." : detailMsg;
            ToastUtil.showWithDuration(activity,
                                       TextUtils.isEmpty(detailMsg) ? "下单失败，请稍后重试..." : detailMsg,
                                       80);

            floater.setLoading(true);
            QHStatDo.event("360sdk_payfloater_pay_fail", SdkPrefs.buildReasonMap(message + ":" + showTxt));
            if ("360bi".equalsIgnoreCase(channel.getBankCode())) {
                StatReporter.onEventWithParams(this.activity, "360sdk_pay_float_360bi_pay_fail", StatReporter.buildReasonMap(message + ":" + showTxt));
                StatReporter.onEventWithParams(this.activity, "360sdk_360bi_payfailed", StatReporter.buildReasonMap((TextUtils.isEmpty(message) ? detailMsg : message + ":" + detailMsg) + (TextUtils.isEmpty(extra) ? "" : "--" + extra)));
            } else {
                StatReporter.onEventWithParams(this.activity, "360sdk_pay_float_bankcard_pay_fail", StatReporter.buildReasonMap(message + ":" + showTxt));
            }
        } else {
            // 以下为支付失败
            payInProgress = false;

            if (PayResultCode.TOKEN_INVALID == payResult) {

            }

            // 取出网络状态文本
            String errorMsg = detailMsg;
            // When offline, the network text replaces detailMsg.
            if (!ConnectionTools.isNetworkConnected(PayFloater.this.activity)) {
                errorMsg = "支付失败，请检查您的网络是否正常";
            }

            pendingTask = null;

            floater.setPayToken("");
            floater.setLoading(false);

            showBankLayer();

            // Offline this always yields the network text; online with an empty detailMsg it
            // yields the re-order text.
            String showTxt = TextUtils.isEmpty(errorMsg) ? (TextUtils.isEmpty(detailMsg) ? "支付失败，请重新下单" : detailMsg) : errorMsg;
            // Passes orderInfo, whereas the empty-ongoing branch passes null.
            bankLayer.showResult(
                    1,
                    "支付失败",
                    showTxt, orderInfo);
            QHStatDo.event("360sdk_payfloater_pay_fail", SdkPrefs.buildReasonMap(message + ":" + showTxt));
            if ("360bi".equalsIgnoreCase(channel.getBankCode())) {
                StatReporter.onEventWithParams(this.activity, "360sdk_pay_float_360bi_pay_fail", StatReporter.buildReasonMap(message + ":" + showTxt));
                StatReporter.onEventWithParams(this.activity, "360sdk_360bi_payfailed", StatReporter.buildReasonMap((TextUtils.isEmpty(message) ? detailMsg : message + ":" + detailMsg) + (TextUtils.isEmpty(extra) ? "" : "--" + extra)));
            } else {
                StatReporter.onEventWithParams(this.activity, "360sdk_pay_float_bankcard_pay_fail", StatReporter.buildReasonMap(message + ":" + showTxt));
            }
        }
    }

    /**
     * 将记录的支付结果状态码回调给游戏:
     * 0 支付成功, -2 支付进行中, 4010201 登录过期, 1 其他失败
     */
    public void notifyResult() {
        // Still -1 if no payment response has arrived yet.
        int actualCode = resultCode;
        ((ActivityCallback) activity).execCallback(PayIntentUtil.buildResult(actualCode));
    }


    /** 充值流程 */
    private void startRechargeFlow(final Object... args) {
        // Offline goes through the LOCERROR path, so the flag is reset and any deferred screen is
        // shown again.
        if (!ConnectionTools.isNetworkConnected(activity)) {
            ToastUtil.show(activity, "网络环境不通");
            handlePayResponse(PayResultCode.LOCERROR, "", "网络环境不通", "网络环境不通~");
            return;
        }

        // Only one order task at a time; the field is cleared in the callback, which allows a new
        // attempt.
        if (orderLoader != null) {
            // 不重复获取
            return;
        }

        orderLoader = new CreateOrderTask(activity, payIntent);
        orderLoader.setCallback(new PayCallback2() {

            @Override
            public void onCallback(int code, View btn, Object... result) {
                // Only this code counts as a created order; result[0] must be the order id string.
                if (code == 65313) {
                    payInProgress = true;

                    String orderId = (String) result[0];
                    // The new id is not in args, so the payment started below gets it through
                    // payIntent.
                    payIntent.putExtra("app_order_id", orderId);
                    payIntent.putExtra("is_recharge_qcoin", true);

                    // 发起充值
                    startPayment(args);

                    // 成功发起充值后开启支付密码开关
                    PayCheckUtils.setPwdState(1);
                    // The same switch value is stored in prefs, where SetPayPwdLayer reads
                    // pay_pwd_switch when it closes.
                    PrefUtil.putInt(activity, "pay_pwd_switch", 1);

                } else {
                    payInProgress = false;
                    handlePayResponse(PayResultCode.FAILURE, null, "获取订单失败", "获取订单失败");
                }

                // Cleared after either outcome, so the next tap can create another order.
                orderLoader = null;
            }
        });
        orderLoader.start();
    }


    private void startPayment(final Object... args) {
        // Argument 0 of the panel event is taken as the order id passed to delegatePay.
        String orderId = (String) DisplayUtil.getArg(0, args, String.class);
        amountYuan = floater.getPayAmount() / 100;
        PayDelegate.INSTANCE.delegatePay(null, activity, payIntent, channel, floater.buildPayParams(orderId, extraParam), new PayDelegate.PayListener() {

            @Override
            public void onPayStart() {
                // Each of the two result callbacks dismisses this dialog.
                LoadingDialogHolder.INSTANCE.show(activity, StringResources.getString(StringResources.StringKey.pay_on_going));
            }

            @Override
            public void onPayResult(PayResultCode payResult, String message, String detailMsg) {
                LoadingDialogHolder.INSTANCE.dismiss();
                handlePayResponse(payResult, message, detailMsg, "信用卡弹层付款");
            }

            @Override
            public void onPayResultDetail(PayResultCode payResult, String message, String detailMsg, PayResult resultDetail) {
                LoadingDialogHolder.INSTANCE.dismiss();
                // Set before handlePayResponse, so the 360bi check there sees the detail and does
                // not query again.
                orderInfo = resultDetail;

                PayExtras payExtras = new PayExtras();
                // The stats extra holds only the order status.
                payExtras.add(orderInfo.getStatus() + "");
                handlePayResponse(payResult, message, detailMsg, payExtras.toString());
            }
        }, orderId);
    }

    /**
     * Has no effect once case 65286 has dropped the panel.
     */
    public void notifyPayCancel() {
        if (floater != null) {
            floater.cancelPay();
        }
    }


    /**
     * Queries the order nt for the current user with the intent's access token, then feeds the
     * mapped code back into handlePayResponse.
     */
    private void submitOrder(final String nt) {
        LoadingDialogHolder.INSTANCE.show(activity, "正在支付...");
        BankCardStore.queryBankCard(activity, AccountInfo.getUserId(), nt,
                                    payIntent.getStringExtra("access_token"),
                                    new BankCardStore.QueryCallback() {

                                        @Override
                                        public void onQueryResult(int resultCode, String msg, PayResult resultDetail) {
                                            LoadingDialogHolder.INSTANCE.dismiss();
                                            PayResultCode payResult;
                                            // Query codes map as 1 to FAILURE, 0 to SUCCESS, 2 to
                                            // ONGOING and anything else to LOCERROR. For example,
                                            // 2 with a non-empty nt reaches the success branch
                                            // with orderInfo set and finishes with -2.
                                            if (resultCode == 1) {
                                                payResult = PayResultCode.FAILURE;
                                            } else if (resultCode == 0) {
                                                payResult = PayResultCode.SUCCESS;
                                            } else if (resultCode == 2) {
                                                payResult = PayResultCode.ONGOING;
                                            } else {
                                                payResult = PayResultCode.LOCERROR;
                                            }

                                            // Assigned before the callback, which is what stops
                                            // handlePayResponse from querying this order again.
                                            orderInfo = resultDetail;

                                            PayExtras payExtras = new PayExtras();
                                            payExtras.add(orderInfo.getStatus() + "");
                                            handlePayResponse(payResult, nt, msg, payExtras.toString());
                                        }
                                    });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1048577: {
                PayResultCode payResult = null;
                String message = null;
                // For this request only 1 counts as success.
                if (resultCode == 1) {
                    payResult = PayResultCode.SUCCESS;
                    message = "";
                } else {
                    // 处理支付返回的错误消息
                    payResult = PayResultCode.FAILURE;

                    // isRechargeOrder returns true, so the order variant of the retry text is
                    // chosen.
                    if (isRechargeOrder()) {
                        message = StringResources.getString(StringResources.StringKey.retry_for_recharge_order);
                    } else {
                        message = StringResources.getString(StringResources.StringKey.retry_for_recharge);
                    }
                }
                LoadingDialogHolder.INSTANCE.dismiss();
                PayExtras payExtras = new PayExtras();
                payExtras.fromIntent(data);
                handlePayResponse(payResult, "", message, payExtras.toString());
            }
            break;

            case 2: {
                // No data gives 0, which leaves the password state unchanged.
                int payCode = data == null ? 0 : data.getIntExtra("pay_state", 0);
                PayLogger.info("PayFloater", "360bi success pwd_code:" + payCode);
                if (payCode == 700) {
                    PayCheckUtils.setPwdState(1);
                } else if (payCode == 800) {
                    PayCheckUtils.setPwdState(0);
                }
                PayResultCode payResult = null;
                String message;
                // For this request only 100 counts as success.
                if (resultCode == 100) {
                    payResult = PayResultCode.SUCCESS;
                    message = "";
                    QHStatDo.event("360sdk_360bi_pay_success", SdkPrefs.getPayStats(activity));
                    // A 360bi order that was left ongoing is queried instead of being reported
                    // directly; the query's callback finishes the flow.
                    if (!TextUtils.isEmpty(pendingOrderId)) {
                        submitOrder(pendingOrderId);
                        return;
                    }
                } else {
                    payResult = PayResultCode.FAILURE;
                    if (isRechargeOrder()) {
                        message = StringResources.getString(StringResources.StringKey.retry_for_recharge_order);
                    } else {
                        message = StringResources.getString(StringResources.StringKey.retry_for_recharge);
                    }
                    QHStatDo.event("360sdk_360bi_pay_fail", SdkPrefs.buildReasonMap(message));
                }
                LoadingDialogHolder.INSTANCE.dismiss();
                PayExtras payExtras = new PayExtras();
                payExtras.fromIntent(data);
                handlePayResponse(payResult, "", message, payExtras.toString());
            }
            break;
            case 108 :
                // Applies the chosen coupon to the panel and redraws it; nothing happens without
                // data.
                if (floater != null && data != null) {
                    floater.setCoupon(data.getStringExtra("coupon_id"), data.getStringExtra("coupon_amount"), data.getStringExtra("coupon_limit"));
                    floater.refreshCouponView();
                }
                break;
            default:
                break;
        }

    }


    /**
     * A success view, when present, handles back itself; otherwise the quit dialog is shown
     * without a replay task.
     */
    public void onBack() {
        // 返回界面
        if (successView != null) {
            successView.onViewClick(null);
            return;
        }

        if (floater != null) {
            floater.showQuitDialog(false, null);
        }
    }

    public void onDismiss() {
        if (floater != null) {
            floater.dismiss();
        }
    }

    /**
     * Always true; the method is final, so subclasses cannot change it.
     */
    protected final boolean isRechargeOrder() {
        return true;
    }


    /**
     * 按渠道Id从可用渠道中选出支付渠道
     */
    private void selectChannel(String channelId) {
        // Matches bank codes without regard to case; the last match wins, and no match leaves
        // channel unchanged.
        for (PayType type : PayChannelUtils.getChannels(activity, payIntent)) {
            if (channelId.equalsIgnoreCase(type.getBankCode())) {
                channel = type;
            }
        }
    }


    @Override
    public void onCallback(int control, View view, Object... args) {
        switch (control) {

            // 退出支付界面
            case 65285: {

                // Both layers are disabled before the activity exits.
                if (floater != null) {
                    floater.setEnabled(false);
                }
                if (bankLayer != null) {
                    bankLayer.setEnabled(false);
                }

                if (!AccountInfo.isLoggedIn() && resultCode != 0 && resultCode == -2) {
                }

                // If the first argument is true, only the quit dialog is shown; otherwise the
                // cached order is cleared and resultCode is reported (-1 if no result came) before
                // finishing.
                Boolean push = (Boolean) DisplayUtil.getArg(0, args, Boolean.class);
                if (push != null && push) {
                    floater.showQuitDialog(false, null);
                } else {
                    if (PayOrderTemporary.INSTANCE.getOrder() != null) {
                        PayOrderTemporary.INSTANCE.clear();
                    }
                    notifyResult();
                    activity.finish();
                }
                break;
            }

            // 关闭支付
            case 65286: {
                if (floater != null) {
                    floater.setEnabled(false);
                }

                if (bankLayer != null) {
                    bankLayer.setEnabled(false);
                }

                if (listener != null) {
                    // Reads the amount before the panel reference is dropped below.
                    listener.onCallback(65286, null, floater.getAmountValue());
                }

                if (floater != null) {
                    // After this, the null-guarded methods notifyPayCancel, onBack and onDismiss
                    // do nothing.
                    floater = null;
                }
                break;
            }

            // 选择渠道并发起支付
            case 65291: {

                if (view != null) {
                    hideKeyboard(view);
                }
                // Argument 1 is the bank code; this local shadows the channel field.
                String channel = (String) DisplayUtil.getArg(1, args, String.class);
                selectChannel(channel);
                floater.setEnabled(false);
                // A recharge order is created once; when payInProgress is already true from an
                // earlier order, a new tap pays directly with the app_order_id already in
                // payIntent.
                if (payIntent.getBooleanExtra("isRecharge", false) && !payInProgress) {
                    startRechargeFlow(args);
                } else {
                    startPayment(args);
                }

                break;
            }

            // 返回支付状态
            case 65294: {
                Boolean push = (Boolean) DisplayUtil.getArg(0, args, Boolean.class);
                // Sends "2" when the first argument is true and "0" otherwise.
                int payState = (push != null && push) ? 2 : 0;
                PayIntentUtil.sendResult(activity, payIntent, String.valueOf(payState));
                break;
            }

            // 处理错误码提示
            case 65315: {
                // Stored so that extraParam is included in the next buildPayParams call.
                int stateCode = (Integer) DisplayUtil.getArg(0, args, Integer.class);
                final String extraMsg = (String) DisplayUtil.getArg(1, args, String.class);
                this.stateCode = stateCode;
                this.extraParam = extraMsg;
                floater.handleErrorCode(stateCode, extraMsg);
                break;
            }

            default:
                break;
        }
    }

}
