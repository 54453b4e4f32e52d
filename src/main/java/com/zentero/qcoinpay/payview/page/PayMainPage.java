package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.BasePayPage;
import com.zentero.qcoinpay.callback.PayListener;
import com.zentero.qcoinpay.json.models.CreateOrderModel;
import com.zentero.qcoinpay.json.models.OrderModel;
import com.zentero.qcoinpay.payview.pay.PayLayout;
import com.zentero.qcoinpay.status.PayStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The order pay page: the order (product and amount) over its pay methods ({@link #payContent}),
 * with sub pages (setting or resetting the pay password) laid over them. A new page's order is
 * unpaid until a pay answer says otherwise.
 */
public class PayMainPage extends BasePayPage {

    public PayLayout payContent;
    private final CreateOrderModel createOrder;
    private final PayListener listener;
    private final List<View> subPages = new ArrayList<View>();
    private TextView orderView;
    private FrameLayout subPageLayer;

    public PayMainPage(Activity activity, CreateOrderModel createOrder, PayListener listener) {
        super(activity);
        this.createOrder = createOrder;
        this.listener = listener;
        // The flag is static, so a paid result from an earlier order would otherwise make this new
        // page a result page.
        PayStatus.payFlag = null;
        initPage();
    }

    @Override
    protected void onBack() {
        // Back closes the topmost sub page first; the exit prompt comes only when none is open.
        if (hasSubPage()) {
            popSubPage();
        } else {
            listener.showExitPop();
        }
    }

    @Override
    public void buildLayout(RelativeLayout container, Configuration config) {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        orderView = new TextView(activity);
        orderView.setTextColor(Color.parseColor("#333333"));
        orderView.setTextSize(18);
        column.addView(orderView);
        payContent = new PayLayout(activity, createOrder, listener);
        column.addView(payContent.getRootLayout(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        container.addView(column, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the column so it draws over the pay content; it stays gone until a sub page
        // is shown.
        subPageLayer = new FrameLayout(activity);
        subPageLayer.setVisibility(View.GONE);
        container.addView(subPageLayer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Shows the order's product and amount and hands it to the pay methods. */
    public void showOrder(OrderModel order) {
        // With no product name only the amount shows.
        orderView.setText((order.productName == null ? "" : order.productName + " ") + order.recAmount);
        payContent.setInfo(order);
    }

    public boolean hasSubPage() {
        return !subPages.isEmpty();
    }

    /**
     * A page shown again moves to the top. It leaves its old parent and the list first, so it is
     * never listed twice and addView gets no view that already has a parent.
     */
    public void showSubPage(View page) {
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        subPages.remove(page);
        subPages.add(page);
        subPageLayer.addView(page);
        subPageLayer.setVisibility(View.VISIBLE);
    }

    public void popSubPage() {
        if (hasSubPage()) {
            // The last listed page is also the layer's topmost child.
            subPageLayer.removeView(subPages.remove(subPages.size() - 1));
        }
        // Safe with no sub page: the layer is then just hidden.
        subPageLayer.setVisibility(hasSubPage() ? View.VISIBLE : View.GONE);
    }

    /** Once the order is paid, the page stands for its result. */
    public boolean isPayResultPage() {
        // The flag is written by PayRequester on a "0000" answer.
        return "Y".equals(PayStatus.payFlag);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Needs buildLayout to have run, since payContent is made there.
        payContent.onConfigurationChanged(newConfig);
    }
}
