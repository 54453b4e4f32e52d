/*
 * A ListView for coupon records that owns its CouponRecordAdapter. It starts hidden, with a
 * transparent background and 10 px gaps between rows. It appends two footer views: a loading text
 * row, and a 35dp row holding an unusable-coupon toggle label, a divider, a load-more label and a
 * hidden finished label. Its own click listener keeps at most one coupon checked. Getters expose
 * the adapter and the footer labels so an owning view can feed data and switch their visibility.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.res.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.Coupon;
import com.qihoo.gamecenter.sdk.pay.adapter.CouponRecordAdapter;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class CouponRecordListView extends ListView{
    private PayResources resources;
    private CouponRecordAdapter adapter;
    private TextView loadingText;
    private TextView couponsSwitch;
    private TextView addMore;
    private TextView finishText;
    private Context context;
    private boolean isPayMode;
    
    
	/**
	 * Returns the 35dp label row built by createFooter, not the loading text row. The constructor
	 * builds it, so it is set once construction ends.
	 */
	public LinearLayout getFooterLayout() {
		return footerLayout;
	}

	private LinearLayout footerLayout;
    
    /**
     * payMode is passed to the adapter. The footers and the adapter are attached before the
     * constructor returns.
     */
    public CouponRecordListView(Context context, boolean payMode) {
        super(context);
        this.context = context;
        this.isPayMode = payMode;
        this.resources = PayResources.getInstance(this.context);
        adapter = new CouponRecordAdapter(this.context, this.isPayMode);
        initFooter();
    }

    private void initFooter() {

        // These are LinearLayout params, so the 10dp margins take effect when the list is placed
        // inside a LinearLayout.
        LinearLayout.LayoutParams cpflp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        cpflp.leftMargin = DisplayUtil.dipToPx(context, 10F);
        cpflp.rightMargin = DisplayUtil.dipToPx(context, 10F);
        cpflp.bottomMargin = DisplayUtil.dipToPx(context, 10F);
        cpflp.topMargin = DisplayUtil.dipToPx(context, 10F);
        setLayoutParams(cpflp);
        // Turning off the scrolling cache and using a transparent cache color hint keep the
        // transparent background from being painted over while the list scrolls.
        setScrollingCacheEnabled(false);
        setCacheColorHint(Color.TRANSPARENT);
        setBackgroundColor(Color.TRANSPARENT);
        setDivider(new ColorDrawable(Color.TRANSPARENT));
        // The divider height is in pixels, not dp.
        setDividerHeight(10);
        // Starts hidden; the owner must make it visible.
        setVisibility(View.GONE);
        // A ListView keeps one click listener, so an owner calling setOnItemClickListener replaces
        // this one.
        setOnItemClickListener(itemClickListener);
        
        LinearLayout loadingLinearLayout = new LinearLayout(context);
        
        loadingText = new TextView(context);
        LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                DisplayUtil.dipToPx(context, 35F));
        loadingText.setLayoutParams(params0);
        loadingText.setGravity(Gravity.CENTER);
        loadingText.setText(StringResources.getString(StringKey.loading_tip));
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        loadingText.setTextColor(0xff4b4b47);// 灰色
        loadingLinearLayout.addView(loadingText);
        
        // Both footers are added before setAdapter, which older Android versions require. Footer
        // positions come after all data rows.
        addFooterView(loadingLinearLayout);
        
        addFooterView(createFooter());
        setAdapter(adapter);
    }

    private View createFooter(){
        AbsListView.LayoutParams footerIpt = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.FILL_PARENT,
                DisplayUtil.dipToPx(context, 35F));
        footerLayout = new LinearLayout(context);
        footerLayout.setLayoutParams(footerIpt);
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);
        footerLayout.setVisibility(View.VISIBLE);
        
        LinearLayout.LayoutParams centerFooterParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // The three labels share this params object, each with weight 1. finishText starts GONE,
        // so the toggle and load-more labels split the width around the 1dp divider.
        centerFooterParams.weight = 1;
        
        couponsSwitch = new TextView(context);
        couponsSwitch.setLayoutParams(centerFooterParams);
        couponsSwitch.setTextColor(0xffff6c00);
        couponsSwitch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 14));
        couponsSwitch.setText("显示不可用代金券");
        couponsSwitch.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        footerLayout.addView(couponsSwitch);
        
        ImageView line = new ImageView(context);
        LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(DisplayUtil.dipToPx(context, 1), DisplayUtil.dipToPx(context, 20));
        margin.leftMargin = DisplayUtil.dipToPx(context, 2);
        margin.rightMargin = DisplayUtil.dipToPx(context, 2);
        margin.gravity = Gravity.CENTER_VERTICAL;
        line.setLayoutParams(margin);
        line.setBackgroundDrawable(resources.getDrawable(0x400000a0));
        footerLayout.addView(line);
        
        addMore = new TextView(context);
        addMore.setLayoutParams(centerFooterParams);
        addMore.setTextColor(0xffff6c00);
        addMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 14));
        addMore.setText("点击加载更多");
        addMore.setGravity(Gravity.CENTER_VERTICAL);
        addMore.setBackgroundColor(Color.TRANSPARENT);
        footerLayout.addView(addMore);
        
        finishText = new TextView(context);
        finishText.setLayoutParams(centerFooterParams);
        finishText.setTextColor(0xff666666);
        finishText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 14));
        finishText.setText("券已加载完");
        finishText.setGravity(Gravity.CENTER_VERTICAL);
        finishText.setBackgroundColor(Color.TRANSPARENT);
        finishText.setVisibility(View.GONE);
        footerLayout.addView(finishText);
        

        return footerLayout;
    
    }
    
    private RecordItemClickListener itemClickListener = new RecordItemClickListener();
    private class RecordItemClickListener implements OnItemClickListener{
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Positions at or past the data size belong to the footers and are ignored.
            if(adapter.getData().size() <= 0 || position >=  adapter.getData().size())
                return;
            
            Coupon item = (Coupon)adapter.getData().get(position);
            // Clicking a checked row unchecks it and leaves none checked. Clicking another row
            // checks it, and the loop clears all the others.
            item.setChecked(!item.isChecked());
            for(int i = 0; i < adapter.getData().size(); i++){
                if(i != position){
                    Coupon c = (Coupon)adapter.getData().get(i);
                    c.setChecked(false);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
    
    public CouponRecordAdapter getRecordAdapter(){
        return adapter;
    }
    
    /**
     * Only the stored reference changes. The list keeps showing the adapter given to setAdapter,
     * while getRecordAdapter returns the new one.
     */
    public void setPayRecordAdapter(CouponRecordAdapter adapter){
        this.adapter = adapter;
    }
    
    public TextView getLoadingText(){
        return loadingText;
    }
    
    /**
     * Like the setters below, this only replaces the field; the view already added to a footer
     * stays in place.
     */
    public void setLoading(TextView loading){
        this.loadingText = loading;
    }
    
    public TextView getUnusableToggle(){
        return couponsSwitch;
    }
    
    public void setCouponSwicth(TextView switchButton){
        this.couponsSwitch = switchButton;
    }
    
    public TextView getLoadMoreText(){
        return addMore;
    }
    
    public void setaddMoreText(TextView more){
        this.addMore = more;
    }
    
    public TextView getFinishedText(){
        return finishText;
    }
    
    public void setfinishText(TextView finishText){
        this.finishText = finishText;
    }
    
    
    
}
