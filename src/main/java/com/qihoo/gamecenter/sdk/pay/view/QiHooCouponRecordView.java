/*
 * Builds and drives a coupon screen in code: a hidden tab bar, an exchange-code bar, and a content
 * area that holds a paged coupon list, an empty-state tip, a loading tip, an ad row and a footer
 * link. refresh first fetches coupon totals and a flag. Depending on the flag, it either loads an
 * ad or starts the paged query chain. In that chain the usable query, at 20 records per page,
 * hands off to the future query once it runs out, and a footer toggle switches to a separate
 * history query. All three queries write into allCoupons, which the adapter displays. They also
 * share one isLoading flag, so a load call made while another is in flight returns without doing
 * anything. The exchange bar submits an 8-character code and puts any returned coupon at the head
 * of the displayed list.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.res.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.pay.Coupon;
import com.qihoo.gamecenter.sdk.pay.adapter.CouponRecordAdapter;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.CouponCountTask;
import com.qihoo.gamecenter.sdk.pay.task.CouponCountTask.CouponCountResult;
import com.qihoo.gamecenter.sdk.pay.task.CouponQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.CouponQueryTask.CouponQueryResult;
import com.qihoo.gamecenter.sdk.pay.task.ExchangeCouponTask;
import com.qihoo.gamecenter.sdk.pay.task.ExchangeCouponTask.ExchangeCouponResult;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.suspend.avatar.cache.HeadImageLoader;
import com.qihoo.gamecenter.sdk.suspend.common.EventReporter;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;
import com.qihoo.gamecenter.sdk.suspend.data.AdCallback;
import com.qihoo.gamecenter.sdk.suspend.data.AdLoader;
import com.qihoo.gamecenter.sdk.suspend.data.model.AdItem;
import com.qihoo.gamecenter.sdk.suspend.data.model.AdListResponse;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.PersonalListItemLayout;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;

public class QiHooCouponRecordView extends LinearLayout implements AbsListView.OnScrollListener {

	private TextView loadingTip;
	private TextView emptyTip;
	private TextView moreButton;
	private TextView noMoreTip;
	/**
	 * The list's own footer, used as the loading indicator for later pages; loadingTip is the
	 * full-area indicator used for first loads.
	 */
	private TextView loadingBar;
	/**
	 * List footer that switches between the usable list and the history list; its text tells which
	 * one the next click will load.
	 */
	private TextView toggleUnavailableView;
	private TextView currentTabView;
	private TextView historyTab;
	private ImageView currentIndicator;
	/**
	 * Despite its name, this is the underline under the history tab, hidden until history is
	 * selected.
	 */
	private ImageView currentIndicatorHidden;
	private LinearLayout exchangeBar;
	private TextView unavailableTip;

	private Context context;
	private PayResources resourceManager;

	private CouponRecordListView couponListView;
	private CouponRecordAdapter couponAdapter;

	/**
	 * Single guard shared by loadUsingCoupons, loadFutureCoupons and loadHistoryCoupons:
	 * showLoading sets it, hideLoading clears it, and each loader returns at once while it is
	 * true.
	 */
	private boolean isLoading = false;
	/**
	 * Set once the usable query runs out; after that the more button requests future pages instead
	 * of usable ones.
	 */
	private boolean isUsingEnd = false;
	private boolean isFutureEnd = false;
	private boolean isHistoryEnd = false;
	/**
	 * Set to 1 for the current tab and 3 for the history tab by tabClickListener.
	 */
	private int currentTab = 1;
	/**
	 * Taken from the intent extra, and true when the extra is missing.
	 */
	private boolean isScreenPortrait;
	private EditTextWithDelete exchangeCodeInput;
	private Button exchangeButton;

	/**
	 * Each query kind has its own task field, so a new call cancels only a pending task of the
	 * same kind.
	 */
	private CouponQueryTask queryCouponTask;
	private CouponQueryTask queryFutureTask;
	private CouponQueryTask queryHistoryTask;
	private ExchangeCouponTask exchangeTask;

	/**
	 * The list handed to the adapter. Usable and then future records accumulate in it, history
	 * records replace them after the toggle, and exchanged coupons are inserted at index 0.
	 */
	private ArrayList allCoupons;
	/**
	 * Holds only records from the future query; its size is the offset used for the next future
	 * page.
	 */
	private ArrayList usingCoupons;
	/**
	 * Holds only history-query records; its size is compared with historyCount to detect the last
	 * page.
	 */
	private ArrayList historyCoupons;

	/**
	 * Totals from CouponCountTask; usingCount and historyCount let a loader stop when the loaded
	 * size reaches the total, even on a full page.
	 */
	private int usingCount = 0;
	private int futureCount = 0;
	private int historyCount = 0;
	/**
	 * Decides where the footer toggle and the more button route: true means usable/future queries,
	 * false means history.
	 */
	private boolean isShowingUsable = true;

	/**
	 * Only the three-argument constructor sets context and builds the child views that every other
	 * method uses.
	 */
	public QiHooCouponRecordView(Context context) {
		super(context);
	}

	public QiHooCouponRecordView(Context context, Intent intent, Handler init) {
		super(context);
		this.context = context;
		resourceManager = PayResources.getInstance(context);
		this.isScreenPortrait = intent.getBooleanExtra(
				"screen_orientation", true);
		this.allCoupons = new ArrayList();
		this.usingCoupons = new ArrayList();
		this.historyCoupons = new ArrayList();

		this.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(lp);
		// The build order is also the top-to-bottom order in this vertical layout: tabs, divider,
		// exchange bar, content.
		initTabs();
		initExchangeBar();
		initContent();
	}

	/**
	 * Returns a 12dp full-width light gray strip used as a spacer.
	 */
	private View createDivider(Context context) {
		LinearLayout divier = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.dp(context, 12));
		divier.setLayoutParams(lp);
		divier.setBackgroundColor(0xFFF2F2F2);
		return divier;
	}

	private void initTabs() {
		LinearLayout.LayoutParams mp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.dp(context, 40));
		mp.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout tabBar = new LinearLayout(context);
		tabBar.setLayoutParams(mp);
		tabBar.setOrientation(LinearLayout.HORIZONTAL);
		// The bar starts GONE. The divider added next is a sibling of the bar, not part of it, so
		// the divider stays visible.
		tabBar.setVisibility(View.GONE);
		this.addView(tabBar);

		this.addView(createDivider(context));
		LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.dp(context, 38));
		// Weight 1 on both tab containers splits the bar's width evenly; the same params are
		// reused for the text views inside them.
		tabLp.weight = 1;

		LinearLayout currentContainer = new LinearLayout(context);
		currentContainer.setOrientation(LinearLayout.VERTICAL);
		currentContainer.setLayoutParams(tabLp);
		tabBar.addView(currentContainer);

		currentTabView = new TextView(context);
		currentTabView.setLayoutParams(tabLp);
		currentTabView.setTextColor(0xFFFF6C00);
		currentTabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.sp(context, 14));
		currentTabView.setText("当前");
		currentTabView.setGravity(Gravity.CENTER);
		currentTabView.setOnClickListener(tabClickListener);
		currentContainer.addView(currentTabView);

		// One 2dp params object is shared by both underlines; only one is VISIBLE at a time
		// through setTabSelected.
		LinearLayout.LayoutParams indicatorLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.dp(context, 2));
		currentIndicator = new ImageView(context);
		currentIndicator.setBackgroundColor(0xFFFF6C00);
		currentIndicator.setLayoutParams(indicatorLp);
		currentContainer.addView(currentIndicator);

		ImageView divierLine = new ImageView(context);
		mp = new LinearLayout.LayoutParams(DisplayUtil.dp(context, 1),
				DisplayUtil.dp(context, 20));
		mp.gravity = Gravity.CENTER_VERTICAL;
		divierLine.setLayoutParams(mp);
		divierLine.setBackgroundDrawable(resourceManager
				.getDrawable(1073741984));
		tabBar.addView(divierLine);

		LinearLayout historyContainer = new LinearLayout(context);
		historyContainer.setOrientation(LinearLayout.VERTICAL);
		historyContainer.setLayoutParams(tabLp);
		tabBar.addView(historyContainer);

		historyTab = new TextView(context);
		historyTab.setLayoutParams(tabLp);
		historyTab.setTextColor(0xFF666666);
		historyTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.sp(context, 14));
		historyTab.setText("历史");
		historyTab.setGravity(Gravity.CENTER);
		historyTab.setBackgroundColor(0x00000000);
		historyTab.setOnClickListener(tabClickListener);
		historyContainer.addView(historyTab);

		currentIndicatorHidden = new ImageView(context);
		currentIndicatorHidden.setBackgroundColor(0xFFFF6C00);
		currentIndicatorHidden.setLayoutParams(indicatorLp);
		currentIndicatorHidden.setVisibility(View.GONE);
		historyContainer.addView(currentIndicatorHidden);
	}

	/**
	 * The 60dp outer bar holds a 45dp inner row placed 8dp below its top, with the code input and
	 * the exchange button side by side.
	 */
	private void initExchangeBar() {
		this.exchangeBar = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.dp(context, 60));
		lp.gravity = Gravity.CENTER;
		exchangeBar.setOrientation(LinearLayout.VERTICAL);
		lp.setMargins(DisplayUtil.dp(context, 10),
				DisplayUtil.dp(context, 8), DisplayUtil.dp(context, 10), 0);
		exchangeBar.setLayoutParams(lp);
		this.addView(exchangeBar);

		LinearLayout exchangeBarInner = new LinearLayout(context);
		LinearLayout.LayoutParams mp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.dp(context, 45));
		mp.setMargins(0, DisplayUtil.dp(context, 8), 0, 0);
		exchangeBarInner.setGravity(Gravity.CENTER_VERTICAL);
		exchangeBarInner.setBackgroundDrawable(resourceManager
				.getDrawable(-1073741746));
		exchangeBarInner.setLayoutParams(mp);
		exchangeBar.addView(exchangeBarInner);

		exchangeCodeInput = new EditTextWithDelete(context);
		LinearLayout.LayoutParams keyLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.dp(context, 35), 1);
		keyLp.setMargins(DisplayUtil.dp(context, 5), 0, 0, 0);
		exchangeCodeInput.setLongClickable(true);
		exchangeCodeInput.setLayoutParams(keyLp);
		exchangeCodeInput.setBackgroundColor(Color.TRANSPARENT);
		exchangeCodeInput.setHint("输入代金券码");
		exchangeCodeInput.setHintTextColor(0xFF999999);
		exchangeCodeInput.setTextColor(0xFF999999);
		exchangeCodeInput.setSingleLine();
		// The filter caps input at 8 characters. Together with the length check in exchangeCoupon,
		// this means only a code of exactly 8 characters with no surrounding whitespace is
		// submitted.
		InputFilter[] filters = { new InputFilter.LengthFilter(8) };
		exchangeCodeInput.setFilters(filters);
		exchangeCodeInput.setBackgroundDrawable(resourceManager
				.getDrawable(-1073741745));
		// The input starts unfocusable, so the keyboard does not pop up when the screen opens. The
		// first tap makes it focusable, focuses it and asks for the keyboard.
		exchangeCodeInput.setFocusableInTouchMode(false);
		exchangeCodeInput.setFocusable(false);
		exchangeCodeInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exchangeCodeInput.setFocusableInTouchMode(true);
				exchangeCodeInput.setFocusable(true);
				exchangeCodeInput.requestFocus();
				showKeyboard();
			}
		});
		exchangeBarInner.addView(exchangeCodeInput);

		exchangeButton = new Button(context);
		// Both children use MATCH_PARENT width with weights 1 and 3, so LinearLayout divides the
		// row between them by those weights.
		LinearLayout.LayoutParams exLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.dp(context, 35), 3);
		exLp.setMargins(DisplayUtil.dp(context, 5), 0,
				DisplayUtil.dp(context, 5), 0);
		resourceManager.applyButtonStyle(exchangeButton,
				-1073741670,
				-1073741668,
				-1073741669);
		exchangeButton.setLayoutParams(exLp);
		exchangeButton.setText("兑换");
		exchangeButton.setTextColor(0xFFFFFFFF);
		exchangeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exchangeCoupon();
			}
		});
		exchangeBarInner.addView(exchangeButton);
	}

	/**
	 * Height 0 with weight 1 makes the content area fill whatever space is left below the exchange
	 * bar.
	 */
	private void initContent() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1);
		LinearLayout content = new LinearLayout(context);
		content.setLayoutParams(lp);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_VERTICAL);
		this.addView(content);

		// These five children share the content area. showLoading, hideLoading and the query
		// callbacks switch their visibility so that the loading tip, the list or the empty tip is
		// normally the one in view.
		content.addView(createListView());
		content.addView(createEmptyTip());
		content.addView(createLoadingTip());

		content.addView(createAdView());
		content.addView(createUnavailableFooter());
	}

	/**
	 * The list view builds its own adapter and footer views. This method keeps references to them,
	 * and the three footers share footerClickListener.
	 */
	private View createListView() {
		couponListView = new CouponRecordListView(context, false);
		couponAdapter = couponListView.getRecordAdapter();
		couponListView.setOnScrollListener(this);
		loadingBar = couponListView.getLoadingText();
		toggleUnavailableView = couponListView.getUnusableToggle();
		toggleUnavailableView.setOnClickListener(footerClickListener);
		moreButton = couponListView.getLoadMoreText();
		moreButton.setOnClickListener(footerClickListener);
		noMoreTip = couponListView.getFinishedText();
		noMoreTip.setOnClickListener(footerClickListener);
		return couponListView;
	}

	/**
	 * Hidden until a query or the ad callback finds nothing to show; callers set its text each
	 * time.
	 */
	private View createEmptyTip() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		emptyTip = new TextView(context);
		emptyTip.setLayoutParams(lp);
		emptyTip.setCompoundDrawablePadding(DisplayUtil.dp(context, 15));
		resourceManager.setDrawables(emptyTip, 0,
				1073742015, 0, 0);
		emptyTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		emptyTip.setTextColor(0xFFCBAD55);
		emptyTip.setGravity(Gravity.CENTER);
		emptyTip.setVisibility(View.GONE);
		return emptyTip;
	}

	/**
	 * A footer outside the list, shown when the list is empty or beside the ad, and routed through
	 * the same toggle logic as the in-list toggle.
	 */
	private View createUnavailableFooter() {
		unavailableTip = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.dp(context, 35));
		unavailableTip.setLayoutParams(lp);
		unavailableTip.setGravity(Gravity.CENTER);
		unavailableTip.setText("查看不可用代金券");
		unavailableTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		unavailableTip.setTextColor(0xFFFB6A00);
		unavailableTip.setVisibility(View.GONE);
		unavailableTip.setOnClickListener(footerClickListener);
		return unavailableTip;
	}

	/**
	 * Unlike the other status views, it starts VISIBLE and stays so until the first hideLoading.
	 */
	private View createLoadingTip() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.dp(context, 35));
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		loadingTip = new TextView(context);
		loadingTip.setLayoutParams(lp);
		loadingTip.setGravity(Gravity.CENTER);
		loadingTip.setText(StringResources.getString(StringKey.loading_tip));
		loadingTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.sp(context, 14));
		loadingTip.setTextColor(0xFF4B4B47);
		return loadingTip;
	}

	/**
	 * Ad row widgets filled by createAdView; currentAd is set by showAd and read by the ad
	 * button's click handler.
	 */
	View adItemView;
	ImageView adIcon;
	TextView adTitle;
	TextView adDesc;
	ImageView adImage;
	Button adButton;
	String adPageTag;
	LinearLayout adContainer;
	AdItem currentAd;

	private View createAdView() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.dp(context, 70));
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		adContainer = new LinearLayout(context);
		adContainer.setOrientation(LinearLayout.VERTICAL);
		adContainer.setBackgroundDrawable(resourceManager
				.getDrawable(1073741916));
		adContainer.setLayoutParams(lp);
		// The row layout is inflated in code, and its child widgets are found through the shared
		// ViewIds constants.
		adItemView = new PersonalListItemLayout(context);
		adIcon = (ImageView) adItemView.findViewById(ViewIds.PERSONAL_ITEM_ICON);
		adTitle = (TextView) adItemView.findViewById(ViewIds.PERSONAL_ITEM_NAME);
		adDesc = (TextView) adItemView.findViewById(ViewIds.PERSONAL_ITEM_DESC);
		adImage = (ImageView) adItemView.findViewById(ViewIds.PERSONAL_ITEM_LEVEL);
		adButton = (Button) adItemView.findViewById(ViewIds.PERSONAL_ITEM_BUTTON);
		adButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				QHStatDo.event("360sdk_coupon_ad_click", null);
				StatReporter.onEvent(context, "360sdk_coupon_ad_click");

				// Clicks are still reported when no ad is loaded, but a page is launched only for
				// a loaded ad whose trimmed URL is non-empty.
				if (currentAd != null) {
					String linkTxt = currentAd.getUrl().trim();
					if (!linkTxt.isEmpty()) {

						Intent intent = new Intent();
						intent.putExtra(
								"screen_orientation",
								context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
						BbsLauncher.launch(context, intent, linkTxt, "huodong");
					}
				}
			}
		});
		adContainer.addView(adItemView);
		// Hidden until showAd receives an ad item.
		adContainer.setVisibility(View.GONE);
		return adContainer;
	}

	/**
	 * Handles both tabs the same way: clear any loading state, restyle the two tabs, record the
	 * tab index, then reload totals from scratch through refresh.
	 */
	private OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isLoading) {
				hideLoading();
			}
			if (v == historyTab) {
				QHStatDo.event("360sdk_coupon_history_click", null);
				setTabSelected(currentTabView, false);
				setTabSelected(historyTab, true);
				currentTab = 3;
			} else if (v == currentTabView) {
				QHStatDo.event("360sdk_coupon_current_click", null);
				setTabSelected(historyTab, false);
				setTabSelected(currentTabView, true);
				currentTab = 1;

			}
			refresh();
		}
	};

	/**
	 * Routes clicks from the in-list toggle, the outside footer and the more button. Clicks on the
	 * no-more footer do nothing.
	 */
	private OnClickListener footerClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == toggleUnavailableView || v == unavailableTip) {
				// The outside footer is hidden before either reload; the callbacks show it again
				// only when their result is empty.
				unavailableTip.setVisibility(View.GONE);

				PayLogger.log("QiHooCouponRecordView", "footViewClick isUsedCoupun = " + isShowingUsable);
				if (isShowingUsable) {
					toggleUnavailableView.setText("显示可用代金券");
					QHStatDo.event("360sdk_coupon_unavail_click", null);
					StatReporter.onEvent(context, "360sdk_coupon_unavail_click");
					// Offset 0 makes loadHistoryCoupons clear allCoupons, so the history list
					// replaces the usable one.
					loadHistoryCoupons(0);
				} else {
					QHStatDo.event("360sdk_coupon_using_click", null);
					StatReporter.onEvent(context, "360sdk_coupon_using_click");
					loadUsingCoupons(0);
					toggleUnavailableView.setText("显示不可用代金券");
				}
			} else if (v == moreButton) {
				if (isShowingUsable) {
					QHStatDo.event("360sdk_coupon_using_more_click", null);
					StatReporter.onEvent(context,
							"360sdk_coupon_using_more_click");
					// With usingCount 25: the first page brings 20 rows, so more stays visible and
					// the click loads offset 20. That page brings 5 rows, marks the usable query
					// as ended and starts future paging. Later clicks then pass the future-list
					// size.
					if (isUsingEnd) {
						loadFutureCoupons(usingCoupons.size());
					} else {
						loadUsingCoupons(allCoupons.size());
					}
				} else {
					QHStatDo.event("360sdk_coupon_unavail_more_click", null);
					StatReporter.onEvent(context,
							"360sdk_coupon_unavail_more_click");
					// For history, the adapter count serves as the offset; it matches allCoupons
					// after an offset-0 history load.
					loadHistoryCoupons(couponAdapter.getCount());
				}
			} else if (v == noMoreTip) {
			}
		}
	};

	/**
	 * Selected tabs turn orange and show their underline; unselected tabs turn gray and hide it.
	 * Views other than the two tabs are ignored.
	 */
	private void setTabSelected(TextView view, boolean isSelected) {
		if (view == currentTabView) {
			if (isSelected) {
				view.setTextColor(0xFFFF6C00);
				currentIndicator.setVisibility(View.VISIBLE);
			} else {
				view.setTextColor(0xFF666666);
				currentIndicator.setVisibility(View.GONE);
			}
		} else if (view == historyTab) {
			if (isSelected) {
				view.setTextColor(0xFFFF6C00);
				currentIndicatorHidden.setVisibility(View.VISIBLE);
			} else {
				view.setTextColor(0xFF666666);
				currentIndicatorHidden.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loads one page of usable coupons. Offset 0 starts over: it clears the list and shows the
	 * full loading tip. Any other offset appends, shows the in-list loading bar and keeps the
	 * current rows.
	 */
	public void loadUsingCoupons(final int offset) {
		if (isLoading) {
			return;
		}
		isShowingUsable = true;
		if (offset == 0) {
			showLoading(true);
			allCoupons.clear();
			couponAdapter.setData(allCoupons);
			isUsingEnd = false;
			// The more button shows again on a fresh load; the callback hides it once a short page
			// or the total count ends the query.
			moreButton.setVisibility(View.VISIBLE);
			noMoreTip.setVisibility(View.GONE);

		} else {
			showLoading(false);
		}

		boolean isNetConnected = ConnectionTools.isNetworkConnected(context);
		if (!isNetConnected) {
			hideLoading();
			// Rows already shown are kept when the network is down; the empty tip appears only if
			// nothing is loaded.
			if (allCoupons.isEmpty()) {
				emptyTip.setVisibility(View.VISIBLE);
				emptyTip.setText("暂无可用代金券");
				couponListView.setVisibility(View.GONE);
			}
			ToastUtil.show(context, StringResources
					.getString(StringKey.network_not_connected)
					+ ","
					+ StringResources
							.getString(StringKey.pls_check_net_then_retry));
			return;
		}
		// Cancelling an older request of the same kind stops its results from being appended out
		// of order.
		if (queryCouponTask != null) {
			queryCouponTask.cancel(true);
			queryCouponTask = null;
			PayLogger.log("QiHooCouponRecordView",
					"mQueryCouponTask Last load task is interrupted...");
		}
		queryCouponTask = new CouponQueryTask(context,
				new HttpCallback<CouponQueryResult>() {
					@Override
					public void onResult(int localErrCode, String localErrMsg,
							CouponQueryResult httpResp) {
						// Clearing isLoading first is what lets the chained loadFutureCoupons call
						// below get past its guard.
						hideLoading();
						if (httpResp == null) {
							if (allCoupons.isEmpty()) {
								emptyTip.setVisibility(View.VISIBLE);
								emptyTip.setText("暂无可用代金券");
								couponListView.setVisibility(View.GONE);
							}
							return;
						}
						ArrayList records = httpResp.getCoupons();
						// A page under 20 rows means the usable query is finished. For example, 7
						// rows end it and start future paging at offset 0.
						if (records.size() < 20) {
							isUsingEnd = true;
							moreButton.setVisibility(View.GONE);
							loadFutureCoupons(0);
						}
						Logger.log("jw", "get using records");
						allCoupons.addAll(records);
						// Covers a full last page: with usingCount 20 and one page of 20 rows, the
						// short-page test misses but this test ends the query. If
						// loadFutureCoupons(0) already ran above, it has set isLoading, so this
						// repeat call and the one below return at once.
						if (allCoupons.size() == usingCount) {
							isUsingEnd = true;
							moreButton.setVisibility(View.GONE);
							loadFutureCoupons(0);
						}

						if (allCoupons.size() <= 0) {
							loadFutureCoupons(0);
						} else {
							// The adapter is refreshed only when rows exist; an empty result
							// relies on the future query to decide what to show.
							couponAdapter.setData(allCoupons);
							if (offset == 0) {
								couponListView.setSelection(0);
							}
							toggleUnavailableView.setText("显示不可用代金券");
							emptyTip.setVisibility(View.GONE);
							couponListView.setVisibility(View.VISIBLE);
						}
					}
				});

		// Round the offset down to whole pages of 20 records
		int page = offset / 20;
		// The fourth value selects the query kind ("1" here, "2" for future, "3" for history), and
		// the last value is the start offset.
		queryCouponTask.execute(new String[] { AccountInfo.getAppKey(),
				AccountInfo.getChannel(), "2", "1", String.valueOf(page * 20) });
	}

	/**
	 * Loads a page of future coupons after the usable ones. It leaves isShowingUsable and
	 * allCoupons as they are, so future rows are appended below the usable rows already displayed.
	 */
	public void loadFutureCoupons(final int offset) {
		Logger.log("jw", "get future record!");
		if (isLoading) {
			return;
		}
		if (offset == 0) {
			showLoading(true);
			// Offset 0 restarts only the future list; the usable rows in allCoupons stay.
			usingCoupons.clear();
			couponAdapter.setData(allCoupons);
			isFutureEnd = false;
			moreButton.setVisibility(View.VISIBLE);
			noMoreTip.setVisibility(View.GONE);

		} else {
			showLoading(false);
		}

		boolean isNetConnected = ConnectionTools.isNetworkConnected(context);
		if (!isNetConnected) {
			hideLoading();
			if (allCoupons.isEmpty()) {
				emptyTip.setVisibility(View.VISIBLE);
				emptyTip.setText("暂无不可用代金券");
				couponListView.setVisibility(View.GONE);
			}
			ToastUtil.show(context, StringResources
					.getString(StringKey.network_not_connected)
					+ ","
					+ StringResources
							.getString(StringKey.pls_check_net_then_retry));
			return;
		}
		if (queryFutureTask != null) {
			queryFutureTask.cancel(true);
			queryFutureTask = null;
			PayLogger.log("QiHooCouponRecordView",
					"mQueryFutureCouponTask Last load task is interrupted...");
		}
		queryFutureTask = new CouponQueryTask(context,
				new HttpCallback<CouponQueryResult>() {
					@Override
					public void onResult(int localErrCode, String localErrMsg,
							CouponQueryResult httpResp) {
						// This callback calls hideLoading inside each branch instead of once at
						// the top.
						if (httpResp == null) {
							hideLoading();
							if (allCoupons.isEmpty()) {
								emptyTip.setVisibility(View.VISIBLE);
								emptyTip.setText("暂无不可用代金券");
								couponListView.setVisibility(View.GONE);
							}
							return;
						}
						ArrayList records = httpResp.getCoupons();
						PayLogger.log("QiHooCouponRecordView", "mQueryFutureCouponTask records.size() " + records.size());
						// Future paging ends only on a short page; there is no total-count check
						// here.
						if (records.size() < 20) {
							isFutureEnd = true;
							moreButton.setVisibility(View.GONE);
							noMoreTip.setText("无更多不可用券");
							noMoreTip.setVisibility(View.VISIBLE);
						}
						Logger.log("jw", "get future records:"
								+ records.size());
						// Each record goes into both the future list, for the next offset, and the
						// displayed list.
						usingCoupons.addAll(records);
						allCoupons.addAll(records);
						Logger.log("jw",
								"record size:" + allCoupons.size());
						// The loading state is cleared on both branches.
						if (allCoupons.size() <= 0) {
							hideLoading();
							// When neither query returned anything, the no-more note, the empty
							// tip and the outside footer are shown. The list stays hidden as
							// showLoading(true) left it.
							moreButton.setVisibility(View.GONE);
							noMoreTip.setText("无更多不可用券");
							noMoreTip.setVisibility(View.VISIBLE);
							emptyTip.setText("暂无可用代金券");
							emptyTip.setVisibility(View.VISIBLE);
							unavailableTip.setText("查看不可用代金券");
							unavailableTip.setVisibility(View.VISIBLE);
						} else {
							hideLoading();
							couponAdapter.setData(allCoupons);
							emptyTip.setVisibility(View.GONE);
							couponListView.setVisibility(View.VISIBLE);
						}

					}
				});

		// Same page rounding as for using coupons: an offset of 25 becomes page 1, so 20 is sent
		// as the start; an offset of 40 stays 40.
		int page = offset / 20;
		queryFutureTask.execute(new String[] { AccountInfo.getAppKey(),
				AccountInfo.getChannel(), "2", "2", String.valueOf(page * 20) });
	}

	/**
	 * Switches the display to history coupons. Offset 0 clears both the history list and the
	 * displayed list; a nonzero offset appends the next page.
	 */
	public void loadHistoryCoupons(final int offset) {
		// Like the other loaders, calls made while any load is running are ignored, so no pending
		// callback can append into the history list.
		if (isLoading) {
			return;
		}
		// Set before the network check, so the toggle and the more button route to history even if
		// this load fails.
		isShowingUsable = false;
		if (offset == 0) {
			showLoading(true);
			historyCoupons.clear();
			allCoupons.clear();
			couponAdapter.setData(allCoupons);
			isUsingEnd = false;
			moreButton.setVisibility(View.VISIBLE);
			noMoreTip.setVisibility(View.GONE);

		} else {
			showLoading(false);
		}

		boolean isNetConnected = ConnectionTools.isNetworkConnected(context);
		if (!isNetConnected) {
			hideLoading();
			if (allCoupons.isEmpty()) {
				emptyTip.setVisibility(View.VISIBLE);
				emptyTip.setText("暂无不可用代金券");
				couponListView.setVisibility(View.GONE);
			}
			ToastUtil.show(context, StringResources
					.getString(StringKey.network_not_connected)
					+ ","
					+ StringResources
							.getString(StringKey.pls_check_net_then_retry));
			return;
		}
		if (queryHistoryTask != null) {
			queryHistoryTask.cancel(true);
			queryHistoryTask = null;
			PayLogger.log("QiHooCouponRecordView",
					"mQueryHistoryCouponTask Last load task is interrupted...");
		}
		queryHistoryTask = new CouponQueryTask(context,
				new HttpCallback<CouponQueryResult>() {
					@Override
					public void onResult(int localErrCode, String localErrMsg,
							CouponQueryResult httpResp) {
						PayLogger.log("QiHooCouponRecordView", "mQueryHistoryCouponTask httpResp " + httpResp);
						// Loading is cleared before inspecting the response, so a null response
						// also releases the guard.
						hideLoading();
						if (httpResp == null) {
							if (allCoupons.isEmpty()) {
								emptyTip.setVisibility(View.VISIBLE);
								emptyTip.setText("暂无不可用代金券");
								couponListView.setVisibility(View.GONE);
							}
							return;
						}
						ArrayList records = httpResp.getCoupons();
						PayLogger.log("QiHooCouponRecordView", "mQueryHistoryCouponTask records.size() " + records.size());
						// Paging ends on either a short page or reaching historyCount. For
						// example, a historyCount of 45 ends after pages of 20, 20 and 5, and a
						// count of 20 ends after one full page.
						if (records.size() < 20) {
							isHistoryEnd = true;
							moreButton.setVisibility(View.GONE);
							noMoreTip.setText("无更多不可用券");
							noMoreTip.setVisibility(View.VISIBLE);
						}
						Logger.log("jw", "get historyrecords:"
								+ records.size());
						historyCoupons.addAll(records);
						allCoupons.addAll(records);
						if (historyCoupons.size() == historyCount) {
							isHistoryEnd = true;
							moreButton.setVisibility(View.GONE);
							noMoreTip.setText("无更多不可用券");
							noMoreTip.setVisibility(View.VISIBLE);
						}

						// An empty result shows the empty tip and relabels the outside footer so
						// it leads back to the usable list.
						if (allCoupons.size() <= 0) {
							emptyTip.setVisibility(View.VISIBLE);
							emptyTip.setText("暂无不可用代金券");
							unavailableTip.setText("查看可用代金券");
							unavailableTip.setVisibility(View.VISIBLE);
						} else {
							couponAdapter.setData(allCoupons);
							if (offset == 0) {
								couponListView.setSelection(0);
							}
							emptyTip.setVisibility(View.GONE);
							couponListView.setVisibility(View.VISIBLE);
						}
					}
				});

		// Offset 0 sends 0; offset 21 rounds down to page 1 and sends 20.
		int page = offset / 20;
		queryHistoryTask.execute(new String[] { AccountInfo.getAppKey(),
				AccountInfo.getChannel(), "2", "3", String.valueOf(page * 20) });
	}

	/**
	 * Submits the typed code and shows the server's message in a dialog. The button is disabled up
	 * front and re-enabled on network failure, on a null response, or when the message dialog is
	 * dismissed.
	 */
	@SuppressLint("NewApi")
	public void exchangeCoupon() {
		QHStatDo.event("360sdk_coupon_exchange_click", null);
		StatReporter.onEvent(context, "360sdk_coupon_exchange_click");

		exchangeButton.setEnabled(false);
		exchangeButton.setText("兑换中");
		boolean isNetConnected = ConnectionTools.isNetworkConnected(context);
		if (!isNetConnected) {
			ToastUtil.show(context, StringResources
					.getString(StringKey.network_not_connected)
					+ ","
					+ StringResources
							.getString(StringKey.pls_check_net_then_retry));
			exchangeButton.setEnabled(true);
			exchangeButton.setText("兑换");
			return;
		}
		// Both validation failures return through showMessage, whose dismiss listener restores the
		// button.
		if (exchangeCodeInput.getText().toString().isEmpty()) {
			showMessage("兑换码不能为空");
			return;
		} else if (exchangeCodeInput.getText().toString().trim().length() < 8) {
			showMessage("代金券兑换码不正确，请检查您输入的兑换码～");
			return;
		}
		// The final true argument is passed to ExchangeCouponTask along with the callback.
		exchangeTask = new ExchangeCouponTask(context,
				new HttpCallback<ExchangeCouponResult>() {
					@Override
					public void onResult(int localErrCode, String localErrMsg,
							ExchangeCouponResult httpResp) {
						if (httpResp == null) {
							exchangeButton.setEnabled(true);
							exchangeButton.setText("兑换");
							return;
						}
						Coupon newCoupon = httpResp.getCoupon();
						String message = httpResp.getMessage();

						Logger.log("jw", "coupon exchange");
						if (newCoupon != null) {
							exchangeCodeInput.setText("");
							if (allCoupons != null && allCoupons.size() != 0) {
								// A returned coupon goes to the head of whatever list is
								// displayed, whether usable or history rows.
								allCoupons.add(0, newCoupon);
								couponAdapter.setData(allCoupons);
							} else {
								// When the list was empty, the empty tip, the ad and the outside
								// footer are swapped out so the single new coupon is visible.
								allCoupons.add(0, newCoupon);
								couponAdapter.setData(allCoupons);
								emptyTip.setVisibility(View.GONE);
								couponListView.setVisibility(View.VISIBLE);
								adContainer.setVisibility(View.GONE);
								unavailableTip.setVisibility(View.GONE);

							}
						}
						if (message != null) {
							// A literal "ok" from the server is replaced with a success message;
							// any other text is shown as is.
							if (message.equals("ok")) {
								message = "代金券兑换成功，可以去游戏里消费啦~";
							}
							showMessage(message);
						}
					}
				}, true);
		// The untrimmed input text is sent; the earlier check only ensured its trimmed length is
		// at least 8.
		exchangeTask.execute(new String[] { AccountInfo.getAppKey(),
				AccountInfo.getChannel(), exchangeCodeInput.getText().toString() });
	}

	public void refresh() {
		queryCouponTotals();
	}

	/**
	 * Starts a full reload. It has no isLoading guard, and showLoading sets the flag, which blocks
	 * the three loaders until the totals callback clears it.
	 */
	public void queryCouponTotals() {
		showLoading(true);

		// The displayed list is emptied before the request, so a later offset-0 load starts from
		// nothing.
		if (!allCoupons.isEmpty()) {
			allCoupons.clear();
		}

		boolean isNetConnected = ConnectionTools.isNetworkConnected(context);
		if (!isNetConnected) {
			hideLoading();
			if (allCoupons.isEmpty()) {
				emptyTip.setVisibility(View.VISIBLE);
				emptyTip.setText("暂无可用代金券");
				couponListView.setVisibility(View.GONE);
			}
			ToastUtil.show(context, StringResources
					.getString(StringKey.network_not_connected)
					+ ","
					+ StringResources
							.getString(StringKey.pls_check_net_then_retry));
			return;
		}

		new CouponCountTask(context, new HttpCallback<CouponCountResult>() {
			@Override
			public void onResult(int localErrCode, String localErrMsg,
					CouponCountResult httpResp) {
				// hideLoading runs first so the loadUsingCoupons(0) call below is not dropped by
				// its guard.
				hideLoading();
				PayLogger.log("QiHooCouponRecordView", "QueryCouponTotalTask httpResp = " + httpResp);
				PayLogger.log("QiHooCouponRecordView", "QueryCouponTotalTask localErrCode = " + localErrCode + " localErrMsg +" + localErrMsg);
				// A null response or a nonzero result code leaves the screen with loading hidden
				// and nothing else shown.
				if (httpResp == null) {
					return;
				}
				int resultCode = httpResp.getResultCode();
				if (resultCode == 0) {
					usingCount = Integer.valueOf(httpResp.getUsingCount());
					futureCount = Integer.valueOf(httpResp.getFutureCount());
					historyCount = Integer.valueOf(httpResp.getHistoryCount());
					PayLogger.log("QiHooCouponRecordView", "usingCoupon = " + usingCount + " futureCoupon = " + futureCount +
					 " historyCoupon =" + historyCount);
					// A flag of 0 shows the exchange ad instead of loading the list; any other
					// value starts usable paging from offset 0.
					int isOpen = Integer.valueOf(httpResp.getFlag());
					if (isOpen == 0) {
						loadExchangeAd();
					} else {
						loadUsingCoupons(0);
					}
				}
			}
		}).execute(new String[] { AccountInfo.getAppKey(),
				AccountInfo.getChannel() });
	}

	/**
	 * Clears the shared guard and hides both loading indicators, whichever one showLoading used.
	 */
	private void hideLoading() {
		isLoading = false;
		loadingBar.setVisibility(View.GONE);
		loadingTip.setVisibility(View.GONE);
	}

	/**
	 * isAbove true is the first-load style: the full loading tip replaces the list, the empty tip,
	 * the ad and the footer. False shows only the list's own loading bar and keeps the rows
	 * visible.
	 */
	private void showLoading(boolean isAbove) {
		isLoading = true;
		if (isAbove) {
			loadingTip.setVisibility(View.VISIBLE);
			couponListView.setVisibility(View.GONE);
			emptyTip.setVisibility(View.GONE);

			adContainer.setVisibility(View.GONE);
			unavailableTip.setVisibility(View.GONE);
		} else {
			loadingBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
			if (isUsingEnd == false && view.getLastVisiblePosition() == view.getCount() - 1) {
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	private AdLoader adLoader;

	/**
	 * Cancels any pending ad request before starting a new one, so at most one callback from this
	 * loader is expected.
	 */
	private void loadExchangeAd() {
		if (adLoader != null) {
			adLoader.cancel(true);
			adLoader = null;
		}
		if (null == adLoader) {
			adLoader = new AdLoader(context, new AdCallback() {
				@Override
				public void onLoaded(AdListResponse response) {
					// A missing response or a nonzero code shows the empty tip with the outside
					// footer, so the user can still open the other list.
					if (null == response) {
						emptyTip.setText("暂无可用代金券");
						emptyTip.setVisibility(View.VISIBLE);
						unavailableTip.setVisibility(View.VISIBLE);
						return;
					}

					if (response.getCode() != 0) {
						emptyTip.setText("暂无可用代金券");
						emptyTip.setVisibility(View.VISIBLE);
						unavailableTip.setVisibility(View.VISIBLE);
						return;
					}
					// An empty item list returns without changing any view, leaving the state
					// hideLoading set.
					if (response.getItems() == null
							|| response.getItems().size() <= 0) {
						return;
					}
					AdItem ad = null;
					boolean hasExchangeAd = false;
					// Picks the first item whose type is "1" and whose name is
					// float_coupon_exchangecode; other items are skipped.
					for (int i = 0; i < response.getItems().size(); i++) {
						ad = (AdItem) response.getItems().get(i);
						if (ad.getType().equals("1")
								&& ad.getName().equals("float_coupon_exchangecode")) {
							hasExchangeAd = true;
							break;
						}
					}
					if (hasExchangeAd) {
						showAd(ad);
					} else {
						PayLogger.log("QiHooCouponRecordView", "no exchange ad !!!!!!!!!!!!!!");
						emptyTip.setText("暂无可用代金券");
						emptyTip.setVisibility(View.VISIBLE);
						unavailableTip.setVisibility(View.VISIBLE);
						// With no matching ad, the empty tip is shown and routing is reset to the
						// usable side, so the footer click loads history next.
						isShowingUsable = true;
					}
				}
			});
			adLoader.load(context.getPackageName(), AccountInfo.getUserName());
		}
	}

	/**
	 * Shows the given ad in the ad row, reports the impression and keeps the item for the button
	 * click. A null ad changes nothing.
	 */
	public void showAd(AdItem ad) {
		if (null != ad) {
			QHStatDo.event("360sdk_coupon_ad_show", null);
			StatReporter.onEvent(context, "360sdk_coupon_ad_show");
			currentAd = ad;
			EventReporter.report("360FloatSdk_fuli_show_" + ad.getName(),
					adPageTag, context);
			// The icon is loaded through the shared image loader into adIcon; title and
			// description are set directly.
			HeadImageLoader.getInstance(context).loadImage(ad.getIconUrl(), adIcon,
					false);
			adTitle.setText(ad.getTitle());
			adDesc.setText(ad.getDesc());
			adContainer.setVisibility(View.VISIBLE);
			unavailableTip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows a modal message with one confirm button, sized 280dp wide. Dismissing it by the
	 * button, the back key or an outside touch restores the exchange button.
	 */
	public void showMessage(String message) {
		PayDialog payDialog = new PayDialog(context);
		payDialog.setScreenOrientation(context.getResources().getConfiguration().orientation);
		payDialog.setButton("确定", 0xff000000);
		payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				exchangeButton.setEnabled(true);
				exchangeButton.setText("兑换");
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				DisplayUtil.dp(context, 280), LayoutParams.WRAP_CONTENT);
		payDialog.setMessage(message, Gravity.CENTER, lp);
		payDialog.setBackgroundRes(-1073741706);
		// Auto-dismiss is off, so the dialog closes only through cancel, outside touch or its own
		// button handling inside PayDialog.
		payDialog.setAutoDismiss(false);
		payDialog.setCancelable(true);
		payDialog.setCanceledOnTouchOutside(true);
		payDialog.show();
	}

	/**
	 * Asks the input method to show the keyboard for the code field with no flags; it is called
	 * right after the field requests focus.
	 */
	public void showKeyboard() {
		if (exchangeCodeInput != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(exchangeCodeInput, 0);
		}
	}
}
