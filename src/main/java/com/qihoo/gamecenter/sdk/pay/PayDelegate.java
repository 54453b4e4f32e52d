/*
 * Routes a payment request to the flow for its channel and turns each server reply into a
 * PayResultCode for the caller's PayListener. delegatePay stores the intent, context, type,
 * listener and container in singleton fields, then picks a path by bank code: bank card order or
 * confirm, zfb app or web pay, MOBILE_WEIXIN pay, JCARD/MOBILE_CARD card order, or the 360bi flow.
 * The bank and card paths send an HTTP task guarded by syncLocked. When the order succeeds, those
 * paths query the final outcome through BankCardStore before reporting. The other paths hand the
 * listener to a channel or flow object. Statistics events are reported at the start and end of
 * each order and pay step.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.PayStatHelper;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.helper.BankCardStore;
import com.qihoo.gamecenter.sdk.pay.task.BankCardOrderTask;
import com.qihoo.gamecenter.sdk.pay.task.BankPayConfirmTask;
import com.qihoo.gamecenter.sdk.pay.task.CardOrderTask;
import com.qihoo.gamecenter.sdk.pay.task.PayOrderResult;
import com.qihoo.gamecenter.sdk.pay.util.AmountUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.util.PayPrefs;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

/**
 * Single-constant enum, so every caller shares one set of fields and one lock. The response
 * callbacks read these fields when they run, so a later delegatePay call changes the listener,
 * intent and type that an earlier request's response sees.
 */
public enum PayDelegate {
    INSTANCE;
    
    /**
     * Overwritten on every delegatePay call and read by the private pay methods and their response
     * callbacks.
     */
    private Intent payIntent;
    private Context payContext;
    private PayType payType;
    private PayListener payListener;
    private APayContainer payContainer;
    
    /**
     * params is passed unchanged to the bank and card HTTP tasks as their execute arguments.
     * doSomething matters only on the bank path, where a first argument equal to do_pay_confirm
     * (in any case) sends the confirm step instead of a new order.
     */
    public void delegatePay(APayContainer con, final Context context,
            final Intent intent, final PayType payType,
            final String[] params, final PayListener listener,
            String... doSomething) {
        // The fields are assigned before the listener check, so even a call that then throws has
        // already replaced them.
        this.payIntent = intent;
        this.payContext = context;
        this.payType = payType;
        this.payListener = listener;
        this.payContainer = con;
        final String payCode = payType.getBankCode();
        PayLogger.log("PayDelegate", "delegatePay");
        // onPayStart fires before dispatch for every non-null listener, including a code that
        // matches no branch; that listener then gets no further callback.
        if (payListener != null) {
            payListener.onPayStart();
            PayLogger.log("PayDelegate", "mPayType.getPayType():" + payCode);
            // Codes are compared ignoring case, and isRecharge defaults to false when the extra is
            // absent.
            if ("BANK_QUICKPAY".equalsIgnoreCase(payCode)) {// 银行卡支付
                if ("do_pay_confirm".equalsIgnoreCase(DisplayUtil.getArg(0,
                    doSomething))) {
                    confirmBankPay(params);
                } else {
                    doBankCardOrderPay(params,
                        payIntent.getBooleanExtra("isRecharge", false));
                }
            } else if ("zfb".equalsIgnoreCase(payCode)) {// 支付宝支付
                // When daikou_is_choosed is true, the web flow runs and bank_code is left
                // untouched. Otherwise bank_code is chosen by isM2idPay and written into the
                // shared intent before the app pay builds its parameters from it.
                if (!payIntent.getBooleanExtra("daikou_is_choosed", false)) {
                    if (AmountUtils.isM2idPay(payIntent)) {
                        payIntent.putExtra("bank_code", "ZFB_M2ID");
                    } else {
                        payIntent.putExtra("bank_code", "MOBILE_ZFB");
                    }
                    startZfbPay(payIntent.getBooleanExtra("isRecharge", false));
                } else {
                    startWebPay(payIntent.getBooleanExtra("isRecharge", false));
                }
            } else if ("MOBILE_WEIXIN".equalsIgnoreCase(payCode)) {// 微信支付
                // bank_code is written into the shared intent first because startWeixinPay builds
                // its parameters from that intent.
                if (AmountUtils.isM2idPay(payIntent)) {
                    payIntent.putExtra("bank_code", "WX_M2ID");
                } else {
                    payIntent.putExtra("bank_code", "MOBILE_WEIXIN");
                }
                startWeixinPay(payIntent.getBooleanExtra("isRecharge", false));
            } else if ("JCARD".equalsIgnoreCase(payCode)
                    || "MOBILE_CARD".equalsIgnoreCase(payCode)) {// 话费点卡支付
                doCardOrderPay(params);
            } else if ("360bi".equalsIgnoreCase(payCode)) {// 360币支付
                startBi360Pay();
            }
        } else {
            throw new IllegalArgumentException(
                "@PayDelegate: pay listener can't be null!");
        }
    }
    
    /**
     * Every hook has an empty default, so a subclass overrides only what it needs. Results that
     * carry a PayOrderResult.PayResult come through the four-argument onPayResult, which by
     * default forwards to onPayResultDetail; the three-argument form is not forwarded.
     */
    public abstract static class PayListener {
        public void onVerify(boolean isSendSuccess, String message) {
        }
        
        public void onPayEvent(String interval, boolean canRetry,
                String payMsg) {
        }
        
        public void onPayStart() {
        }
        
        public void onPayResult(PayResultCode resultCode, String orderId,
                String msg) {
        }
        
        public void onPayResult(PayResultCode resultCode, String orderId,
                String msg, PayOrderResult.PayResult payResult) {
            onPayResultDetail(resultCode, orderId, msg, payResult);
        }

        public void onPayResultDetail(PayResultCode resultCode, String orderId,
                String msg, PayOrderResult.PayResult payResult) {
        }
    }
    
    /**
     * Places a bank card order and maps the reply. When a request already holds the lock, it
     * returns with no listener callback at all.
     */
    private void doBankCardOrderPay(String[] params, boolean rechargeOnly) {
        if (trySyncLock()) {
            PayLogger.log("PayDelegate", "doBankCardOrderPay_syncLock");
            return;
        }
        PayLogger.log("PayDelegate", "doBankCardOrderPay下单");
        PayStatHelper.report(payContext, true, "order_bank_start", false, false,
            null);
        // rechargeOnly and payIntent go to the task, and params become its execute arguments.
        new BankCardOrderTask(payContext, rechargeOnly, new HttpCallback<BankCardOrderTask.Result>() {
            @Override
            public void onResponse(int retCode, String retMsg,
                    final BankCardOrderTask.Result result) {
                // The lock is released before the result is examined, so a listener may start the
                // next step, such as the confirm call, from inside its callback without being
                // refused.
                releaseSyncLock();
                // A nonzero retCode is treated as a transport failure: a toast, then LOCERROR with
                // an empty order id and the raw retMsg.
                if (0 != retCode) {
                    ToastUtil.show(payContext,
                        StringResources
                            .getString(StringResources.StringKey.network_not_connected), 0, 80);
                    payListener.onPayResult(PayResultCode.LOCERROR, "", retMsg);
                    PayStatHelper.report(payContext, true, "order_bank_end_fail", true, false,
                        retMsg);
                } else if (null == result) {
                    PayStatHelper.report(payContext, true, "order_bank_end_fail", true, false,
                            "服务器无数据返回");
                        payListener.onPayResult(PayResultCode.FAILURE, "",
                                "支付失败，请重试...");
                } else {
                    // A successful order either needs a further confirm step or is already paid
                    // and only needs its outcome queried.
                    if (result.isSuccess()) {
                        final boolean pay_pwd_need = result.isPayPwdNeeded();
                        final boolean other_msg_verify = result
                            .isSmsVerifyNeeded();
                        if (result.isConfirmNeeded()) {
                            final boolean hasSedSms = result
                                .hasSentSms();
                            // FAILURE is only a starting value, because the if/else chain always
                            // replaces it. Example: a password needed with no SMS gives
                            // PAY_PWD_NEEDED, both needed gives PWD_AND_SMS_NEEDED, and neither
                            // gives CONFIRM_NEEDED.
                            PayResultCode resultCode = PayResultCode.FAILURE;
                            if (pay_pwd_need && other_msg_verify) {
                                resultCode = PayResultCode.PWD_AND_SMS_NEEDED;
                            } else if (pay_pwd_need) {
                                resultCode = PayResultCode.PAY_PWD_NEEDED;
                            } else if (other_msg_verify) {
                                resultCode = PayResultCode.VERIFY_NEEDED;
                            } else {
                                resultCode = PayResultCode.CONFIRM_NEEDED;
                            }
                            // The SMS code length, channel type and resend interval go into extras
                            // so the caller can drive its confirm screen.
                            final int smsCodeLen = result.getSmsCodeLength();
                            final String bank_code = result
                                .getChannelType();
                            // extras lives on the enum constant itself, so the map is shared with
                            // every holder of that constant and replaced on each confirm-needed
                            // reply. Every value is stored as a string.
                            resultCode.extras = new HashMap();
                            resultCode.extras.put("has_send_sms",
                                String.valueOf(hasSedSms));
                            resultCode.extras.put("smscodelen", String.valueOf(smsCodeLen));
                            resultCode.extras.put("channel_type", bank_code);
                            resultCode.extras.put("interval", String.valueOf(result.getInterval()));
                            payListener.onPayResult(resultCode, result.getOrderId(),
                                result.getMessage());
                            PayStatHelper.report(payContext, true, "order_bank_end_succ", true, true,
                                null);
                        } else {
                            // No confirm is needed, so the pay start is reported and the final
                            // result is queried for the returned order id with the current user id
                            // and access token.
                            PayStatHelper.report(payContext, true, "pay_bank_start", false, false,
                                null);
                            BankCardStore.queryPayResult(payContext, AccountInfo.getUserId(),
                                result.getOrderId(), payIntent.getStringExtra("access_token"), new BankCardStore.PayResultCallback() {
                                    @Override
                                    public void onQueryResult(int type, final String payResultMsg, PayOrderResult.PayResult payResult) {
                                        final PayResultCode retCode;
                                        // Query type 1 maps to FAILURE, 0 to SUCCESS and any other
                                        // value to ONGOING. SUCCESS and ONGOING both save this
                                        // bank code as the last one used and are reported as
                                        // pay_bank_end_succ.
                                        if (type == 1) {
                                            retCode = PayResultCode.FAILURE;
                                            PayStatHelper.report(payContext, true,
                                                    "pay_bank_end_fail", true, false,
                                                    payResultMsg);
                                        } else if (type == 0) {
                                            retCode = PayResultCode.SUCCESS;
                                            PayPrefs.saveLastBankCode(payContext, payType.getBankCode());
                                            PayStatHelper.report(payContext, true,
                                                    "pay_bank_end_succ", true, true, null);
                                        } else {
                                            retCode = PayResultCode.ONGOING;
                                            PayPrefs.saveLastBankCode(payContext, payType
                                                    .getBankCode());
                                            PayStatHelper.report(payContext, true,
                                                    "pay_bank_end_succ", true, true, null);
                                        }
                                        // The four-argument overload carries payResult, so by
                                        // default it reaches onPayResultDetail.
                                        payListener.onPayResult(retCode, result.getOrderId(),
                                            payResultMsg, payResult);
                                    }

                                });
                        }
                    } else {
                        PayStatHelper.report(payContext, true, "order_bank_end_fail", true, false,
                                "未知错误");
                        payListener.onPayResult(PayResultCode.FAILURE,
                                result.getOrderId(), result.getMessage());
                    }
                }
            }
        }, payIntent).execute(params);
    }
    
    /**
     * Sends the confirm step for a bank order that needed a password or SMS code, using the stored
     * intent and the caller's params. Like the order step, it returns silently when the lock is
     * held and releases the lock on response before calling the listener.
     */
    private void confirmBankPay(final String[] params) {
        if (trySyncLock()) {
            return;
        }
        PayStatHelper.report(payContext, true, "pay_bank_start", false, false, null);
        new BankPayConfirmTask(payContext, payIntent,
            new HttpCallback<BankPayConfirmTask.Result>() {
                @Override
                public void onResponse(int retCode, String retMsg,
                        final BankPayConfirmTask.Result result) {
                    releaseSyncLock();
                    if (0 != retCode) {
                        ToastUtil.show(payContext,
                            StringResources
                                .getString(StringResources.StringKey.network_not_connected), 0,
                            80);
                        payListener
                            .onPayResult(PayResultCode.LOCERROR, "", retMsg);
                        PayStatHelper.report(payContext, true, "pay_bank_end_fail", true, false,
                                retMsg);
                    } else if (null == result) {
                        payListener.onPayResult(PayResultCode.FAILURE, "",
                                "支付失败，请重试...");
                        PayStatHelper.report(payContext, true, "pay_bank_end_fail", true, false,
                                "支付失败");
                    } else {
                        // On success, the outcome is queried and mapped as in doBankCardOrderPay:
                        // type 1 gives FAILURE, 0 gives SUCCESS and any other value gives ONGOING.
                        if (result.isSuccess()) {
                            BankCardStore.queryPayResult(payContext, AccountInfo.getUserId(),
                                result.getOrderId(), payIntent.getStringExtra("access_token"), new BankCardStore.PayResultCallback() {
                                    @Override
                                    public void onQueryResult(int type, final String payResultMsg, PayOrderResult.PayResult payResult) {
                                        final PayResultCode retCode;
                                        if (type == 1) {
                                            retCode = PayResultCode.FAILURE;
                                            PayStatHelper.report(payContext, true,
                                                    "pay_bank_end_fail", true, false,
                                                    payResultMsg);
                                        } else if (type == 0) {
                                            retCode = PayResultCode.SUCCESS;
                                            PayPrefs.saveLastBankCode(payContext, payType.getBankCode());
                                            PayStatHelper.report(payContext, true,
                                                    "pay_bank_end_succ", true, true, null);
                                        } else {
                                            retCode = PayResultCode.ONGOING;
                                            PayPrefs.saveLastBankCode(payContext, payType
                                                    .getBankCode());
                                            PayStatHelper.report(payContext, true,
                                                    "pay_bank_end_succ", true, true, null);
                                        }
                                        payListener.onPayResult(retCode, result.getOrderId(),
                                            payResultMsg, payResult);
                                    }

                                });
                        } else if (result.isVerifyCodeError()) {
                            // A wrong verification code gets its own code, VERIFY_INCORRECT, so
                            // the caller can tell it apart from other failures and let the user
                            // retry.
                            payListener.onPayResult(
                                PayResultCode.VERIFY_INCORRECT,
                                result.getOrderId(), result.getMessage());
                            PayStatHelper.report(payContext, true, "pay_bank_end_fail", true, false,
                                    "验证码错误");
                        } else {
                            payListener.onPayResult(PayResultCode.FAILURE,
                                result.getOrderId(), result.getMessage());
                            PayStatHelper.report(payContext, true, "pay_bank_end_fail", true, false,
                                    "未知错误");
                        }
                    }
                }
            }).execute(params);
    }
    
    /**
     * payContext must be an Activity here, or the cast throws. This path and the other channel or
     * flow paths below take no lock.
     */
    private void startZfbPay(boolean rechargeOnly) {
        new com.qihoo.gamecenter.sdk.pay.channel.ZfbPay()
            .pay((Activity) payContext, PayIntentUtil.buildAppPayParams(payContext,
                payIntent, rechargeOnly), payListener);
    }
    
    /**
     * Web pay also receives the container stored by delegatePay and builds web parameters in place
     * of app parameters.
     */
    private void startWebPay(boolean rechargeOnly) {
        new com.qihoo.gamecenter.sdk.pay.flow.WebPayFlow(payContainer, (Activity) payContext,
                payIntent, payListener, rechargeOnly, PayIntentUtil
                .buildWebPayParams(payContext, payIntent, rechargeOnly)).start();
    }
    
    private void startWeixinPay(boolean rechargeOnly) {
        new com.qihoo.gamecenter.sdk.pay.channel.WeixinPay().pay((Activity) payContext,
            PayIntentUtil.buildAppPayParams(payContext, payIntent, rechargeOnly),
            payListener);
    }
    
    /**
     * Places a card order under the same lock rule as the bank path. On success it queries the pay
     * result, but unlike the bank path it never saves a last bank code.
     */
    private void doCardOrderPay(String[] params) {
        if (trySyncLock()) {
            return;
        }
        PayStatHelper.report(payContext, true, "order_card_start", false, false, null);
        new CardOrderTask(payContext, new HttpCallback<CardOrderTask.Result>() {
            @Override
            public void onResponse(int retCode, String retMsg,
                    final CardOrderTask.Result result) {
                releaseSyncLock();
                if (0 != retCode) {
                    ToastUtil.show(payContext,
                        StringResources
                            .getString(StringResources.StringKey.network_not_connected), 0, 80);
                    payListener.onPayResult(PayResultCode.LOCERROR, "", retMsg);
                    PayStatHelper.report(payContext, true, "order_card_end_fail", true, false,
                            retMsg);
                } else if (null == result) {
                    payListener.onPayResult(PayResultCode.FAILURE, "",
                            "支付失败，请重试...");
                    PayStatHelper.report(payContext, true, "order_card_end_fail",
                            true, false,
                            "服务器没有数据返回");
                } else {
                    if (result.isSuccess()) {
                        PayStatHelper.report(payContext, true, "order_card_end_succ", true, true,
                                null);
                        PayStatHelper.report(payContext, true, "pay_card_start", false, false,
                            null);
                        BankCardStore.queryPayResult(payContext, AccountInfo.getUserId(),
                            result.getOrderId(), payIntent.getStringExtra("access_token"), new BankCardStore.PayResultCallback() {
                                @Override
                                public void onQueryResult(int type, final String payResultMsg, PayOrderResult.PayResult payResult) {
                                    final PayResultCode retCode;
                                    // Same mapping as the bank query: type 1 gives FAILURE, 0
                                    // gives SUCCESS, and anything else gives ONGOING.
                                    if (type == 1) {
                                        retCode = PayResultCode.FAILURE;
                                        PayStatHelper.report(payContext, true,
                                                "pay_card_end_fail", true, false,
                                                payResultMsg);
                                    } else if (type == 0) {
                                        retCode = PayResultCode.SUCCESS;
                                        PayStatHelper.report(payContext, true,
                                                "pay_card_end_succ", true, true, null);
                                    } else {
                                        retCode = PayResultCode.ONGOING;
                                        PayStatHelper.report(payContext, true,
                                                "pay_card_end_fail", true, true, null);
                                    }
                                    payListener.onPayResult(retCode,
                                        result.getOrderId(), payResultMsg, payResult);
                                }

                            });
                        // These commit events fire right after the query is started, without
                        // waiting for its result. JCARD sends one event, and any other card code
                        // sends the other two.
                        if ("JCARD".equalsIgnoreCase(payType
                                .getBankCode())) {
                            QHStatDo.event("360sdk_jcard_order_commit",
                                null);
                        } else {
                            QHStatDo.event(
                                "360sdk_mobile_card_order_commit", null);
                            StatReporter
                                .onEvent(payContext,
                                    "360sdk_pay_mobilecard_pay_order_commit");
                        }
                    } else {
                        // Example: error code 400 or 4009909 gives ORDER_FAILURE, and any other
                        // code gives FAILURE. A null or empty message is replaced by the default
                        // retry text, and the order id passed is empty.
                        PayResultCode resultCode = PayResultCode.FAILURE;
                        int errcode = result.getErrorCode();
                        if (errcode == 400 || errcode == 4009909) {
                            resultCode = PayResultCode.ORDER_FAILURE;
                        }
                        String msg = result.getMessage();
                        payListener.onPayResult(resultCode, "",
                            TextUtils.isEmpty(msg) ? "支付失败，请重试..." : msg);
                        PayStatHelper.report(payContext, true, "order_card_end_fail", true, false,
                                msg);
                    }
                }
            }
        }, payIntent).execute(params);
    }
    
    private void startBi360Pay() {
        new com.qihoo.gamecenter.sdk.pay.flow.Bi360PayFlow((Activity) payContext, payIntent, payListener).start();
    }
    
    /**
     * The constants are process-wide, including their extras map. Within this class, only the bank
     * confirm-needed path fills that map, so any other code reads whatever was last put there or
     * null.
     */
    public enum PayResultCode {
        SUCCESS, FAILURE, ORDER_FAILURE, ONGOING, VERIFY_NEEDED, 
          VERIFY_DEATH, VERIFY_INCORRECT, VERIFY_NO_RETRY, LOCERROR,
          NOT_CREDIT_CARD, PAY_PWD_NEEDED, PWD_AND_SMS_NEEDED,
          CONFIRM_NEEDED, SMS_VERIFY_SENDED, TOKEN_INVALID,
          QT_INVALID,
          VERIFY_MOBILE_PAY_PWD_SUCCESS,
          MOBILE_PAY_PWD_USER_INVALID,
          NO_MOBILE_PAY_PWD,
          MOBILE_PAY_PWD_ERROR,
          MOBILE_PAY_PWD_ERROR_LOCK;
        public Map extras;
    }
    
    /**
     * Public, so code outside this class can also read or change it. It is cleared by
     * releaseSyncLock at the top of each order or confirm response.
     */
    public boolean syncLocked = false;
    
    /**
     * Returns true when a request is already in progress, meaning the caller must stop. Otherwise
     * it takes the lock and returns false. Example: two order calls in a row get false, then true,
     * until releaseSyncLock runs.
     */
    public boolean trySyncLock() {
        if (this.syncLocked) {
            PayLogger.log("PayDelegate", "syncLock:true");
            return true;
        }
        PayLogger.log("PayDelegate", "syncLock:false");
        this.syncLocked = true;
        return false;
    }
    
    public void releaseSyncLock() {
        this.syncLocked = false;
    }
}
