/*
 * Runs the compact pay panel: an amount row with an optional coupon hint, and a pay-type row that
 * shows either a bound bank card or the coin balance, followed by a chain of checks that turns the
 * confirm tap into host-listener callbacks. setPayOptions and setCoupon fill the card and coupon
 * fields. createContentView reads those fields to build the views, and updateCouponView and
 * updatePayTypeView then recompute visibility, confirm text and pwdRequired from the intent's
 * amount extras. Errors, SMS verification and password entry come back through handleErrorCode and
 * the dialogs. These either re-show the panel, hand off through a listener callback code, or
 * report resultCode via notifyPayCallback and finish the activity.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.pwdkeyboard.IPwdKeyboard;
import cn.pp.pwdkeyboard.PPKeyboard;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.stats.SdkPrefs;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.pay.Coupon;
import com.qihoo.gamecenter.sdk.pay.PayOrderTemporary;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.card.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.util.PayCheckUtils;
import com.qihoo.gamecenter.sdk.pay.flow.ForgetPwdFlow;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.util.AmountUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback2;
import com.qihoo.gamecenter.sdk.pay.util.PayChannelUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.component.ChangePayTypeView;
import com.qihoo.gamecenter.sdk.pay.component.PayComponentBase;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayFloatFixAmount;
import com.qihoo.gamecenter.sdk.support.component.PayImgTextView;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.protocols.ProtocolKeys;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付浮层内容视图。
 */
public class PayFloatContent extends PayComponentBase {
	
	/**
	 * Compared case-insensitively against "BANK_QUICKPAY" and "360bi" throughout. It is set only
	 * by initData, so refreshCouponView's call to initData resets it from the intent extra.
	 */
	private String payType;
	/**
	 * The first bound card, or null when the card list is empty. The bank-card branches of
	 * buildPayParams and updatePayTypeView read it without a null check, so the "BANK_QUICKPAY"
	 * type needs a non-empty card list.
	 */
	private BankCardInfo bankCardInfo;
	private PaySMSVerifyBox smsVerifyBox;
	/**
	 * Handed unchanged to ChangePayTypeView in createContentView.
	 */
	private ArrayList boundCardList;
	/**
	 * Read by the SMS box's data getter and by the confirm branch of buildPayParams.
	 */
	private String payToken;
	/**
	 * Reported by notifyPayCallback. It stays 0 unless a path sets it: -1 on cancel paths, 4009911
	 * for error 1008.
	 */
	private int resultCode;
	/**
	 * When true, the change link is hidden, a short coin balance leads to payWithQcoin instead of
	 * a hand-off, and the quit dialog's other-pay button only shows a toast.
	 */
	private boolean onlyQcoin;
	/**
	 * Only the first entry is applied, by createContentView through setCoupon.
	 */
	private ArrayList couponList;
	/**
	 * The coupon id, amount and limit are kept as decimal strings in the same minor unit as the
	 * amount extra. Parsing differs by caller: Long.parseLong in some methods (which throws on
	 * non-numeric text), DisplayUtil.toLong in others.
	 */
	private String couponId;
	private String couponAmount;
	private String couponLimit;
	/**
	 * Built in setPayOptions and attached in createContentView, so setPayOptions must run first;
	 * otherwise the change link gets a null listener and does nothing.
	 */
	private View.OnClickListener changeTypeListener;

	// 是否需要输入支付密码
	private boolean pwdRequired;

	/**
	 * The pay type the panel pays with is the one the pay intent names as its default, else its first
	 * row's: the coin balance.
	 */
	@Override
	public void initData(Activity activity, Intent intent) {
		super.initData(activity, intent);
		// A missing extra falls back to "360bi". coinPay is true only for that type, in any letter
		// case.
		payType = intent.hasExtra(ProtocolKeys.DEFAULT_PAY_TYPE) ? intent.getStringExtra(ProtocolKeys.DEFAULT_PAY_TYPE) : "360bi";
		coinPay = "360bi".equalsIgnoreCase(payType);
	}

	/**
	 * The user's bound cards (the first pays) and usable coupons (the first applies), as the panel's
	 * host found them; "更换 >" hands the order to the full pay centre, as "其它支付方式" does.
	 */
	public void setPayOptions(ArrayList cards, ArrayList coupons) {
		boundCardList = cards;
		// The card at index 0 becomes the one used for bank quick-pay.
		bankCardInfo = cards.isEmpty() ? null : (BankCardInfo) cards.get(0);
		couponList = coupons;
		changeTypeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is checked at click time, because it may be set after this method
				// runs.
				if (listener != null) listener.onCallback(65286, null);
			}
		};
	}

	public final void setPayToken(String token) {
		payToken = token;
	}
	
	/**
	 * Finds the first channel whose bank code equals payType and returns true only if that entry
	 * has priority 1. Later duplicates are ignored, and no match returns false. Both coupon checks
	 * in buildPayParams and the coupon display in updateCouponView depend on this result.
	 */
	protected final boolean isPayTypeAvailable() {
		boolean isPayTypeAvailable = false;
		List<PayType> payTypes = PayChannelUtils.getPayTypes(activity, intent);
		for (PayType payTypeInfo : payTypes) {
			if (payType.equals(payTypeInfo.getBankCode())) {
				if (payTypeInfo.getPriority() == 1)
					isPayTypeAvailable = true;
				break;
			}
		}
		return isPayTypeAvailable;
	}
	
	/**
	 * Stores the values as given. Empty strings clear the coupon, which is how updateCouponView
	 * drops it for recharge orders.
	 */
	public void setCoupon(String CouponId, String CouponAcount, String CouponLimit) {
		this.couponId = CouponId;
		this.couponAmount = CouponAcount;
		this.couponLimit = CouponLimit;
	}

	/**
	 * For "BANK_QUICKPAY" it returns a positional array. For every other type it returns null and
	 * instead writes the amount, token, balance and coupon extras into the shared intent. On both
	 * paths the pay amount is saved as the last pay amount.
	 */
	protected final String[] buildPayParams(String payAction, String payToken) {
		PayLogger.log("@PayFloater", "getParams=>PayAction:", payAction);
		PayLogger.log("@PayFloater", "getParams=>payToken:", payToken);
		
		String[] tar = null;
		// An empty limit counts as 0, so the coupon then passes the limit test whenever the pay
		// type is available.
		Long couponLimit4Long = 0L;
		if(!TextUtils.isEmpty(PayFloatContent.this.couponLimit)){
			couponLimit4Long = Long.parseLong(PayFloatContent.this.couponLimit);
		}
		if("BANK_QUICKPAY".equalsIgnoreCase(payType)) {
			// The confirm array has four slots: field token, SMS code (null if no SMS box exists
			// yet), the keyboard password, and an unfilled slot 3.
			if("do_pay_confirm".equalsIgnoreCase(payAction)) {
				tar = new String[4];
				tar[0] = PayFloatContent.this.payToken;
				if(smsVerifyBox != null) tar[1] = smsVerifyBox.getVerifyCode();
				tar[2] = pwdInput;
			} else {
				// Seventeen slots. Only indices 0, 1, 4, 5, 9, 10 and optionally 13 and 14 are
				// filled; the rest stay null, so the positions must match what the receiver
				// expects.
				tar = new String[17];
				tar[0] = bankCardInfo.getCardId();
				tar[1] = bankCardInfo.getTailNumber();
				tar[4] = bankCardInfo.getBindId();
				tar[5] = String.valueOf(getPayAmount());
				tar[9] = bankCardInfo.getCardTypeCode();
				tar[10] = bankCardInfo.getBankCode();
				// The coupon is attached only when the amount reaches the limit and the channel
				// has priority 1. Example: limit "500" with amount 1000 includes it; amount 400
				// leaves slots 13 and 14 null.
				if(getPayAmount() >= couponLimit4Long&&isPayTypeAvailable()){
					tar[13] = PayFloatContent.this.couponId;
					tar[14] = PayFloatContent.this.couponAmount;
				}
			}
		} else {
			intent.putExtra("pay_amount", 
					String.valueOf(getPayAmount()));
			intent.putExtra("pay_token", payToken);
			intent.putExtra("qihoo_amount", 
					String.valueOf(getQihooAmount()));
			// The same limit-and-priority rule as the bank branch, applied to the intent extras.
			if(getPayAmount() >= couponLimit4Long&&isPayTypeAvailable()){
				intent.putExtra("coupon_id" , PayFloatContent.this.couponId);
				intent.putExtra("coupon_amount", PayFloatContent.this.couponAmount);
			}
		}
		SdkPrefs.saveLastPayAmount(activity.getApplicationContext(), getPayAmount());
		return tar;
	}

	/**
	 * Re-reads the "amount" extra on every call, so any earlier putExtra on the intent is
	 * reflected immediately. The unit is the one displayed divided by 100, as in updateCouponView.
	 */
	protected long getPayAmount() {
	  long s = DisplayUtil.toLong(intent.getStringExtra("amount"));
	  Logger.log("jw","get amount:"+s);
		return s;
	}
	
	/**
	 * The coin balance from the "qihoo_amount" extra, in the same unit as the pay amount.
	 */
	private long getQihooAmount() {
		long s = DisplayUtil.toLong(intent.getStringExtra("qihoo_amount"));
		return s;
	}
	
	private LinearLayout payTypeRow; // 充值方式信息行
	private PayImgTextView bankCardView; // 卡类型
	private TextView tailNumberView; // 卡尾号
	private TextView balanceTipView; // 余额提示
	private PayFloatFixAmount fixAmountView; // 固定金额档位
	private ChangePayTypeView changePayTypeView; // 更换充值方式
	private LinearLayout amountRow; // 金额行
	private TextView couponTipView;//优惠券提示
	
	/**
	 * Builds the vertical root with the amount row above the pay-type row. It relies on
	 * setPayOptions having filled the card, coupon and listener fields. The coupon hint starts
	 * hidden; updateCouponView later decides which parts are visible.
	 */
	@Override
	protected View createContentView(int screenOrientation) {
		LinearLayout tv = new LinearLayout(activity);
		tv.setOrientation(LinearLayout.VERTICAL);
	
		int p12 = DisplayUtil.dip2px(activity, 12.0F);
		
		LinearLayout.LayoutParams lp = createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Applies the first coupon, so fixAmountView and the balance computation below already see
		// it.
		if(couponList!=null&&couponList.size() > 0){
			 setCoupon(((Coupon) couponList.get(0)).getCouponId(), ((Coupon) couponList.get(0)).getCouponAmount(),
					 ((Coupon) couponList.get(0)).getCouponLimit());
			
		}
		// 充值金额行
		amountRow = new LinearLayout(activity);
		
		amountRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		amountRow.setOrientation(LinearLayout.HORIZONTAL);
		amountRow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// 充值金额
		lp = createLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		fixAmountView = new PayFloatFixAmount(activity);
		fixAmountView.setLayoutParams(lp);
		fixAmountView.setScreenOrientation(screenOrientation);
		fixAmountView.setCouponAmount(PayFloatContent.this.couponAmount,PayFloatContent.this.couponLimit);
		// The second argument is false for recharges and for order_source "1", the same test
		// updateCouponView uses to drop the coupon.
		fixAmountView.setAmount(getPayAmount(), !(intent.getBooleanExtra("isRecharge", false)
				|| "1".equals(intent.getStringExtra("order_source"))));
		// Passes amount-view callbacks to the host listener unchanged, including result code and
		// arguments.
		fixAmountView.setCallback(new PayCallback2() {
			
			@Override
			public void onCallback(int resultCode, View vParent, Object... retArgs) {
				if (listener != null) {
					listener.onCallback(resultCode, vParent, retArgs);
				}
			}
		});
		amountRow.addView(fixAmountView);
		
		// 代金券提示
		lp = createLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = p12;
		couponTipView = new TextView(activity);
		// Placeholder text. Every branch of updateCouponView that makes this view visible also
		// sets its text.
		couponTipView.setText("代金券抵2元 >>");
		couponTipView.setLayoutParams(lp);
		couponTipView.setPadding(0, 0, 0, DisplayUtil.dip2px(activity, 2.0F));
		couponTipView.setTextColor(0xff4b4b47);
		couponTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 14.0F));
		int linkEnableColor = 0xffff6600;
		int[][] stateList = new int[][] {
				new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
				new int[] { -android.R.attr.state_pressed, android.R.attr.state_enabled },
				new int[] { -android.R.attr.state_enabled } };
		int[] colorList = new int[] { 0xffcc5600, linkEnableColor, linkEnableColor }; 
		ColorStateList colorStateList = new ColorStateList(stateList, colorList);
		// Copies the current coupon and pay amount into the intent before opening the coupon page,
		// so that page starts from the panel's state.
		couponTipView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QHStatDo.event("360sdk_change_coupon_click", null);
				intent.putExtra("coupon_id" , PayFloatContent.this.couponId);
				intent.putExtra("coupon_amount", PayFloatContent.this.couponAmount);
				intent.putExtra("coupon_limit", PayFloatContent.this.couponLimit);
				PayLogger.log("PayFloatContent", "getAmount:"+getPayAmount());
				intent.putExtra("pay_amount", String.valueOf(getPayAmount()));
				PayIntentUtil.openCouponPage(activity, intent);
			}
		});
		couponTipView.setVisibility(View.GONE);
		amountRow.addView(couponTipView);
		tv.addView(amountRow);
		
		// 充值方式行
		lp = createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = p12;
		payTypeRow = new LinearLayout(activity);
		payTypeRow.setLayoutParams(lp);
		payTypeRow.setOrientation(0x0000FF02);
		payTypeRow.setGravity(Gravity.CENTER);
		{
			// 银行卡类型
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			bankCardView = new PayImgTextView(activity);
			bankCardView.setLayoutParams(lp);
			bankCardView.setLayoutMode(screenOrientation);
			bankCardView.setTextColor(0xff000000);
			bankCardView.setTextSize(
					TypedValue.COMPLEX_UNIT_DIP,
					DisplayUtil.scaleTextSize(activity, 14.7F));
			bankCardView.setEllipsize(TextUtils.TruncateAt.MIDDLE) ;
			bankCardView.setSingleLine();
			
			// 银行卡尾号
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tailNumberView = new TextView(activity);
			tailNumberView.setLayoutParams(lp);
			tailNumberView.setSingleLine();
			tailNumberView.setGravity(Gravity.CENTER_VERTICAL);
			tailNumberView.setTextColor(0xff666666);
			tailNumberView.setTextSize(
					TypedValue.COMPLEX_UNIT_DIP,
					DisplayUtil.scaleTextSize(activity, 14.7F));
			// With no card, both labels stay empty until updatePayTypeView fills them for the bank
			// type.
			if (bankCardInfo != null) {
				bankCardView.setText("使用"
						+ bankCardInfo.getBankName()
						+ bankCardInfo.getCardTypeName());
				tailNumberView.setText(Html.fromHtml("(尾号" + bankCardInfo.getTailNumber()) + ")");
			}
			
			// 360币余额，与卡尾号共用布局参数
			balanceTipView = new TextView(activity);
			balanceTipView.setLayoutParams(lp);
			balanceTipView.setGravity(Gravity.CENTER_VERTICAL);
			balanceTipView.setTextColor(0xff000000);
			balanceTipView.setTextSize(
					TypedValue.COMPLEX_UNIT_DIP,
					DisplayUtil.scaleTextSize(activity, 16F));
			balanceTipView.setText("使用360币余额支付");
			
			// 点击“更换”，切换充值方式
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView changePayTypeTipView = new TextView(activity);
			changePayTypeTipView.setLayoutParams(lp);
			changePayTypeTipView.setPadding(DisplayUtil.dip2px(activity, 8.0F), 0, 0, 0);
			changePayTypeTipView.setText("更换" + " >");
			changePayTypeTipView.setTextSize(
					TypedValue.COMPLEX_UNIT_DIP,
					DisplayUtil.scaleTextSize(activity, 14.7F));
			changePayTypeTipView.setTextColor(0xff3a6ed9);
			// Set up in setPayOptions; it sends callback code 65286.
			changePayTypeTipView.setOnClickListener(changeTypeListener);
			changePayTypeView = new ChangePayTypeView(activity, intent, 
					ChangePayTypeView.MODE_FLOAT);
			changePayTypeView.setScreenOrientation(1);
			changePayTypeView.setBoundCardList(boundCardList,null);
			// Example: amount 1000 with coupon "200" passes 800 as the amount the balance must
			// cover. An empty coupon counts as 0.
			Long couponAcount4Long = 0L;
			if(!TextUtils.isEmpty(couponAmount)){
				couponAcount4Long = Long.parseLong(couponAmount);
			}
			changePayTypeView.setQihooBalance(getQihooAmount(), getPayAmount()-couponAcount4Long);

			payTypeRow.addView(bankCardView);
			payTypeRow.addView(tailNumberView);
			payTypeRow.addView(balanceTipView);
			payTypeRow.addView(changePayTypeTipView);
			// The change link is hidden when onlyQcoin is set, matching the quit dialog's refusal
			// of other pay methods.
			if(onlyQcoin){
				changePayTypeTipView.setVisibility(View.GONE);
			}else{
				changePayTypeTipView.setVisibility(View.VISIBLE);
			}
		}
		tv.addView(payTypeRow);

		// 版本信息（未加入布局）
		lp = createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView versionTipView = new TextView(activity);
		versionTipView.setText("版本：1002.1.4");
		versionTipView.setLayoutParams(lp);
		versionTipView.setGravity(Gravity.RIGHT | 81);
		versionTipView.setTextColor(0xffe9ebec);
		versionTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 13.3F));
		
		return tv;
	}
	
	@Override
	protected View.OnClickListener createConfirmClickListener() {	
		// The network check runs first, so confirmPay never runs offline; the user gets a toast
		// instead.
		View.OnClickListener tar = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!ConnectionTools.isNetworkConnected(activity)) {
					ToastUtil.show(activity, "网络环境不通");
					return;
				}
				confirmPay();
			}
		};
		
		return tar;
	}
	
	// 确认支付
	public void confirmPay() {
		// A coupon counts only when its amount is non-empty, the pay amount reaches the limit, and
		// the order is not a recharge. Example: amount 1000, limit 500, coupon 200 applies 200;
		// amount 400 applies 0.
		Long couponLimit4Long = 0L;
		if(!TextUtils.isEmpty(PayFloatContent.this.couponLimit)){
			couponLimit4Long = DisplayUtil.toLong(PayFloatContent.this.couponLimit);
		}
		long couponAcount4Long = 0;
		if(!TextUtils.isEmpty(PayFloatContent.this.couponAmount) && getPayAmount() >= couponLimit4Long 
				&& !intent.getBooleanExtra("isRecharge", false)){
			couponAcount4Long = Long.valueOf(PayFloatContent.this.couponAmount);
		}
		// When the coupon covers the whole amount, the order goes out with code 65291 whatever the
		// pay type.
		if(couponAcount4Long >= getPayAmount()){
			listener.onCallback(65291,null, "do_pay_order" ,payType);
		}else{
			// Bank pay orders directly unless the password feature is on and pay_pwd_switch is
			// nonzero. In that case this method does nothing further.
			if ("BANK_QUICKPAY".equalsIgnoreCase(payType)) {
				boolean pwdOk = false;
				if (PayCheckUtils.isPwdEnabled() && PrefUtil.getInt(activity, "pay_pwd_switch") != 0) {
					pwdOk = true;
				}
				if (!pwdOk) {
					listener.onCallback(65291, null, "do_pay_order", payType);
				}
			} else if ("360bi".equalsIgnoreCase(payType)) {				
				// Example: balance 300 plus coupon 200 is less than amount 1000, so an onlyQcoin
				// panel goes to top-up. Without onlyQcoin, the next check hands off with 65286.
				if(onlyQcoin&&couponAcount4Long + getQihooAmount() < getPayAmount()){
					payWithQcoin();
					return;
				}
				if(couponAcount4Long + getQihooAmount() < getPayAmount()){
					listener.onCallback(65286, null, "do_pay_order", payType);
					return;
				}
				
				// 支付密码开关为0且360币密码开关为1时直接下单
				if (PayCheckUtils.isPwdEnabled() && PrefUtil.getInt(activity, "pay_pwd_switch") == 0 
						&& PrefUtil.getInt(activity, "qcoin_pwd_switch") == 1) {
					listener.onCallback(65291, null, "do_pay_order", payType);
					return;
				}
				
				// Password feature on but pay switch 0: this runs the forget-password flow. If the
				// password state afterwards is 1, the panel re-shows in password mode; otherwise
				// resultCode becomes -1 and the activity reports and finishes.
				if(PayCheckUtils.isPwdEnabled() && (PrefUtil.getInt(activity, "pay_pwd_switch") == 0)){
					ForgetPwdFlow forgetPwdFlow = new ForgetPwdFlow(activity);
					forgetPwdFlow.setCallback(new PayCallback2() {
						
						@Override
						public void onCallback(int resultCode, View vParent, Object... retArgs) {
							if(PayCheckUtils.getPwdState() == 1){
								PayFloatContent.this.setPwdMode(true);
								PayFloatContent.this.setFloatVisible(true);
							}else {
								PayFloatContent.this.resultCode = -1;
								notifyPayCallback();
								activity.finish();
							}
						}
					});
					forgetPwdFlow.start(false);
					return;
				}
			
				// Remaining cases: with the password feature on and pay_pwd_switch nonzero, or
				// with it off and qcoin_pwd_switch neither 0 nor 1, no branch fires and the
				// listener is not called. The same holds for any pay type other than the two
				// handled.
				if (!PayCheckUtils.isPwdEnabled() && (PrefUtil.getInt(activity, "qcoin_pwd_switch") == 0)) {
					ToastUtil.show(activity, "暂时不能用360币支付");
					return;
				}
				

				// 未开启密码功能且360币密码开关为1时直接下单
				if (!PayCheckUtils.isPwdEnabled() && (PrefUtil.getInt(activity, "qcoin_pwd_switch") == 1)) {
					listener.onCallback(65291, null, "do_pay_order", payType);
					return;
				}
			}
		}
	}
	
	/**
	 * 进入充值界面
	 */
	public void payWithQcoin(){
		// Writes the amount and coupon first, because the order builder is given the intent
		// afterwards. The same intent is then relaunched, flagged as an in-SDK call with function
		// code 1029, and this activity finishes.
		PayLogger.log("PayFloatContent", "360bi支付金额:"+getPayAmount());
		intent.putExtra("amount", String.valueOf(getPayAmount()));
		intent.putExtra("coupon_id" , PayFloatContent.this.couponId);
		intent.putExtra("coupon_amount", PayFloatContent.this.couponAmount);
		new PayOrderTemporary.Builder(intent).commit();
		PayLogger.log("PayFloatContent", "PayOrderTemporary.commit.apporder_id:"+intent.getStringExtra("app_order_id"));
		intent.putExtra("is_in_sdk_call", true);
		intent.putExtra("function_code", 1029);
		activity.startActivity(intent);
		activity.finish();
	}
	
	/**
	 * Chooses one of three coupon states from the current amount, coupon, limit and balance:
	 * dropped (recharge or order_source "1"), hidden (no usable coupon), or shown. The chosen
	 * state drives the hint text, the pay-type row and the balance passed to changePayTypeView.
	 */
	@Override
	protected void updateCouponView(){
		if(intent.getBooleanExtra("isRecharge", false) 
				|| "1".equals(intent.getStringExtra("order_source"))){
			// Clearing the fields means later confirmPay and buildPayParams calls also see no
			// coupon.
			setCoupon("", "", "");
			couponTipView.setVisibility(View.GONE);
			updatePayTypeView(0L);
			return;
		}
		long amount_4_long = getPayAmount();
		// 有代金券、支付方式可用且金额校验通过时才显示代金券
		if(couponList!=null&&couponList.size() > 0 && isPayTypeAvailable()&&!AmountUtils.isZeroAmount(amount_4_long)){
			Long couponAcount4Long = 0L;
			if(!TextUtils.isEmpty(couponAmount)){
				couponAcount4Long = DisplayUtil.toLong(couponAmount);
			}
			Long couponLimit4Long = 0L;
			if(!TextUtils.isEmpty(couponLimit)){
				couponLimit4Long = DisplayUtil.toLong(couponLimit);
			}
			couponTipView.setVisibility(View.VISIBLE);
			//优惠券不足抵最小限额时
			if(couponAcount4Long == 0 || couponLimit4Long > amount_4_long){
				couponTipView.setText("我的代金券 >>");
				updatePayTypeView(0L);
				changePayTypeView.setQihooBalance(getQihooAmount(), amount_4_long);
				return;
			}else{
				couponTipView.setVisibility(View.VISIBLE);
				// Example: coupon 500 against amount 350 shows "3" (integer division of 350 by
				// 100), hides the pay-type row, and needs no password.
				if(couponAcount4Long >= getPayAmount()){
					couponTipView.setText("代金券抵" + getPayAmount()/100 + "元 >>");
					couponTipView.setText(Html.fromHtml(String.format(
							"代金券抵" + "<b><font color='#3a6ed9'>%1$s</font></b><font color='#666666'>%2$s</font>", String.valueOf(getPayAmount()/100), "元 >>")) );
					payTypeRow.setVisibility(View.GONE);
					pwdRequired = false;
					setConfirmText("立即支付");
					return;
				}else{
					// Example: amount 1000 with coupon 200 shows "2", and the balance must cover
					// 800.
					updatePayTypeView(couponAcount4Long);
					couponTipView.setText(Html.fromHtml(String.format(
							"代金券抵" + "<b><font color='#3a6ed9'>%1$s</font></b><font color='#666666'>%2$s</font>", String.valueOf(couponAcount4Long/100), "元 >>")) );
					changePayTypeView.setQihooBalance(getQihooAmount(), amount_4_long - couponAcount4Long);
					return;
				}
			}
		}else{
			couponTipView.setVisibility(View.GONE);
			updatePayTypeView(0L);
			changePayTypeView.setQihooBalance(getQihooAmount(), amount_4_long);
			return;
		}
	}

	/**
	 * Shows the card or the balance label for the current type and sets pwdRequired and the
	 * confirm text. The bank branch needs bankCardInfo non-null. An empty confirm text goes with
	 * password mode.
	 */
	private void updatePayTypeView(Long couponAcount4Long) {
		payTypeRow.setVisibility(View.VISIBLE);
		if ("BANK_QUICKPAY".equalsIgnoreCase(payType)) {
			QHStatDo.event(
					"360sdk_bindcard_pay_dialog_show", null);
			StatReporter.report(activity, "360sdk_pay_float_bankcard_show");
			bankCardView.setVisibility(View.VISIBLE);
			tailNumberView.setVisibility(View.VISIBLE);
			balanceTipView.setVisibility(View.GONE);
			bankCardView.setText("使用"
					+ bankCardInfo.getBankName()
					+ bankCardInfo.getCardTypeName());
			tailNumberView.setText(Html.fromHtml("(尾号" + bankCardInfo.getTailNumber()) + ")");
			balanceTipView.setVisibility(View.GONE);
			changePayTypeView.setQihooBiChecked(false);
			if(PayCheckUtils.isPwdEnabled() && PrefUtil.getInt(activity, "pay_pwd_switch") == 1) {
				pwdRequired = true;
				setConfirmText("");
			}else {
				setConfirmText("立即支付");
			}
		} else if ("360bi".equalsIgnoreCase(payType)) {
			QHStatDo.event("360sdk_qihoo_bi_pay_dialog_show", null);
			StatReporter.report(activity, "360sdk_pay_float_360bi_show");
			bankCardView.setVisibility(View.GONE);
			tailNumberView.setVisibility(View.GONE);
			balanceTipView.setVisibility(View.VISIBLE);
			changePayTypeView.setQihooBiChecked(true);

			// Example: balance 300 plus coupon 200 covers amount 500, so the password and
			// next-step texts apply. Amount 600 falls to the top-up or pay-now text.
			if(couponAcount4Long + getQihooAmount() >= getPayAmount()) {
				if(PayCheckUtils.isPwdEnabled() && PrefUtil.getInt(activity, "pay_pwd_switch") == 1) {
					pwdRequired = true;
					setConfirmText("");
				}else {
					pwdRequired = false;
					if(PayCheckUtils.isPwdEnabled() && PrefUtil.getInt(activity, "pay_pwd_switch") == 0
							&& PrefUtil.getInt(activity, "qcoin_pwd_switch") == 0) {
						setConfirmText("下一步");
						QHStatDo.event("360sdk_360bi_pay_dialog_no_pwd_show", null);
					}else {
						setConfirmText("下一步");
						QHStatDo.event("360sdk_360bi_pay_dialog_no_pwd_show", null);
					}
				}
			}else{
				if(onlyQcoin){
					pwdRequired = false;
					setConfirmText("去充值");
				}else{
					pwdRequired = false;
					setConfirmText("立即支付");
				}
				
			}
		}
	}
	
	public void submitPwdConfirm() {
		// Passes smsVerifyBox, which is still null if no SMS dialog has been opened yet.
		if(listener!=null) listener.onCallback(65291,smsVerifyBox, "do_pay_confirm" ,payType);
	}

	/**
	 * Not cancellable, so the only exit is the button, which reports resultCode and finishes the
	 * activity.
	 */
	private final void showPayFailDialog(CharSequence errMsg) {
		PayDialog dlg = new PayDialog(activity);
		dlg.setOrientationMode(orientation);
		
		dlg.setTitle("支付失败");
		
		dlg.setRightButton("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				notifyPayCallback();
				activity.finish();
			}
		}, -1073741670, -1073741668);

		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(false);
		dlg.setBackgroundRes(-1073741706);
		
		View contentView = dlg.createMessageView(errMsg, Gravity.CENTER);
		dlg.setContentArea(contentView, DisplayUtil.dip2px(activity, 300F),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		dlg.show();
	}

	public void showQuitDialog(final boolean showGoOtherPayTips, final Runnable onClickListener_Continue) {
		// Without a continue action, callback 65285 is sent right away, the same code the quit
		// button sends.
		if(showGoOtherPayTips&&onClickListener_Continue==null)
		    if(listener!=null) listener.onCallback(65285,null);
		setFloatVisible(false);
		PayDialog dlg = new PayDialog(activity);
		
		dlg.setOrientationMode(orientation);
		
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCloseVisible(false);
		dlg.setBackgroundRes(-1073741706);
				
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(0, 2, 0, 0);
		
		int p10 = DisplayUtil.dip2px(activity, 10F);
		// Half again the 10dp padding; for example 20px gives 30px.
		int p15 = p10 * 3 / 2;
		LinearLayout.LayoutParams lp;
		LinearLayout titleLayout = new LinearLayout(activity); 
		
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLayout.setLayoutParams(lp);
		titleLayout.setPadding(p15, p10, p15, p10);
		titleLayout.setBackgroundColor(0xfff9f9f9);
		
		ImageView titleImageView = new ImageView(activity);
		titleImageView.setImageDrawable(PayResources.getInstance(activity).getDrawable(1073741955));
		lp = new LinearLayout.LayoutParams(DisplayUtil.dip2px(activity, 119.0F),
				DisplayUtil.dip2px(activity, 20.0F));
		titleImageView.setLayoutParams(lp);
		titleLayout.addView(titleImageView);
		
		View p = new View(activity);
		p.setBackgroundColor(0xffe9e9e9);
		
		layout.addView(dlg.createMessageView("支付尚未完成，是否结束支付？", Gravity.CENTER));
		
		dlg.setContentArea(layout, DisplayUtil.dip2px(activity, 300F),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// 确认退出
		dlg.setLeftButton("确认退出", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QHStatDo.event("360sdk_pay_floater_quit_dialog_quit_click", null);
				if(listener!=null) listener.onCallback(65285,null);
			}
		}, new int[] {-1073741738, -1073741737});
		
		// 继续支付
		if(showGoOtherPayTips){
			dlg.setRightButton("继续支付", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(onClickListener_Continue!=null)onClickListener_Continue.run();
				}
			},-1073741736, -1073741735);
		} else {
			dlg.setRightButton("其它支付方式", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With onlyQcoin, the panel is simply re-shown, since no other method is
					// allowed.
					if(onlyQcoin){
						ToastUtil.show(activity, "当前您只能使用360币支付");
						setFloatVisible(true);
					}else{
						QHStatDo.event("360sdk_pay_floater_quit_dialog_otherpay_click", null);
						if(listener!=null) listener.onCallback(65286,null);						
					}					
				}
			}, -1073741736, -1073741735);
		}
		
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				QHStatDo.event("360sdk_pay_floater_quit_dialog_back_click", null);
				
				// Back press either runs the continue action or re-shows the panel, so the user is
				// not left without a visible panel.
				if(showGoOtherPayTips) {
					if(onClickListener_Continue!=null)onClickListener_Continue.run();
				}
				else
					setFloatVisible(true);
			}
		});
		QHStatDo.event("360sdk_pay_floater_quit_dialog_show", null);
		
		dlg.show();
	}

	public void handleErrorCode(int errorCode, String errorMsg) {
		// Code 0 places the order. For the other codes: 1008 shows a login-expired failure dialog;
		// 2545 offers a retry that re-shows the panel; 2544 offers cancel, which finishes the
		// activity; 1004 warns against repeated or sequential digits; anything else shows the
		// message or "unknown error".
		if(errorCode == 0){
			listener.onCallback(65291, null, "do_pay_order", payType);
			QHStatDo.event("360sdk_pay_floater_go_pay_click", null);
			return;
		}
		
		switch (errorCode) {
		case 1008:
			resultCode = 4009911;
			errorMsg = "登录已失效，请重新登录";
			showPayFailDialog(errorMsg);
			return;
		case 2545:
			setFloatVisible(false);
			showPwdErrorDialog(errorMsg, new Runnable() {
				
				@Override
				public void run() {
					setFloatVisible(true);
				}
			},false);
			break;
		case 2544:
			setFloatVisible(false);
			showPwdErrorDialog(errorMsg, null, true);
			QHStatDo.event("360sdk_pwd_lock_pay_fail",
					SdkPrefs.buildStatParam("手机支付密码被锁定"));
			break;
		case 1004:
			ToastUtil.show(activity, "密码不能为重复数字或者连续数字");
			setFloatVisible(true);
			break;
		default:
			if(TextUtils.isEmpty(errorMsg)){
				ToastUtil.show(activity, "未知错误");
			} else{ 
				ToastUtil.show(activity, errorMsg);
			}
			setFloatVisible(true);
			break;
		}
	}
	
	/**
	 * The left button is cancel or retry. In cancel mode, or with no continue action, it sets
	 * resultCode to -1, reports and finishes. The forget-password flow re-shows the panel whatever
	 * its result.
	 */
	private void showPwdErrorDialog(String message, final Runnable onClickListener_Continue, final boolean cancelMode) {
		if(DisplayUtil.isMobilePwdMode(activity))
			QHStatDo.event("360sdk_pay_process_show_mobile_password_input_error", null);
		String commitText = cancelMode ? "取消" : "重试";
		final PayDialog dialog = new PayDialog(
				activity);
		
		dialog.setOrientationMode(orientation);
		
		dialog.setLeftButton(commitText,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(cancelMode || onClickListener_Continue == null) {
							resultCode = -1;
							notifyPayCallback();
							activity.finish();
						}
						else 
							onClickListener_Continue.run();
					}
				},
				new int[] {-1073741738, -1073741737});
		dialog.setRightButton("忘记密码",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!ConnectionTools
								.isNetworkConnected(activity)) {
							ToastUtil.show(activity, "网络环境不通");
							dialog.setProcessing(false);
							return;
						}
						if(DisplayUtil.isMobilePwdMode(activity))
							QHStatDo.event("360sdk_pay_process_show_mobile_password_input_error_forget_click",null);
						ForgetPwdFlow forgetPwdFlow = new ForgetPwdFlow(activity);
						forgetPwdFlow.setCallback(new PayCallback2() {
							
							@Override
							public void onCallback(int resultCode, View vParent, Object... retArgs) {
								setFloatVisible(true);
							}
						});
						forgetPwdFlow.start(true);
					}
				},
				-1073741736, -1073741735);
		
		dialog.setContentArea(dialog.createMessageView(message,Gravity.CENTER), DisplayUtil.dip2px(activity, 300F),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setBackgroundRes(-1073741706);
		dialog.setCloseVisible(false);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private void showSmsVerifyDialog(final String message,
			final boolean needRequestSms, final boolean enableHelpBtn) {
		final PayDialog dialog = new PayDialog(activity);
		
		// One verify box is reused across dialogs. If it already exists, it is detached from its
		// old parent, because a View may have only one parent and adding it to the new dialog
		// would otherwise throw.
		if(smsVerifyBox == null) {
			smsVerifyBox = new PaySMSVerifyBox(activity);
			smsVerifyBox.setLayoutStyle(65281);
			smsVerifyBox.setGravity(Gravity.CENTER);
			smsVerifyBox.setVerifyDataGetter(new PaySMSVerifyBox.VerifyDataGetter() {
				
				@Override
				public String getPayToken() {
					return payToken;
				}

				@Override
				public String getPayAmount() {
					return String.valueOf(PayFloatContent.this.getPayAmount());
				}

				@Override
				public String getExtra() {
					return null;
				}
				
				@Override
				public String getBindId() {
					return bankCardInfo == null ? null : bankCardInfo.getBindId(); 
				}
			});
		}else {
			ViewParent parent = smsVerifyBox.getParent();
			if(parent instanceof ViewGroup) {
				ViewGroup group = (ViewGroup)parent;
				group.removeView(smsVerifyBox);
			}
			smsVerifyBox.setVerify("");
		}
		smsVerifyBox.setPayType("BANK_QUICKPAY");
		smsVerifyBox.setParams(intent);
		smsVerifyBox.reset();
		smsVerifyBox.setVerifyTips(message);
		smsVerifyBox
				.setCallback(new PayCallback2() {
					@Override
					public void onCallback(int resultCode, View vParent,
							Object... retArgs) {
						switch (resultCode) {
						// 65287 mirrors the box's countdown text in the dialog. 65291 dismisses
						// the dialog and sends the confirm with the box.
						case 65287:
							if (dialog.isShowing())
								dialog.setTickText(smsVerifyBox
										.getTickText());
							break;
						case 65291:
							
							dialog.dismiss();
							if(listener != null)
								listener.onCallback(
										65291,
										smsVerifyBox, "do_pay_confirm" ,payType);
							break;
						}
					}
				});
		// Reopening after cancel passes false, so no second SMS is requested.
		if (needRequestSms)
			smsVerifyBox.requestSms(activity);
		else {
			smsVerifyBox.setSmsRequested(false);
		}
		dialog.setOrientationMode(orientation);
		
		dialog.setTitleText("输入校验码", true);
		
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setBackgroundRes(PayResources.resolve(-1073741706));
		dialog.setContentArea(smsVerifyBox, DisplayUtil.dip2px(activity, 290F),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setRightButton("立即支付", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!ConnectionTools
						.isNetworkConnected(activity)) {
					ToastUtil.show(activity, "网络环境不通");
					dialog.setProcessing(false);
					return;
				}
				if (listener != null)
					listener.onCallback(65291, null, "do_pay_confirm", payType);
			}
		}, -1073741670, -1073741668, -1073741669);
		
		// The entered code is cleared on every dismiss, so a reopened dialog starts empty.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(smsVerifyBox != null) {
					smsVerifyBox.setVerify("");
				}
			}
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling opens the quit dialog, whose continue action rebuilds this dialog
				// with the same message.
				showQuitDialog(true, new Runnable() {
					
					@Override
					public void run() {
						showSmsVerifyDialog(message, 
								false, enableHelpBtn);
					}
				});
			}
		});

		dialog.setTickText(smsVerifyBox.getTickText());
		dialog.show();
	}

	public void refreshCouponView() {
		// Re-runs initData, which resets payType and coinPay from the intent, then pushes the
		// coupon fields and amount into the amount view. The hint and pay-type row are left to
		// refreshPayView.
		String couponAmountValue = PayFloatContent.this.couponAmount;
		if(!TextUtils.isEmpty(PayFloatContent.this.couponAmount) && !TextUtils.isEmpty(PayFloatContent.this.couponLimit)){
			long payAmount = getPayAmount();
			if(payAmount - Long.parseLong(PayFloatContent.this.couponLimit) > 0){
				couponAmountValue = PayFloatContent.this.couponAmount;
			}else{
				couponAmountValue = "";
			}
		}

		initData(activity,intent);
		fixAmountView.setCouponAmount(PayFloatContent.this.couponAmount,PayFloatContent.this.couponLimit);
		fixAmountView.setAmount(getPayAmount(), !(intent.getBooleanExtra("isRecharge", false)
				|| "1".equals(intent.getStringExtra("order_source"))));

	}
	
	public void refreshPayView() {
		// The order matters: updateCouponView sets pwdRequired before setPwdMode reads it.
		updateCouponView();
		setPwdMode(pwdRequired);
	}

	public long getAmountValue() {
		return getPayAmount();
	}
	
	private PPKeyboard pwdKeyboard;
	private PayCallback2 pwdKeyboardCallback;
	private String pwdInput;
	
	/**
	 * A single keyboard is created once and reused. An existing one is dismissed before it is
	 * shown again. The result callback is replaced on each call, so only the latest caller gets
	 * code 65301.
	 */
	public void showPwdKeyboard(PayCallback2 resultCallback) {
		pwdKeyboardCallback = resultCallback;
		
		if (pwdKeyboard == null) {
			pwdKeyboard = new PPKeyboard(activity);
			pwdKeyboard.setOnPwdKeyboardListener(new IPwdKeyboard() {
				
				@Override
				public void onShow() {
					
				}
				
				@Override
				public void onPwdChange(int arg0, int arg1) {
					
				}
				
				@Override
				public void onDismiss(String pwd, int numCount, int keyCode) {
					// Only a six-digit entry is kept. For example, four digits leave pwdInput
					// empty.
					if (numCount != 6 || TextUtils.isEmpty(pwd)) {
						// 密码位数错误
						pwdInput = "";
					} else {
						pwdInput = pwd;
					}
					
					boolean ok = true;
					switch (keyCode) {
					// Key code 1 reports ok false; every other key code reports true.
					case 1:
						ok = false;
						break;

					default:
						break;
					}
					
					if (pwdKeyboardCallback != null) {
						pwdKeyboardCallback.onCallback(65301, null, ok);
					}
				}
			});
		}
		else {
			pwdKeyboard.pwdKeyboardDismiss();
		}
		
		// A show failure is swallowed, so the caller gets no callback.
		try {
			pwdKeyboard.pwdKeyboardShow();
		} catch (PwdKeyboardException e) {
			
		}
	}
	
	public void showSmsVerifyWithLength(String message, final boolean needRequestSms, 
			int length) {
		PayLogger.log("@PayFloat", message, " NeedRequest: ", needRequestSms, " | Length: ", length);
		// The dialog must open before the length is set, because it creates smsVerifyBox on first
		// use.
		setFloatVisible(false);
		showSmsVerifyDialog(message, needRequestSms, true);
		smsVerifyBox.setSMSVerifyLength(length);
	}
	
	private LinearLayout.LayoutParams createLayoutParams(int width, int height) {		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
  
		return lp;
	}
	
	public void notifyPayCallback() {
		// Requires the host activity to implement ActivityCallback; otherwise the cast throws
		// ClassCastException.
		ActivityCallback payCallback = (ActivityCallback)activity;
		payCallback.execCallback(PayIntentUtil.buildResult(resultCode));
	}
}
