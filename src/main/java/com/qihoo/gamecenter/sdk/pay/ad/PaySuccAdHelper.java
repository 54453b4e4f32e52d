/*
 * Decides after a successful payment whether to request a pay-success ad. If so, it sends the
 * amount not covered by coupons to PayAdRequest, parses the JSON reply into an AdInfo and shows it
 * in a PaySuccAdDialog on the game's main activity.
 */
package com.qihoo.gamecenter.sdk.pay.ad;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.AppContext2;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.pay.task.PayOrderResult;
import com.qihoo.gamecenter.sdk.pay.util.AmountUtils;

import org.json.JSONObject;

public class PaySuccAdHelper {

    public static void showPaySuccessAd(PayOrderResult.PayResult payResult, Context context,
                                        Intent intent) {
        // The success toast always appears, even when payResult is null and no ad is considered.
        ToastUtil.show(context, "支付成功");
        if (payResult != null) {
            int couponA = payResult.getCouponAmount(); // 实际抵扣的代金券
            int adA = payResult.getAmount(); // 广告计算使用的充值金额
            boolean isRecharge = intent.getBooleanExtra("isRecharge", false);
            // Recharge payments never get an ad.
            boolean canShowAd = isRecharge ? false : true;
            DebugLog.log("jw", "ad amount:" + adA + ",couponA:" + couponA);
            // Equal amounts mean coupons covered the whole payment.
            if (adA == couponA) { // 金额都是代金券支付的时候不出广告
                canShowAd = false;
            }
            if (canShowAd && AmountUtils.shouldShowAd(intent)) {
                // With coupons, the ad amount is what remains: an amount of 100 with coupons of 30
                // sends 70. Without coupons the full amount is sent. AmountUtils.shouldShowAd must
                // also allow the ad.
                if (couponA > 0) { // 部分代金券支付
                    showAdDialog(context, intent, adA - couponA);
                } else { // 无代金券支付
                    showAdDialog(context, intent, payResult.getAmount());
                }
            } else {
                DebugLog.log("jw", "dot show pay ad");
            }
        }
    }

    private static void showAdDialog(final Context context, Intent intent, int rmb) {
        DebugLog.log("jw", "show pay ad:" + rmb);
        PayAdRequest adRequest = new PayAdRequest(context, intent);
        adRequest.setResultListener(new PayAdRequest.AdResultListener() {
            @Override
            public void onAdResult(String result) {
                try {
                    DebugLog.log("jw", "pay succ ad result:" + result);
                    // The reply must hold content.errno equal to "0" and a content.data object.
                    // Any missing key or parse failure throws and is only logged, so no dialog
                    // appears.
                    JSONObject json = new JSONObject(result);
                    JSONObject content = json.getJSONObject("content");
                    String errno = content.getString("errno");
                    if ("0".equals(errno)) {
                        JSONObject data = content.getJSONObject("data");
                        AdInfo ai = AdInfo.fromJson(data);
                        DebugLog.log("jw", "data:" + ai);
                        if (ai != null) {
                            // The dialog is built on the game's activity when the result arrives,
                            // not on the context passed in, because the screen may have changed
                            // during the request.
                            if(AppContext2.mainActivity == null) {
                                return;
                            }
                            PaySuccAdDialog dialog = new PaySuccAdDialog(AppContext2.mainActivity);
                            // The back key and outside taps cannot close the dialog; only the
                            // close button or an ad tap while connected dismisses it.
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
                            dialog.showAd(ai);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log("jw", "json err:" + Log.getStackTraceString(e));
                }
            }
        });
        // The amount travels as a string and becomes params[0] in PayAdRequest.
        adRequest.execute(rmb + "");
    }

}
