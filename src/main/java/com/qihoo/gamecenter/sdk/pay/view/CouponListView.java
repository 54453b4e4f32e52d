/*
 * Shows a coupon picker over a dimmed background and reports the chosen coupon through
 * getSelectedCoupon. The constructor reads the payment intent and may preselect the coupon passed
 * in. init then sets the sizes, builds the view tree and starts the first query. Coupons arrive
 * from CouponQueryTask in pages of 20 and are appended to the shared coupons list that the adapter
 * shows; scrolling to the end asks for more. The loading flag, set by showLoading and cleared by
 * showList, lets only one query run at a time. Picking a usable coupon, the no-coupon button and
 * the close button each call the activity's onBackPressed.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.res.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.Coupon;
import com.qihoo.gamecenter.sdk.pay.adapter.CouponRecordAdapter;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.CouponQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.CouponQueryTask.CouponQueryResult;

import java.util.ArrayList;

public class CouponListView extends FrameLayout implements AbsListView.OnScrollListener {
	
	/**
	 * The constructor casts its context to Activity, so any other Context throws
	 * ClassCastException. The activity supplies the display size and onBackPressed.
	 */
	private Activity _context;
	/**
	 * Set only by init. The value 65281 selects 15dp padding, 50dp rows and a 990/640 height
	 * ratio; any other value selects 20dp, 45dp and 640/990.
	 */
	private int dsiplayType;
	private int horizontalPadding = 0;
	private int verticalPadding = 0;
	private int titleSize = 0;
	private int itemHeight = 0;
	
	private Intent intent;
	protected PayResources resources;
	private TextView titleView;
	private Button noCouponButton;
	private ImageView closeButton;
	/**
	 * Every loaded coupon in arrival order. The adapter is given this same list, so appending to
	 * it and calling notifyDataSetChanged updates the rows.
	 */
	private ArrayList coupons;
	/**
	 * The raw pay_amount extra, parsed to a long at each limit check; a missing or empty value
	 * counts as 0.
	 */
	private String payAmount;
	
	private CouponQueryTask couponTask;

	private int contentWidth;
	private int contentHeight;
	private boolean selectable;
	/**
	 * The result read through getSelectedCoupon; null means no coupon. The constructor may set it
	 * from the intent, a valid item click replaces it, and the no-coupon button or an uncheck
	 * clears it.
	 */
	private Coupon selectedCoupon;
	
	private TextView emptyView;
	private TextView loadingView;
	
	private CouponRecordListView listView;
	private CouponRecordAdapter adapter;
	
	/**
	 * True from showLoading until showList runs. While it is set, loadCoupons returns at once.
	 */
	private boolean loading = false;
	
	// 当前弹窗的类型
	private int payType;
	
	/**
	 * Stops onScrollStateChanged from asking for more. It is set when a page brings fewer than 20
	 * coupons or none.
	 */
	private boolean noMoreData;

	private CouponListView(Context context) {
		super(context);
	}
	
	/**
	 * Expects an intent with pay_type_flag, coupon_id, coupon_amount, coupon_limit and pay_amount.
	 * It only records state and builds no views, so init must be called before the view is used.
	 */
	public CouponListView(Context context, Intent intent) {
		this(context);
		noMoreData = false;
		selectable = true;
		_context = (Activity)context;
		this.intent = intent;
		payType = this.intent
				.getIntExtra("pay_type_flag", 0);
		resources = PayResources.getInstance(context);

		coupons = new ArrayList();
		
		String couponId = this.intent.getStringExtra("coupon_id");
		String couponAmount = this.intent.getStringExtra("coupon_amount");
		String couponLimit = this.intent.getStringExtra("coupon_limit");
		PayLogger.log("CouponListView", "couponId:" + couponId);
		PayLogger.log("CouponListView", "couponAmount:" + couponAmount);
		PayLogger.log("CouponListView", "couponLimit:" + couponLimit);
		
		payAmount = this.intent.getStringExtra("pay_amount");
		PayLogger.log("CouponListView", "payamount:" + payAmount);
		
		// Missing limits and amounts count as 0. A non-numeric string makes Long.parseLong throw
		// NumberFormatException here.
		Long CouponLimitValue =  TextUtils.isEmpty(couponLimit)?0:Long.parseLong(couponLimit);
		Long payAmountValue = TextUtils.isEmpty(payAmount)?0:Long.parseLong(payAmount);

		// 默认选中传入的代金券
		// 1.支付类型不是1035或1036
		// 2.当前支付的金额达到代金券的最低使用金额
		if(payType != 1035 && payType != 1036 && !TextUtils.isEmpty(couponId) && !TextUtils.isEmpty(couponAmount) ){
			Coupon coupon = new Coupon();
			coupon.setId(couponId);
			coupon.setAmount(couponAmount);
			coupon.setLimit(couponLimit);

			// Example: pay_amount 3000 and coupon_limit 5000 give -2000, so nothing is
			// preselected. With pay_amount 5000 the difference is 0, and the coupon is kept.
			selectedCoupon = payAmountValue - CouponLimitValue < 0 ? null : coupon;
		}
	}
	
	/**
	 * The order matters. The sizes must exist before buildLayout reads them, and loadCoupons needs
	 * the adapter, loading view and empty view that buildLayout creates.
	 */
	public void init(int dsiplay){
		dsiplayType = dsiplay;
		setSizes(_context);
		buildLayout();
		loadCoupons(0);
	}

	
	private void setSizes(Context context) {
		
		
		if(dsiplayType == 65281){
			horizontalPadding = DisplayUtil
					.dipToPx(context, 15.0F);
			verticalPadding = horizontalPadding;
			titleSize = DisplayUtil.dipToPx(context, 13.0F);
			itemHeight = DisplayUtil
					.dipToPx(context, 50.0F);
		}else{
			horizontalPadding = DisplayUtil
					.dipToPx(context, 20.0F);
			verticalPadding = horizontalPadding;
			titleSize = DisplayUtil.dipToPx(context, 11.0F);
			itemHeight = DisplayUtil
					.dipToPx(context, 45.0F);
		}
	
	}
	
	private void buildLayout(){
		// An ARGB color: black at alpha 0x40 dims what lies behind the picker.
		setBackgroundColor(0x40000000);
		addView(createContentView(_context));
		
	}

	/* 最外层视图 */
	private View createContentView(Context context) {
		// The default gap above and below the panel. The non-65281 branch changes it to 24dp and
		// widens the outer frame by the same amount, leaving border/2 on each side of the centered
		// panel.
		int border = DisplayUtil.dipToPx(context, 41.0F);
		
		Display display = _context.getWindowManager().getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		
		PayLogger.log("CouponListView", "new width = ", w,
				" height = ", h);
		
		int closeButtonWidth = DisplayUtil.dipToPx(context, 10.0F);
		
		// Example: a contentWidth of 1000 px gives a height of 1546 px for display type 65281 and
		// 646 px otherwise, by integer division.
		if(dsiplayType == 65281){
			contentWidth = w - horizontalPadding - horizontalPadding;
			contentHeight = contentWidth * 990 / 640;
		}else{
			contentWidth = w - horizontalPadding - horizontalPadding;
			contentHeight = contentWidth * 640 / 990;
		}
		
		FrameLayout frameLayout = new FrameLayout(context);
		
		if (dsiplayType == 65281) {
	        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	        // 17 is the value of Gravity.CENTER.
	        frameParams.gravity = 17;
	        frameLayout.setLayoutParams(frameParams);
	    } else { // 此处加上border 而不是-2
	    	border = DisplayUtil.dipToPx(context, 24.0F);
	      FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(contentWidth+border, FrameLayout.LayoutParams.WRAP_CONTENT);
		    frameParams.gravity = 17;
	      frameLayout.setLayoutParams(frameParams);
	    }

		// 再添加一层来包含内容panel区域
		LinearLayout contentLayout = new LinearLayout(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(contentWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = 17;
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setLayoutParams(lp);	
		//创建上部的空白
		View topView = new View(context);
        // The spacers above and below the panel are border/2 high each, so the panel starts that
        // far below the frame top, where the 41dp close button is pinned.
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, border/2);
        contentLayout.addView(topView,topParams);
		//创建内容panel部分
		contentLayout.addView(createListPanel(context));	
		//创建下部的空白
		View bottomView = new View(context);
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, border/2);
        contentLayout.addView(bottomView,bottomParams);
		frameLayout.addView(contentLayout);
		
		// It is added after contentLayout, so the FrameLayout draws it on top of the panel.
		frameLayout.addView(createCloseButton(_context));
		
		return frameLayout;
	}

	// 创建包含标题和列表的panel视图
	private View createListPanel(Context context) {
		LinearLayout panelLayout = new LinearLayout(context);
		FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		panelLayout.setLayoutParams(panelParams);
		panelLayout.setOrientation(LinearLayout.VERTICAL);
		panelLayout.setGravity(Gravity.CENTER);
		
		resources.setBackground(panelLayout, -1073741622);
		// 创建 选择代金券 标题和列表部分
		panelLayout.addView(createTitleView(context));
		// This holds the no-coupon button, the list, the loading view and the empty view, in that
		// order.
		panelLayout.addView(createFooter(context));
		return panelLayout;
		
	}

	// 创建右上角关闭按钮
	private View createCloseButton(Context context) {
		this.closeButton = new ImageView(context);
		// A 41dp square, pinned to the right at the top of the outer frame.
		int Border = DisplayUtil.dipToPx(context, 41f);
		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(Border, Border);
       
		closeParams.gravity = Gravity.RIGHT;
		this.closeButton.setLayoutParams(closeParams);
		
		resources.setStateBackground((View) this.closeButton, 1073741899,
				1073741900, 1073741900);
		this.closeButton.setOnClickListener(this.closeClickListener);
		
		return this.closeButton;
	}

	private OnClickListener closeClickListener = new OnClickListener() {
		public void onClick(View v) {
			// The listener is only attached to closeButton, so the check just confirms the source.
			if (v == closeButton) {
				_context.onBackPressed();
			}
		}
	};
	
	// 创建 选择代金券 标题
	private View createTitleView(Context context) {
		
		this.titleView = new TextView(context);
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, itemHeight);
		this.titleView.setLayoutParams(titleParams);
		this.titleView.setText("代金券选择");
		titleView.setGravity(Gravity.CENTER);
		this.titleView.setTextColor(-16777216);
		this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(_context, 16.0F));
		
		resources.setBackground(this.titleView, -1073741591);
		
		return titleView;
				
	}
	
	/**
	 * Starts GONE. loadCoupons shows it with its text when no coupons are available, and hides the
	 * list and the no-coupon button at the same time.
	 */
	private View createEmptyView() {
		LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params0.gravity = Gravity.CENTER;
		emptyView = new TextView(_context);
		emptyView.setLayoutParams(params0);
		emptyView.setCompoundDrawablePadding(DisplayUtil.dipToPx(
				_context, 15.0f));
	

		resources.setCompoundDrawables(emptyView, 0, 1073742015, 0, 0);
		
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		emptyView.setTextColor(0xffcbad55);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setVisibility(View.GONE);

		return emptyView;
	}

	/**
	 * The full-panel loading row for the first query. showLoading(true) shows it and showList
	 * hides it.
	 */
	private View createLoadingView() {
		LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				DisplayUtil.dipToPx(_context, 35F));

		params0.gravity = Gravity.CENTER;
		loadingView = new TextView(_context);
		loadingView.setLayoutParams(params0);
		loadingView.setGravity(Gravity.CENTER);
		loadingView.setText(StringResources
				.getString(StringKey.loading_tip));
		loadingView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.scaleTextSize(_context, 14F));
		loadingView.setTextColor(0xff4b4b47);

		return loadingView;
	}
	
	// 主体listView部分
	private View createFooter(Context context) {
		LinearLayout footerLayout = new LinearLayout(context);
		FrameLayout.LayoutParams footerParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		footerLayout.setLayoutParams(footerParams);
		footerLayout.setOrientation(LinearLayout.VERTICAL);

		footerLayout.setMinimumHeight(DisplayUtil.dipToPx(
				context, 200.0F));
		
		LinearLayout.LayoutParams margintitle = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				DisplayUtil.dipToPx(context, 40.0F));
		margintitle.leftMargin = DisplayUtil.dipToPx(context, 10.0F);
		margintitle.rightMargin = DisplayUtil.dipToPx(context, 10.0F);
		margintitle.topMargin = DisplayUtil.dipToPx(context, 10.0F);
		
		// 创建 不使用代金券 按钮
		noCouponButton = new Button(context);
		noCouponButton.setLayoutParams(margintitle);
		noCouponButton.setGravity(Gravity.CENTER);
		noCouponButton.setText("不使用代金券");
		noCouponButton.setTextColor(0xff666666);
		noCouponButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.scaleTextSize(context, 14.0F));
		
		resources.setStateBackground(noCouponButton, -1073741712,
				-1073741711, -1073741712);
		noCouponButton.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				/* 设置点击不使用代金券后，不使用已选定的代金券 */
				if ((coupons != null) && (coupons.size() > 0) && (selectedCoupon != null)) {
					
					// indexOf compares with Coupon.equals. If it returns -1, no row changes and
					// only the field is cleared.
					int select = coupons.indexOf(selectedCoupon);
					
					if(select >= 0 && select < coupons.size()) {
						Coupon tempCoupon = (Coupon)coupons.get(select);
						tempCoupon.setChecked(false);
					}
					
					adapter.notifyDataSetChanged();
					
					selectedCoupon = null;
				}
				
				// 回到之前的界面

				_context.onBackPressed();
			}
		});
		
		footerLayout.addView(noCouponButton);
		
		// A pay-mode list. Its adapter is taken out so this class can feed it the coupons list.
		listView = new CouponRecordListView(context, true);
		adapter = listView.getRecordAdapter();
		listView.setVisibility(View.VISIBLE);
		listView.setBackgroundColor(0x00000000);
		footerLayout.addView(listView);
		// A ListView keeps one click listener, so this replaces the list's own single-select
		// listener with the one that checks the pay limit.
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(this);
		
		// Hides the label row for the unusable toggle, load-more and finished labels; only the
		// loading text row is managed below.
		listView.getFooterLayout().setVisibility(View.GONE);
		// On the first init, coupons is still empty here. This branch therefore sets noMoreData
		// and hides the loading text until loadCoupons and its result decide again.
		if(coupons.size() < 20){
			noMoreData = true;
			listView.getLoadingText().setVisibility(
					View.GONE);
		} else{
			noMoreData = false;
			listView.getLoadingText().setVisibility(
					View.VISIBLE);			
		}
		
		footerLayout.addView(createLoadingView());
		
		LinearLayout.LayoutParams margintitle1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		margintitle1.topMargin = DisplayUtil.dipToPx(context, 40.0F);
		footerLayout.addView(createEmptyView(), margintitle1);
		
		return footerLayout;	
	}
	

	/**
	 * @param selectable the isSelectStatus to set
	 */
	public void setIsSelectStatus(boolean selectable) {
		this.selectable = selectable;
	}

	/**
	 * @return the selectedCoupon
	 */
	public Coupon getSelectedCoupon() {
		return selectedCoupon;
	}
		
	/**
	 * resultLength is the number of rows already shown. A value of 0 clears the list and shows the
	 * full loading view; any other value keeps the rows and shows the loading text at the list
	 * end.
	 */
	private void loadCoupons(final int resultLength) {
		final int NET_FIRST = 0;
		final String PAY_TYPE = "1" ;
		final String CLIENT_VER = "1";
		// 已加载条数向上取整到20的倍数
		int page  = resultLength % 20 == 0 ? resultLength / 20 : resultLength / 20 + 1;
		// Example: with 20 rows loaded, page is 1 and the count sent is 20. With 25 rows, page is
		// 2 and the count sent is 40.
		int number = 20;

		// Checked before showLoading, so a call during a query neither changes the views nor
		// starts another task.
		if(loading)
			return;
		if (resultLength == NET_FIRST) {
			//第一次获取优惠券
			showLoading(true);
			coupons.clear();
			adapter.setData(coupons);
			noMoreData = false;
		} else {
			
			showLoading(false);
		}
		
		// When offline, showList clears the loading state. The empty view replaces the list only
		// if nothing was loaded before, and a toast reports the missing network.
		if (!ConnectionTools.isNetworkConnected(_context)) {
			showList();
			if (coupons.isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setText("暂无可用代金券");
				listView.setVisibility(View.GONE);
				noCouponButton.setVisibility(View.GONE);
			}

			ToastUtil.showToastWithGravity(_context, StringResources
					.getString(StringKey.network_not_connected),
					Toast.LENGTH_SHORT, Gravity.BOTTOM);
			return;
		}
		
		couponTask = new CouponQueryTask(_context,
		new HttpCallback<CouponQueryResult>(){
			@Override
			public void onResult(int code, String infomation,
					CouponQueryResult value) {
					// Runs for every outcome and resets loading, so later scrolls can fetch again.
					showList();
					
					// A null result keeps the existing rows. The view switches to the empty view
					// only when no coupons are loaded.
					if(value == null){
						if (coupons.isEmpty()) {
							emptyView.setVisibility(View.VISIBLE);
							emptyView.setText("暂无可用代金券");
							listView.setVisibility(View.GONE);
							noCouponButton.setVisibility(View.GONE);
						}
					}else if(value != null){
						ArrayList couponTemp = value.getCoupons();
						

						if (couponTemp != null && couponTemp.size() > 0) {

							emptyView.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							noCouponButton.setVisibility(View.VISIBLE);
							
							// Checks the matching coupon in the new page before it is added, so a
							// coupon preselected from the intent shows as checked when it arrives.
							markSelected(couponTemp, selectedCoupon);
							
							// The new page is appended to the existing rows rather than replacing
							// them.
							coupons.addAll(couponTemp);
							//调用属性setData
							adapter.setData(coupons);
							adapter.notifyDataSetChanged();
							// A page shorter than 20 is treated as the last one, and noMoreData
							// then stops further scroll loads.
							if(couponTemp.size() < 20){
								noMoreData = true;
								listView.getLoadingText().setVisibility(
										View.GONE);
							} else{
								noMoreData = false;
								listView.getLoadingText().setVisibility(
										View.VISIBLE);			
							}
						} else {
							
							noMoreData = true;
							listView.getLoadingText().setVisibility(
									View.GONE);
							
							if (coupons.isEmpty()) {
								emptyView.setVisibility(View.VISIBLE);
								emptyView.setText("暂无可用代金券");
								
								listView.setVisibility(View.GONE);

								noCouponButton.setVisibility(View.GONE);
							}
						}
					}
				}

		});
		// The parameters, in order, are the user id, the token, the pay type, the client version
		// and the count to request. The callback above receives the result.
		couponTask.execute(new String[] {
				AccountInfo.getUserId(), AccountInfo.getToken(), PAY_TYPE, CLIENT_VER, String.valueOf(number*page)});
	}
	
	/**
	 * Loads only after scrolling stops with the last row visible. The list's count includes its
	 * two footer views, so last equals total-1 only when the final footer is on screen.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (SCROLL_STATE_IDLE == scrollState) {			
			if(!noMoreData){
				int last = view.getLastVisiblePosition();
				int total = view.getCount();
				if(last == total -1){
					loadCoupons( adapter.getCount());
				}
			}
		}

	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {		
	}
	
	private ItemClickListener itemClickListener = new ItemClickListener();
	
	private class ItemClickListener implements AdapterView.OnItemClickListener {

			public void onItemClick(AdapterView<?> parent,
			 View view, int position,
			 long id) {
			
			// Positions at or past the data size are footer rows, so clicks on them are ignored.
			if ((CouponListView.this.adapter.getData().size() <= 0)|| (position >= CouponListView.this.adapter.getData().size()))
				return;

			Coupon item = (Coupon) CouponListView.this.adapter
						.getData().get(position);
		
			PayLogger.log("CouponListView" , "item.isChecked() = " + item.isChecked());
			
			item.setChecked(!item.isChecked());
			
			if(item.isChecked()){
					Long couponLimit =  TextUtils.isEmpty(item.getLimit())?0:Long.parseLong(item.getLimit());
					Long payAmountValue = TextUtils.isEmpty(payAmount)?0:Long.parseLong(payAmount);

					// 支付金额未达到最低使用金额时不选中
					selectedCoupon = payAmountValue - couponLimit < 0 ? selectedCoupon : item;
					
					if(selectedCoupon == item){
						_context.onBackPressed();
					} else{
						item.setChecked(!item.isChecked());
						// The limit is divided by 100 for the message, so 5000 shows as 50.
						// Integer division drops the remainder, so 5050 also shows as 50.
						ToastUtil.showToast(_context,
								"抱歉，当前代金券仅在订单金额大于" + couponLimit / 100 + "元才可使用");					
						return;
					}
			} else{
				// Unchecking clears the selection without leaving the picker.
				selectedCoupon = null;
			}
			
			// This also runs after onBackPressed on a successful check. It unchecks every other
			// row, so only the clicked row can stay checked.
			for (int i = 0; i < CouponListView.this.adapter
						.getData().size(); i++) {
				if (i != position) {
						Coupon c = (Coupon) CouponListView.this.adapter
								.getData().get(i);
						c.setChecked(false);
				}
			}
			 CouponListView.this.adapter.notifyDataSetChanged();
			
		}
	}
	
	/**
	 * Checks the coupon in this page that matches the selection, but only if the pay amount
	 * reaches its limit. The parameters hide the fields of the same names.
	 */
	private void markSelected(ArrayList coupons, Coupon selectedCoupon) {
		if (selectedCoupon != null) {
			int index = coupons.indexOf(selectedCoupon);
			
			Long couponLimit =  TextUtils.isEmpty(selectedCoupon.getLimit())?0:Long.parseLong(selectedCoupon.getLimit());
			Long payAmountValue = TextUtils.isEmpty(payAmount)?0:Long.parseLong(payAmount);
			
			if (index != -1 && payAmountValue >= couponLimit) {
				Coupon itemOne = (Coupon)coupons.get(index);
				
				itemOne.setChecked(true);
			}
		}
	}
	
	/**
	 * Ends any load: it clears loading and shows the list and the no-coupon button. Callers then
	 * hide them again if nothing was loaded.
	 */
	private void showList(){
		
		loading = false;
		
		loadingView.setVisibility(View.GONE);
		
		listView.setVisibility(View.VISIBLE);
		
		noCouponButton.setVisibility(View.VISIBLE);
	}
	
	private void showLoading(boolean show){
		// Set in both modes; only showList clears it. A value of false keeps the current rows
		// visible and shows only the loading text at the list end.
		loading = true;
		
		if (show) {
			loadingView.setVisibility(View.VISIBLE);
			listView.getLoadingText().setVisibility(
					View.GONE);
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			noCouponButton.setVisibility(View.GONE);

		} else {
			
			listView.getLoadingText().setVisibility(
					View.VISIBLE);

		}
	}
	
}
