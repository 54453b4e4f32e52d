/*
 * Fills the APayContainer top slot with a PayFixHeader and keeps the header in step with the
 * container's amount, pay type and coupon state. A golds toggle, a coupon change or a pay type
 * update each lead to updateFixHeader, which reparses the coupon amount and pushes the current
 * amount and flags to the header. In the other direction, the header's golds checkbox and balance
 * answer the base class's isUseQihooBi and getQihooBiAmount queries.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.component.PayFixHeader;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback2;
import com.qihoo.gamecenter.sdk.pay.util.PayChannelUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 定长容器
 */
public class PayFixContainer extends APayContainer {

    /**
     * Null until createTopView runs, hence the null checks in the query and update methods.
     */
    private PayFixHeader payFixHeader;

    public PayFixContainer(Activity activity, Intent intent, Handler uiHandler,
                           ArrayList couponInfoList,PayTypeView pTypeView) {
        super(activity, intent, uiHandler,couponInfoList,pTypeView);
    }

    /** 顶部视图 */
    @Override
    protected View createTopView(int margin_bottom) {
        // bottomMargin takes the margin value the base class passes in.
        LinearLayout.LayoutParams lp = newLayoutParams(LayoutParams.MATCH_PARENT);
        lp.bottomMargin = margin_bottom;
        payFixHeader = new PayFixHeader(activity, payIntent,activity);
        payFixHeader.setMode(payLayoutMode);
        payFixHeader.setLayoutParams(lp);
        // A golds change first refreshes the pay button and then updates the header without hiding
        // the golds row.
        payFixHeader.setOnGoldsChangedListener(new PayFixHeader.GoldsChangedListener() {

            @Override
            public void onChanged() {
                refreshPayButton();
                if (payFixHeader != null) {
                    PayLogger.log("PayFixContainer","PayFixHeader.OnGoldsChangedListener changed");
                    updateFixHeader(false);
                }

            }
        });
        // The header starts with the container's amount only when a "360bi" pay type is offered,
        // and with 0 otherwise. The checkbox starts unchecked, and only this first update passes
        // true for hide360bi.
        if (refreshDaikouButton()) {
            payFixHeader.set360Golds(getQihooAmount());
        } else {
            payFixHeader.set360Golds(0);
        }
        payFixHeader.set360GoldsCheck(false);
        updateFixHeader(true);
        payFixHeader.setOnCurrentPayAmountChangeListsener(this);
        return payFixHeader;
    }

    @Override
    public void setOnBtnClickListener(PayCallback2 payCallback2) {
        super.setOnBtnClickListener(payCallback2);
        payFixHeader.setPayListener(payCallback2);
    }

    @Override
    public void setOnClickVouchersListener(OnClickListener payCallback2) {
        // Silently ignores a null listener or a call made before the header exists.
        if (payFixHeader != null && payCallback2 != null) {
            payFixHeader.setOnClickVouchersListener(payCallback2);
        }
    }

    protected void onCouponChanged(String bestCouponIds) {
        PayLogger.log("PayFixContainer","onCouponChanged");
        updateFixHeader(false);
    }

    @Override
    public void onPayTypeUpdated() {
        PayLogger.log("PayFixContainer","payTypeChange");
        updateFixHeader(false);
    }

    protected void updateFixHeader(boolean hide360bi) {
        if (payFixHeader != null) {
            getPayType();
            long couponAmount_test = 0;
            // An empty coupon amount stays 0; "500" parses to 500.
            if (!TextUtils.isEmpty(couponAmount)) {
                couponAmount_test = DisplayUtil.parseLong(couponAmount);
            }
            PayLogger.log("PayFixContainer","updateFixHeader[amount=" + getPayAmount() +
                    ",recharge=" + isRechargeMode() + ",coupon_status=" + currentCouponState + ", " +
                    "CouponAmount=" + couponAmount_test + ", isHide360Golds=" + hide360bi);

            // The second argument is the inverse of recharge mode, so order payments pass true.
            payFixHeader.updatePayInfo(getPayAmount(), !isRechargeMode(),
                    isCouponSupported(), isQcoinSupported(),
                    currentCouponState, couponAmount_test,
                    hide360bi, isOrderSourceOne());
        }
    }

    @Override
    protected boolean isUseQihooBi() {
        // Both header queries answer false or 0 until the header exists.
        if (payFixHeader == null) {
            return false;
        }
        return payFixHeader.isGoldsChecked();
    }

    @Override
    protected long getQihooBiAmount() {
        if (payFixHeader == null) {
            return 0;
        }
        return payFixHeader.getGoldsBalance();
    }

    /**
     * Returns true as soon as any non-null pay type has bank code "360bi", compared
     * case-insensitively. A null list returns false, and an empty list or one with no match also
     * leaves the flag false.
     */
    protected boolean refreshDaikouButton() {
        boolean disable = false;
        List accessTypes = PayChannelUtils.getPayTypes(activity, payIntent);
        if (accessTypes == null) {
            return false;
        }
        for (int i = 0, l = accessTypes.size(); i < l; i++) {
            PayType payType = (PayType) accessTypes.get(i);
            if (payType == null) {
                continue;
            } else {
                if ("360bi".equalsIgnoreCase(payType.getBankCode())) {
                    disable = true;
                    break;
                }
            }
        }
        return disable;
    }

}
