/*
 * Shows the screen displayed after an order is submitted: a success icon and message, an optional
 * order-number row and a follow-up tip, all inside a scroll view. Construction only stores the
 * Activity and Intent; the views are built when setMode is called. setChangeUi then fills in the
 * order number and saves the serial number and order token to PayPrefs. The widget hides itself
 * while building and stays hidden until its visibility is changed elsewhere.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.res.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.util.PayPrefs;

/**
 * 提交成功界面。
 */
public class SubmitedOrderView extends APayWidget {

    private Activity activity;
    private Intent intent;
    private LinearLayout contentLayout;    
    private LinearLayout orderNumberRow;
    private TextView orderNumberText;    
    private int mode;
    
    /**
     * Reached only through the public constructor, which then stores the Intent and Activity.
     */
    private SubmitedOrderView(Context context) {
        super(context);
    }
    
    public SubmitedOrderView(Activity activity, Intent intent) {
        this(activity);
        this.intent = intent;
        this.activity = activity;
    }
    
    @Override
    public void setMode(int mode) {
        this.mode = mode;
        buildContent();
    }

    private void buildContent() {
        // Starts hidden; building the content does not show it.
        setVisibility(View.GONE);
    
        ScrollView scr = new ScrollView(activity);
        scr.setFillViewport(true);      
        scr.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(scr);
        
        int padH = 0; // 水平padding
        int padV = 0; // 垂直padding
        // Mode 65282 gets 80dp of horizontal padding and every other mode 20dp; vertical padding
        // is always 20dp.
        if (mode == 65282) {
            padH = DisplayUtil.dpToPx(activity, 80);
        } else {
            padH = DisplayUtil.dpToPx(activity, 20);
        }
        padV = DisplayUtil.dpToPx(activity, 20);
        
        contentLayout = new LinearLayout(activity);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);  
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setPadding(padH, padV, padH, padV);
        scr.addView(contentLayout);
        
        buildOrderRows();
    }
    
    private void buildOrderRows() {
    	
        LinearLayout layout2 = new LinearLayout(activity);      
        // Zero height with weight 1 lets this column take the vertical space left in
        // contentLayout.
        layout2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f));
        layout2.setOrientation(LinearLayout.VERTICAL);  
        contentLayout.addView(layout2);
        
        LinearLayout topLayout = new LinearLayout(activity);      
        topLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        topLayout.setGravity(Gravity.CENTER_VERTICAL);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);  
        layout2.addView(topLayout);
        
        ImageView imageView = new ImageView(activity);
        // Icon is 25dp square; its drawable comes through the inherited resourceHelper.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(activity, 25),DisplayUtil.dpToPx(activity, 25));
        imageView.setLayoutParams(rp);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundDrawable(resourceHelper.getDrawable(1073742016));
        topLayout.addView(imageView);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = DisplayUtil.dpToPx(activity, 8);
        
        TextView text = new TextView(activity);
        text.setLayoutParams(lp);
        text.setText(StringResources.get(StringKey.order_submitted));
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(activity, 16));
        topLayout.addView(text);
        
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.topMargin = DisplayUtil.dpToPx(activity, 15);
        // Row holding the order-number label and value; setChangeUi toggles its visibility.
        orderNumberRow = new LinearLayout(activity);
        orderNumberRow.setLayoutParams(lp2);
        layout2.addView(orderNumberRow);
        
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp3.leftMargin = DisplayUtil.dpToPx(activity, 35);
        
        TextView orderNumText = new TextView(activity);
        orderNumText.setLayoutParams(lp3);
        orderNumText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(activity, 13.3f));
        orderNumText.setTextColor( 0xff4b4b47); //75  75 71
        orderNumText.setText(StringResources.get(StringKey.order_num));
        orderNumberRow.addView(orderNumText);
        
        // The value text stays empty until setChangeUi sets it.
        orderNumberText = new TextView(activity);
        orderNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(activity, 13.3f));
        orderNumberText.setTextColor(0xffff6600); // 255  102  0
        orderNumberRow.addView(orderNumberText);
		
		/*提示信息，与orderNumberRow类似，上边距与其一样*/
        TextView tipAfterSuccess = new TextView(activity);
		tipAfterSuccess.setLayoutParams(lp2);
		tipAfterSuccess.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(activity, 13.3f));
		tipAfterSuccess.setTextColor( 0xff4b4b47); //75  75 71
		tipAfterSuccess.setText(StringResources.get(StringKey.order_submitted_tip));
		layout2.addView(tipAfterSuccess);
    }

    /**
     * 设置充值订单号。
     * @param tips 显示的订单号，为 "none" 时隐藏订单号一行。
     */
    public void setChangeUi(String serialNumber, String orderToken, String tips) {
        // Must follow setMode: before it, orderNumberRow is null, so the exception is caught and
        // logged, and nothing is shown or saved.
        try {
            if ("none".equals(tips)) {
                orderNumberRow.setVisibility(View.GONE); 
            } else {
                orderNumberRow.setVisibility(View.VISIBLE);    
                orderNumberText.setText(tips);
            }
            
            // The serial number and order token are saved whether or not the row is shown.
            PayPrefs.saveOrderId(activity, serialNumber);
            PayPrefs.saveOrderToken(activity, orderToken);
        } catch (Exception e) {
            PayLogger.error("SubmitedOrderView", e.toString());
            PayLogger.log("SubmitedOrderView", "setChangeUi exception");
        }
    }

}
