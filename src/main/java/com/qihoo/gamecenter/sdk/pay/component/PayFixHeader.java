/*
 * Builds the header of a payment panel with three parts: a title row showing the amount to pay, an
 * optional struck-through original price and a help icon; an optional scrolling notice row fed
 * from Intent extras; and a row for vouchers and the 360-coin balance. setMode must be called
 * first, because it clears the children and creates every view that the setters and updatePayInfo
 * use, and until then those calls return early. updatePayInfo works out the amount to pay from the
 * total, the checked coin balance and the coupon value. It stores the result in payAmount, renders
 * it, and passes the same inputs to the inner GoldsRowView so it can refresh its voucher text and
 * balance control. Listeners given to the setters attach to the views that exist at that moment.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.pay.listener.PayAmountListener;
import com.qihoo.gamecenter.sdk.pay.util.AmountUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback2;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;

/**
 * A vertical container that keeps the constructor's Activity and Intent. It reads the extras
 * marquee_text, marquee_url and isRecharge from the Intent, and uses both objects to create the
 * balance view inside GoldsRowView.
 */
public class PayFixHeader extends LinearLayout implements View.OnClickListener {

    /** 布局模式：65281 或 65282 */
    private int mode = 65281;

    /**
     * Fetched once in the constructor; setMode and both layout builders do nothing while it is
     * null.
     */
    private PayResources resourceHelper;
    private PayCallback2 payListener;

    /**
     * Created by whichever layout builder ran last and null until setMode, which is why each
     * public setter checks it first.
     */
    private GoldsRowView goldsView;
    /**
     * Also serves as the anchor (id 10001) for originalPriceText, and is the view the pay-amount
     * TextWatcher listens to.
     */
    private TextView payAmountText;
    private TextView originalPriceText;
    
    private ImageView helpIcon;
    /**
     * The last amount to pay computed by updatePayInfo, already divided by 100. It is written just
     * before payAmountText changes, so the text watcher reads the new value.
     */
    private double payAmount;
    public double getPayAmount(){
    	return payAmount;
    }
    private String logTag = "PayFixHeader";
    /**
     * Only the gray layout assigns this field. The white layout draws its bottom line with a local
     * view, so updatePayInfo touches this field only when mode is 65281.
     */
    private View divider = null;
    private Intent intent;
    private Activity activity;
    
    /**
     * Only stores state; no child views exist until setMode runs.
     */
    public PayFixHeader(Context context, Intent intent, Activity activity) {
        super(context);
        this.resourceHelper = PayResources.getInstance(context);
        setOrientation(LinearLayout.VERTICAL);
        this.intent = intent;
        this.activity = activity;
    }

    /**
     * Rebuilds the header from scratch: removeAllViews drops the old rows, then 65281 selects the
     * gray layout and any other value the white one. A rebuild replaces goldsView and
     * payAmountText with new instances, so listeners registered earlier through the setters are
     * not carried over and must be set again.
     */
    public final void setMode(int mode) {
        if (getContext() == null || resourceHelper == null) {
            return;
        }
        removeAllViews();
        this.mode = mode;
        if (this.mode == 65281) {
            buildGrayLayout();
        } else {
        	buildWhiteLayout();
        }
    }
    
    /**
     * Builds a 35dp notice row with an icon on the left and a single-line marquee text to its
     * right. It returns null for empty text or a null context; both callers check the text first,
     * so they never pass null to addView. A show event with the url and text is reported each time
     * the row is built, which means on every setMode.
     */
    private View createMarqueeRow(final Context context,String url,String text){
    	if(TextUtils.isEmpty(text) || context==null){
    		return null;
    	}
    	StatReporter.onEventWithParams(context, "360sdk_pay_report_show", StatReporter.zipToMap(
				new String[] { "url", "text" }, new String[] { url, text }));
    	LinearLayout.LayoutParams lyParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(context, 35));
    	final RelativeLayout container = new RelativeLayout(context);
    	container.setLayoutParams(lyParams);
    	PayResources.getInstance(context).setDrawable(container, -1073741707);
    	
    	final RelativeLayout.LayoutParams imgIconParams = new RelativeLayout.LayoutParams(
				DisplayUtil.dipToPx(context, 17), DisplayUtil.dipToPx(context, 17));
    	imgIconParams.leftMargin = DisplayUtil.dipToPx(context, 10);
    	imgIconParams.topMargin = DisplayUtil.dipToPx(context, 10);
    	imgIconParams.bottomMargin = DisplayUtil.dipToPx(context, 8);
    	ImageView imgIcon = new ImageView(context);
    	// Id 1 is the anchor that the marquee's RIGHT_OF rule points to, so changing one requires
    	// changing the other.
    	imgIcon.setId(1);
    	imgIcon.setLayoutParams(imgIconParams);
    	PayResources.getInstance(context).setDrawable(imgIcon, 1073741940);
    	container.addView(imgIcon);
    	
    	final RelativeLayout.LayoutParams tvMarqueeParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	tvMarqueeParams.addRule(RelativeLayout.CENTER_VERTICAL);
    	tvMarqueeParams.addRule(RelativeLayout.RIGHT_OF,1);
    	tvMarqueeParams.rightMargin=  DisplayUtil.dipToPx(context,10);
    	// This margin is in raw pixels, unlike the other margins, which go through dipToPx.
    	tvMarqueeParams.leftMargin = 5;
    	PayFixHeaderMarqueeView tvMarquee = new PayFixHeaderMarqueeView(context);
    	// When a url is present, the text gets orange underlined paint so it reads as a link.
    	// setFlags replaces the paint's flags, which is why anti-alias is set again alongside
    	// underline.
    	if(!TextUtils.isEmpty(url)){
     		TextPaint paint =tvMarquee.getPaint();
     		paint.setColor(0xFFFF6C00);
     		paint.setFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
     	}
    	tvMarquee.setLayoutParams(tvMarqueeParams);
    	Logger.debug("TEST", "Create TextView");
    	tvMarquee.setText(text );
    	// MARQUEE ellipsize, a repeat limit of -1 and single-line mode make overflowing text
    	// scroll without end. The framework only runs a marquee on a focused or selected view,
    	// hence the focusable settings below.
    	tvMarquee.setEllipsize(TruncateAt.MARQUEE);
    	tvMarquee.setMarqueeRepeatLimit(-1);
    	tvMarquee.setSingleLine(true);
    	tvMarquee.setFocusable(true);
    	tvMarquee.setFocusableInTouchMode(true);
    	Logger.debug(logTag, "marquee  focusable:"+tvMarquee.isFocusable(),",isFocused:",tvMarquee.isFocused());
        tvMarquee.setTextSize(TypedValue.COMPLEX_UNIT_DIP,DisplayUtil.scaleTextSize(context, 13));
        tvMarquee.setTextColor(0xFFFF6C00);
    	container.addView(tvMarquee);
    	tvMarquee.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A tap without a url does nothing; with a url it reports a click event and opens
				// the url through BbsLauncher.
				if(!TextUtils.isEmpty(url)){
					StatReporter.onEventWithParams(context, "360sdk_pay_report_click", StatReporter.zipToMap(
							new String[] { "url", "text" }, new String[] { url, text }));
					BbsLauncher.launch(context, new Intent(), url, "shouyintaigonggao");
				}
			}
		});
    	return container;
    }

    /**
     * Gray mode adds the notice row (when marquee_text is set), then a white inner panel holding
     * the title row, a 1px divider and the golds row stacked vertically.
     */
    protected void buildGrayLayout() {
        if (getContext() == null || resourceHelper == null) {
            return;
        }
        setBackgroundColor(0xFFDDDDDD);
        int margin  = DisplayUtil.dipToPx(this.getContext(), 12);
        LinearLayout.LayoutParams lyParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout inner = new LinearLayout(getContext());
        inner.setOrientation(LinearLayout.VERTICAL);
        inner.setBackgroundColor(0xFFFFFFFF);
        // The 1px bottom padding lets the gray background show as a line under the white inner
        // panel.
        this.setPadding(0, 0, 0, 1);
        
        String marquee_text = intent.getStringExtra("marquee_text");
        if(!TextUtils.isEmpty(marquee_text)){
        	this.addView(createMarqueeRow(getContext(),intent.getStringExtra("marquee_url"),marquee_text));
        }
        this.addView(inner);
        
        // margin is already in pixels, so the extra 6 added to the left and bottom padding is raw
        // pixels, not dp.
        inner.setPadding(margin + 6, margin, 0, margin + 6);
        
    	inner.addView(createTitleRow());
        
        // Kept in the field so updatePayInfo can hide it when the golds row ends up empty or when
        // only the total is shown.
        divider = new View(getContext());
        lyParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lyParams.topMargin = margin;
        divider.setLayoutParams(lyParams);
        divider.setBackgroundColor(0xFFDDDDDD);
        inner.addView(divider);

        lyParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        goldsView = new GoldsRowView(getContext());
        goldsView.buildViews(65281);
        goldsView.setLayoutParams(lyParams);
        inner.addView(goldsView);
    }

    /**
     * White mode uses a white background and 1dp side padding, places the golds row horizontally
     * 12dp below the title, and adds a 2px gray line after the inner panel as the header's last
     * child.
     */
    protected void buildWhiteLayout() {
        if (getContext() == null || resourceHelper == null) {
            return;
        }
        setBackgroundColor(Color.WHITE);
        int margin = DisplayUtil.dipToPx(this.getContext(), 12);

        LinearLayout.LayoutParams lyParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout inner = new LinearLayout(getContext());
        inner.setOrientation(LinearLayout.VERTICAL);
        inner.setBackgroundColor(Color.WHITE);
        String marquee_text = intent.getStringExtra("marquee_text");
        if(!TextUtils.isEmpty(marquee_text)){
        	this.addView(createMarqueeRow(getContext(),intent.getStringExtra("marquee_url"),marquee_text));
        }
        this.addView(inner);
        
        inner.setPadding(DisplayUtil.dipToPx(this.getContext(), 1), 0, DisplayUtil.dipToPx(this.getContext(), 1), 0);
        
        inner.addView(createTitleRow());
        
        lyParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lyParams.topMargin = margin;
        goldsView = new GoldsRowView(getContext());
        goldsView.buildViews(65282);
        goldsView.setLayoutParams(lyParams);
        inner.addView(goldsView);
        
        lyParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
        lyParams.topMargin = margin;
        // A local variable that shadows the field, so updatePayInfo never reaches this line.
        View divider = new View(getContext());
        divider.setLayoutParams(lyParams);
        divider.setBackgroundColor(0xFFCCCCCC);
        addView(divider);
    }

    /**
     * Builds a 35dp RelativeLayout with payAmountText pinned left, originalPriceText
     * bottom-aligned to its right, and helpIcon at the bottom right, which opens the usage dialog.
     * The views go into fields so updatePayInfo can fill them later. The method returns null only
     * when there is no context.
     */
    protected View createTitleRow() {
        if (getContext() == null) {
            return null;
        }
        RelativeLayout.LayoutParams lyParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(getContext(), 35));
        RelativeLayout payInfo = new RelativeLayout(getContext());
        payInfo.setLayoutParams(lyParams);

        lyParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		payAmountText = new TextView(getContext());
		payAmountText.setId(10001);
		payAmountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,DisplayUtil.scaleTextSize(getContext(), 16));
		payAmountText.setLayoutParams(lyParams);
		payAmountText.setTextColor(0xFF333333);
		payInfo.addView(payAmountText);
		
		lyParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lyParams.leftMargin = DisplayUtil.dipToPx(this.getContext(), 10);
		lyParams.bottomMargin = DisplayUtil.dipToPx(this.getContext(), 5);
		lyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lyParams.addRule(RelativeLayout.RIGHT_OF, 10001);
		originalPriceText = new TextView(getContext());
		originalPriceText.setLayoutParams(lyParams);
		originalPriceText.setTextColor(0xFF999999);
		originalPriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,DisplayUtil.scaleTextSize(getContext(), 13));
		// Strike-through marks the original price; setFlags clears any paint flags set before.
		originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		payInfo.addView(originalPriceText);

        helpIcon = new ImageView(getContext());
        final int imgSize = DisplayUtil.dipToPx(getContext(),16);
        lyParams = new RelativeLayout.LayoutParams(imgSize, imgSize);
        lyParams.bottomMargin = DisplayUtil.dipToPx(this.getContext(), 8);
        lyParams.rightMargin = DisplayUtil.dipToPx(this.getContext(), 15);
        lyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lyParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        helpIcon.setLayoutParams(lyParams);
        helpIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Three resource ids are passed to the helper to build the icon's state drawable.
        resourceHelper.setStateDrawable(helpIcon, 1073741921, 1073741922,
        		1073741922);
        helpIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showUsageDialog();
			}
		});
        payInfo.addView(helpIcon);
        return payInfo;
	}

    /**
     * Opens a PayDialog in the header's current mode, titled "usage notes", with an acknowledge
     * button. The body says that a grayed-out, untappable voucher means the current payment method
     * does not allow combined payment. When AccountInfo.isQibiHidden() is false, the text also
     * names 360 coins.
     */
    private void showUsageDialog(){
    	final PayDialog payDialog = new PayDialog(getContext());
    	payDialog.setMode(mode);
        payDialog.setCloseIcon(-1073741706);
        payDialog.setTitle("使用说明");
        payDialog.setButton("知道了", 0xFFFB6A00);
        String text = AccountInfo.isQibiHidden()?"若代金券为灰色且不能点击，说明当前支付方式不支持组合支付，请尝试其他支付方式。":"若代金券或360币为灰色且不能点击，说明当前支付方式不支持组合支付，请尝试其他支付方式。";
        payDialog.setContentText(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT ));
        payDialog.show();
    }
    /**
     * Ignored until setMode has built goldsView, and ignored for a null listener; otherwise the
     * listener is set on the voucher text.
     */
    public void setOnClickVouchersListener(android.view.View.OnClickListener onClickListener) {
        if (goldsView != null && onClickListener != null) {
            goldsView.setVoucherClickListener(onClickListener);
        }
    }
    
    /**
     * Forwards to GoldsRowView.setBalanceAmount, which keeps the raw value and displays it divided
     * by 100.
     */
    public void set360Golds(long balance) {
        if (goldsView == null) {
            return;
        }
        goldsView.setBalanceAmount(balance);
    }
    
    public void set360GoldsCheck(boolean checked) {
        if (goldsView == null) {
            return;
        }
        goldsView.setChecked(checked);
    }

    /** 设置面板的适应性 - 标题区域 */
    public void updatePayInfo(long amount, boolean availableRecharge, boolean availableVouchers, boolean availableGolds,
    		String hasCouponLately,long maxAmount, boolean payChannelAllowCombinationPayments, boolean availableCoupon) {
        // Does nothing before setMode. Amounts are shown after division by 100 with the unit 元,
        // and the coin balance is in the same unit as amount and maxAmount.
        if (goldsView == null || originalPriceText == null || payAmountText == null) {
            return;
        }

        //当前选中的360币金额
        long checkedQibi = 0;
        // Only a positive checked balance counts; getCheckedBalance gives 0 when the box is
        // unchecked.
        if (goldsView.hasAmount(goldsView.getCheckedBalance())) {
        	checkedQibi = goldsView.getCheckedBalance();
        }
        //当前可用代金券面值
        long optimalCoupon = maxAmount;
        // COUPON_HAS and COUPON_NO, compared ignoring case, zero the coupon value. Any other
        // value, including null or empty, keeps maxAmount, whereas updateVoucherText treats an
        // empty value like COUPON_HAS.
        if(!TextUtils.isEmpty(hasCouponLately)){
        	if((0 == hasCouponLately.compareToIgnoreCase(APayContainer.COUPON_HAS)) || (0 == hasCouponLately.compareToIgnoreCase(APayContainer.COUPON_NO))){
        		optimalCoupon = 0;
        	}
        }
        
    	// The help icon is hidden for a recharge (isRecharge extra) or when both vouchers and
    	// golds are usable. Otherwise it is shown, except when hasCouponLately is COUPON_NO and
    	// the coin balance is 0.
    	if(intent.getBooleanExtra("isRecharge", false) || (availableVouchers && availableGolds)){
    		helpIcon.setVisibility(View.GONE);
    	}
    	else{
    		helpIcon.setVisibility(View.VISIBLE);
    		//特殊情况：没有金币
    		if(!TextUtils.isEmpty(hasCouponLately)){
	    		if((0 == hasCouponLately.compareToIgnoreCase(APayContainer.COUPON_NO)) && (0 == getGoldsBalance())){
	    			helpIcon.setVisibility(View.GONE);
	    		}
    		}
    	}
        
        // When recharge is not available, or availableCoupon is set, the full amount is charged:
        // the original price, the gray-mode divider and the golds row are all hidden. Example:
        // amount 1999 gives payAmount 19.99.
        if (!availableRecharge || availableCoupon) {
            originalPriceText.setVisibility(View.GONE);
            if ((mode == 65281) && (null != divider)) {
            	divider.setVisibility(View.GONE);
            }
            double payAmount = Math.round(amount) / 100.0;
            // Stored before setText so the TextWatcher's afterTextChanged reads the fresh value
            // through getPayAmount.
            this.payAmount = payAmount;
            payAmountText.setText(Html.fromHtml(String.format("实付金额：<big><big><b><font color='#fb6a00'>%1$s</font></b></big></big><font color='#666666'>%2$s</font>", String.valueOf(payAmount), "元")));
            goldsView.setVisibility(View.GONE);
        } else{
        	boolean balanceOK = false;
            long checkAmount = checkedQibi;
            // A coupon that covers the whole amount makes coins unnecessary. The checked coins are
            // left out of the sum, and balanceOK tells the golds row to disable the coin checkbox.
            if(optimalCoupon >= amount){
            	checkAmount = 0;
            	balanceOK = true;
            }
            // Example: amount 1000, checked coins 300 and coupon 200 give usedAmount 500, so
            // payAmount becomes 5.0. With a coupon of 1200, usedAmount is 1200, which is not below
            // amount, so payAmount stays 0.0.
            long usedAmount = checkAmount + optimalCoupon  ;
            double payAmount = 0.0;
            // The original price appears only when something is deducted, vouchers or golds are
            // usable, and AmountUtils does not flag the amount as special; otherwise the full
            // amount is shown.
            if (usedAmount > 0 && (availableVouchers || availableGolds) && !AmountUtils.isSpecialAmount(amount)) {
                originalPriceText.setVisibility(View.VISIBLE);
                // amount / 100 is long division, so 1999 is shown as 19.
                originalPriceText.setText("原价：" + String.valueOf(amount / 100) + "元");
                if (usedAmount < amount) {
                    payAmount = Math.round(amount - usedAmount) / 100.0;
                }
                
            } else {
                originalPriceText.setVisibility(View.GONE);
                payAmount = Math.round(amount) / 100.0;
            }
            this.payAmount = payAmount;
            payAmountText.setText(Html.fromHtml(String.format("实付金额：<big><big><b><font color='#fb6a00'>%1$s</font></b></big></big><font color='#666666'>%2$s</font>", String.valueOf(payAmount), "元")));
            // Also passes balanceOK, so the golds row can disable the coin checkbox when the
            // coupon alone covers the amount.
            goldsView.update(amount,availableVouchers, availableGolds,hasCouponLately,maxAmount, payChannelAllowCombinationPayments,balanceOK);
            
            // When both parts of the golds row end up hidden, gray mode hides only the divider
            // above the row, while white mode hides the row itself.
            if(!goldsView.isVoucherVisible() && !goldsView.isBalanceVisible()){
            	if (mode == 65281) {
            		if(null != divider){
            			divider.setVisibility(View.GONE);
            		}
            	} else{
            		goldsView.setVisibility(View.GONE);
            	}
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void setPayListener(PayCallback2 listener) {
        payListener = listener;
    }

    /**
     * Must run after setMode. The listener fires when the balance query completes and when the
     * coin checkbox is tapped.
     */
    public void setOnGoldsChangedListener(GoldsChangedListener listerer) {
        if (goldsView != null) {
            goldsView.setChangeListener(listerer);
        }
    }
    /**
     * Attaches to the current payAmountText, so it must run after setMode and again after each
     * rebuild. The watcher passes getPayAmount() rather than parsing the text, which relies on
     * updatePayInfo setting the field before setText.
     */
    public void setOnCurrentPayAmountChangeListsener(final PayAmountListener listerer) {
    	if (payAmountText == null) {
            return;
        }
    	payAmountText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				listerer.onPayAmountChanged(getPayAmount());
			}
		});
    }

    public boolean isGoldsChecked() {
        if (goldsView == null) {
            return false;
        }
        return goldsView.isChecked();
    }

    /**
     * Returns 0 before setMode; afterwards it never goes below 0.
     */
    public long getGoldsBalance() {
        if (goldsView == null) {
            return 0;
        }
        return goldsView.getBalance();
    }

    /**
     * Called by GoldsRowView when the coin balance query completes or the coin checkbox is
     * clicked, so the owner can recompute through updatePayInfo.
     */
    public interface GoldsChangedListener {
        void onChanged();
    }

    /**
     * Holds the voucher text and the 360-coin balance view. As an inner class it creates the
     * balance view from the header's activity and intent. buildViews must run before the other
     * methods, each of which falls back to 0, false or no action while its view is null.
     */
    private class GoldsRowView extends LinearLayout {

        // "请选择一张代金券"字体状态选择器
        private final ColorStateList enabledColors
                = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_enabled}},
                new int[]{
                0xFF0066CC,
                0xFF666666,
                0xFF666666}
        );
        private TextView voucherText;
        private PayHeaderBalanceView balanceView;
        private GoldsChangedListener changeListener;
        /**
         * Used for the voucher text when an amount is shown: dark gray when enabled, pressed or
         * not, and lighter gray when disabled. The "choose a voucher" prompt uses enabledColors
         * instead, which is blue when enabled and not pressed.
         */
        private final ColorStateList balanceColors
		        = new ColorStateList(new int[][]{
		        new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed},
		        new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
		        new int[]{-android.R.attr.state_enabled}},
		        new int[]{0xFF333333, 0xFF333333, 0xFF666666}
        );
        public GoldsRowView(Context context) {
            super(context);
        }

        public void setChangeListener(GoldsChangedListener listener) {
            changeListener = listener;
        }

        /**
         * Mode 65282 builds a horizontal row in which the balance view takes the remaining width
         * (weight 1) and the voucher text sits at the end. Any other mode stacks the voucher text
         * above the balance view, each 12dp below the previous one.
         */
        public void buildViews(int mode) {
            LayoutParams lyParams;
            voucherText = new TextView(getContext());
            voucherText.setSingleLine();
            voucherText.setEllipsize(TruncateAt.MIDDLE);
            voucherText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,DisplayUtil.scaleTextSize(getContext(), 16));
            voucherText.setTextColor(0xFF333333);
            if (mode == 0) {
                voucherText.setMaxEms(12);
            }

			// Reads the outer header's activity and intent fields, so a GoldsRowView only exists
			// inside a PayFixHeader.
			balanceView = new PayHeaderBalanceView(activity, intent, true);
			balanceView.setBalanceLable(StringResources
                    .getString(StringResources.StringKey.qib_balance_label));

            lyParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lyParams.gravity = Gravity.CENTER_VERTICAL;
            balanceView.setLayoutParams(lyParams);
            // A completed balance query notifies changeListener so the header can recompute; a
            // failed query is ignored and the previous values stay.
            balanceView.setOnQueryListener(new PayHeaderBalanceView.QueryListener() {
                @Override
                public void onComplete(String qihooUserId, long amount,
                		boolean hasMobileSecPasswd, String... params) {
                    if (changeListener != null) {
                        PayLogger.debug("PopupHeadInfoView", "onComplete");
                        changeListener.onChanged();
                    }
                }

                @Override
                public void onFailed() {
                }
            });
            // After a checkbox tap, notifies changeListener and reports a selected or unselected
            // stat event based on isChecked(). Without a listener nothing happens, stats included.
            balanceView.setCheckclickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (changeListener != null) {
                        PayLogger.debug("PopupHeadInfoView", "checkbox onClick");
                        changeListener.onChanged();

                        String statEvent = isChecked() ? "360sdk_360bi_pay_selected"
                                : "360sdk_360bi_pay_unselected";

                        String statEvent_old = isChecked() ? "360sdk_pay_360bi_selected"
                                : "360sdk_pay_360bi_unselected";
                        PayLogger.debug("PopupHeadInfoView", "[stat]" + statEvent);
                        StatReporter.onEvent(getContext(), statEvent_old);
                    }
                }
            });
            balanceView.setBalanceType("360bi", false);
            if (mode == 65282) {
                setOrientation(HORIZONTAL);
                lyParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                lyParams.weight = 1;
                balanceView.setLayoutParams(lyParams);
                addView(balanceView);
                lyParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lyParams.gravity = Gravity.CENTER_VERTICAL;
                voucherText.setLayoutParams(lyParams);
                addView(voucherText);
            } else {
                setOrientation(VERTICAL);
                lyParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lyParams.topMargin = DisplayUtil.dipToPx(this.getContext(), 12);
                voucherText.setLayoutParams(lyParams);
                addView(voucherText);
                lyParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lyParams.topMargin = DisplayUtil.dipToPx(this.getContext(), 12);
                balanceView.setLayoutParams(lyParams);
                addView(balanceView);
            }
        }

        /**
         * An amount that AmountUtils flags as special hides both the voucher text and the balance
         * view; otherwise each is refreshed separately. payChannelAllowCombinationPayments arrives
         * in updateBalanceView as its availableQibi parameter.
         */
        public void update(long amount, boolean availableVouchers, boolean availableGolds,
        		String hasCouponLately,long maxAmount, boolean payChannelAllowCombinationPayments,boolean balanceOK) {
        	Logger.debug("jw", "+++++amount:"+amount);
        	if(AmountUtils.isSpecialAmount(amount)){
        		voucherText.setVisibility(View.GONE);
        		balanceView.setVisibility(View.GONE);
        		
        	} else{
        		updateVoucherText(amount,availableVouchers, hasCouponLately,maxAmount);
                updateBalanceView(availableGolds,payChannelAllowCombinationPayments,balanceOK);
        	}
        }

        public void updateVoucherText(long amount, boolean availableVouchers,
        		String hasCouponLately,long maxAmount) {
            if (voucherText == null) {
                return;
            }

        	// hasCouponLately is compared ignoring case. Empty counts as COUPON_HAS and shows the
        	// "choose a voucher" prompt. COUPON_HAS_SELECT shows maxAmount capped at the total.
        	// COUPON_NO hides the text. Any other value shows maxAmount unchanged. Example:
        	// COUPON_HAS_SELECT with amount 500 and maxAmount 800 shows 5 元.
        	boolean signShow = true;
        	long showAmount = maxAmount;
        	if(TextUtils.isEmpty(hasCouponLately)){
                hasCouponLately = APayContainer.COUPON_HAS;
        	}
        	if(0 == hasCouponLately.compareToIgnoreCase(APayContainer.COUPON_HAS)){
        		showAmount = 0;
        		maxAmount = 0;
        	}else if(0 == hasCouponLately.compareToIgnoreCase(APayContainer.COUPON_HAS_SELECT)){
        		if (maxAmount > amount) {
                    maxAmount = amount;
                }
        	}else if(0 == hasCouponLately.compareToIgnoreCase(APayContainer.COUPON_NO)){
        		signShow = false;
        		showAmount = 0;
        		maxAmount = 0;
        	}
            if (signShow == false) {
                voucherText.setVisibility(View.GONE);
            } else {
            	voucherText.setVisibility(View.VISIBLE);
                if (showAmount > 0) {
                	// When vouchers are usable the amount is bold and colored through HTML;
                	// otherwise it is plain text, which becomes disabled below and is then grayed
                	// by balanceColors.
                	voucherText.setTextColor(balanceColors);
                    if (availableVouchers) {
                    	voucherText.setText(Html
						.fromHtml(String
								.format("用代金券抵消：<b><font color='#3a6ed9'>%1$s</font></b><font color='#666666'>%2$s</font>",
										String.valueOf(maxAmount / 100),
								"元 >>")));
                    } else {
                    	voucherText.setText(String
						.format("用代金券抵消：%1$s%2$s",
										String.valueOf(maxAmount / 100),
								"元 >>"));
                    }
                } else {
                	voucherText.setTextColor(enabledColors);
                	voucherText.setText("请选择一张代金券 >");
                }
                // The enabled state drives both color lists, and a disabled TextView does not fire
                // its click listener, so the voucher picker cannot open.
                voucherText.setEnabled(availableVouchers);
            }
        }

        /**
         * With a zero balance, a channel that allows combined payment hides the view. Otherwise
         * the checkbox and amount are hidden and the label's enabled state follows availableGolds.
         * With a nonzero balance, the checkbox is disabled when balanceOK is set and otherwise
         * follows availableGolds.
         */
        public void updateBalanceView(boolean availableGolds,boolean availableQibi,boolean balanceOK) {
            if (balanceView == null) {
                return;
            }

            long balance = getBalance();
            if (balance == 0) {
            	if (availableQibi) {
                    balanceView.setVisibility(View.GONE);
                } else {
                	balanceView.showCheckBox(false);
                	balanceView.showBalanceText(false);
	                balanceView.setLabelEnabled(availableGolds);
                }
            } else if(balanceOK){
            	balanceView.setCheckBoxEnabled(false);
            } else {
                balanceView.setCheckBoxEnabled(availableGolds);
            }
        }

        /**
         * Only VISIBLE counts as visible; INVISIBLE and GONE both read as hidden to updatePayInfo.
         */
        public boolean isVoucherVisible() {
            if (voucherText == null) {
                return false;
            }
            return voucherText.getVisibility() == View.VISIBLE;
        }

        public boolean isBalanceVisible() {
        	if (balanceView == null) {
                return false;
            }
            return balanceView.getVisibility() == View.VISIBLE;
        }

        /**
         * Returns the balance view's raw balance when checked and 0 otherwise. The value is not
         * clamped, so updatePayInfo filters it with hasAmount.
         */
        public long getCheckedBalance() {
            long balanceAmount = 0;

            if (balanceView != null && balanceView.isChecked()) {
                balanceAmount = balanceView.getBalance();
            }
            return balanceAmount;
        }

        /**
         * Clamps a negative balance to 0, so callers such as the help-icon check and
         * updateBalanceView never see one.
         */
        public long getBalance() {
            if (balanceView == null) {
                return 0;
            }

            long balance = balanceView.getBalance();
            if (balance < 0) {
                return 0;
            }
            return balance;
        }

        /**
         * Keeps the raw amount in the view and shows it divided by 100 using long division, so
         * 1250 is shown as "12".
         */
        public void setBalanceAmount(long balance) {
            if (balanceView == null) {
                return;
            }
            balanceView.setAmount(balance);

            String amounStr = String.valueOf(balance / 100);
            balanceView.setBalance(amounStr);
        }

        public void setChecked(boolean check) {
            if (balanceView == null) {
                return;
            }
            balanceView.setChecked(check);
        }

        public boolean isChecked() {
            if (balanceView == null) {
                return false;
            }
            return balanceView.isChecked();
        }

        public boolean hasAmount(long amount) {
            return amount > 0;
        }

        public void setVoucherClickListener(OnClickListener onClickListener) {
            if (voucherText != null && onClickListener != null) {
                voucherText.setOnClickListener(onClickListener);
            }
        }
    }
}
