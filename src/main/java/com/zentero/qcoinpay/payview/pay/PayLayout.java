/*
 * Builds the payment-method screen for an order: a root layout holding a scrolling MethodListView
 * and a version label pinned to the bottom right. setInfo must be called before selectChannel or
 * any balance check, since they all read the order's amount, balance and flag strings.
 * selectChannel rebuilds the root view and picks the list's mode from the balance, discount and
 * prepaid flags. onConfigurationChanged only repositions the version label for the new
 * orientation.
 */
package com.zentero.qcoinpay.payview.pay;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.callback.PayListener;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.json.models.CreateOrderModel;
import com.zentero.qcoinpay.json.models.OrderModel;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.utils.AppConfig;
import com.zentero.qcoinpay.utils.DisplayUtils;

public class PayLayout {
	private Activity activity;
	private RelativeLayout rootLayout;
	private PayListener listener;
	private OrderModel info;
	/**
	 * Remembered so that repeated selectChannel calls with the same channel do nothing.
	 */
	public String selectedChannel;
	private CustomScrollView scrollView;
	public MethodListView methodList;
	private TextView versionText;
	private RelativeLayout.LayoutParams versionParams;
	/**
	 * 构造方法
	 * @param act	上下文context
	 * @param o	订单创建信息（未使用）
	 * @param l	支付响应操作监听器
	 */
	public PayLayout(Activity act, CreateOrderModel o, PayListener l){
		activity = act;
		listener = l;
		initViews();
	}
	
	/**
	 * 初始化布局，创建内部组件对象，但不添加内容
	 */
	public void initViews(){
		rootLayout = new RelativeLayout(activity);
		methodList = new MethodListView(activity,listener);
	}
	
	/**
	 * 得到根布局对象
	 */
	public RelativeLayout getRootLayout(){
		return rootLayout;
	}
	
	/**
	 * 设置订单信息
	 */
	public void setInfo(OrderModel info){
		this.info = info;
	}
	
	/**
	 * 判断余额是否足以支付
	 * @return  如果余额足以支付返回 true,否则返回 false
	 */
	public boolean isBalanceEnough(){
		// Both fields are parsed as floats, so they must be numeric strings; for example, amount
		// "30" with balance "30" counts as enough.
		float amount = Float.parseFloat(info.amount);
		float balance = Float.parseFloat(info.balance);
		if(amount<=balance){
			return true;
		}
		return false;
	}
	
	/**
	 * 判断账户余额是否为零
	 * @return	如果余额为零返回 true;反之返回 false
	 */
	public boolean isAmountZero(){
		// Tests the account balance field; "0", "0.0" and "0.00" all parse to zero.
		float amount = Float.parseFloat(info.balance);
		if(amount== 0){
			return true;
		}
		return false;
	}
	
	/**
	 * 判断是否有折扣
	 * @return  如果有折扣则返回false, 否则返回true
	 */
	public boolean hasNoDiscount(){
		// Only an exact uppercase "Y" counts as set; null or any other value means the flag is
		// off.
		if(!"Y".equals(info.discountFlag) && !"Y".equals(info.prepaidFlag)){
			return true;
		}
		return false;
	}
	
	/**
	 * 用于判断充今置顶折扣是否可用
	 */
	public boolean isPrepaidEnabled(){
		if("Y".equals(info.prepaidFlag))
			return true;
		return false;
	}
	
	/**
	 * 判断余额能否支付(selectChannel 不会选择模式4)
	 */
	public boolean hasOtherPayMethod(){
		// True when the balance is nonzero and either there is no discount or the balance covers
		// the amount; for example, balance 10 and amount 30 with a discount gives false.
		return !isAmountZero() && (hasNoDiscount() || isBalanceEnough());
	}

	/**
	 * 选择支付渠道
	 * @param channel	支付渠道
	 * 注意: 目前只处理 MOBILE_QCOIN 渠道
	 */
	public void selectChannel(String channel){
		// channel must be non-null; the first call with any channel passes this check because
		// selectedChannel starts null.
		if(selectedChannel != null && selectedChannel.equals(channel)){
			return;
		}
		selectedChannel = channel;
		// Clearing first lets the view be rebuilt from scratch; for a channel other than
		// MOBILE_QCOIN, only the version label is added back.
		rootLayout.removeAllViews();
		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if(channel.equals("MOBILE_QCOIN")){
			methodList.setOrder(info);
			// Example: balance "50", amount "30", discountFlag "Y", prepaidFlag "N" gives a
			// nonzero balance, a discount and enough balance with prepaid off, so mode 0. With
			// neither flag set, payType "2" gives mode 3 and anything else mode 2. A zero balance,
			// or an insufficient one with a discount, gives mode 4.
			if(this.isAmountZero()){
				//如果账户余额为零
				methodList.setMode(4);
			}else{
				if(this.hasNoDiscount()){
					//如果没有任何折扣
					if("2".equals(info.payType)){
						methodList.setMode(3);	
					}else{
						methodList.setMode(2);
					}
				}else{
					if (isBalanceEnough()){
						if(isPrepaidEnabled()){
							//如果充值币置顶优惠开关打开
							methodList.setMode(1);
						}else{
							methodList.setMode(0);	
						}
					}else{
						//如果账户余额不足
						methodList.setMode(4);
					}
				}
			}
			// A new scroll view is made on each rebuild and handed to the list, so the list always
			// refers to the current one.
			scrollView = new CustomScrollView(activity);
			scrollView.addView(methodList.getContentView(),new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			rootLayout.addView(scrollView, params);
			methodList.setScrollView(scrollView);
		}
		addVersionText(DisplayUtils.getConfiguration(activity));
	}

	/**
	 * 添加版本号
	 * @param config 当前配置
	 */
	private void addVersionText(Configuration config) {
		if(versionText == null){

			versionText = new TextView(activity);
			versionText.setId(DisplayUtils.generateViewId());
			versionText.setSingleLine();
			versionText.setTextColor(0xff333333);
			versionText.setTextSize(10);
			versionText.setText(LocalizedStrings.get(LocalizedStrings.StringKey.version_start) + AppConfig.version);

		}else{
			// The label is reused across calls; removing it first keeps it from being added twice
			// when the root was not cleared, as on a configuration change.
			rootLayout.removeView(versionText);
		}

		int rightMargin = DisplayUtils.dpToPx(activity, 15);
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){ // 横屏
			rightMargin = DisplayUtils.dpToPx(activity, 25);
		}

		// New params are made on each call so the margin follows the given orientation: 15dp in
		// portrait, 25dp in landscape.
		versionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		versionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		versionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		versionParams.rightMargin = rightMargin;	
		rootLayout.addView(versionText, versionParams);

	}

	/**
	 * 监听方向变化
	 * @param newConfig 新的配置
	 */
	public void onConfigurationChanged(Configuration newConfig){	
		addVersionText(newConfig);
	}
}
