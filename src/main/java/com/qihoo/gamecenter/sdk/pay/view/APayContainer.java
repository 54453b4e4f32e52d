/*
 * Builds a payment screen as an abstract LinearLayout, lays out its inputs for the chosen channel,
 * and drives each payment attempt through to a single result reported to the host activity. The
 * constructor reads the request Intent in initPayData and then builds either one scrolling form
 * (payLayoutMode 65282) or one tab page per pay type (65281); the abstract hooks supply the
 * header, the voucher click target and the 360bi figures. A tap on the pay button runs onClick,
 * which validates, picks a password route or goes straight to startPay, and hands the channel to
 * PayDelegate. Every outcome comes back through handlePayResponse, which maps it to resultCode and
 * either opens the next step (SMS code, confirm, password), queries the order, or shows a failure
 * dialog. State is shared through the fields and through extras written into payIntent, which the
 * delegate and started activities read; onCallbackFinish reports resultCode to the host at most
 * once.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.PayStatHelper;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.stats.SdkPrefs;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.res.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DebugLogger;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.HashUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.pay.Coupon;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayListener;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayResultCode;
import com.qihoo.gamecenter.sdk.pay.PayOrderTemporary;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.bank.BankIconUtils;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.component.ChangePayTypeView;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogHolder;
import com.qihoo.gamecenter.sdk.pay.component.PayAmountSelectorGrid;
import com.qihoo.gamecenter.sdk.pay.component.PayCardDetailInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayCardInfoInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayHeaderBalanceView;
import com.qihoo.gamecenter.sdk.support.component.PayImgTextView;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.component.PayScrollView;
import com.qihoo.gamecenter.sdk.pay.component.PwdPayDialog;
import com.qihoo.gamecenter.sdk.pay.helper.BankCardStore;
import com.qihoo.gamecenter.sdk.pay.util.PayCheckUtils;
import com.qihoo.gamecenter.sdk.pay.listener.PayAmountListener;
import com.qihoo.gamecenter.sdk.pay.model.BankCard;
import com.qihoo.gamecenter.sdk.pay.flow.ForgetPwdFlow;
import com.qihoo.gamecenter.sdk.pay.pwd.PwdVerifyRequest;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.res.ViewFactory;
import com.qihoo.gamecenter.sdk.pay.task.AliPaySignQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.CreateOrderTask;
import com.qihoo.gamecenter.sdk.pay.task.PayOrderResult;
import com.qihoo.gamecenter.sdk.pay.task.PayPwdStatusTask;
import com.qihoo.gamecenter.sdk.pay.task.SmsCountdownHelper;
import com.qihoo.gamecenter.sdk.pay.util.AmountUtils;
import com.qihoo.gamecenter.sdk.pay.util.ChannelDescBuilder;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback2;
import com.qihoo.gamecenter.sdk.pay.util.PayChannelUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.sdkplugging.update.EventReporter;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Subclasses supply createTopView, setOnClickVouchersListener, isUseQihooBi and getQihooBiAmount,
 * and may override the empty onPayTypeUpdated and onPayTypeChanged. createTopView and
 * setOnClickVouchersListener are called from this class's constructor, so by Java rules they run
 * before a subclass's own field initializers and constructor body.
 */
public abstract class APayContainer extends LinearLayout implements View.OnClickListener, PayAmountListener {
	/**
	 * 65282 when isLandscape() returns true at construction, otherwise 65281; it chooses between
	 * the single-form build and the tab build, and many branches below test it again.
	 */
	protected int payLayoutMode;
	protected long userInputAmount;
	protected String logTag = "APayContainer";
	protected CustButton payButton;
	protected Intent payIntent;
	protected Activity activity;
	protected PayResources resourceHelper;
	protected PayType payType;
	protected boolean stateFlag = false;
	/**
	 * The three coupon states are the only values refreshPayButton stores in currentCouponState
	 * before handing it to onPayTypeChanged; currentCouponState is static, so every instance
	 * shares it.
	 */
	public static String COUPON_HAS = "coupon_has";
	public static String COUPON_HAS_SELECT = "coupon_has_select";
	public static String COUPON_NO = "coupon_no";
	protected static String currentCouponState;
	/**
	 * Starts at -1 in initPayData; handlePayResponse maps ONGOING to -2, FAILURE to 1, SUCCESS to
	 * 0 and the two token codes to their own numbers, and leaves it unchanged for any other
	 * result. onCallbackFinish converts it for the host.
	 */
	private int resultCode;
	private BankCard selectedBankCard;
	private TipPopup tipPopup;
	/**
	 * Holds only bound cards, rebuilt from BankCardStore by loadBoundCards; index 0 is the default
	 * selection and the position used by ChangePayTypeView.
	 */
	private ArrayList<BankCard> bankCardList;
	/**
	 * In the single-form build this is the frame inside the scroll view; in the tab build
	 * showTipAt replaces it with the frame of the current tab before placing a tip.
	 */
	private FrameLayout contentFrame;
	/**
	 * Outer row made by createDaikouRow. In the tab build each tab has its own row, so several
	 * methods point this field at the current tab's row through findTabLayout before using it.
	 */
	private LinearLayout payTypeLayout;
	private LinearLayout tipLayout;
	private LinearLayout rootContainer;
	private LinearLayout inputContainer;
	private PaySMSVerifyBox smsVerifyBox;
	private PayAmountSelectorGrid amountSelectorGrid = null;
	private PayDialog amountDialog = null;
	private TextView faceValueText = null;
	private LinearLayout faceValueLayout = null;
	private LinearLayout selectedBankRow;
	private PayImgTextView selectedBankText;
	private TextView cardTailText;
	private ChangePayTypeView changePayTypeView;
	private PayCardInfoInputor mobileCardInputor;
	private PayCardInfoInputor jcardInputor;
	private PayHeaderBalanceView balanceView;
	private PayCardDetailInputor bankCardDetailInputor;
	private PayCallback2 onBtnClickListener;
	private boolean isBoundCard = false;
	/**
	 * Taken from the payOrderId argument when handlePayResponse receives a confirm, password or
	 * verify code; sent as the first confirm parameter and returned to the SMS box for
	 * BANK_QUICKPAY. Cleared to "" when a session ends in failure or success.
	 */
	private String confirmToken;
	private ImageView activityPicView;
	/**
	 * Detailed result from onPayResultDetail or from the order query. When it is null after a
	 * success or ongoing result, handlePayResponse queries the server instead of reporting
	 * straight away.
	 */
	private PayOrderResult.PayResult payResultInfo;
	/**
	 * Fallback order id: handlePayResponse stores one here when it cannot query yet and uses it
	 * when a later WeChat or 360bi result arrives without an id.
	 */
	private String payOrderId;
	protected String couponId;
	protected String couponAmount;
	protected String couponLimit;
	/**
	 * Coupon objects passed in at construction; the first entry seeds couponId, couponAmount and
	 * couponLimit, and refreshPayButton reads only its size.
	 */
	protected ArrayList couponInfoList;
	protected boolean couponEnabled = true;
	protected boolean qcoinEnabled = true;
	protected String payToken;
	protected PayTypeView payTypeView = null;
	protected ViewPagerTabView payTypeTabs;
	/**
	 * Maps a bank code to its tab index; filled by initTabLayout and read by findTabFrame. A code
	 * that has no tab yields null, which cannot be unboxed to the Integer index.
	 */
	protected HashMap tabIndexMap = new HashMap<>();
	/**
	 * Assigned only here, so getCutoffAmount returns 0 and the cutoff term in validatePayInput
	 * adds nothing.
	 */
	private long cutoffAmount = 0L;
	protected View headerView = null;
	DisplayMetrics displayMetrics;
	/**
	 * Trade number from the delegate's onPayEvent; checkDaikouSignStatus reports and queries with
	 * it.
	 */
	private String tradeNo;
	private List payTypeList;
	private String signUri;
	/**
	 * Set by onPayEvent; checkDaikouSignStatus does nothing until a payment has reached that
	 * event.
	 */
	private boolean payStarted;
	/**
	 * Result of getDaikouThreshold, compared directly with payAmount to decide whether the daikou
	 * choice applies.
	 */
	private int daikouLimit;
	/**
	 * Created only when startPayFlow runs the pending-order check; a message with what 0 (sent
	 * from onActivityResult after a coupon change) rebuilds and restarts the single-channel
	 * payment.
	 */
	private Handler resultHandler;

	/**
	 * resourceHelper must be set before TipPopup is built, because the TipPopup constructor reads
	 * it to style its text.
	 */
	private APayContainer(Context context) {
		super(context);
		logTag = "APayContainer";
		resourceHelper = PayResources.getInstance(context);
		tipPopup = new TipPopup(context);
		setOrientation(VERTICAL);
	}

	/**
	 * The order matters: initPayData sets payIntent, activity and payLayoutMode, which every
	 * builder and startPayFlow read, and the card list must be loaded before initChangePayTypeView
	 * hands it to the chooser.
	 */
	public APayContainer(Activity context, Intent requestIntent, Handler handler, ArrayList data, PayTypeView payTypeView) {
		this(context);
		this.payTypeView = payTypeView;
		this.couponInfoList = data;
		// Only the first coupon in the list becomes the preselected one.
		if (this.couponInfoList != null && this.couponInfoList.size() > 0) {
			setCouponInfo(((Coupon) this.couponInfoList.get(0)).getId(), ((Coupon) this.couponInfoList.get(0)).getAmount(),
					((Coupon) this.couponInfoList.get(0)).getLimit());
		}
		initPayData(context, requestIntent);
		// The single-form build creates the card selector and card detail input but does not
		// attach them; setHorizontalPayType adds them when BANK_QUICKPAY is chosen.
		if (payLayoutMode == 65282) {
			buildHorizontalLayout();
			initCardSelector();
			loadBoundCards();
			initChangePayTypeView();
		} else {
			initTabLayout();
		}
		// payAmount is still 0.0 here, so refreshDaikouButton returns before installing listeners;
		// they are installed later from onPayAmountChanged.
		refreshDaikouButton();
		initVoucherClick();
		// A missing function_code extra gives 0, which goes on to the pending-order check or the
		// default pay type.
		startPayFlow(payIntent.getIntExtra("function_code", 0));
	}

	private void checkPayInProgress(Activity activity, Intent payIntent, CardListCallback callback) {
		// Delegates to AmountUtils, which answers through the callback with the list it finds.
		AmountUtils.checkPendingOrders(activity, payIntent, callback);
	}

	@SuppressLint("HandlerLeak")
	private void startPayFlow(int functionCode) {
		this.functionCode = functionCode;
		// Function codes 1025 and 1029 (the recharge) do nothing here and wait for the user to act
		// on the screen.
		if (functionCode == 1025 || functionCode == 1029) {
			return;
		}
		if (!AmountUtils.isExemptAmount(getPayAmount())) {
			LoadingDialogHolder.INSTANCE.show(activity, StringResources.get(StringKey.pay_on_going));
			checkPayInProgress(activity, payIntent, new CardListCallback() {
				@Override
				public void onCardsReady(List cards) {
					if (cards.size() == 0) {
						LoadingDialogHolder.INSTANCE.dismiss();
						createDefaultPayType(APayContainer.this.functionCode);
					}
				}
			});
			resultHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						createDefaultPayType(APayContainer.this.functionCode);
					}
				}
			};
		} else {
			createDefaultPayType(this.functionCode);
		}
	}

	/**
	 * Builds the fixed payType of the single-channel codes (onPayAmountChanged and
	 * handlePayResponse read it): 1036 is WeChat and 1035 is Alipay.
	 */
	private void createDefaultPayType(int functionCode) {
		if (functionCode == 1036) {
			// Both codes offer the same preset amounts. For any function code other than 1035 and
			// 1036 payType keeps its current value, which may still be null, and is still passed
			// on.
			String[] payAmountList = new String[] { "500", "1000", "2000", "5000", "10000", "20000", "50000", "100000" };
			payType = new PayType("MOBILE_WEIXIN", "微信", 0, 100, 300000, "确认无误后去微信付款", "去微信付款", 1.0F, "360bi",
					payAmountList, null, 0, 5000, 1, 1);
		}
		if (functionCode == 1035) {
			String[] payAmountList = new String[] { "500", "1000", "2000", "5000", "10000", "20000", "50000", "100000" };
			payType = new PayType("zfb", "支付宝", 0, 100, 10000000, "确认无误后去支付宝付款", "去支付宝付款", 1.0F, "360bi",
					payAmountList, null, 0, 5000, 1, 1);
		}
		startPaymentChannel(payType, functionCode);
	}

	/**
	 * Writes the amount and the bank code extras that the delegate reads for the single-channel
	 * codes; note that the Alipay path writes MOBILE_ZFB here, not the zfb code of the PayType.
	 * The amount is saved in every case, even for other codes.
	 */
	private final void recordPayChannel(int functionCode) {
		if (functionCode == 1036) {
			HashMap eventMap = StatReporter.buildParams(new String[] { "payType" }, new String[] { "weiXinPay" });
			StatReporter.onEvent(activity, "360sdk_pay_single_channel_weixin", eventMap);
			payIntent.putExtra("pay_amount", String.valueOf(getPayAmount()));
			payIntent.putExtra("bank_code", "MOBILE_WEIXIN");
		}
		if (functionCode == 1035) {
			HashMap eventMap = StatReporter.buildParams(new String[] { "payType" }, new String[] { "AliPay" });
			StatReporter.onEvent(activity, "360sdk_pay_single_channel_zhifubao", eventMap);
			payIntent.putExtra("pay_amount", String.valueOf(getPayAmount()));
			payIntent.putExtra("bank_code", "MOBILE_ZFB");
		}
		SdkPrefs.savePayAmount(activity.getApplicationContext(), Long.valueOf(getPayAmount()));
	}

	/**
	 * No extra parameters are passed, so the channel works from payIntent alone.
	 */
	private void startPaymentChannel(PayType payType, int functionCode) {
		recordPayChannel(functionCode);
		PayDelegate.INSTANCE.delegatePay(this, activity, payIntent, payType, null, new PayListener() {
			@Override
			public void onPayEvent(String tradeNo, boolean sent, String message) {
				if (sent) {
					LoadingDialogHolder.INSTANCE.dismiss();
				} else {
					LoadingDialogHolder.INSTANCE.show(activity, message);
				}
				payStarted = true;
				APayContainer.this.tradeNo = tradeNo;
			}

			@Override
			public void onPayStart() {
				LoadingDialogHolder.INSTANCE.show(activity, StringResources.get(StringKey.pay_on_going));
			}

			@Override
			public void onVerify(boolean sent, String message) {
				if (sent) {
					LoadingDialogHolder.INSTANCE.dismiss();
				} else {
					LoadingDialogHolder.INSTANCE.show(activity, message);
				}
			}

			@Override
			public void onPayResult(PayResultCode resultCode, String payOrderId, String callBackMessage) {
				LoadingDialogHolder.INSTANCE.dismiss();
				handlePayResponse(resultCode, payOrderId, callBackMessage);
			}

			@Override
			public void onPayResultDetail(PayResultCode resultCode, String payOrderId, String callBackMessage,
					PayOrderResult.PayResult result) {
				// The detail is stored before handlePayResponse runs so that method sees it and
				// reports directly instead of querying the order.
				LoadingDialogHolder.INSTANCE.dismiss();
				payResultInfo = result;
				handlePayResponse(resultCode, payOrderId, callBackMessage);
			}
		});
	}

	/**
	 * Reads the cloud setting as a JSON array and accepts only when its first element equals
	 * ZFB_DAIKOU ignoring case. For example ["zfb_daikou","x"] gives true, ["zfb"] gives false,
	 * and an empty text or an empty array "[]" (get(0) throws JSONException) gives false.
	 */
	private boolean isDaikouChannelJson(String arrayStr) {
		PayLogger.log(logTag, "云控通道arrayStr=" + arrayStr);
		if (TextUtils.isEmpty(arrayStr)) {
			return false;
		}
		try {
			String str = (String) new JSONArray(arrayStr).get(0);
			PayLogger.log(logTag, "云控通道info=" + str);
			if (!str.equalsIgnoreCase("ZFB_DAIKOU")) {
				return false;
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Checked once in initPayData; startPay checks the Alipay package again at the moment of
	 * paying.
	 */
	private boolean alipayInstalled = false;
	/**
	 * Makes refreshAliPayStatus seed the checkbox from isNoPwdPayEnabled only on its first run, so
	 * later refreshes keep the user's choice.
	 */
	boolean checkedInitializedFlag = false;
	private PayDialog payTypeDialog;

	/**
	 * Sets the daikou checkbox, isDaikouChecked, isNormalAlipay and the pay button text for the
	 * current payAmount; it does nothing unless payType is zfb, and it needs the daikou views
	 * cached by setAlipayTipsLayout. Example with daikouLimit 60: payAmount 30 with a signed user
	 * and no-password pay enabled checks the box and shows 立即付款; payAmount 80 hides the box and
	 * shows 去支付宝付款.
	 */
	protected void refreshAliPayStatus(PayType payType) {
		if (payType == null) {
			return;
		}
		if (!"zfb".equals(payType.getBankCode())) {
			return;
		}
		double amount = this.payAmount;
		PayLogger.log(logTag, "->refreshAliPayAndDaiKouStatus:amount=" + amount);
		// True only for a positive amount; zero or negative skips to the end, which just clears
		// isDaikouChecked.
		if (amount != 0.0 && !(amount < 0.0)) {
			if (daikouCheckBox != null && payButton != null && payTypeLayout != null) {
				boolean isRecharge = payIntent.getBooleanExtra("isRecharge", false);
				boolean orderFrom = TextUtils.isEmpty(payIntent.getStringExtra("order_source")) ? false
						: payIntent.getStringExtra("order_source").equals("1");
				DebugLog.log("jw", "isRecharge:" + isRecharge + ",tag:" + orderFrom);
				// Recharge mode always uses plain Alipay, whatever the saved daikou state.
				if (isRecharge) {
					setAlipayTipsLayout(payTypeLayout);
					daikouCheckBox.setChecked(false);
					daikouCheckBox.setVisibility(View.GONE);
					isDaikouChecked = false;
					isNormalAlipay = true;
					payButton.setText("去支付宝付款");
					return;
				}
				// First run only: the box starts from the cloud no-password setting.
				if (!this.checkedInitializedFlag) {
					daikouCheckBox.setChecked(isNoPwdPayEnabled);
					this.checkedInitializedFlag = true;
				}
				// Daikou applies only for 0 < payAmount <= daikouLimit; larger amounts fall to the
				// hide branch after this block.
				if (amount <= daikouLimit && amount > 0.0) {
					// Both preferences are keyed by the qihoo_user_id extra, so each account keeps
					// its own signed and unbound flags.
					isUnbound = PrefUtil.getBoolean(activity, "UnBindAliPayDaiKouStatusFor" + payIntent.getStringExtra("qihoo_user_id"), false);
					isSignedDaikou = PrefUtil.getBoolean(activity, "IsSignAliPayDaiKou" + payIntent.getStringExtra("qihoo_user_id"), false);
					// The block for isUnbound true and the block for isUnbound false make the same
					// decisions, so a change to one must be copied to the other.
					if (isUnbound) {
						if (isSignedDaikou && isNoPwdPayEnabled) {
							daikouCheckBox.setChecked(true);
							isDaikouChecked = true;
							isNormalAlipay = false;
							payButton.setText("立即付款");
							setAlipayTipsLayout(payTypeLayout);
							return;
						}
						if (!isSignedDaikou) {
							// Without the Alipay app an unsigned user cannot sign, so the box is
							// hidden and plain Alipay is used.
							if (!alipayInstalled) {
								daikouCheckBox.setVisibility(View.GONE);
								isDaikouChecked = false;
								isNormalAlipay = true;
								setAlipayTipsLayout(payTypeLayout);
								payButton.setText("去支付宝付款");
								return;
							}
							// A choice saved by the row click listener overrides the initial
							// checkbox state.
							if (AmountUtils.hasDaikouChoice(activity, AccountInfo.getQid())) {
								daikouCheckBox.setChecked(AmountUtils.getDaikouChoice(activity, AccountInfo.getQid()));
							}
							// With isDaikouAvailable true the button text follows the checkbox
							// whichever value isNoPwdPayEnabled has; with isDaikouAvailable false
							// no branch returns and the flags keep their previous values.
							if (isNoPwdPayEnabled && isDaikouAvailable) {
								if (daikouCheckBox.isChecked()) {
									isDaikouChecked = true;
									isNormalAlipay = false;
									payButton.setText("确认开通并付款");
									setAlipayTipsLayout(payTypeLayout);
									return;
								}
								isDaikouChecked = false;
								isNormalAlipay = true;
								payButton.setText("去支付宝付款");
								setAlipayTipsLayout(payTypeLayout);
								return;
							}
							if (!isNoPwdPayEnabled && isDaikouAvailable) {
								if (daikouCheckBox.isChecked()) {
									isDaikouChecked = true;
									isNormalAlipay = false;
									payButton.setText("确认开通并付款");
									setAlipayTipsLayout(payTypeLayout);
									return;
								}
								isDaikouChecked = false;
								isNormalAlipay = true;
								payButton.setText("去支付宝付款");
								setAlipayTipsLayout(payTypeLayout);
								return;
							}
						}
					}
					if (!isUnbound) {
						if (isSignedDaikou && isNoPwdPayEnabled) {
							daikouCheckBox.setChecked(true);
							isDaikouChecked = true;
							isNormalAlipay = false;
							payButton.setText("立即付款");
							setAlipayTipsLayout(payTypeLayout);
							return;
						}
						if (!isSignedDaikou) {
							if (!alipayInstalled) {
								daikouCheckBox.setVisibility(View.GONE);
								isDaikouChecked = false;
								isNormalAlipay = true;
								setAlipayTipsLayout(payTypeLayout);
								payButton.setText("去支付宝付款");
								return;
							}
							if (AmountUtils.hasDaikouChoice(activity, AccountInfo.getQid())) {
								daikouCheckBox.setChecked(AmountUtils.getDaikouChoice(activity, AccountInfo.getQid()));
							}
							if (isNoPwdPayEnabled && isDaikouAvailable) {
								if (daikouCheckBox.isChecked()) {
									isDaikouChecked = true;
									isNormalAlipay = false;
									payButton.setText("确认开通并付款");
									setAlipayTipsLayout(payTypeLayout);
									return;
								}
								isDaikouChecked = false;
								isNormalAlipay = true;
								payButton.setText("去支付宝付款");
								setAlipayTipsLayout(payTypeLayout);
								return;
							}
							if (!isNoPwdPayEnabled && isDaikouAvailable) {
								if (daikouCheckBox.isChecked()) {
									isDaikouChecked = true;
									isNormalAlipay = false;
									payButton.setText("确认开通并付款");
									setAlipayTipsLayout(payTypeLayout);
									return;
								}
								isDaikouChecked = false;
								isNormalAlipay = true;
								payButton.setText("去支付宝付款");
								setAlipayTipsLayout(payTypeLayout);
								return;
							}
						}
					}
					return;
				}
				// Above daikouLimit the daikou option is hidden.
				daikouCheckBox.setVisibility(View.GONE);
				isDaikouChecked = false;
				isNormalAlipay = true;
				setAlipayTipsLayout(payTypeLayout);
				payButton.setText("去支付宝付款");
				return;
			}
			return;
		}
		// A zero or negative amount only clears the daikou choice and leaves the views untouched.
		isDaikouChecked = false;
	}

	/**
	 * Installs click listeners on the daikou row and checkbox only when the views exist, daikou is
	 * available, 0 < payAmount <= daikouLimit, and the Alipay app is installed or the user is
	 * already signed. Once installed, the listeners stay for later amounts; they check the pay
	 * type again at click time.
	 */
	private void refreshDaikouButton() {
		if (daikouCheckBox != null && payButton != null && daikouLayout != null) {
			double amount = this.payAmount;
			if (!isDaikouAvailable) {
				return;
			}
			if (!(amount > daikouLimit) && !(amount <= 0.0)) {
				if (!alipayInstalled && !isSignedDaikou) {
					return;
				}
				daikouLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row may still receive taps after another channel is chosen, so the
						// bank code is checked on every tap.
						if (!"zfb".equals(payType.getBankCode())) {
							return;
						}
						if (!isDaikouAvailable) {
							return;
						}
						// The signed flag is read fresh because checkDaikouSignStatus may have
						// written it since the last tap.
						isSignedDaikou = PrefUtil.getBoolean(activity, "IsSignAliPayDaiKou" + payIntent.getStringExtra("qihoo_user_id"), false);
						if (daikouCheckBox.isChecked()) {
							daikouCheckBox.setChecked(false);
							if (isSignedDaikou) {
								StatReporter.onEvent(activity, "360sdk_pay_alipay_daikou_sign_click_status",
										StatReporter.pairParams("isChecked", "false"));
							} else {
								StatReporter.onEvent(activity, "360sdk_pay_alipay_daikou_unsign_click_status",
										StatReporter.pairParams("isChecked", "false"));
							}
							isDaikouChecked = false;
							isNormalAlipay = true;
							payButton.setText("去支付宝付款");
						} else {
							daikouCheckBox.setChecked(true);
							if (isSignedDaikou) {
								StatReporter.onEvent(activity, "360sdk_pay_alipay_daikou_sign_click_status",
										StatReporter.pairParams("isChecked", "true"));
								isDaikouChecked = true;
								isNormalAlipay = false;
								payButton.setText("立即付款");
							} else {
								StatReporter.onEvent(activity, "360sdk_pay_alipay_daikou_unsign_click_status",
										StatReporter.pairParams("isChecked", "true"));
								isDaikouChecked = true;
								isNormalAlipay = false;
								payButton.setText("确认开通并付款");
							}
						}
						// Only the row listener saves the choice; refreshAliPayStatus restores it
						// through hasDaikouChoice and getDaikouChoice.
						AmountUtils.setDaikouChoiceMade(activity, AccountInfo.getQid(), true);
						AmountUtils.setDaikouChoice(activity, AccountInfo.getQid(), daikouCheckBox.isChecked());
					}
				});
				daikouCheckBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Treats the checkbox's current isChecked() as the user's new choice and
						// sets the button text to match; unlike the row listener it does not save
						// the choice.
						isSignedDaikou = PrefUtil.getBoolean(activity, "IsSignAliPayDaiKou" + payIntent.getStringExtra("qihoo_user_id"), false);
						if (daikouCheckBox.isChecked()) {
							if (isSignedDaikou) {
								StatReporter.onEvent(activity, "360sdk_pay_alipay_daikou_sign_click_status",
										StatReporter.pairParams("isChecked", "true"));
								isDaikouChecked = true;
								isNormalAlipay = false;
								payButton.setText("立即付款");
							} else {
								StatReporter.onEvent(activity, "360sdk_pay_alipay_daikou_unsign_click_status",
										StatReporter.pairParams("isChecked", "true"));
								isDaikouChecked = true;
								isNormalAlipay = false;
								payButton.setText("确认开通并付款");
							}
						} else {
							if (isSignedDaikou) {
								StatReporter.onEvent(activity, "360sdk_pay_alipay_daikou_sign_click_status",
										StatReporter.pairParams("isChecked", "false"));
							} else {
								StatReporter.onEvent(activity, "360sdk_pay_alipay_daikou_unsign_click_status",
										StatReporter.pairParams("isChecked", "false"));
							}
							isDaikouChecked = false;
							isNormalAlipay = true;
							payButton.setText("去支付宝付款");
						}
					}
				});
				return;
			}
			return;
		}
	}

	/**
	 * Everything here depends only on the request, so it runs before any view is built.
	 * isNoPwdPayEnabled is read only when the list has both a zfb and a ZFB_DAIKOU type and
	 * otherwise stays false.
	 */
	private void initPayData(Activity context, Intent requestIntent) {
		this.payIntent = requestIntent;
		this.activity = context;
		payLayoutMode = isLandscape() ? 65282 : 65281;
		resultCode = -1;
		// Screen metrics are kept for onKeyboardLayout, which ignores layouts taller than the
		// screen.
		displayMetrics = new DisplayMetrics();
		((WindowManager) this.activity.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
		payTypeList = PayChannelUtils.getPayTypes(context, requestIntent);
		daikouLimit = getDaikouThreshold(payTypeList);
		hasAlipayType = hasZfbType(payTypeList);
		alipayInstalled = DisplayUtil.isAppInstalled(this.activity, "com.eg.android.AlipayGphone");
		if (hasAlipayType) {
			isDaikouAvailable = hasDaikouType(payTypeList);
			if (isDaikouAvailable) {
				noPwdPayConfig = PrefUtil.getString(this.activity, "no_pwd_pay_array", "", "Pay_config");
				isNoPwdPayEnabled = isDaikouChannelJson(noPwdPayConfig);
			}
		}
	}

	// 代扣通道的金额上限（元），没有代扣通道时为 60
	private int getDaikouThreshold(List list) {
		// The first ZFB_DAIKOU entry wins, with integer division: a maxMoney of 5000 gives 50 and
		// 5099 also gives 50.
		int threshold = 60;
		for (PayType type : (List<PayType>) list) {
			if (type.getBankCode().equalsIgnoreCase("ZFB_DAIKOU")) {
				threshold = type.getMaxMoney() / 100;
				break;
			}
		}
		return threshold;
	}

	public long getQihooAmount() {
		// Reads the qihoo_amount extra as a long through DisplayUtil.toLong.
		return DisplayUtil.toLong(payIntent.getStringExtra("qihoo_amount"));
	}

	/**
	 * Builds the single-form screen: a weighted scroll view holding the form, and below it,
	 * outside the scroll, the ad picture, the pay button and the version text. It is only called
	 * from the constructor with payLayoutMode 65282, so the picture takes the fixed-size branch:
	 * 350dp wide and 350 * 78 / 481 of that high, about 56dp.
	 */
	private void buildHorizontalLayout() {
		int dimension = DisplayUtil.dip2px(activity, 10.0F);
		LinearLayout.LayoutParams scrollViewLayoutParams = newLayoutParams(new int[] { -1 });
		scrollViewLayoutParams.weight = 1.0F;
		PayScrollView scrollView = new PayScrollView(activity);
		addView(scrollView, scrollViewLayoutParams);
		contentFrame = new FrameLayout(activity);
		scrollView.addView(contentFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// 包含header,bottom,tip 的布局（垂直排列）
		contentFrame.addView(buildVerticalLayout(dimension));
		String adPic = payIntent.getStringExtra("ad_pic");
		final String adUrl = payIntent.getStringExtra("ad_url");
		int offsetX = 0;
		int offsetY = 0;
		LinearLayout.LayoutParams picLayoutParams;
		if (payLayoutMode == 65281) {
			picLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			activityPicView = new QihooBiChargeTipImageView(activity);
			activityPicView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			int mWidth = DisplayUtil.dip2px(activity, 350.0F);
			int mHeight = mWidth * 78 / 481;
			picLayoutParams = new LinearLayout.LayoutParams(mWidth, mHeight);
			activityPicView = new ImageView(activity);
		}
		picLayoutParams.topMargin = dimension;
		picLayoutParams.leftMargin = dimension;
		picLayoutParams.rightMargin = dimension;
		picLayoutParams.bottomMargin = dimension;
		activityPicView.setVisibility(View.GONE);
		activityPicView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(adUrl)) {
					QHStatDo.event("360sdk_pay_center_360bi_act_pic_click", null);
					openDetailPage(adUrl);
				}
			}
		});
		// The picture is cached under the hash of its URL in the cache directory; a missing file
		// is downloaded, an existing one is loaded at once. Either way the view stays GONE until
		// setHorizontalPayType shows it for 360bi.
		if (!TextUtils.isEmpty(adPic)) {
			String activityPicPath = activity.getCacheDir() + "/" + HashUtils.hash(adPic);
			if (!new File(activityPicPath).exists()) {
				downloadActPic(adPic, activityPicPath);
			} else {
				PayLogger.log(logTag, "act_pic is exists");
				activityPicDrawable = Drawable.createFromPath(activityPicPath);
				activityPicView.setImageDrawable(activityPicDrawable);
			}
		}
		addView(activityPicView, picLayoutParams);
		// 支付按钮
		LinearLayout.LayoutParams payButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(activity, 45.0F));
		payButtonLayoutParams.topMargin = dimension;
		payButtonLayoutParams.leftMargin = DisplayUtil.dip2px(activity, 25.0F);
		payButtonLayoutParams.rightMargin = DisplayUtil.dip2px(activity, 25.0F);
		payButtonLayoutParams.bottomMargin = dimension / 2;
		payButton = new CustButton(activity);
		payButton.setLayoutParams(payButtonLayoutParams);
		// The button id comes from the PayViewId ordinal, so other code can find the button by
		// that id.
		payButton.setId(PayViewId.GO_PAY_ID.ordinal());
		payButton.setTextColor(-1);
		payButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.textSize(activity, 13.3F));
		resourceHelper.setStateDrawable(payButton, -1073741670, -1073741668, -1073741669);
		payButton.applyTextStyle();
		payButton.applyPressStyle();
		// This container is the click listener, so a tap runs onClick.
		payButton.setOnClickListener(this);
		addView(payButton);
		// 版本号 文本靠右对齐
		LinearLayout.LayoutParams layoutParams = newLayoutParams(new int[] { -1, -2 });
		layoutParams.topMargin = dimension / 8;
		layoutParams.bottomMargin = dimension / 8;
		layoutParams.rightMargin = DisplayUtil.dip2px(activity, 25.0F);
		layoutParams.leftMargin = dimension;
		TextView textView = new TextView(activity);
		textView.setText("1002.1.4");
		textView.setLayoutParams(layoutParams);
		textView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		textView.setTextColor(-5657684);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.textSize(activity, 10.0F));
		addView(textView);
	}

	/**
	 * Order matters: the header first, then the daikou row (stored as payTypeLayout), the input
	 * container and the tip container. Calling setAlipayTipsLayout here caches the daikou
	 * checkbox, tip text and icon views that the other Alipay methods use.
	 */
	private View buildVerticalLayout(int dimension) {
		rootContainer = new LinearLayout(activity);
		rootContainer.setOrientation(VERTICAL);
		rootContainer.setPadding(DisplayUtil.dip2px(getContext(), 25.0F), DisplayUtil.dip2px(getContext(), 15.0F),
				DisplayUtil.dip2px(getContext(), 25.0F), DisplayUtil.dip2px(getContext(), 15.0F));
		rootContainer.addView(createTopView(dimension));
		payTypeLayout = createDaikouRow(rootContainer, dimension, false);
		setAlipayTipsLayout(payTypeLayout);
		inputContainer = new LinearLayout(activity);
		inputContainer.setOrientation(VERTICAL);
		inputContainer.setLayoutParams(newLayoutParams(new int[] { -1 }));
		rootContainer.addView(inputContainer);
		tipLayout = createTipContainer(rootContainer, dimension);
		return rootContainer;
	}

	/**
	 * Called during construction, before subclass fields are initialized.
	 */
	protected abstract View createTopView(int dimension);

	// 行结构：外层容器 -> [勾选框, 提示文字, 问号图标]
	private final LinearLayout createDaikouRow(ViewGroup parent, int dimension, boolean reduceBottomPadding) {
		LinearLayout.LayoutParams layoutParams = newLayoutParams(new int[] { -1 });
		LinearLayout container = new LinearLayout(activity);
		container.setLayoutParams(layoutParams);
		container.setBackgroundColor(-1);
		container.setVisibility(View.GONE);
		container.setOrientation(HORIZONTAL);
		int bottomPadding = 0;
		if (reduceBottomPadding) {
			bottomPadding = 1;
		}
		container.setPadding(0, 0, 0, bottomPadding);
		parent.addView(container);
		LinearLayout.LayoutParams containerParams = newLayoutParams(new int[] { -2, -1 });
		LinearLayout tipContainer = new LinearLayout(activity);
		tipContainer.setLayoutParams(containerParams);
		tipContainer.setBackgroundColor(-1);
		tipContainer.setOrientation(HORIZONTAL);
		container.addView(tipContainer);
		LinearLayout.LayoutParams checkboxParams = newLayoutParams(new int[] { DisplayUtil.dip2px(activity, 15.0F), DisplayUtil.dip2px(activity, 15.0F) });
		checkboxParams.rightMargin = DisplayUtil.dip2px(activity, 4.0F);
		checkboxParams.topMargin = DisplayUtil.dip2px(activity, 3.0F);
		ImageCheckBox cb = new ImageCheckBox(activity);
		cb.setChecked(false);
		cb.setLayoutParams(checkboxParams);
		cb.setVisibility(View.GONE);
		tipContainer.addView(cb);
		LinearLayout.LayoutParams tipParams = newLayoutParams(new int[] { -2 });
		TextView tipView = ViewFactory.createTipTextView(activity, tipParams);
		tipView.setLayoutParams(tipParams);
		tipView.setSingleLine();
		tipView.setPadding(0, 0, 0, dimension);
		tipContainer.addView(tipView);
		LinearLayout.LayoutParams questionParams = newLayoutParams(new int[] { DisplayUtil.dip2px(activity, 16.0F), DisplayUtil.dip2px(activity, 16.0F) });
		questionParams.leftMargin = DisplayUtil.dip2px(activity, 6.0F);
		questionParams.topMargin = DisplayUtil.dip2px(activity, 3.0F);
		ImageView question = new ImageView(activity);
		question.setLayoutParams(questionParams);
		question.setScaleType(ImageView.ScaleType.FIT_XY);
		resourceHelper.setStateDrawable(question, 1073741921, 1073741922, 1073741922);
		tipContainer.addView(question);
		// The question icon shows the channel description dialog.
		question.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRechargeNote();
			}
		});
		return container;
	}

	/**
	 * A 1px bottom padding is used only in mode 65281 with a bottom line; every other case sets it
	 * to 0.
	 */
	void setPayTipPadding(boolean withBottomLine) {
		int bottomPadding = 0;
		if (payLayoutMode == 65281 && payTypeLayout != null && withBottomLine) {
			bottomPadding = 1;
		}
		payTypeLayout.setPadding(0, 0, 0, bottomPadding);
	}

	/**
	 * 提示信息。
	 */
	private final LinearLayout createTipContainer(ViewGroup parent, int dimension) {
		LinearLayout.LayoutParams layoutParams = newLayoutParams(new int[] { -1 });
		layoutParams.topMargin = dimension;
		layoutParams.bottomMargin = dimension;
		LinearLayout tlContainer = new LinearLayout(activity);
		tlContainer.setLayoutParams(layoutParams);
		tlContainer.setVisibility(View.GONE);
		tlContainer.setOrientation(VERTICAL);
		tlContainer.setGravity(Gravity.RIGHT);
		parent.addView(tlContainer);
		LinearLayout.LayoutParams tipParams = newLayoutParams(new int[] { -1 });
		TextView tip = new TextView(activity);
		tip.setLayoutParams(tipParams);
		tip.setTextColor(-10066330);
		tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.textSize(activity, 15.0F));
		tip.setVisibility(View.GONE);
		tip.setLineSpacing(DisplayUtil.dip2px(activity, 4.0F), 1.0F);
		tlContainer.addView(tip);
		LinearLayout.LayoutParams learnMoreParams = newLayoutParams(new int[0]);
		learnMoreParams.topMargin = DisplayUtil.dip2px(activity, 4.0F);
		TextView learnMore = new TextView(activity);
		learnMore.getPaint().setUnderlineText(true);
		learnMore.setLayoutParams(learnMoreParams);
		// The link colour depends on the enabled and pressed states.
		learnMore.setTextColor(new ColorStateList(new int[][] { { 16842910, -16842919 }, { 16842910, 16842919 } },
				new int[] { -16750900, -10066330 }));
		learnMore.setGravity(Gravity.RIGHT);
		learnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRechargeNote();
			}
		});
		learnMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.textSize(activity, 15.0F));
		tlContainer.addView(learnMore);
		return tlContainer;
	}

	/**
	 * Builds the selected-card row, which opens the pay-type chooser when tapped, and the card
	 * detail input. Neither view is attached here; attachCardDetail adds both. The row's grey
	 * background shows through its 1px padding as a border.
	 */
	private final void initCardSelector() {
		DisplayUtil.dip2px(activity, 10.0F);
		newLayoutParams(new int[] { -1 });
		// 银行卡选择行
		LinearLayout.LayoutParams selectorParams = newLayoutParams(new int[] { -1, DisplayUtil.dip2px(activity, 45.0F) });
		LinearLayout layout = new LinearLayout(activity);
		layout.setLayoutParams(selectorParams);
		resourceHelper.setBorderBackground(layout, -1, -3355444, -3355444);
		layout.setOrientation(HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams selectedBankTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		selectedBankText = new PayImgTextView(activity);
		selectedBankText.setLayoutParams(selectedBankTextLayoutParams);
		selectedBankText.setLayoutMode(1);
		selectedBankText.setTextColor(-13421773);
		selectedBankText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.textSize(activity, 16.0F));
		selectedBankText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		selectedBankText.setSingleLine();
		LinearLayout.LayoutParams cardTailTextLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
		cardTailText = new TextView(activity);
		cardTailText.setLayoutParams(cardTailTextLayout);
		cardTailText.setSingleLine();
		cardTailText.setGravity(Gravity.CENTER_VERTICAL);
		cardTailText.setTextColor(-10066330);
		cardTailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.textSize(activity, 14.0F));
		LinearLayout.LayoutParams arrowParams = newLayoutParams(new int[] { DisplayUtil.dip2px(activity, 40.0F), -1 });
		RelativeLayout arrowContainer = new RelativeLayout(activity);
		arrowContainer.setLayoutParams(arrowParams);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(activity, 9.0F), DisplayUtil.dip2px(activity, 15.0F));
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		ImageView imageArrow = new ImageView(activity);
		imageArrow.setLayoutParams(imageParams);
		imageArrow.setScaleType(ImageView.ScaleType.FIT_XY);
		resourceHelper.setStateDrawable(imageArrow, 1073742045, 1073742046, 1073742046);
		arrowContainer.addView(imageArrow);
		layout.addView(selectedBankText);
		layout.addView(cardTailText);
		layout.addView(arrowContainer);
		layout.setOnClickListener(changePayTypeClickListener);
		selectedBankRow = new LinearLayout(activity);
		LinearLayout.LayoutParams selectedBankRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (payLayoutMode == 65282) {
			selectedBankRow.setPadding(1, 1, 1, 0);
			layout.setPadding(DisplayUtil.dip2px(activity, 12.0F), 0, 0, 0);
		} else {
			selectedBankRow.setPadding(0, 0, 0, 1);
		}
		selectedBankRow.setLayoutParams(selectedBankRowParams);
		selectedBankRow.setBackgroundColor(-3355444);
		selectedBankRow.addView(layout);
		LinearLayout.LayoutParams params = newLayoutParams(new int[] { -1 });
		bankCardDetailInputor = new PayCardDetailInputor(activity);
		bankCardDetailInputor.setLayoutMode(payLayoutMode);
		bankCardDetailInputor.setVisibility(View.GONE);
		bankCardDetailInputor.setLayoutParams(params);
		bankCardDetailInputor.setOnInputListener(new PayCallback2() {
			@Override
			public void onCallback(int callbackID, View target, Object... args) {
				switch (callbackID) {
				// The input asks for a pay-button click, for example from its keyboard action.
				case 65291:
					onClick(target);
					break;
				// After a new card binds successfully, the card list is reloaded and the new card
				// is put at index 0 and selected; the store then keeps it (the quick-pay panel and
				// the next payment list it from there). The row shows it through selectedBankCard.
				case 65298: {
					Boolean hasTryConfirm = (Boolean) DisplayUtil.argAt(0, args, Boolean.class);
					BankCard card = bankCardDetailInputor.getBoundCard();
					if (hasTryConfirm != null && hasTryConfirm && card != null) {
						loadBoundCards();
						selectedBankRow.setVisibility(View.VISIBLE);
						bankCardList.add(0, card);
						BankCardStore.getCards().add(0, card);
						selectedBankCard = card;
						changePayTypeView.setBoundCardList(bankCardList, "添加新的银行卡");
						changePayTypeView.setOnSelected(0);
						selectedBankText.setImageDrawable(resourceHelper.getDrawable(BankIconUtils.iconFor(selectedBankCard.getBankId())),
								DisplayUtil.dip2px(getContext(), 16.0F), DisplayUtil.dip2px(getContext(), 16.0F));
						selectedBankText.setText(selectedBankCard.getBankName() + selectedBankCard.getCardTypeName());
						cardTailText.setText(Html.fromHtml("(尾号&nbsp;" + selectedBankCard.getTailNumber()) + ")");
						payButton.setText("下一步");
						if (payLayoutMode == 65282) {
							selectedBankRow.setPadding(1, 1, 1, 0);
							break;
						}
						selectedBankRow.setPadding(0, 0, 0, 1);
					}
					break;
				}
				// The message is passed to the failure dialog unchanged.
				case 65303:
					showPayFailDialog((CharSequence) "access token不可用", (PayOrderResult.PayResult) null);
					break;
				default:
					break;
				}
			}
		});
		bankCardDetailInputor.setOnBindBankCardPotocalClickListener(new PayCardDetailInputor.ProtocolClickListener() {
			@Override
			public void onBindTipClick() {
				showBindCardTip();
			}

			@Override
			public void onProtocolClick() {
				if (ConnectionTools.isNetworkConnected(activity)) {
					openQuickPayAgreement();
				} else {
					ToastUtil.show(activity, StringResources.get(StringKey.network_not_connected));
				}
			}

			@Override
			public void onPhoneTipClick() {
				showReservedPhoneTip();
			}
		});
	}

	/**
	 * Creates the chooser once and refreshes its card list on every call; loadBoundCards must have
	 * filled bankCardList first.
	 */
	private void initChangePayTypeView() {
		if (changePayTypeView == null) {
			changePayTypeView = new ChangePayTypeView(activity, payIntent, ChangePayTypeView.NEW_CARD);
			changePayTypeView.setLayoutMode(1);
		}
		changePayTypeView.setBoundCardList(bankCardList, ChangePayTypeView.NEW_CARD);
		changePayTypeView.setOnSelectListener(new PayCallback2() {
			@Override
			public void onCallback(int callbackID, View target, Object... args) {
				// In tab mode the tip row of the BANK_QUICKPAY tab is the one updated.
				if (payLayoutMode == 65281) {
					payTypeLayout = findTabLayout("BANK_QUICKPAY");
					payTypeLayout = (LinearLayout) payTypeLayout.getChildAt(0);
				}
				// 65295 means a card was picked; its index comes as the first argument, and -1
				// leaves the current card and row as they are. A card without a bindId needs its
				// details entered, so the detail input opens prefilled and the button becomes 下一步.
				if (callbackID == 65295) {
					int idx = Integer.MAX_VALUE;
					if (args != null && args.length > 0 && args[0] instanceof Integer) {
						idx = (Integer) args[0];
					}
					if (idx != -1) {
						selectedBankCard = bankCardList.get(idx);
						BankCard card = bankCardList.get(idx);
						if (TextUtils.isEmpty(card.getBindId())) {
							bankCardDetailInputor.setVisibility(View.VISIBLE);
							setCheckTipText(payTypeLayout, new String[] { "填写银行卡详细信息" });
							bankCardDetailInputor.fillCard(card);
							payButton.setText("下一步");
						} else {
							bankCardDetailInputor.setVisibility(View.GONE);
							setCheckTipText(payTypeLayout, new String[] { "使用已关联的银行卡进行支付" });
							payButton.setText(payType.getActionText());
						}
						selectedBankCard = card;
						selectedBankText.setImageDrawable(resourceHelper.getDrawable(BankIconUtils.iconFor(selectedBankCard.getBankId())),
								DisplayUtil.dip2px(getContext(), 16.0F), DisplayUtil.dip2px(getContext(), 16.0F));
						selectedBankText.setText("使用" + selectedBankCard.getBankName() + selectedBankCard.getCardTypeName());
						cardTailText.setText(new StringBuilder()
								.append((Object) Html.fromHtml("(尾号&nbsp;" + selectedBankCard.getTailNumber()))
								.append(")").append("支付").toString());
					}
					if (payTypeDialog != null) {
						payTypeDialog.dismiss();
					}
				} else {
					// Any other callback id means the new-card entry: the selection is cleared and
					// updateBankCardSection shows an empty detail form.
					selectedBankCard = null;
					QHStatDo.event("360sdk_paycenter_selector_add_newcard_click", null);
					updateBankCardSection(ChangePayTypeView.NEW_CARD);
					if (payTypeDialog != null) {
						payTypeDialog.dismiss();
					}
				}
			}
		});
	}

	/**
	 * Builds a fresh dialog on each tap around the one chooser view. Initialization must already
	 * have run, otherwise it throws.
	 */
	private View.OnClickListener changePayTypeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (changePayTypeView == null) {
				throw new IllegalArgumentException("@APayFloat: initialize must be called before!");
			}
			// An Android view can have only one parent, so the chooser is detached from the dialog
			// that showed it last before it is added to the new one.
			ViewParent parent = changePayTypeView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(changePayTypeView);
			}
			payTypeDialog = new PayDialog(activity);
			payTypeDialog.setLayoutMode(payLayoutMode);
			payTypeDialog.setShowClose(false);
			payTypeDialog.setHeader("选择付款方式", true, false);
			payTypeDialog.setBody(changePayTypeView, DisplayUtil.dip2px(activity, 320.0F), -2);
			payTypeDialog.setDialogBackground(resourceHelper.getDrawable(-1073741706));
			payTypeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			payTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			payTypeDialog.show();
		}
	};
	private CreateOrderTask orderTask;

	/**
	 * 清空
	 */
	private final void resetPayCardArea() {
		if (rootContainer != null) {
			rootContainer.removeView(balanceView);
		}
		if (inputContainer != null) {
			inputContainer.removeAllViews();
		}
		payButton.setEnabled(true);
		if (bankCardDetailInputor != null) {
			bankCardDetailInputor.setValue(PayCardDetailInputor.KEY_SECURITY_CODE, "");
		}
	}

	/**
	 * The row and the detail input must not have a parent yet; setHorizontalPayType clears
	 * inputContainer through resetPayCardArea before calling this.
	 */
	private final void attachCardDetail(ViewGroup layout) {
		layout.addView(selectedBankRow);
		layout.addView(bankCardDetailInputor);
		bankCardDetailInputor.requestFocus();
		bankCardDetailInputor.focusInput();
	}

	/**
	 * The input is created once and reused across channel switches; the face value row is added
	 * above it.
	 */
	private final void attachMobileCardInputor(ViewGroup layout, PayType payType) {
		if (mobileCardInputor == null) {
			mobileCardInputor = new PayCardInfoInputor(activity, true);
			mobileCardInputor.setLayoutMode(payLayoutMode);
			mobileCardInputor.setCallback(new PayCallback2() {
				@Override
				public void onCallback(int callbackID, View focus, Object... args) {
					if (callbackID == 65291) {
						onClick(focus);
					}
				}
			});
		}
		attachFaceValueRow(layout, newLayoutParams(new int[] { -1, DisplayUtil.dip2px(activity, 45.0F) }), payType);
		layout.addView(mobileCardInputor, newLayoutParams(new int[] { -1 }));
		mobileCardInputor.requestFocus();
	}

	private final void attachJcardInputor(ViewGroup layout) {
		if (jcardInputor == null) {
			jcardInputor = new PayCardInfoInputor(activity, false);
			jcardInputor.setLayoutMode(payLayoutMode);
			jcardInputor.setCallback(new PayCallback2() {
				@Override
				public void onCallback(int callbackID, View focus, Object... args) {
					if (callbackID == 65291) {
						onClick(focus);
					}
				}
			});
		}
		layout.addView(jcardInputor, newLayoutParams(new int[] { -1 }));
		jcardInputor.requestFocus();
	}

	/**
	 * Rebuilds the list in place, keeping only bound cards, and resets the selection to the first
	 * of them, or null when none is bound.
	 */
	private final void loadBoundCards() {
		ArrayList cards = BankCardStore.getCards();
		if (bankCardList == null) {
			bankCardList = new ArrayList<>();
		} else {
			bankCardList.clear();
		}
		selectedBankCard = null;
		// 过滤掉未绑定的卡
		for (BankCard card : (ArrayList<BankCard>) cards) {
			if (card.isBound()) {
				bankCardList.add(card);
			}
		}
		if (!bankCardList.isEmpty()) {
			selectedBankCard = bankCardList.get(0);
		}
	}

	private boolean isBoundCardSelected() {
		return selectedBankCard != null && !TextUtils.isEmpty(selectedBankCard.getBindId());
	}

	public final void setUserInputAmount(long userInputAmount) {
		this.userInputAmount = userInputAmount;
	}

	/**
	 * With one text the tip is shown and the question icon hidden; with two or more the icon is
	 * shown too (the mobile card tip passes a second empty text just for that); with none the row
	 * is hidden. The checkbox is hidden in every case.
	 */
	protected final void setCheckTipText(LinearLayout layout, String... tip) {
		if (layout == null) {
			return;
		}
		LinearLayout container = (LinearLayout) layout.getChildAt(0);
		((ImageCheckBox) container.getChildAt(0)).setVisibility(View.GONE);
		TextView tipView = (TextView) container.getChildAt(1);
		ImageView question = (ImageView) container.getChildAt(2);
		if (tip != null && tip.length > 0) {
			layout.setVisibility(View.VISIBLE);
			tipView.setSingleLine();
			tipView.setText(tip[0]);
			question.setVisibility(View.GONE);
			if (tip.length > 1) {
				question.setVisibility(View.VISIBLE);
			}
		} else {
			layout.setVisibility(View.GONE);
			tipView.setText("");
		}
	}

	/**
	 * The four daikou views are cached from the first layout passed in. A later call with a
	 * different layout, such as a tab row or the card input's tip layout, changes that layout's
	 * visibility but writes the tip text into the cached views. The tip text depends on recharge
	 * mode, the range 0 < payAmount <= daikouLimit, daikou availability, the signed flag and
	 * whether the Alipay app is installed.
	 */
	protected final void setAlipayTipsLayout(LinearLayout layout) {
		if (layout == null) {
			return;
		}
		if (daikouLayout == null) {
			daikouLayout = (LinearLayout) layout.getChildAt(0);
		}
		if (daikouCheckBox == null) {
			daikouCheckBox = (ImageCheckBox) daikouLayout.getChildAt(0);
		}
		if (daikouTipText == null) {
			daikouTipText = (TextView) daikouLayout.getChildAt(1);
		}
		if (daikouArrow == null) {
			daikouArrow = (ImageView) daikouLayout.getChildAt(2);
		}
		layout.setVisibility(View.VISIBLE);
		daikouArrow.setVisibility(View.GONE);
		double amount = this.payAmount;
		PayLogger.log(logTag, "->setPayTypeTipsForAlipay:amount=" + amount);
		// A zero or negative amount leaves the checkbox and tip as they were.
		if (amount != 0.0 && !(amount < 0.0)) {
			boolean isRecharge = payIntent.getBooleanExtra("isRecharge", false);
			boolean orderFrom = TextUtils.isEmpty(payIntent.getStringExtra("order_source")) ? false
					: payIntent.getStringExtra("order_source").equals("1");
			if (isRecharge) {
				daikouCheckBox.setVisibility(View.GONE);
				daikouTipText.setText("确认无误后去支付宝付款");
				return;
			}
			if (amount <= daikouLimit && amount > 0.0) {
				if (isDaikouAvailable) {
					isUnbound = PrefUtil.getBoolean(activity, "UnBindAliPayDaiKouStatusFor" + payIntent.getStringExtra("qihoo_user_id"), false);
					isSignedDaikou = PrefUtil.getBoolean(activity, "IsSignAliPayDaiKou" + payIntent.getStringExtra("qihoo_user_id"), false);
					daikouCheckBox.setVisibility(View.VISIBLE);
					if (isSignedDaikou) {
						daikouTipText.setText("使用小额免密支付，享受免密便捷支付体验。");
						return;
					}
					if (!alipayInstalled) {
						daikouTipText.setText("确认无误后去支付宝付款");
						daikouCheckBox.setVisibility(View.GONE);
						return;
					}
					daikouTipText.setText("开通小额免密支付，享受免密便捷支付体验。");
					return;
				}
				daikouCheckBox.setVisibility(View.GONE);
				daikouTipText.setText("确认无误后去支付宝付款");
				return;
			}
			daikouCheckBox.setVisibility(View.GONE);
			daikouTipText.setText("确认无误后去支付宝付款");
			return;
		}
	}

	/**
	 * Case-insensitive match on the bank code; an empty list gives false.
	 */
	private boolean hasDaikouType(List list) {
		boolean found = false;
		for (PayType type : (List<PayType>) list) {
			if (type.getBankCode().equalsIgnoreCase("ZFB_DAIKOU")) {
				found = true;
				break;
			}
		}
		return found;
	}

	private boolean hasZfbType(List list) {
		boolean found = false;
		for (PayType type : (List<PayType>) list) {
			if (type.getBankCode().equalsIgnoreCase("zfb")) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * The first text goes into child 0 as HTML and the second into child 1 as plain text; with no
	 * texts the layout is hidden and both are cleared.
	 */
	protected final void setHtmlTipText(LinearLayout layout, String... tip) {
		if (layout == null) {
			return;
		}
		TextView tipHtml = (TextView) layout.getChildAt(0);
		TextView tipText = (TextView) layout.getChildAt(1);
		if (tip != null && tip.length > 0) {
			layout.setVisibility(View.VISIBLE);
			if (tip.length >= 1) {
				tipHtml.setText(Html.fromHtml(tip[0]));
				tipHtml.setVisibility(View.VISIBLE);
				if (tip.length > 1) {
					tipText.setVisibility(View.VISIBLE);
					tipText.setText(tip[1]);
				} else {
					tipText.setVisibility(View.GONE);
					tipText.setText("");
				}
			}
		} else {
			layout.setVisibility(View.GONE);
			tipHtml.setText("");
			tipText.setText("");
		}
	}

	public void setOnBtnClickListener(PayCallback2 onBtnClickListener) {
		this.onBtnClickListener = onBtnClickListener;
	}

	public void setCouponInfo(String couponId, String couponAmount, String couponLimit) {
		this.couponId = couponId;
		this.couponAmount = couponAmount;
		this.couponLimit = couponLimit;
	}

	public final void setCouponInfoList(ArrayList couponInfoList) {
		this.couponInfoList = couponInfoList;
	}

	// 参数合法性检查
	protected boolean validatePayInput() {
		Pair tipped = null;
		String bankCode = getPayType();
		// The amount left to pay is the order amount minus the coupon (only when amount >= coupon
		// limit) minus the 360bi share when used. Example: amount 10000, coupon 500 with limit
		// 5000, no 360bi gives 9500, which is too large for a maxMoney of 5000. When the coupon
		// and 360bi cover everything, the full amount is compared with maxMoney instead.
		if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode)) {
			Long shouldPayAmount = getPayAmount()
					- (!TextUtils.isEmpty(couponAmount) && getPayAmount() >= getCouponLimit() ? Long.parseLong(couponAmount) : 0L)
					- (isUseQihooBi() ? getQihooBiAmount() : 0L);
			if (shouldPayAmount > 0L && shouldPayAmount > payType.getMaxMoney() || shouldPayAmount <= 0L && payType.getMaxMoney() < getPayAmount()) {
				ToastUtil.show(activity, "支付金额过大，请更改金额或使用其它支付");
				return false;
			}
			// On a new card the first valid tap only requests the SMS code and returns false; the
			// payment itself is started on a later step.
			if (bankCardDetailInputor.isNewCard()) {
				tipped = bankCardDetailInputor.validate();
				if (tipped == null && bankCardDetailInputor.getStep() == 0) {
					bankCardDetailInputor.sendVerify(bankCardDetailInputor.getCardInfo(), getUserId(), getAccessToken());
					return false;
				}
			}
		} else if ("MOBILE_CARD".equalsIgnoreCase(bankCode)) {
			tipped = mobileCardInputor.validate();
		} else if ("JCARD".equalsIgnoreCase(bankCode)) {
			tipped = jcardInputor.validate();
		}
		// first is the field to focus and second is the message shown beside it.
		if (tipped != null) {
			((View) tipped.first).requestFocus();
			showTipAt((String) tipped.second, (View) tipped.first);
			return false;
		}
		// When the loaded 360bi balance is short, the order is saved and the activity restarts
		// itself with function_code 1029, for which startPayFlow only waits for the user. The
		// cutoff term is 0, so the check is amount > coupon (when amount >= limit).
		if (balanceView != null) {
			long balance = balanceView.getBalance();
			if (balanceView.isLoaded() && balance < getPayAmount() && "360bi".equalsIgnoreCase(bankCode)
					&& getPayAmount() > getCutoffAmount() * 100L
							+ (!TextUtils.isEmpty(couponAmount) && getPayAmount() >= getCouponLimit() ? Long.valueOf(couponAmount).longValue() : 0L)) {
				PayLogger.log(logTag, "360bi支付金额:" + getPayAmount());
				payIntent.putExtra("amount", String.valueOf(getPayAmount()));
				payIntent.putExtra("coupon_id", couponId);
				payIntent.putExtra("coupon_amount", couponAmount);
				new PayOrderTemporary.Editor(payIntent).commit();
				PayLogger.log(logTag, "PayOrderTemporary.commit.apporder_id:" + payIntent.getStringExtra("app_order_id"));
				payIntent.putExtra("is_in_sdk_call", true);
				payIntent.putExtra("function_code", 1029);
				activity.startActivity(payIntent);
				activity.finish();
				return false;
			}
		}
		// 扣除代金券和360币后需支付的金额
		Long shouldPayAmount = getPayAmount()
				- (!TextUtils.isEmpty(couponAmount) && getPayAmount() >= getCouponLimit() ? Long.parseLong(couponAmount) : 0L)
				- (isUseQihooBi() ? getQihooBiAmount() : 0L);
		if (shouldPayAmount > 0L && shouldPayAmount > payType.getMaxMoney() || shouldPayAmount <= 0L && payType.getMaxMoney() < getPayAmount()) {
			ToastUtil.show(activity, "支付金额过大，请更改金额或使用其它支付");
			return false;
		}
		return true;
	}

	/**
	 * 页面显示时调用，可刷新一些页面上需要刷新的内容
	 */
	public void refreshPayView() {
		refreshBoundCards();
		refreshPayButton();
		refreshAliPayStatus(payType);
	}

	public void onPayDismiss() {
		onCallbackFinish();
	}

	public int getResultCode() {
		return resultCode;
	}

	/**
	 * Result code 4128 is handled before the request code, using respCode: 1 is success, 0 is
	 * ongoing, anything else or a missing code is failure. The static pendingOrder is the order id
	 * for that result and is cleared afterwards. data must be non-null on this path.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 4128) {
			String respCode = data.getExtras().getString("respCode");
			String respMessage = data.getExtras().getString("respMessage");
			PayResultCode payResultCode;
			String msg;
			if (!TextUtils.isEmpty(respCode)) {
				if ("1".equals(respCode)) {
					payResultCode = PayResultCode.SUCCESS;
					msg = "";
					QHStatDo.event("360sdk_weixin_success", SdkPrefs.successParams(activity));
					StatReporter.onSimpleEvent(activity, "360sdk_pay_wxpay_success");
				} else if ("0".equals(respCode)) {
					payResultCode = PayResultCode.ONGOING;
					msg = "支付进行中";
				} else {
					payResultCode = PayResultCode.FAILURE;
					if (isOrderPay()) {
						msg = StringResources.get(StringKey.retry_for_recharge_order);
					} else {
						msg = StringResources.get(StringKey.retry_for_recharge);
					}
					QHStatDo.event("360sdk_weixin_fail", SdkPrefs.failParams(TextUtils.isEmpty(respMessage) ? msg : respMessage));
					StatReporter.onEvent(activity, "360sdk_pay_wxpay_fail",
							StatReporter.reasonParams(TextUtils.isEmpty(respMessage) ? msg : respMessage));
				}
			} else {
				payResultCode = PayResultCode.FAILURE;
				if (isOrderPay()) {
					msg = StringResources.get(StringKey.retry_for_recharge_order);
				} else {
					msg = StringResources.get(StringKey.retry_for_recharge);
				}
				QHStatDo.event("360sdk_weixin_fail", SdkPrefs.failParams(msg));
				StatReporter.onEvent(activity, "360sdk_pay_wxpay_fail", StatReporter.reasonParams(msg));
			}
			LoadingDialogHolder.INSTANCE.dismiss();
			handlePayResponse(payResultCode, pendingOrder, msg);
			pendingOrder = null;
			return;
		}
		switch (requestCode) {
		// Request 2 may carry pay_state: 700 and 800 update the stored password state before
		// result code 100 is read as success.
		case 2: {
			if (data != null) {
				int pwdCode = data.getIntExtra("pay_state", 0);
				PayLogger.log(logTag, "360bi success pwd_code:" + pwdCode);
				if (pwdCode == 700) {
					PayCheckUtils.setPwdState(1);
				} else if (pwdCode == 800) {
					PayCheckUtils.setPwdState(0);
				}
			}
			PayResultCode payResultCode;
			String msg;
			if (resultCode == 100) {
				payResultCode = PayResultCode.SUCCESS;
				msg = "";
				QHStatDo.event("360sdk_360bi_pay_success", SdkPrefs.successParams(activity));
			} else {
				payResultCode = PayResultCode.FAILURE;
				if (isOrderPay()) {
					msg = StringResources.get(StringKey.retry_for_recharge_order);
				} else {
					msg = StringResources.get(StringKey.retry_for_recharge);
				}
				QHStatDo.event("360sdk_360bi_pay_fail", SdkPrefs.failParams(msg));
			}
			LoadingDialogHolder.INSTANCE.dismiss();
			handlePayResponse(payResultCode, "", msg);
			break;
		}
		// The new coupon is stored, and for the single-channel codes the payment is restarted
		// through resultHandler with the new coupon extras.
		case 108:
			if (data != null) {
				setCouponInfo(data.getStringExtra("coupon_id"), data.getStringExtra("coupon_amount"),
						data.getStringExtra("coupon_limit"));
				if (resultHandler != null && (functionCode == 1036 || functionCode == 1035)) {
					payIntent.putExtra("coupon_id", couponId);
					payIntent.putExtra("coupon_amount", couponAmount);
					Message msg = Message.obtain();
					msg.what = 0;
					if (resultHandler != null) {
						resultHandler.sendMessage(msg);
					}
				}
			}
			break;
		case 1048577: {
			PayResultCode resultCode2;
			String msg2;
			// Result code 1 counts as success; anything else is failure with the retry message.
			if (resultCode == 1) {
				resultCode2 = PayResultCode.SUCCESS;
				msg2 = "";
			} else {
				resultCode2 = PayResultCode.FAILURE;
				if (isOrderPay()) {
					msg2 = StringResources.get(StringKey.retry_for_recharge_order);
				} else {
					msg2 = StringResources.get(StringKey.retry_for_recharge);
				}
			}
			LoadingDialogHolder.INSTANCE.dismiss();
			handlePayResponse(resultCode2, "", msg2);
			break;
		}
		default:
			break;
		}
	}

	public void setPayorderId(String payOrderId) {
		this.payOrderId = payOrderId;
	}

	/**
	 * 显示指定支付方式
	 */
	public void setQihooPayType(PayType payType) {
		if (payLayoutMode == 65281) {
			setVerticalPayType(payType);
		} else {
			setHorizontalPayType(payType);
		}
	}

	/**
	 * 选择一个支付TAB
	 */
	public void selectPayTab(int position) {
		if (payTypeTabs != null) {
			payTypeTabs.selectTab(position);
		}
	}

	/**
	 * 设置竖屏下指定的支付类型
	 */
	public void setVerticalPayType(PayType payType) {
		this.payType = payType;
		String bankCode = payType.getBankCode();
		if (!"zfb".equalsIgnoreCase(bankCode)) {
			payButton.setText(payType.getActionText());
		} else {
			refreshAliPayStatus(payType);
		}
		couponEnabled = false;
		boolean isEableCoupon = payType.getPriority() == 1;
		PayLogger.log("APayContainer", "setQihooPayType_isEableCoupon:" + isEableCoupon);
		if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode)) {
			if (isEableCoupon) {
				couponEnabled = true;
			}
			refreshBoundCards();
			if (bankCardList != null && !bankCardList.isEmpty()) {
				QHStatDo.event("360sdk_bank_card_binded_show", null);
			} else {
				QHStatDo.event("360sdk_bank_card_show", null);
			}
		} else if ("zfb".equalsIgnoreCase(bankCode)) {
			if (payLayoutMode == 65281) {
				payTypeLayout = findTabLayout("zfb");
				payTypeLayout = (LinearLayout) payTypeLayout.getChildAt(0);
			}
			if (isEableCoupon) {
				couponEnabled = true;
			}
			QHStatDo.event("360sdk_alipay_show", null);
		} else if ("MOBILE_WEIXIN".equalsIgnoreCase(bankCode)) {
			if (payLayoutMode == 65281) {
				payTypeLayout = findTabLayout("MOBILE_WEIXIN");
				payTypeLayout = (LinearLayout) payTypeLayout.getChildAt(0);
			}
			QHStatDo.event("360sdk_weixin_show", null);
		} else if ("MOBILE_CARD".equalsIgnoreCase(bankCode)) {
			QHStatDo.event("360sdk_mobile_card_show", null);
			if (payLayoutMode == 65281) {
				payTypeLayout = findTabLayout("MOBILE_CARD");
				payTypeLayout = (LinearLayout) payTypeLayout.getChildAt(0);
			}
			setCheckTipText(payTypeLayout, new String[] { StringResources.get(StringKey.pay_mobile_card_tips), "" });
			setHtmlTipText(tipLayout, payType.getTip(), StringResources.get(StringKey.pay_learn_more));
			mobileCardInputor.setVisibility(View.VISIBLE);
			mobileCardInputor.requestFocus();
		} else if ("JCARD".equalsIgnoreCase(bankCode)) {
			QHStatDo.event("360sdk_jcard_show", null);
			if (payLayoutMode == 65281) {
				payTypeLayout = findTabLayout("JCARD");
				payTypeLayout = (LinearLayout) payTypeLayout.getChildAt(0);
			}
			setCheckTipText(payTypeLayout, new String[] { StringResources.get(StringKey.pay_jcard_input_tips) });
		}
		refreshPayButton();
		onPayTypeUpdated();
	}

	/**
	 * 设置横屏下的支付方式
	 */
	public void setHorizontalPayType(PayType payType) {
		hideTipPopup();
		inputContainer.setVisibility(View.VISIBLE);
		payTypeLayout.setVisibility(View.VISIBLE);
		// The row is emptied and hidden here; the zfb branch makes it visible again through
		// setAlipayTipsLayout.
		setCheckTipText(payTypeLayout, new String[0]);
		resetPayCardArea();
		setHtmlTipText(tipLayout, new String[0]);
		activityPicView.setVisibility(View.GONE);
		this.payType = payType;
		String bankCode = payType.getBankCode();
		if (!"zfb".equalsIgnoreCase(bankCode)) {
			payButton.setText(payType.getActionText());
		} else {
			refreshAliPayStatus(payType);
		}
		couponEnabled = false;
		this.qcoinEnabled = false;
		boolean isEableCoupon = isCouponSupported();
		boolean isEnableQcoin = isQcoinSupported();
		PayLogger.log("APayContainer", "setQihooPayType_bankCode:" + bankCode);
		PayLogger.log("APayContainer", "setQihooPayType_isEableCoupon+isEnableQcoin:" + isEableCoupon + isEnableQcoin);
		if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode)) {
			if (isEableCoupon) {
				couponEnabled = true;
			}
			if (isEnableQcoin) {
				this.qcoinEnabled = true;
			}
			attachCardDetail((ViewGroup) inputContainer);
			refreshBoundCards();
			if (bankCardList != null && !bankCardList.isEmpty()) {
				QHStatDo.event("360sdk_bank_card_binded_show", null);
			} else {
				QHStatDo.event("360sdk_bank_card_show", null);
			}
		} else if ("zfb".equalsIgnoreCase(bankCode)) {
			if (isEableCoupon) {
				couponEnabled = true;
			}
			if (isEnableQcoin) {
				this.qcoinEnabled = true;
			}
			setAlipayTipsLayout(payTypeLayout);
			QHStatDo.event("360sdk_alipay_show", null);
		} else if ("MOBILE_WEIXIN".equalsIgnoreCase(bankCode)) {
			if (isEableCoupon) {
				couponEnabled = true;
			}
			if (isEnableQcoin) {
				this.qcoinEnabled = true;
			}
			setCheckTipText(payTypeLayout, new String[] { payType.getTip() });
			QHStatDo.event("360sdk_weixin_show", null);
		} else if ("MOBILE_CARD".equalsIgnoreCase(bankCode)) {
			if (isEableCoupon) {
				couponEnabled = true;
			}
			if (isEnableQcoin) {
				this.qcoinEnabled = true;
			}
			QHStatDo.event("360sdk_mobile_card_show", null);
			setCheckTipText(payTypeLayout, new String[] { StringResources.get(StringKey.pay_mobile_card_tips), "" });
			setHtmlTipText(tipLayout, payType.getTip());
			attachMobileCardInputor(inputContainer, payType);
		} else if ("JCARD".equalsIgnoreCase(bankCode)) {
			if (isEableCoupon) {
				couponEnabled = true;
			}
			if (isEnableQcoin) {
				this.qcoinEnabled = true;
			}
			QHStatDo.event("360sdk_jcard_show", null);
			attachJcardInputor(inputContainer);
			setCheckTipText(payTypeLayout, new String[] { StringResources.get(StringKey.pay_jcard_input_tips) });
		} else if ("360bi".equalsIgnoreCase(bankCode)) {
			if (isEableCoupon) {
				couponEnabled = true;
			}
			if (isEnableQcoin) {
				this.qcoinEnabled = true;
			}
			// Shows the cached ad picture for 360bi; a missing file keeps it hidden, and
			// downloadActPic shows it once its download finishes if 360bi is still the pay type.
			PrefUtil.putBoolean(activity, "act_config_is_show", false);
			QHStatDo.event("360sdk_360bi_show", null);
			setHtmlTipText(tipLayout, payType.getTip());
			String adPic = payIntent.getStringExtra("ad_pic");
			PayLogger.log(logTag, "add 360bi type： path_:");
			if (!TextUtils.isEmpty(adPic)) {
				String activityPicPath = activity.getCacheDir() + "/" + HashUtils.hash(adPic);
				if (!new File(activityPicPath).exists()) {
					activityPicView.setVisibility(View.GONE);
				} else {
					PayLogger.log(logTag, "act_pic is exists");
					activityPicDrawable = Drawable.createFromPath(activityPicPath);
					activityPicView.setImageDrawable(activityPicDrawable);
					activityPicView.setVisibility(View.VISIBLE);
					QHStatDo.event("360sdk_pay_center_360bi_act_pic_show", null);
				}
			}
		}
		refreshPayButton();
		onPayTypeUpdated();
	}

	/**
	 * 需要刷新页面上的内容时处理
	 */
	public void onPayTypeUpdated() {
	}

	/**
	 * In mode 65281 the dialog body is a square of the shorter screen side minus 60dp: a 1080 x
	 * 1920 px screen at density 3 gives 1080 - 180 = 900 px. In the other mode the width is the
	 * shorter side and the height wraps the content.
	 */
	private final void showRechargeNote() {
		PayDialog dialog = new PayDialog(activity);
		dialog.setLayoutMode(payLayoutMode);
		dialog.setBackgroundRes(-1073741706);
		dialog.setTitle(payType.getPayTypeName() + "充值说明");
		int width = -2;
		int height = -2;
		int mDimension = Math.min(activity.getWindowManager().getDefaultDisplay().getWidth(),
				activity.getWindowManager().getDefaultDisplay().getHeight());
		if (payLayoutMode == 65281) {
			mDimension -= DisplayUtil.dip2px(activity, 60.0F);
			height = mDimension;
		} else {
			height = -2;
		}
		dialog.setMessage(ChannelDescBuilder.build(activity, payIntent, payType), new LinearLayout.LayoutParams(mDimension, height));
		dialog.show();
	}

	/**
	 * The error detail's tip is appended after a full stop, and its help text turns the body into
	 * a linked message. The OK button reports the result and closes the activity; the dialog
	 * cannot be dismissed any other way. If the host is already finishing once show() returns, the
	 * exit runs at once.
	 */
	private final void showPayFailDialog(CharSequence tip, PayOrderResult.PayResult errorInfo) {
		if (errorInfo != null && !TextUtils.isEmpty(errorInfo.getTip())) {
			tip = tip + "。" + errorInfo.getTip();
		}
		PayDialog dialog = new PayDialog(activity);
		dialog.setLayoutMode(payLayoutMode);
		dialog.setTitle("支付失败");
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCallbackFinish();
				activity.finish();
			}
		}, -1073741670, -1073741668);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setBackgroundRes(-1073741706);
		View payFailView;
		if (errorInfo != null && !TextUtils.isEmpty(errorInfo.getHelpText())) {
			payFailView = dialog.createLinkedMessageView(tip, 17, errorInfo.getHelpText());
		} else {
			payFailView = dialog.createMessageView(tip, 17);
		}
		dialog.setBody(payFailView, DisplayUtil.dip2px(activity, 300.0F), -2);
		dialog.show();
		if (dialog.isHostFinishing()) {
			onExceptionFinish();
		}
	}

	/**
	 * Reports the result through onPayDismiss before closing the activity and dropping the
	 * dispatcher's activity reference.
	 */
	public void onExceptionFinish() {
		PayLogger.log(logTag, "onExceptionFinish");
		onPayDismiss();
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
		DispatcherPay.clearActivityRef();
	}

	protected final void resetSmsVerify() {
		if (smsVerifyBox != null) {
			smsVerifyBox.resetCountdown();
		}
	}

	/**
	 * Shows the SMS code dialog. One verify box is reused across dialogs: it is created with its
	 * data getter on first use and otherwise detached from the old dialog and cleared. For
	 * BANK_QUICKPAY the getter gives the confirm token, and either the bound card's mobile with no
	 * card number or the number and mobile typed into the detail input. isSendCode requests a new
	 * code; false only restarts the countdown.
	 */
	protected final void showSmsVerifyDialog(final String tips, final boolean isSendCode, final int length) {
		DebugLogger.log("@PayFloat", tips + " NeedRequest: " + isSendCode + " | Length: " + length);
		final PayDialog dialog = new PayDialog(activity);
		if (smsVerifyBox == null) {
			smsVerifyBox = new PaySMSVerifyBox(activity);
			smsVerifyBox.setLayoutMode(65281);
			smsVerifyBox.setGravity(Gravity.CENTER);
			smsVerifyBox.setVerifyDataGetter(new PaySMSVerifyBox.VerifyDataGetter() {
				@Override
				public String getConfirmToken() {
					if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
						return confirmToken;
					}
					return null;
				}

				@Override
				public String getAmount() {
					return String.valueOf(getPayAmount());
				}

				@Override
				public String getCardNumber() {
					if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
						return isBoundCardSelected() ? null
								: bankCardDetailInputor.getValue(PayCardDetailInputor.KEY_CARD_NUMBER).replaceAll(" ", "");
					}
					return null;
				}

				@Override
				public String getMobile() {
					if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
						return isBoundCardSelected() ? selectedBankCard.getMobile()
								: bankCardDetailInputor.getValue(PayCardDetailInputor.KEY_MOBILE);
					}
					return null;
				}
			});
		} else {
			ViewParent parent = smsVerifyBox.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(smsVerifyBox);
			}
			smsVerifyBox.setVerify("");
		}
		smsVerifyBox.setPayType(getPayType());
		smsVerifyBox.setParams(payIntent);
		smsVerifyBox.prepare();
		smsVerifyBox.setVerifyTips(tips);
		smsVerifyBox.setCallback(new PayCallback2() {
			@Override
			public void onCallback(int callbackID, View focus, Object... args) {
				switch (callbackID) {
				// 65287 arrives as the code is typed and enables the pay button only for a
				// complete code; 65291 pays at once.
				case 65287:
					dialog.setPositiveEnabled(smsVerifyBox.isCodeComplete());
					break;
				case 65291:
					dialog.dismiss();
					if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
						startPay(new String[] { "do_pay_confirm" });
						break;
					}
					startPay(new String[0]);
					break;
				default:
					break;
				}
			}
		});
		if (isSendCode) {
			smsVerifyBox.requestCode(activity);
		} else {
			// 只开始计时
			smsVerifyBox.startCountdown(false);
		}
		smsVerifyBox.setSMSVerifyLength(length);
		dialog.setLayoutMode(payLayoutMode);
		dialog.setBackgroundRes(-1073741706);
		dialog.setHeaderWithClose("输入校验码", true);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setBody(smsVerifyBox, DisplayUtil.dip2px(activity, 310.0F), -2);
		dialog.setPositiveButton("立即支付", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no network the dialog is kept open so the user can retry.
				if (!ConnectionTools.isNetworkConnected(activity)) {
					ToastUtil.show(activity, "网络环境不通");
					dialog.setDismissOnClick(false);
					return;
				}
				if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
					startPay(new String[] { "do_pay_confirm" });
				} else {
					startPay(new String[0]);
				}
			}
		}, -1073741670, -1073741668, -1073741669);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface di) {
				if (smsVerifyBox != null) {
					smsVerifyBox.setVerify("");
				}
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface di) {
				// Cancelling during quick pay asks whether to stop, and continuing reopens this
				// dialog without requesting a new code.
				if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
					showContinuePayDialog(new Runnable() {
						@Override
						public void run() {
							showSmsVerifyDialog(tips, false, length);
						}
					});
				}
			}
		});
		dialog.setPositiveEnabled(smsVerifyBox.isCodeComplete());
		dialog.show();
	}

	/**
	 * -1 and -2 are the Android MATCH_PARENT and WRAP_CONTENT values. One size gives that width
	 * with wrapped height, so {-1} gives MATCH_PARENT x WRAP_CONTENT; two sizes give width and
	 * height; none gives WRAP_CONTENT both ways.
	 */
	protected final LinearLayout.LayoutParams newLayoutParams(int... sizes) {
		if (sizes != null && sizes.length > 0) {
			if (sizes.length == 1) {
				return new LinearLayout.LayoutParams(sizes[0], LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			return new LinearLayout.LayoutParams(sizes[0], sizes[1]);
		}
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility != View.VISIBLE) {
			bankCardDetailInputor.setValue(PayCardDetailInputor.KEY_SECURITY_CODE, "");
		}
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			hideTipPopup();
		}
		return super.dispatchTouchEvent(ev);
	}

	protected void updateCardTipFromDetail() {
		setAlipayTipsLayout(bankCardDetailInputor.getTipLayout());
	}

	/**
	 * Outside recharge mode and order_source 1, it works out whether the coupon and 360bi cover
	 * the amount and sets the tip row, input visibility and button text to match, then publishes
	 * the coupon state. The coupon counts only when the amount reaches its limit and the pay type
	 * supports coupons. Example: amount 1000, coupon 500 with no limit, 360bi 600 gives 1000 <=
	 * 1100, so the inputs are hidden and the button shows 立即支付.
	 */
	protected final void refreshPayButton() {
		if (!isRechargeMode() && !isOrderSourceOne()) {
			long amount = getPayAmount();
			long couponBonus = !TextUtils.isEmpty(couponAmount) && amount - getCouponLimit() >= 0L && isCouponSupported()
					? DisplayUtil.toLong(couponAmount) : 0L;
			long biBonus = isUseQihooBi() && isQcoinSupported() ? getQihooBiAmount() : 0L;
			if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
				// In tab mode the tab frame's first child is the tip row and its second the input
				// container.
				if (payLayoutMode == 65281) {
					payTypeLayout = findTabLayout("BANK_QUICKPAY");
					inputContainer = (LinearLayout) payTypeLayout.getChildAt(1);
					payTypeLayout = (LinearLayout) payTypeLayout.getChildAt(0);
				}
				if (amount <= couponBonus + biBonus && !AmountUtils.isExemptAmount(amount)) {
					setCheckTipText(payTypeLayout, new String[] { "余额充足，可用余额支付" });
					if (inputContainer != null) {
						inputContainer.setVisibility(View.GONE);
						updateCardTipFromDetail();
					}
					setPayTipPadding(false);
					payButton.setText("立即支付");
				} else {
					if (inputContainer != null) {
						inputContainer.setVisibility(View.VISIBLE);
					}
					setPayTipPadding(true);
					payTypeLayout.setVisibility(View.VISIBLE);
					// A selected card without a bindId still needs details, a null selection means
					// a new card, and anything else is a bound card, whose position is pushed to
					// the chooser (0 when it is not in the list).
					if (selectedBankCard != null && TextUtils.isEmpty(selectedBankCard.getBindId())) {
						setCheckTipText(payTypeLayout, new String[] { "填写银行卡详细信息" });
						payButton.setText("下一步");
					} else if (selectedBankCard == null) {
						setCheckTipText(payTypeLayout, new String[] { "支持工、招、建、中、农等主流银行卡" });
						payButton.setText("下一步");
					} else {
						setCheckTipText(payTypeLayout, new String[] { "使用已关联的银行卡进行支付" });
						payButton.setText(payType.getActionText());
						int idx = 0;
						if (bankCardList != null) {
							idx = bankCardList.indexOf(selectedBankCard);
						}
						changePayTypeView.setOnSelected(idx == -1 ? 0 : idx);
					}
				}
			} else if ("zfb".equalsIgnoreCase(getPayType()) || "MOBILE_WEIXIN".equalsIgnoreCase(getPayType())) {
				if (amount <= couponBonus + biBonus && !AmountUtils.isExemptAmount(amount)) {
					setCheckTipText(payTypeLayout, new String[] { "余额充足，可用余额支付" });
					payButton.setText("立即支付");
				} else {
					setCheckTipText(payTypeLayout, new String[] { payType.getTip() });
					payButton.setText(payType.getActionText());
				}
			}
			// COUPON_HAS_SELECT when a coupon is counted, COUPON_HAS when coupons exist but none
			// applies, COUPON_NO when there are none.
			if (couponInfoList != null && couponInfoList.size() > 0) {
				if (couponBonus > 0L) {
					currentCouponState = COUPON_HAS_SELECT;
					onPayTypeChanged(currentCouponState);
				} else {
					currentCouponState = COUPON_HAS;
					onPayTypeChanged(currentCouponState);
				}
			} else {
				currentCouponState = COUPON_NO;
				onPayTypeChanged(currentCouponState);
			}
		} else {
			currentCouponState = COUPON_NO;
			onPayTypeChanged(currentCouponState);
		}
	}

	protected void onPayTypeChanged(String couponState) {
	}

	private boolean sessionStarted = false;
	private PayPwdStatusTask pwdStatusTask;
	private PwdPayDialog pwdDialog;
	private Runnable pendingAction;

	/**
	 * Creates the app order first for recharge mode. A running task blocks a second request, and
	 * the field is cleared when the callback ends. 65313 carries the new order id, which is stored
	 * as app_order_id before doPay; afterwards the password state and the pay_pwd_switch
	 * preference are set to 1. Any other id fails the payment.
	 */
	private void requestOrderThenPay(final String... params) {
		if (orderTask != null) {
			return;
		}
		orderTask = new CreateOrderTask(activity, payIntent);
		orderTask.setCallback(new PayCallback2() {
			@Override
			public void onCallback(int callbackID, View target, Object... args) {
				if (callbackID == 65313) {
					sessionStarted = true;
					String payorderId = (String) args[0];
					payIntent.putExtra("app_order_id", payorderId);
					doPay(params);
					PayCheckUtils.setPwdState(1);
					PrefUtil.putInt(activity, "pay_pwd_switch", 1);
				} else {
					sessionStarted = false;
					handlePayResponse(PayResultCode.FAILURE, null, "获取订单失败");
				}
				orderTask = null;
			}
		});
		orderTask.start();
	}

	/**
	 * Disables the pay button until handlePayResponse, resetPayCardArea or checkDaikouSignStatus
	 * enables it again. Recharge mode without a session creates the order first; Alipay with
	 * daikou chosen and the app installed first fetches signing data; all other cases pay at once.
	 */
	public void startPay(final String... params) {
		if (!ConnectionTools.isNetworkConnected(activity)) {
			LoadingDialogHolder.INSTANCE.dismiss();
			ToastUtil.show(activity, "网络环境不通");
			return;
		}
		String bankCode = payType.getBankCode();
		payButton.setEnabled(false);
		if (isRechargeMode() && !sessionStarted) {
			requestOrderThenPay(params);
		} else if ("zfb".equalsIgnoreCase(bankCode) && isDaikouAvailable && isDaikouChecked
				&& DisplayUtil.isAppInstalled(activity, "com.eg.android.AlipayGphone")) {
			LoadingDialogHolder.INSTANCE.show(activity, StringResources.get(StringKey.pay_on_going));
			new AliPaySignQueryTask(activity, new HttpCallback<AliPaySignQueryTask.QueryResult>() {
				@Override
				public void onResult(int lcErr, String lcErrMsg, AliPaySignQueryTask.QueryResult httpResp) {
					LoadingDialogHolder.INSTANCE.dismiss();
					PayLogger.log(logTag, "查询用户 支付宝签约状态，end.");
					PayLogger.log(logTag, "查询用户 支付宝签约状态，end. localErrCode=" + lcErr);
					PayLogger.log(logTag, "查询用户 支付宝签约状态，end. localErrMsg=" + lcErrMsg);
					PayLogger.log(logTag, "查询用户 支付宝签约状态，end. httpResp=" + httpResp);
					// A null response or a non-zero errno is reported as a failed payment.
					if (httpResp == null || httpResp.getErrno() != 0) {
						handlePayResponse(PayResultCode.FAILURE, null, lcErrMsg);
						return;
					}
					// The signing token, URL and account id go into payIntent, where
					// addSigningExtras and the delegate read them.
					if (httpResp.getErrno() == 0) {
						String mSignUri = httpResp.getSignUrl();
						PayLogger.log(logTag, "查询用户 支付宝签约状态，end. mSignUri=" + mSignUri);
						String mSignToken = httpResp.getSignToken();
						PayLogger.log(logTag, "查询用户 支付宝签约状态，end. mSignToken=" + (TextUtils.isEmpty(mSignToken) ? "" : "***"));
						String mSignAcountId = httpResp.getAccountId();
						PayLogger.log(logTag, "查询用户 支付宝签约状态，end. mSignAcountId=" + mSignAcountId);
						payIntent.putExtra("daikou_token", mSignToken);
						payIntent.putExtra("sign_url", mSignUri);
						payIntent.putExtra("daikou_acount_id", mSignAcountId);
						doPay(params);
						return;
					}
				}
			}).execute(new String[] { AccountInfo.getAppKey() });
		} else {
			doPay(params);
		}
	}

	/**
	 * buildPayParams must run before delegatePay because it may replace payType with the 360bi
	 * type and writes the extras the delegate reads. The raw params are passed as well as the
	 * built ones.
	 */
	private void doPay(String... params) {
		isSignedDaikou = PrefUtil.getBoolean(activity, "IsSignAliPayDaiKou" + payIntent.getStringExtra("qihoo_user_id"), false);
		if (hasAlipayType && isDaikouAvailable && isDaikouChecked) {
			if (isSignedDaikou) {
				StatReporter.onSimpleEvent(activity, "360sdk_pay_alipay_daikou_sign_start");
			} else {
				StatReporter.onSimpleEvent(activity, "360sdk_pay_alipay_daikou_unsign_start");
			}
		}
		String[] realParams = buildPayParams(params);
		payIntent = addSigningExtras(payIntent);
		PayDelegate.INSTANCE.delegatePay(this, activity, payIntent, payType, realParams, new PayListener() {
			@Override
			public void onPayEvent(String tradeNo, boolean sent, String message) {
				if (sent) {
					LoadingDialogHolder.INSTANCE.dismiss();
				} else {
					LoadingDialogHolder.INSTANCE.show(activity, message);
				}
				payStarted = true;
				APayContainer.this.tradeNo = tradeNo;
			}

			@Override
			public void onPayStart() {
				LoadingDialogHolder.INSTANCE.show(activity, StringResources.get(StringKey.pay_on_going));
			}

			@Override
			public void onVerify(boolean sent, String message) {
				if (sent) {
					LoadingDialogHolder.INSTANCE.dismiss();
				} else {
					LoadingDialogHolder.INSTANCE.show(activity, message);
				}
			}

			@Override
			public void onPayResult(PayResultCode resultCode, String orderId, String message) {
				LoadingDialogHolder.INSTANCE.dismiss();
				handlePayResponse(resultCode, orderId, message);
			}

			@Override
			public void onPayResultDetail(PayResultCode resultCode, String orderId, String message, PayOrderResult.PayResult result) {
				LoadingDialogHolder.INSTANCE.dismiss();
				payResultInfo = result;
				handlePayResponse(resultCode, orderId, message);
			}
		}, params);
	}

	/**
	 * Only with daikou chosen: marks signing and sets is_sign_pay to "1" when a sign_url extra
	 * exists, "0" otherwise.
	 */
	private Intent addSigningExtras(Intent intent) {
		if (isDaikouChecked) {
			setSigning(true);
			intent.putExtra("daikou_is_choosed", isDaikouChecked);
			if (TextUtils.isEmpty(intent.getStringExtra("sign_url"))) {
				intent.putExtra("is_sign_pay", "0");
			} else {
				intent.putExtra("is_sign_pay", "1");
			}
		}
		return intent;
	}

	/**
	 * Decides whether a password step comes before paying. It pays without one when no bound card
	 * and no 360bi is used, when the user has no password, when the password switch is 0 without
	 * 360bi, or when the coupon alone covers the amount. It asks through the listener (65316) for
	 * switch 1 and queries the server for switch 2. The limit values read at the top are only
	 * logged.
	 */
	private void checkPwdBeforePay() {
		int isSetPwd = PrefUtil.getInt(activity, "pay_pwd_switch");
		int isSetQCoinPwd = PrefUtil.getInt(activity, "qcoin_pwd_switch");
		boolean isSetLimit = PrefUtil.getFlag(activity, "pay_pwd_limit_switch");
		long savedLimit = PrefUtil.getLong(activity, "pay_pwd_limit");
		long limit = savedLimit == 0L ? PayCheckUtils.getPwdLimit() : savedLimit;
		PayLogger.log("PayFloatContent", "isSetPwd:" + isSetPwd + ";isSetLimit" + isSetLimit + ";isSetQCoinPwd" + isSetQCoinPwd
				+ ";limit:" + limit + ";getAmount:" + getPayAmount());
		if (!isBoundCardSelected() && !isUseQihooBi()) {
			startPay(new String[] { "do_pay_order" });
			return;
		}
		if (!PayCheckUtils.isPwdUser()) {
			startPay(new String[] { "do_pay_order" });
			return;
		}
		if (isSetPwd == 0 && !isUseQihooBi()) {
			startPay(new String[] { "do_pay_order" });
			return;
		}
		// In recharge mode the coupon is not counted.
		long bonus = !TextUtils.isEmpty(couponAmount) && getPayAmount() >= getCouponLimit() && !isRechargeMode()
				? Long.valueOf(couponAmount).longValue() : 0L;
		if (getPayAmount() <= bonus && !AmountUtils.isExemptAmount(getPayAmount())) {
			startPay(new String[] { "do_pay_order" });
			return;
		}
		// When 360bi covers the whole amount, only the 360bi password is on and the pay password
		// is off, the payment switches to a bare 360bi PayType and goes ahead without a prompt.
		if (PayCheckUtils.isPwdUser() && PrefUtil.getInt(activity, "pay_pwd_switch") == 0
				&& PrefUtil.getInt(activity, "qcoin_pwd_switch") == 1 && isUseQihooBi() && getQihooBiAmount() > 0L
				&& getPayAmount() <= getQihooBiAmount()) {
			payType = new PayType();
			payType.setBankCode("360bi");
			startPay(new String[] { "do_pay_order" });
			return;
		}
		// 360币支付密码未设置时，先走设置密码流程
		if (isSetPwd == 0 && isUseQihooBi() && getQihooBiAmount() > 0L) {
			ForgetPwdFlow mPwdFlow = new ForgetPwdFlow(activity);
			mPwdFlow.setCallback(new PayCallback2() {
				@Override
				public void onCallback(int callbackID, View target, Object... args) {
					// After the flow, a 360bi password state of 1 leads to the password prompt;
					// otherwise the payment ends with resultCode -1 and the activity closes.
					if (PayCheckUtils.getQcoinPwdState() == 1) {
						onBtnClickListener.onCallback(65316, null, "");
					} else {
						resultCode = -1;
						onCallbackFinish();
						activity.finish();
					}
				}
			});
			mPwdFlow.start(false);
			return;
		}
		// Channels other than quick pay skip the prompt when the password is set and 360bi is not
		// used.
		if (!"BANK_QUICKPAY".equalsIgnoreCase(payType.getBankCode()) && isSetPwd == 1 && !isUseQihooBi()) {
			startPay(new String[] { "do_pay_order" });
			return;
		}
		if (isSetPwd == 1) {
			onBtnClickListener.onCallback(65316, null, "");
			return;
		}
		// Switch value 2 means the state is unknown locally, so the server is asked; any other
		// value ends here without paying.
		if (isSetPwd == 2) {
			queryPayPassword();
		}
	}

	/**
	 * Asks the server whether the user in qihoo_user_id has a pay password and runs
	 * checkPwdBeforePay again only when one exists; otherwise only the loading dialog closes. The
	 * two preference reads at the top are not used further.
	 */
	private void queryPayPassword() {
		PrefUtil.getFlag(activity, "pay_pwd_limit_switch");
		long savedLimit = PrefUtil.getLong(activity, "pay_pwd_limit");
		long limit = savedLimit == 0L ? PayCheckUtils.getPwdLimit() : savedLimit;
		String uid = payIntent.getStringExtra("qihoo_user_id");
		LoadingDialogHolder.INSTANCE.show(activity, "正在查询支付信息...");
		pwdStatusTask = new PayPwdStatusTask(activity, new HttpCallback<PayPwdStatusTask.PwdStatus>() {
			@Override
			public void onResult(int err, String msg, PayPwdStatusTask.PwdStatus data) {
				LoadingDialogHolder.INSTANCE.dismiss();
				if (data != null && data.hasPassword()) {
					checkPwdBeforePay();
				}
				pwdStatusTask = null;
			}
		});
		pwdStatusTask.execute(new String[] { uid });
	}

	/**
	 * Shows the password dialog. The amount is passed as an int. A submitted password goes into
	 * the pay_pwd extra and is checked by PwdVerifyRequest, whose result goes to handlePayResponse
	 * like a payment result. Cancelling asks whether to stop, and continuing reopens this dialog.
	 */
	private void showPwdDialog() {
		pwdDialog = new PwdPayDialog(activity, 1);
		pwdDialog.setAmount((int) getPayAmount());
		pwdDialog.setListener(new PwdPayDialog.PasswordListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onForgetPassword() {
				if (DisplayUtil.isMobileUser(activity)) {
					QHStatDo.event("360sdk_pay_process_show_mobile_password_forget_click", null);
				}
				// 忘记密码
				ForgetPwdFlow mPwdFlow = new ForgetPwdFlow(activity);
				mPwdFlow.setCallback(new PayCallback2() {
					@Override
					public void onCallback(int callbackID, View target, Object... args) {
						pwdDialog.clearPassword();
					}
				});
				mPwdFlow.start(true);
			}

			@Override
			public void onSubmit(String pwd) {
				if (!ConnectionTools.isNetworkConnected(activity)) {
					ToastUtil.show(activity, "网络环境不通");
					return;
				}
				pwdDialog.dismiss();
				payIntent.putExtra("pay_pwd", pwd);
				new PwdVerifyRequest(activity).verify(payIntent, new PayListener() {
					@Override
					public void onPayStart() {
						LoadingDialogHolder.INSTANCE.show(activity, "正在验证...");
					}

					@Override
					public void onVerify(boolean verifyState, String message) {
						if (verifyState) {
							LoadingDialogHolder.INSTANCE.dismiss();
						} else {
							LoadingDialogHolder.INSTANCE.show(activity, message);
						}
					}

					@Override
					public void onPayResult(PayResultCode resultCode, String payOrderId, String callBackMessage) {
						LoadingDialogHolder.INSTANCE.dismiss();
						handlePayResponse(resultCode, payOrderId, callBackMessage);
					}
				});
			}
		});
		pwdDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				showContinuePayDialog(new Runnable() {
					@Override
					public void run() {
						showPwdDialog();
					}
				});
			}
		});
		pwdDialog.clearPassword();
		pwdDialog.show();
	}

	@Override
	public final void onClick(View target) {
		if (payButton != null && !TextUtils.isEmpty(payButton.getText())) {
			hideKeyboard(target);
			payButton.setVisibility(View.VISIBLE);
			if (!validatePayInput()) {
				return;
			}
			if (!ConnectionTools.isNetworkConnected(activity)) {
				ToastUtil.show(activity, "网络环境不通");
				return;
			}
			String payType = getPayType();
			boolean isEnableQcoin = isQcoinSupported();
			// 检验密码
			if ("BANK_QUICKPAY".equalsIgnoreCase(payType) || (isEnableQcoin && !AmountUtils.isExemptAmount(getPayAmount()))) {
				checkPwdBeforePay();
			} else {
				startPay(new String[0]);
			}
			Logger.log("UsePluginWebSocket", "母体支付提交");
			HashMap data = new HashMap<>();
			data.put("cp_order_id", payIntent.getStringExtra("app_order_id"));
			data.put("amount", payIntent.getStringExtra("amount"));
			data.put("product_id", payIntent.getStringExtra("product_id"));
			data.put("product_name", payIntent.getStringExtra("product_name"));
			data.put("pay_time", System.currentTimeMillis() + "");
			data.put("pay_type", payIntent.getIntExtra("function_code", -1) + "");
			EventReporter.reportEvent("pay_submit", data);
			return;
		}
	}

	protected final void hideKeyboard(View target) {
		((InputMethodManager) activity.getSystemService("input_method"))
				.hideSoftInputFromWindow(target == null ? getWindowToken() : target.getWindowToken(), 0);
	}

	/**
	 * 构建出参数列表（本方法会附带一些统计）。
	 */
	private final String[] buildPayParams(String... params) {
		String[] payParams = null;
		resolveBiPayType();
		String bankCode = getPayType();
		if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode)) {
			if ("do_pay_confirm".equalsIgnoreCase(DisplayUtil.stringAt(0, params))) {
				payParams = new String[4];
				payParams[0] = confirmToken;
				if (smsVerifyBox != null) {
					payParams[1] = smsVerifyBox.getVerifyCode();
				}
				payParams[2] = bankCardDetailInputor.getValue(PayCardDetailInputor.KEY_PAY_PASSWORD);
			} else {
				payParams = new String[17];
				if (isBoundCardSelected()) {
					payParams[0] = selectedBankCard.getBindId();
					payParams[1] = selectedBankCard.getTailNumber();
					payParams[4] = selectedBankCard.getMobile();
					payParams[9] = selectedBankCard.getHolderName();
					payParams[10] = selectedBankCard.getIdCard();
					isBoundCard = true;
				} else {
					// A new card's slots are filled by the detail input itself.
					bankCardDetailInputor.fillParams(payParams);
					isBoundCard = false;
				}
				if (isCouponSupported() && getPayAmount() >= getCouponLimit()) {
					payParams[13] = couponId;
					payParams[14] = couponAmount;
				}
				if (isQcoinSupported() && isUseQihooBi()) {
					payIntent.putExtra("use_qihoobi", isUseQihooBi());
					payParams[15] = String.valueOf(getQihooBiAmount());
					payParams[16] = payToken;
				}
				payParams[5] = String.valueOf(getPayAmount());
				payParams[12] = bankCardDetailInputor.getCardType();
			}
			if (isBoundCard) {
				QHStatDo.event("360sdk_bank_card_binded_card_pay_click", null);
				StatReporter.onSimpleEvent(activity, "360sdk_pay_binded_bankcard_click");
			} else {
				QHStatDo.event("360sdk_bank_card_new_card_pay_click", null);
				StatReporter.onSimpleEvent(activity, "360sdk_pay_new_bankcard_click");
			}
		} else if ("zfb".equalsIgnoreCase(bankCode)) {
			QHStatDo.event("360sdk_alipay_pay_click", null);
			StatReporter.onSimpleEvent(activity, "360sdk_pay_alipay_click");
			payIntent.putExtra("pay_amount", String.valueOf(getPayAmount()));
			// The bank code sent to the server follows the daikou checkbox.
			if (!isDaikouChecked) {
				payIntent.putExtra("bank_code", "MOBILE_ZFB");
			} else {
				payIntent.putExtra("bank_code", "ZFB_DAIKOU");
			}
			if (isCouponSupported() && getPayAmount() >= getCouponLimit()) {
				payIntent.putExtra("coupon_id", couponId);
				payIntent.putExtra("coupon_amount", couponAmount);
			}
			if (isQcoinSupported() && isUseQihooBi()) {
				payIntent.putExtra("use_qihoobi", isUseQihooBi());
				payIntent.putExtra("qihoo_amount", String.valueOf(getQihooBiAmount()));
				payIntent.putExtra("pay_token", payToken);
			}
		} else if ("MOBILE_WEIXIN".equalsIgnoreCase(bankCode)) {
			QHStatDo.event("360sdk_weixin_pay_click", null);
			StatReporter.onSimpleEvent(activity, "360sdk_pay_wxpay_click");
			payIntent.putExtra("pay_amount", String.valueOf(getPayAmount()));
			payIntent.putExtra("bank_code", "MOBILE_WEIXIN");
			if (isCouponSupported() && getPayAmount() >= getCouponLimit()) {
				payIntent.putExtra("coupon_id", couponId);
				payIntent.putExtra("coupon_amount", couponAmount);
			}
			if (isQcoinSupported() && isUseQihooBi()) {
				payIntent.putExtra("use_qihoobi", isUseQihooBi());
				payIntent.putExtra("qihoo_amount", String.valueOf(getQihooBiAmount()));
				payIntent.putExtra("pay_token", payToken);
			}
		} else if (!"JCARD".equalsIgnoreCase(bankCode) && !"MOBILE_CARD".equalsIgnoreCase(bankCode)) {
			if ("360bi".equalsIgnoreCase(bankCode)) {
				QHStatDo.event("360sdk_360bi_pay_click", null);
				payIntent.putExtra("pay_amount", String.valueOf(getPayAmount()));
				payIntent.putExtra("qihoo_amount", String.valueOf(getQihooBiAmount()));
				payIntent.putExtra("pay_token", payToken);
				if (isCouponSupported() && getPayAmount() >= getCouponLimit()) {
					payIntent.putExtra("coupon_id", couponId);
					payIntent.putExtra("coupon_amount", couponAmount);
				}
			}
		} else {
			// The face value comes from the grid when the user picked one, otherwise from the pay
			// type's flags.
			String faceValue = amountSelectorGrid != null && !TextUtils.isEmpty(amountSelectorGrid.getSelectedValue())
					? amountSelectorGrid.getSelectedValue() : payType.getFlags() + "";
			StatReporter.onSimpleEvent(activity, "360sdk_pay_mobilecard_click");
			payIntent.putExtra("pay_amount", String.valueOf(getPayAmount()));
			payIntent.putExtra("bank_code", bankCode);
			payParams = new String[3];
			if ("MOBILE_CARD".equalsIgnoreCase(bankCode)) {
				payParams[0] = mobileCardInputor.getValue(PayCardInfoInputor.KEY_NUMBER).replace(" ", "");
				payParams[1] = mobileCardInputor.getValue(PayCardInfoInputor.KEY_PASSWORD).replace(" ", "");
				payParams[2] = faceValue;
			} else {
				payParams[0] = jcardInputor.getValue(PayCardInfoInputor.KEY_NUMBER).replace(" ", "");
				payParams[1] = jcardInputor.getValue(PayCardInfoInputor.KEY_PASSWORD).replace(" ", "");
			}
		}
		// Only whether each slot is set is logged; the values are masked.
		if (DebugLogger.enabled && payParams != null) {
			for (int i = 0; i < payParams.length; i++) {
				PayLogger.log(logTag, "params[", Integer.valueOf(i), "]= ", payParams[i] == null ? "null" : "***");
			}
		}
		SdkPrefs.savePayAmount(activity.getApplicationContext(), Long.valueOf(getPayAmount()));
		return payParams;
	}

	// 代金券加360币足够支付时，改用360币支付方式
	private void resolveBiPayType() {
		if (isQcoinSupported()) {
			long amount = getPayAmount();
			Long bonus = !TextUtils.isEmpty(couponAmount) && amount - getCouponLimit() >= 0L ? DisplayUtil.toLong(couponAmount) : 0L;
			Long biAmount = getQihooBiAmount();
			if (bonus < amount && isUseQihooBi() && biAmount + bonus >= amount) {
				for (PayType type : PayChannelUtils.getPayTypes(activity, payIntent)) {
					if ("360bi".equalsIgnoreCase(type.getBankCode())) {
						payType = type;
					}
				}
			}
		}
	}

	/**
	 * Asks whether to end the payment: ending reports the result and closes the activity,
	 * continuing runs the given action. The dialog cannot be cancelled, and a host that is already
	 * finishing triggers the exit at once.
	 */
	private void showContinuePayDialog(final Runnable action) {
		PayDialog dialog = new PayDialog(activity);
		dialog.setLayoutMode(payLayoutMode);
		dialog.setNegativeButton("确认退出", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCallbackFinish();
				activity.finish();
			}
		}, new int[] { -1073741738, -1073741737 });
		dialog.setPositiveButton("继续支付", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (action != null) {
					action.run();
				}
			}
		}, -1073741736, -1073741735);
		dialog.setBody(dialog.createMessageView("支付尚未完成，是否结束支付？", 17), DisplayUtil.dip2px(activity, 300.0F), -2);
		dialog.setShowClose(false);
		dialog.setBackgroundRes(-1073741706);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		if (dialog.isHostFinishing()) {
			onExceptionFinish();
		}
	}

	/**
	 * 特殊错误处理。（要么重试，要么结束整个支付）
	 */
	public void onPayError(int errCode, String errMsg) {
		if (errCode == 0) {
			payToken = errMsg;
			startPay(new String[] { "do_pay_order" });
		} else if (errCode == 1008) {
			resultCode = 4009911;
			showPayFailDialog((CharSequence) errMsg, (PayOrderResult.PayResult) null);
		} else if (errCode == 2545) {
			onBtnClickListener.onCallback(65317, null, null, "");
			showPwdErrorDialog(errMsg, new Runnable() {
				@Override
				public void run() {
					onBtnClickListener.onCallback(65316, null, null, "");
				}
			}, false);
		} else if (errCode == 2544) {
			onBtnClickListener.onCallback(65317, null, null, "");
			showPwdErrorDialog(errMsg, null, true);
			QHStatDo.event("360sdk_pwd_lock_pay_fail", SdkPrefs.failParams("手机支付密码被锁定"));
		} else if (errCode == 1004) {
			ToastUtil.show(activity, "密码不能为重复数字或者连续数字");
			onBtnClickListener.onCallback(65316, null, null, "");
		} else {
			ToastUtil.show(activity, errMsg);
			onBtnClickListener.onCallback(65316, null, null, "");
		}
	}

	/**
	 * doFinish turns the negative button into cancel, which ends the payment with resultCode -1;
	 * otherwise it runs the retry action. The forget-password button keeps the dialog open when
	 * offline and, after the flow, asks for the password again through 65316.
	 */
	private void showPwdErrorDialog(String tips, final Runnable action, final boolean doFinish) {
		if (DisplayUtil.isMobileUser(activity)) {
			QHStatDo.event("360sdk_pay_process_show_mobile_password_input_error", null);
		}
		String btnText = "重试";
		String byeTips = tips;
		if (doFinish) {
			btnText = "取消";
		}
		final PayDialog dialog = new PayDialog(activity);
		dialog.setLayoutMode(payLayoutMode);
		dialog.setBackgroundRes(-1073741706);
		dialog.setNegativeButton(btnText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pwdDialog != null) {
					pwdDialog.dismiss();
				}
				if (!doFinish && action != null) {
					action.run();
				} else {
					resultCode = -1;
					onCallbackFinish();
					activity.finish();
				}
			}
		}, new int[] { -1073741738, -1073741737 });
		dialog.setPositiveButton("忘记密码", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ConnectionTools.isNetworkConnected(activity)) {
					ToastUtil.show(activity, "网络环境不通");
					dialog.setDismissOnClick(false);
					return;
				}
				if (DisplayUtil.isMobileUser(activity)) {
					QHStatDo.event("360sdk_pay_process_show_mobile_password_input_error_forget_click", null);
				}
				// 忘记密码
				ForgetPwdFlow mPwdFlow = new ForgetPwdFlow(activity);
				mPwdFlow.setCallback(new PayCallback2() {
					@Override
					public void onCallback(int callbackID, View target, Object... args) {
						onBtnClickListener.onCallback(65316, null, null, "");
					}
				});
				mPwdFlow.start(true);
			}
		}, -1073741736, -1073741735);
		dialog.setBody(dialog.createMessageView(byeTips, 17), DisplayUtil.dip2px(activity, 300.0F), -2);
		dialog.setShowClose(false);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		if (dialog.isHostFinishing()) {
			onExceptionFinish();
		}
	}

	/**
	 * Central handler for every result. It re-enables the button, closes any loading dialog and
	 * maps the result to resultCode, then either continues the session (SMS code, confirmation,
	 * password), ends it with a failure dialog, or treats it as done and queries or reports the
	 * order. Results that need a dialog are posted as pendingAction so they run after the current
	 * event.
	 */
	public final void handlePayResponse(final PayResultCode result, final String payOrderId, final String callBackMessage) {
		PayLogger.log(logTag, "handlePayResponse --> Result=> ", result, " | ", payOrderId, " | ", callBackMessage);
		payButton.setEnabled(true);
		LoadingDialogHolder.INSTANCE.dismiss();
		if (PayResultCode.ONGOING == result) {
			resultCode = -2;
		} else if (PayResultCode.FAILURE == result) {
			resultCode = 1;
		} else if (PayResultCode.SUCCESS == result) {
			resultCode = 0;
		} else if (PayResultCode.TOKEN_INVALID == result) {
			resultCode = 4010201;
		} else if (PayResultCode.QT_INVALID == result) {
			resultCode = 4009911;
		}
		// 本地错误：重置短信计时
		if (PayResultCode.LOCERROR == result) {
			sessionStarted = false;
			resetSmsVerify();
			// pendingAction is posted again so the last SMS or password dialog reopens. LOCERROR
			// then goes on to the general failure branch below, which shows the failure dialog and
			// clears pendingAction; the posted runnable still runs, since post has already taken
			// it.
			if (pendingAction != null) {
				post(pendingAction);
			}
		}
		// 进行中但没有订单号时按失败提示
		if (PayResultCode.ONGOING == result && TextUtils.isEmpty(payOrderId)) {
			sessionStarted = false;
			pendingAction = null;
			confirmToken = "";
			showPayFailDialog((CharSequence) callBackMessage, (PayOrderResult.PayResult) null);
			if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
				if (isBoundCard) {
					QHStatDo.event("360sdk_bank_card_binded_card_pay_fail", SdkPrefs.failParams(callBackMessage));
					StatReporter.onEvent(activity, "360sdk_pay_binded_bankcard_pay_fail", StatReporter.reasonParams(callBackMessage));
				} else {
					QHStatDo.event("360sdk_bank_card_new_card_pay_fail", SdkPrefs.failParams(callBackMessage));
					StatReporter.onEvent(activity, "360sdk_pay_new_bankcard_pay_fail", StatReporter.reasonParams(callBackMessage));
				}
			}
			return;
		}
		// The extras are strings: has_send_sms is parsed as a boolean and smscodelen and interval
		// as ints. The detail input first confirms its fields; a true first argument means the
		// user backed out, so the continue dialog offers to replay this same result. Otherwise the
		// countdown is set and the SMS dialog asks for a new code only when none was sent.
		if (PayResultCode.PWD_AND_SMS_NEEDED == result) {
			confirmToken = payOrderId;
			final boolean smsSent = Boolean.valueOf((String) result.extras.get("has_send_sms"));
			final int smsLength = Integer.valueOf((String) result.extras.get("smscodelen"));
			final int interval = Integer.valueOf((String) result.extras.get("interval"));
			bankCardDetailInputor.confirmInput(new PayCallback2() {
				@Override
				public void onCallback(int callbackID, View target, Object... args) {
					Boolean hasTryConfirm = (Boolean) DisplayUtil.argAt(0, args, Boolean.class);
					if (hasTryConfirm != null && hasTryConfirm) {
						showContinuePayDialog(new Runnable() {
							@Override
							public void run() {
								handlePayResponse(result, payOrderId, callBackMessage);
							}
						});
					} else {
						SmsCountdownHelper.INSTANCE.format(payOrderId, interval, callBackMessage);
						pendingAction = new Runnable() {
							@Override
							public void run() {
								showSmsVerifyDialog(callBackMessage, !smsSent, smsLength);
							}
						};
						post(pendingAction);
					}
				}
			});
		} else if (PayResultCode.PAY_PWD_NEEDED == result) {
			confirmToken = payOrderId;
			pendingAction = new Runnable() {
				@Override
				public void run() {
					bankCardDetailInputor.confirmInput(new PayCallback2() {
						@Override
						public void onCallback(int callbackID, View target, Object... args) {
							Boolean hasTryConfirm = (Boolean) DisplayUtil.argAt(0, args, Boolean.class);
							if (hasTryConfirm != null && hasTryConfirm) {
								showContinuePayDialog(new Runnable() {
									@Override
									public void run() {
										handlePayResponse(result, payOrderId, callBackMessage);
									}
								});
							} else {
								startPay(new String[] { "do_pay_confirm" });
							}
						}
					});
				}
			};
			post(pendingAction);
		} else if (PayResultCode.CONFIRM_NEEDED == result) {
			confirmToken = payOrderId;
			startPay(new String[] { "do_pay_confirm" });
		} else if (PayResultCode.VERIFY_NEEDED == result) {
			confirmToken = payOrderId;
			if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
				final int length = Integer.valueOf((String) result.extras.get("smscodelen"));
				final boolean smsSent = Boolean.valueOf((String) result.extras.get("has_send_sms"));
				SmsCountdownHelper.INSTANCE.format(payOrderId, Integer.valueOf((String) result.extras.get("interval")).intValue(), callBackMessage);
				pendingAction = new Runnable() {
					@Override
					public void run() {
						showSmsVerifyDialog(callBackMessage, !smsSent, length);
					}
				};
				post(pendingAction);
			} else {
				pendingAction = new Runnable() {
					@Override
					public void run() {
						showSmsVerifyDialog(callBackMessage, true, 0);
					}
				};
				post(pendingAction);
			}
		} else if (PayResultCode.VERIFY_DEATH != result && PayResultCode.VERIFY_INCORRECT != result) {
			// The session ends, but no dialog is shown and the activity stays open.
			if (PayResultCode.VERIFY_NO_RETRY == result) {
				sessionStarted = false;
				ToastUtil.showWithGravity(activity, callBackMessage, 80);
				pendingAction = null;
				confirmToken = "";
				dismissSmsVerify();
			} else if (PayResultCode.SUCCESS != result && PayResultCode.ONGOING != result) {
				// A missing message falls back to the order_num_achieve_fail text. For the
				// single-channel codes the activity closes.
				if (PayResultCode.ORDER_FAILURE == result) {
					sessionStarted = false;
					String failMsg = TextUtils.isEmpty(callBackMessage)
							? StringResources.get(StringKey.order_num_achieve_fail) : callBackMessage;
					ToastUtil.showWithGravity(activity, failMsg, 80);
					if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
						if (isBoundCard) {
							QHStatDo.event("360sdk_bank_card_binded_card_pay_fail", SdkPrefs.failParams(failMsg));
							StatReporter.onEvent(activity, "360sdk_pay_binded_bankcard_pay_fail", StatReporter.reasonParams(failMsg));
						} else {
							QHStatDo.event("360sdk_bank_card_new_card_pay_fail", SdkPrefs.failParams(failMsg));
							StatReporter.onEvent(activity, "360sdk_pay_new_bankcard_pay_fail", StatReporter.reasonParams(failMsg));
						}
					}
					if (functionCode == 1036 || functionCode == 1035) {
						activity.finish();
						return;
					}
				} else if (PayResultCode.TOKEN_INVALID != result && PayResultCode.QT_INVALID != result) {
					// A verified password yields a token in the message, which is stored as
					// pwd_token before the order is paid.
					if (PayResultCode.VERIFY_MOBILE_PAY_PWD_SUCCESS == result) {
						payIntent.putExtra("pwd_token", callBackMessage);
						startPay(new String[] { "do_pay_order" });
					} else if (PayResultCode.NO_MOBILE_PAY_PWD == result) {
						ToastUtil.show(activity, callBackMessage);
						if (pwdDialog != null) {
							pwdDialog.dismiss();
							pwdDialog = null;
						}
						if (functionCode == 1036 || functionCode == 1035) {
							activity.finish();
							return;
						}
					} else if (PayResultCode.MOBILE_PAY_PWD_ERROR == result) {
						showPwdErrorDialog(callBackMessage, new Runnable() {
							@Override
							public void run() {
								showPwdDialog();
							}
						}, false);
					} else if (PayResultCode.MOBILE_PAY_PWD_ERROR_LOCK == result) {
						showPwdErrorDialog(callBackMessage, null, true);
					} else {
						// Without a network the fixed network message is shown; otherwise the
						// callback message, unless it is empty or the literal text null, which
						// gives the fixed fallback message. The failure dialog includes
						// payResultInfo's tip and help text when present.
						String netMsg = "";
						if (!ConnectionTools.isNetworkConnected(activity)) {
							netMsg = "\u652f\u4ed8\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u662f\u5426\u6b63\u5e38";
						}
						sessionStarted = false;
						pendingAction = null;
						confirmToken = "";
						showPayFailDialog(TextUtils.isEmpty(netMsg)
								? !TextUtils.isEmpty(callBackMessage) && !callBackMessage.equals("null") ? callBackMessage
										: "\u652f\u4ed8\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u4e0b\u5355"
								: netMsg, payResultInfo);
						if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
							if (isBoundCard) {
								QHStatDo.event("360sdk_bank_card_binded_card_pay_fail", SdkPrefs.failParams(callBackMessage));
								StatReporter.onEvent(activity, "360sdk_pay_binded_bankcard_pay_fail", StatReporter.reasonParams(callBackMessage));
							} else {
								QHStatDo.event("360sdk_bank_card_new_card_pay_fail", SdkPrefs.failParams(callBackMessage));
								StatReporter.onEvent(activity, "360sdk_pay_new_bankcard_pay_fail", StatReporter.reasonParams(callBackMessage));
							}
						}
					}
				} else {
					sessionStarted = false;
					if (pwdDialog != null) {
						pwdDialog.dismiss();
						pwdDialog = null;
					}
					showPayFailDialog((CharSequence) callBackMessage, (PayOrderResult.PayResult) null);
				}
			} else {
				sessionStarted = false;
				pendingAction = null;
				confirmToken = "";
				dismissSmsVerify();
				if (!"360bi".equalsIgnoreCase(getPayType())) {
					refreshAfterPay();
				}
				// 查询完再给用户提示
				if ("zfb".equalsIgnoreCase(getPayType()) && payResultInfo == null) {
					queryPayResult(payOrderId);
					return;
				}
				if (PayResultCode.ONGOING == result && payResultInfo == null && !TextUtils.isEmpty(payOrderId) && functionCode == 1025) {
					setPayorderId(payOrderId);
					return;
				}
				if (("MOBILE_WEIXIN".equalsIgnoreCase(getPayType()) || "360bi".equalsIgnoreCase(getPayType())) && payResultInfo == null) {
					if (!TextUtils.isEmpty(callBackMessage) && callBackMessage.endsWith("HEEPAY_WEIXIN")) {
						setPayorderId(payOrderId);
						return;
					}
					if (!TextUtils.isEmpty(payOrderId)) {
						queryPayResult(payOrderId);
					} else if (!TextUtils.isEmpty(this.payOrderId)) {
						queryPayResult(this.payOrderId);
					} else {
						ToastUtil.show(activity, "无有效订单号");
					}
					return;
				}
				if ("360bi".equalsIgnoreCase(getPayType()) && payResultInfo == null) {
					queryPayResult(payOrderId);
					return;
				}
				if (PayResultCode.ONGOING != result && !"MOBILE_CARD".equalsIgnoreCase(getPayType()) && !"JCARD".equalsIgnoreCase(getPayType())) {
					if (payResultInfo == null) {
						queryPayResult(payOrderId);
					} else {
						onBtnClickListener.onCallback(65293, null, payResultInfo, payOrderId);
						if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
							if (isBoundCard) {
								QHStatDo.event("360sdk_bank_card_binded_card_pay_success", SdkPrefs.successParams(activity));
								StatReporter.onSimpleEvent(activity, "360sdk_pay_binded_bankcard_pay_success");
							} else {
								QHStatDo.event("360sdk_bank_card_new_card_pay_success", SdkPrefs.successParams(activity));
								StatReporter.onSimpleEvent(activity, "360sdk_pay_new_bankcard_pay_success");
							}
						}
					}
				} else if (payResultInfo == null) {
					queryPayResult(payOrderId);
				} else {
					showPayFailDialog((CharSequence) "订单正在处理中...", (PayOrderResult.PayResult) null);
				}
				// Reached only when none of the early returns above was taken: clears the card
				// input, records the amount on the pay type and reports pay_success.
				PayLogger.log(logTag, "mPayCardDetailEditor = " + bankCardDetailInputor);
				if (bankCardDetailInputor != null) {
					bankCardDetailInputor.clear();
				}
				payType.recordPayAmount(getPayAmount());
				Logger.log("UsePluginWebSocket", "母体支付成功：amount:" + getPayAmount());
				HashMap data = new HashMap<>();
				data.put("order_id", payOrderId);
				data.put("cp_order_id", payIntent.getStringExtra("app_order_id"));
				data.put("amount", payIntent.getStringExtra("amount"));
				data.put("product_id", payIntent.getStringExtra("product_id"));
				data.put("product_name", payIntent.getStringExtra("product_name"));
				data.put("pay_time", System.currentTimeMillis() + "");
				data.put("pay_type", payIntent.getIntExtra("function_code", -1) + "");
				data.put("coupon_amount", this.couponAmount);
				EventReporter.reportEvent("pay_success", data);
			}
		} else {
			pendingAction = new Runnable() {
				@Override
				public void run() {
					if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
						showSmsVerifyDialog(callBackMessage, false, -1);
					} else {
						showSmsVerifyDialog(callBackMessage, false, 0);
					}
				}
			};
			// 超时时重置
			if (PayResultCode.VERIFY_DEATH == result) {
				dismissSmsVerify();
				resetSmsVerify();
			}
			post(pendingAction);
		}
	}

	/**
	 * Stops the countdown only; the dialog itself is not closed here.
	 */
	private void dismissSmsVerify() {
		if (smsVerifyBox != null) {
			smsVerifyBox.stopCountdown();
		}
	}

	/**
	 * afterFlag "" or NEW_CARD. With bound cards and "", a visible detail form is left as it is;
	 * otherwise the selected card is shown and the form hidden. NEW_CARD shows the add-card entry
	 * and an empty form. With no bound cards the row is hidden and an empty form shown. The card
	 * branch reads selectedBankCard, which loadBoundCards sets whenever the list is not empty.
	 */
	private void updateBankCardSection(String afterFlag) {
		setCheckTipText(payTypeLayout, new String[] { "支持工、招、建、中、农等主流银行卡" });
		if (bankCardList != null && !bankCardList.isEmpty()) {
			if (TextUtils.isEmpty(afterFlag) && bankCardDetailInputor != null && bankCardDetailInputor.getVisibility() == View.VISIBLE) {
				return;
			}
			selectedBankRow.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(afterFlag) || !afterFlag.equals(ChangePayTypeView.NEW_CARD)) {
				setCheckTipText(payTypeLayout, new String[] { "使用已关联的银行卡进行支付" });
				bankCardDetailInputor.setVisibility(View.GONE);
				cardTailText.setVisibility(View.VISIBLE);
				selectedBankText.setImageDrawable(resourceHelper.getDrawable(BankIconUtils.iconFor(selectedBankCard.getBankId())),
						DisplayUtil.dip2px(getContext(), 16.0F), DisplayUtil.dip2px(getContext(), 16.0F));
				selectedBankText.setText(selectedBankCard.getBankName() + selectedBankCard.getCardTypeName());
				cardTailText.setText(Html.fromHtml("(尾号&nbsp;" + selectedBankCard.getTailNumber()) + ")");
				if (payLayoutMode == 65282) {
					selectedBankRow.setPadding(1, 1, 1, 1);
				} else {
					selectedBankRow.setPadding(0, 0, 0, 0);
				}
				return;
			}
			selectedBankText.setImageDrawable(resourceHelper.getDrawable(1073741952), DisplayUtil.dip2px(getContext(), 16.0F),
					DisplayUtil.dip2px(getContext(), 16.0F));
			selectedBankText.setText("添加新的银行卡");
			cardTailText.setText(" ");
			if (payLayoutMode == 65282) {
				selectedBankRow.setPadding(1, 1, 1, 0);
			} else {
				selectedBankRow.setPadding(0, 0, 0, 1);
			}
		} else {
			selectedBankRow.setVisibility(View.GONE);
		}
		bankCardDetailInputor.setVisibility(View.VISIBLE);
		bankCardDetailInputor.reset();
		payButton.setText("下一步");
	}

	/**
	 * 用户支付完的时候需要更新一些信息（例如：绑定卡列表、用户余额）
	 */
	private final void refreshAfterPay() {
		if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
			refreshBoundCards();
		} else if (balanceView != null && "360bi".equalsIgnoreCase(getPayType())) {
			balanceView.refresh(true);
		}
	}

	/**
	 * Reloads the cards when the list is empty or the store is marked dirty, clearing the mark;
	 * the quick-pay views are refreshed on every call.
	 */
	private final void refreshBoundCards() {
		if (bankCardList == null || bankCardList.isEmpty() || BankCardStore.isDirty()) {
			BankCardStore.setDirty(false);
			loadBoundCards();
		}
		if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
			if (payLayoutMode == 65281) {
				payTypeLayout = findTabLayout("BANK_QUICKPAY");
				payTypeLayout = (LinearLayout) payTypeLayout.getChildAt(0);
			}
			updateBankCardSection("");
			if (changePayTypeView != null) {
				changePayTypeView.setBoundCardList(bankCardList, "");
			}
		}
	}

	// 轮询服务器
	private void queryPayResult(final String payOrderId) {
		// Server codes 1, 0 and 2 map to FAILURE, SUCCESS and ONGOING, and any other code to
		// LOCERROR. The detail is stored before handlePayResponse runs so that call reports it
		// instead of querying again.
		LoadingDialogHolder.INSTANCE.show(activity, "正在查询支付结果...");
		BankCardStore.queryOrder(activity, AccountInfo.getAppKey(), payOrderId, payIntent.getStringExtra("access_token"),
				new BankCardStore.QueryCallback() {
					@Override
					public void onResult(int resultCode, String msg, PayOrderResult.PayResult result) {
						LoadingDialogHolder.INSTANCE.dismiss();
						PayResultCode code;
						if (resultCode == 1) {
							code = PayResultCode.FAILURE;
						} else if (resultCode == 0) {
							code = PayResultCode.SUCCESS;
						} else if (resultCode == 2) {
							code = PayResultCode.ONGOING;
						} else {
							code = PayResultCode.LOCERROR;
						}
						payResultInfo = result;
						PayLogger.log(logTag, "轮询结果resultCode=" + resultCode);
						PayLogger.log(logTag, "轮询结果resultMsg=" + msg);
						PayLogger.log(logTag, "轮询结果result=" + result);
						handlePayResponse(code, payOrderId, msg);
						DebugLog.log("jw", "result code:" + resultCode + ",msg:" + msg + ",result:" + result);
						// Daikou results are also reported to PayStatHelper as end success or end
						// failure.
						if ("ZFB_DAIKOU".equals(payType.getBankCode())) {
							if (code == PayResultCode.SUCCESS) {
								PayStatHelper.report(activity, true, "pay_daikou_end_succ", true, true, null);
							} else {
								PayStatHelper.report(activity, true, "pay_daikou_end_fail", true, false, msg);
							}
						}
					}
				});
	}

	/**
	 * Guards onCallbackFinish so the host gets one callback.
	 */
	private boolean callbackSent = false;
	private Drawable activityPicDrawable;

	/**
	 * Sends the result to the host at most once, however many dismiss and finish paths run. The
	 * activity must implement ActivityCallback.
	 */
	private final void onCallbackFinish() {
		if (callbackSent) {
			return;
		}
		callbackSent = true;
		// Resetting the session here means a later startPay in recharge mode would create a new
		// order.
		sessionStarted = false;
		((ActivityCallback) activity).execCallback(PayIntentUtil.toCallbackResult(resultCode));
	}

	/**
	 * Returns true in every case, so each failure message picks retry_for_recharge_order.
	 */
	protected final boolean isOrderPay() {
		return true;
	}

	protected final String getUserId() {
		return payIntent.getStringExtra("qihoo_user_id");
	}

	protected final String getAccessToken() {
		return payIntent.getStringExtra("access_token");
	}

	protected final String getPayType() {
		// An empty string for a missing payType makes every bank-code comparison false.
		return payType == null ? "" : payType.getBankCode();
	}

	protected final boolean isCouponSupported() {
		// Coupons are allowed only when the pay type's priority is 1.
		return payType == null ? false : payType.getPriority() == 1;
	}

	protected final boolean isQcoinSupported() {
		// 360bi is allowed only when the pay type's sort value is 1.
		return payType == null ? false : payType.getSort() == 1;
	}

	protected final boolean isLandscape() {
		// Without the screen_orientation extra the default is true.
		return payIntent.getBooleanExtra("screen_orientation", true);
	}

	protected long getPayAmount() {
		// Parses the amount extra through DisplayUtil.toLong; validation compares it with the pay
		// type's maxMoney.
		return DisplayUtil.toLong(payIntent.getStringExtra("amount"));
	}

	protected long getCouponLimit() {
		// An empty limit gives 0, so the coupon applies at any amount; non-numeric text makes
		// Long.parseLong throw NumberFormatException.
		return TextUtils.isEmpty(couponLimit) ? 0L : Long.parseLong(couponLimit);
	}

	protected boolean isRechargeMode() {
		return payIntent.getBooleanExtra("isRecharge", false);
	}

	protected boolean isOrderSourceOne() {
		return "1".equals(payIntent.getStringExtra("order_source"));
	}

	/**
	 * Posting to the anchor waits until it has been laid out. The popup is added invisible, then
	 * after its own layout it is padded so the text sits just above the anchor. Example: anchor at
	 * (40, 120) inside the frame with a 50px text gives padding (40, 70); an anchor at y 30 gives
	 * top 0.
	 */
	public final void showTipAt(final String tip, final View anchor) {
		if (anchor == null) {
			return;
		}
		anchor.post(new Runnable() {
			@Override
			public void run() {
				if (payLayoutMode == 65281) {
					contentFrame = findTabFrame(payType.getBankCode());
				}
				final int[] absLoc = new int[2];
				APayWidget.locateIn(anchor, contentFrame, absLoc);
				tipPopup.show(tip, contentFrame);
				tipPopup.tipContainer.setVisibility(View.INVISIBLE);
				tipPopup.tipContainer.post(new Runnable() {
					@Override
					public void run() {
						tipPopup.tipContainer.setPadding(absLoc[0], Math.max(absLoc[1] - tipPopup.tipText.getHeight(), 0), 0, 0);
						tipPopup.tipContainer.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}

	public final void hideTipPopup() {
		tipPopup.hide();
	}

	/**
	 * One popup is reused: the FrameLayout is moved between parents and its padding places the
	 * text.
	 */
	private class TipPopup {
		private TextView tipText;
		private FrameLayout tipContainer;

		private TipPopup(Context context) {
			tipContainer = new FrameLayout(context);
			tipText = new TextView(context);
			tipText.setTextColor(-1);
			tipText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.textSize(context, 15.0F));
			tipText.setGravity(Gravity.CENTER_VERTICAL);
			resourceHelper.applyBackground(tipText, -1073741775);
			tipContainer.addView(tipText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		}

		private void show(String tip, ViewGroup parent) {
			tipText.setText(tip);
			ViewParent pp = tipContainer.getParent();
			if (pp instanceof ViewGroup) {
				((ViewGroup) pp).removeView(tipContainer);
			}
			parent.addView(tipContainer);
		}

		private void hide() {
			// Padding is reset so the next show starts from the top-left.
			tipContainer.setPadding(0, 0, 0, 0);
			ViewParent pp = tipContainer.getParent();
			if (pp instanceof ViewGroup) {
				((ViewGroup) pp).removeView(tipContainer);
			}
		}
	}

	/**
	 * Builds the face value row on first use and moves it into the given parent later. removeView
	 * only detaches it when that same parent already holds it. The click listener keeps the pay
	 * type from the first call. The text is flags / 100 plus 元, so flags 5000 shows 50元.
	 */
	protected void attachFaceValueRow(ViewGroup parent, LinearLayout.LayoutParams layoutParams, final PayType payType) {
		if (faceValueLayout == null) {
			faceValueLayout = new LinearLayout(activity);
			faceValueLayout.setLayoutParams(layoutParams);
			faceValueLayout.setBackgroundColor(-3355444);
			faceValueLayout.setOrientation(HORIZONTAL);
			if (payLayoutMode == 65282) {
				faceValueLayout.setPadding(1, 1, 1, 0);
			} else {
				faceValueLayout.setPadding(0, 0, 0, 1);
			}
			LinearLayout layout = new LinearLayout(activity);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			layout.setOrientation(HORIZONTAL);
			resourceHelper.setBorderBackground(layout, -1, -3355444, -3355444);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			faceValueLayout.addView(layout);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFaceValueDialog(payType);
				}
			});
			LinearLayout.LayoutParams mnLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (payLayoutMode == 65282) {
				mnLayoutParams.leftMargin = DisplayUtil.dip2px(activity, 15.0F);
			}
			mnLayoutParams.rightMargin = DisplayUtil.dip2px(activity, 18.0F);
			TextView mnTextView = new TextView(activity);
			mnTextView.setTextColor(-16777216);
			mnTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.textSize(activity, 16.0F));
			mnTextView.setText("面值");
			mnTextView.setLayoutParams(mnLayoutParams);
			layout.addView(mnTextView);
			LinearLayout.LayoutParams faceValueLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			faceValueLayoutParams.weight = 1.0F;
			faceValueText = new TextView(activity);
			faceValueText.setTextColor(-10066330);
			faceValueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.textSize(activity, 16.0F));
			faceValueText.setText(payType.getFlags() / 100 + "元");
			faceValueText.setLayoutParams(faceValueLayoutParams);
			layout.addView(faceValueText);
			ImageView faceValueSelectorArrow = new ImageView(activity);
			LinearLayout.LayoutParams selectorArrowParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(activity, 9.0F),
					DisplayUtil.dip2px(activity, 15.0F));
			selectorArrowParams.leftMargin = DisplayUtil.dip2px(activity, 15.0F);
			selectorArrowParams.rightMargin = DisplayUtil.dip2px(activity, 15.0F);
			faceValueSelectorArrow.setLayoutParams(selectorArrowParams);
			faceValueSelectorArrow.setScaleType(ImageView.ScaleType.FIT_XY);
			resourceHelper.setStateDrawable(faceValueSelectorArrow, 1073742045, 1073742046, 1073742046);
			layout.addView(faceValueSelectorArrow);
		} else {
			parent.removeView(faceValueLayout);
		}
		parent.addView(faceValueLayout);
	}

	/**
	 * Returns the cutoffAmount field, which the shown code never changes from 0.
	 */
	protected long getCutoffAmount() {
		return cutoffAmount;
	}

	/**
	 * function_code 263 opens the web page layer inside ContainerActivity with the given title and
	 * address; the orientation is copied from the host activity's intent.
	 */
	private void openQuickPayAgreement() {
		boolean horizontal = activity.getIntent().getBooleanExtra("screen_orientation", true);
		Intent intent = new Intent();
		intent.putExtra("screen_orientation", horizontal);
		intent.putExtra("function_code", 263);
		intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "《服务协议》");
		intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", "https://agreement.example/htmlpage/quick_pay_agreement.html");
		intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
		intent.putExtra("is_in_sdk_call", true);
		intent.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		activity.startActivity(intent);
	}

	/**
	 * Same web page layer, opened for the ad picture's link.
	 */
	private void openDetailPage(String actUrl) {
		boolean horizontal = activity.getIntent().getBooleanExtra("screen_orientation", true);
		Intent intent = new Intent();
		intent.putExtra("screen_orientation", horizontal);
		intent.putExtra("function_code", 263);
		intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "详情介绍");
		intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", actUrl);
		intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
		intent.putExtra("is_in_sdk_call", true);
		intent.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		activity.startActivity(intent);
	}

	private final void showBindCardTip() {
		PayDialog dialog = new PayDialog(getContext());
		dialog.setLayoutMode(payLayoutMode);
		dialog.setBackgroundRes(-1073741706);
		dialog.setTitle("温馨提示");
		dialog.setSingleButton("知道了", -300544);
		dialog.setMessage("该银行卡将与您的帐号和当前设备绑定，如需解绑，请到银行卡管理界面操作。",
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
	}

	private final void showReservedPhoneTip() {
		PayDialog dialog = new PayDialog(getContext());
		dialog.setLayoutMode(payLayoutMode);
		dialog.setBackgroundRes(-1073741706);
		dialog.setTitle("银行预留手机号");
		dialog.setSingleButton("知道了", -300544);
		dialog.setMessage("银行预留手机号是您在办理该银行卡时所填写的手机号。\n"
				+ "没有预留手机号，或手机换号、停用等情况，请联系该银行的客服。",
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
	}

	/**
	 * Downloads the picture in the background to savePath; the returned text is not checked. On
	 * the UI thread the file is loaded into the picture view, which is shown only when the current
	 * pay type is 360bi.
	 */
	private void downloadActPic(String picUrl, final String savePath) {
		if (!TextUtils.isEmpty(picUrl)) {
			PayLogger.log(logTag, "ad picture Path: ", savePath);
			final HttpExecutor executor = HttpExecutor.create(activity);
			new AsyncTask<String, Void, String>() {
				protected String download(String... params) {
					String url = DisplayUtil.stringAt(0, params);
					String path = DisplayUtil.stringAt(1, params);
					if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
						return executor.downloadFile(url, path);
					}
					return "Url or savePath is null";
				}

				protected void onDownloaded(String result) {
					PayLogger.log(logTag, "下载图片完成");
					activityPicDrawable = Drawable.createFromPath(savePath);
					activityPicView.setImageDrawable(activityPicDrawable);
					if ("360bi".equalsIgnoreCase(payType.getBankCode())) {
						activityPicView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				protected void onPostExecute(String result) {
					onDownloaded(result);
				}

				@Override
				protected String doInBackground(String... params) {
					return download(params);
				}
			}.execute(new String[] { picUrl, savePath });
		}
	}

	/**
	 * 使用360Bi支付时的图片提示类，高度按 78/481 的比例随宽度缩放
	 */
	public class QihooBiChargeTipImageView extends ImageView {
		public QihooBiChargeTipImageView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The height is forced from the given width: 1080 px wide gives 1080 * 78 / 481 = 175
			// px high.
			super.onMeasure(widthMeasureSpec,
					View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec) * 78 / 481, View.MeasureSpec.EXACTLY));
		}
	}

	/**
	 * Builds the tab screen: header, divider, a tab view that fills the remaining height, then the
	 * pay button and version text. Each tab page comes from createTabPage for the PayType stored
	 * in the pay type view's tag, and its index goes into tabIndexMap. Since every createTabPage
	 * call overwrites payTypeLayout, inputContainer and activityPicView, after the loop they point
	 * at the last tab's views; methods that need another tab look it up again.
	 */
	private void initTabLayout() {
		setBackgroundColor(-723724);
		LinearLayout.LayoutParams headerLayoutParams = newLayoutParams(new int[] { -1, -2 });
		int dimension = DisplayUtil.dip2px(activity, 10.0F);
		headerView = createTopView(dimension);
		addView(headerView);
		addView(ViewFactory.createDivider(activity, 1));
		payTypeTabs = new ViewPagerTabView(activity, 0, new ViewPagerTabView.TabChangeListener() {
			@Override
			public void onTabUnselected(int position, ViewPagerTabView.TabItem tab) {
			}

			@Override
			public void onTabSelected(int position, ViewPagerTabView.TabItem tab) {
				// Selecting a tab only forwards its view to payTypeView.
				if (null != tab && null != tab.tabView) {
					payTypeView.showPayTypeView(tab.tabView);
					return;
				}
			}
		});
		LinearLayout.LayoutParams params = newLayoutParams(new int[] { -1, -1 });
		params.weight = 1.0F;
		payTypeTabs.setLayoutParams(params);
		payTypeTabs.setTabHeight(DisplayUtil.dip2px(activity, 50.0F));
		payTypeTabs.setSeperatorHeight(DisplayUtil.dip2px(activity, 17.0F));
		PayLogger.log(logTag, "count：", Integer.valueOf(payTypeView.getCount()));
		for (int index = 0; index < payTypeView.getCount(); index++) {
			View childView = payTypeView.getTypeView(index);
			PayType mPayType = (PayType) childView.getTag();
			ViewPagerTabView.TabItem item = new ViewPagerTabView.TabItem(childView, createTabPage(mPayType));
			payTypeTabs.addTab(item);
			tabIndexMap.put(mPayType.getBankCode(), index);
		}
		payTypeTabs.setup();
		addView(payTypeTabs);
		// 支付按钮
		LinearLayout.LayoutParams payButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(activity, 45.0F));
		payButtonLayoutParams.topMargin = dimension;
		payButtonLayoutParams.leftMargin = DisplayUtil.dip2px(activity, 15.0F);
		payButtonLayoutParams.rightMargin = DisplayUtil.dip2px(activity, 15.0F);
		payButtonLayoutParams.bottomMargin = dimension / 2;
		payButton = new CustButton(activity);
		payButton.setLayoutParams(payButtonLayoutParams);
		payButton.setId(PayViewId.GO_PAY_ID.ordinal());
		payButton.setTextColor(-1);
		payButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.textSize(activity, 13.3F));
		resourceHelper.setStateDrawable(payButton, -1073741670, -1073741668, -1073741669);
		payButton.applyTextStyle();
		payButton.applyPressStyle();
		payButton.setOnClickListener(this);
		addView(payButton);
		LinearLayout.LayoutParams layoutParams = newLayoutParams(new int[] { -1, -2 });
		layoutParams.topMargin = dimension / 8;
		layoutParams.bottomMargin = dimension / 8;
		layoutParams.rightMargin = DisplayUtil.dip2px(activity, 15.0F);
		layoutParams.leftMargin = dimension;
		TextView textView = new TextView(activity);
		textView.setText("1002.1.4");
		textView.setLayoutParams(layoutParams);
		textView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		textView.setTextColor(-5657684);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.textSize(activity, 10.0F));
		addView(textView);
	}

	public abstract void setOnClickVouchersListener(View.OnClickListener listener);

	protected abstract boolean isUseQihooBi();

	protected abstract long getQihooBiAmount();

	/**
	 * The current coupon, its limit and the amount go into payIntent before the coupon page opens;
	 * onActivityResult reads a chosen coupon back under the same keys for request 108.
	 */
	protected void initVoucherClick() {
		setOnClickVouchersListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QHStatDo.event("360sdk_change_coupon_click", null);
				payIntent.putExtra("coupon_id", couponId);
				payIntent.putExtra("coupon_amount", couponAmount);
				payIntent.putExtra("coupon_limit", couponLimit);
				payIntent.putExtra("pay_amount", String.valueOf(getPayAmount()));
				PayIntentUtil.openCouponPage(activity, payIntent);
			}
		});
	}

	/**
	 * Page structure is LinearLayout, PayScrollView, FrameLayout with a 1px bottom padding, then a
	 * white LinearLayout holding the tip row and the input container; findTabFrame and
	 * findTabLayout rely on it. The zfb row is built without the bottom line, and the tip
	 * container and ad picture are placed inside the input container.
	 */
	private View createTabPage(PayType payType) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(VERTICAL);
		layout.setLayoutParams(newLayoutParams(new int[] { -1 }));
		LinearLayout.LayoutParams svLayoutParams = newLayoutParams(new int[] { -1 });
		svLayoutParams.weight = 1.0F;
		PayScrollView scrollView = new PayScrollView(activity);
		scrollView.setBackgroundColor(-723724);
		scrollView.setLayoutParams(svLayoutParams);
		layout.addView(scrollView);
		FrameLayout frameLayout = new FrameLayout(activity);
		frameLayout.setBackgroundColor(-2236963);
		scrollView.addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		frameLayout.setPadding(0, 0, 0, 1);
		int dimension = DisplayUtil.dip2px(activity, 10.0F);
		LinearLayout surround = new LinearLayout(activity);
		surround.setBackgroundColor(-1);
		surround.setOrientation(VERTICAL);
		surround.setPadding(dimension, dimension, 0, 0);
		frameLayout.addView(surround, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		String mPayTarget = payType.getBankCode();
		boolean withBottomLine = true;
		if ("zfb".equalsIgnoreCase(mPayTarget)) {
			withBottomLine = false;
		}
		payTypeLayout = createDaikouRow(surround, dimension, withBottomLine);
		inputContainer = new LinearLayout(activity);
		inputContainer.setOrientation(VERTICAL);
		surround.addView(inputContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// A quick-pay tab builds its own card selector, card list and chooser and attaches them at
		// once.
		if ("BANK_QUICKPAY".equalsIgnoreCase(mPayTarget)) {
			initCardSelector();
			loadBoundCards();
			initChangePayTypeView();
			attachCardDetail((ViewGroup) inputContainer);
		} else if (!"zfb".equalsIgnoreCase(mPayTarget)) {
			if ("MOBILE_CARD".equalsIgnoreCase(mPayTarget)) {
				attachMobileCardInputor(inputContainer, payType);
			} else if ("JCARD".equalsIgnoreCase(mPayTarget)) {
				attachJcardInputor(inputContainer);
			}
		}
		LinearLayout tlContainer = createTipContainer(inputContainer, dimension);
		if ("zfb".equalsIgnoreCase(mPayTarget)) {
			setAlipayTipsLayout(payTypeLayout);
		}
		if ("MOBILE_WEIXIN".equalsIgnoreCase(mPayTarget)) {
			setCheckTipText(payTypeLayout, new String[] { payType.getTip() });
		} else if ("MOBILE_CARD".equalsIgnoreCase(mPayTarget)) {
			setCheckTipText(payTypeLayout, new String[] { StringResources.get(StringKey.pay_mobile_card_tips) });
			setHtmlTipText(tlContainer, payType.getTip());
		}
		String adPic = payIntent.getStringExtra("ad_pic");
		final String adUrl = payIntent.getStringExtra("ad_url");
		int offsetX = 0;
		int offsetY = 0;
		LinearLayout.LayoutParams layoutParams;
		if (payLayoutMode == 65281) {
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			activityPicView = new QihooBiChargeTipImageView(activity);
			activityPicView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			int mWidth = DisplayUtil.dip2px(activity, 350.0F);
			int mHeight = mWidth * 78 / 481;
			layoutParams = new LinearLayout.LayoutParams(mWidth, mHeight);
			activityPicView = new ImageView(activity);
		}
		layoutParams.topMargin = dimension;
		layoutParams.leftMargin = dimension;
		layoutParams.rightMargin = dimension;
		layoutParams.bottomMargin = dimension;
		activityPicView.setVisibility(View.GONE);
		activityPicView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(adUrl)) {
					QHStatDo.event("360sdk_pay_center_360bi_act_pic_click", null);
					openDetailPage(adUrl);
				}
			}
		});
		if (!TextUtils.isEmpty(adPic)) {
			String activityPicPath = activity.getCacheDir() + "/" + HashUtils.hash(adPic);
			if (!new File(activityPicPath).exists()) {
				downloadActPic(adPic, activityPicPath);
			} else {
				PayLogger.log(logTag, "act_pic is exists");
				activityPicDrawable = Drawable.createFromPath(activityPicPath);
				activityPicView.setImageDrawable(activityPicDrawable);
			}
		}
		inputContainer.addView(activityPicView, layoutParams);
		return layout;
	}

	// 页面结构：LinearLayout -> ScrollView -> FrameLayout -> LinearLayout
	private FrameLayout findTabFrame(String target) {
		// The target must be a bank code that has a tab, or the map lookup gives null.
		return (FrameLayout) ((ScrollView) ((LinearLayout) payTypeTabs.getTab((Integer) tabIndexMap.get(target)).pageView)
				.getChildAt(0)).getChildAt(0);
	}

	private LinearLayout findTabLayout(String target) {
		return (LinearLayout) findTabFrame(target).getChildAt(0);
	}

	/**
	 * The grid is built once from the first pay type's options, with 3 columns in mode 65281 and 4
	 * otherwise. Choosing a value hides the dialog, removes the grid from its container and drops
	 * the dialog, so the next call builds a new dialog around the same grid. "10000" is shown as
	 * 100元.
	 */
	private void showFaceValueDialog(PayType payType) {
		if (activity == null) {
			return;
		}
		if (amountSelectorGrid == null) {
			amountSelectorGrid = new PayAmountSelectorGrid(activity);
			amountSelectorGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			String[] faceValues = payType.getOptions();
			amountSelectorGrid.setUnit("元");
			int numColumns;
			if (payLayoutMode == 65281) {
				numColumns = 3;
			} else {
				numColumns = 4;
			}
			amountSelectorGrid.setOnAmountSelectedListener(new PayAmountSelectorGrid.OnAmountSelectedListener() {
				@Override
				public void onAmountSelected(String value) {
					if (amountDialog != null) {
						amountDialog.hide();
					}
					if (amountSelectorGrid != null) {
						((ViewGroup) amountSelectorGrid.getParent()).removeAllViews();
					}
					amountDialog = null;
					if (faceValueText != null) {
						faceValueText.setText(Integer.parseInt(value) / 100 + "元");
					}
				}
			});
			amountSelectorGrid.setDataArray(faceValues, String.valueOf(payType.getFlags()), numColumns);
		}
		if (amountDialog == null) {
			amountDialog = new PayDialog(activity);
			amountDialog.setLayoutMode(65281);
			amountDialog.setBackgroundRes(-1073741706);
			amountDialog.setTitle("选择充值卡面值");
			amountDialog.setContentPadding(DisplayUtil.dip2px(activity, 10.0F), 0, DisplayUtil.dip2px(activity, 10.0F), 0);
			amountDialog.setCancelable(true);
			LinearLayout mContainer = new LinearLayout(activity);
			mContainer.addView(amountSelectorGrid);
			mContainer.setOrientation(HORIZONTAL);
			mContainer.setGravity(Gravity.CENTER_HORIZONTAL);
			amountDialog.setContentView(mContainer);
		}
		amountDialog.show();
	}

	/**
	 * -1 until the first layout, which onKeyboardLayout uses as the starting height.
	 */
	protected int lastLayoutHeight = -1;
	private boolean signingFlag = false;
	private boolean isNormalAlipay;
	/**
	 * When true, buildPayParams sends ZFB_DAIKOU as the bank code and addSigningExtras adds the
	 * signing extras.
	 */
	private boolean isDaikouChecked;
	private boolean isNoPwdPayEnabled;
	private boolean isDaikouAvailable;
	private boolean hasAlipayType;
	private ImageCheckBox daikouCheckBox;
	private boolean isUnbound;
	private TextView daikouTipText;
	private boolean isSignedDaikou;
	private String noPwdPayConfig;
	private LinearLayout daikouLayout;
	private ImageView daikouArrow;
	private int functionCode;
	/**
	 * Both are static, so every instance shares them; queryWxPayResult and the 4128 result path
	 * read one and then clear it.
	 */
	public static String pendingWxUrl;
	public static String pendingOrder;
	/**
	 * Set only by onPayAmountChanged, so it stays 0.0 until the first amount arrives and the
	 * daikou logic treats the amount as not positive.
	 */
	private double payAmount;

	/**
	 * Becomes true once addSigningExtras runs with daikou chosen.
	 */
	public boolean isSigning() {
		return signingFlag;
	}

	public void setSigning(boolean signing) {
		this.signingFlag = signing;
	}

	// 键盘弹出/收起时隐藏或显示按钮区
	void onKeyboardShow() {
		PayLogger.log("KeyBoardState", "onKeyBoardStateShow\n");
		// In mode 65282 the pay button is hidden, otherwise the header.
		View content = payLayoutMode == 65282 ? payButton : headerView;
		if (content != null) {
			content.setVisibility(View.GONE);
		}
	}

	void onKeyboardHide() {
		PayLogger.log("KeyBoardState", "onKeyBoardStateHide\n");
		View content = payLayoutMode == 65282 ? payButton : headerView;
		if (content != null) {
			content.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Treats a change of more than 76dp in the layout's bottom edge as the keyboard. At density 3
	 * the limit is 228px: a bottom moving from 1800 to 1000 (-800) runs onKeyboardShow, and moving
	 * back (+800) runs onKeyboardHide. Unchanged layouts and bottoms beyond the screen height are
	 * ignored.
	 */
	void onKeyboardLayout(boolean changed, int l, int t, int r, int b) {
		PayLogger.log("KeyBoardState", "onLayout,changed=" + changed + ",l=" + l + ",t=" + t + ",r=" + r + ",b=" + b);
		if (!changed) {
			return;
		}
		if (displayMetrics != null && b > displayMetrics.heightPixels) {
			PayLogger.log("KeyBoardState", "screen width,height=" + displayMetrics.widthPixels + "," + displayMetrics.heightPixels);
			PayLogger.log("KeyBoardState", "'b > screen height' ignore");
			return;
		}
		if (lastLayoutHeight == -1) {
			lastLayoutHeight = b;
		}
		int keyboardHeightLimit = DisplayUtil.dip2px(activity, 76.0F);
		int changedHeight = b - lastLayoutHeight;
		lastLayoutHeight = b;
		PayLogger.log("KeyBoardState", "onLayout,keyboardHeightLimit=" + keyboardHeightLimit + ",changedHeight=" + changedHeight);
		if (changedHeight == 0) {
			return;
		}
		if (Math.abs(changedHeight) > keyboardHeightLimit) {
			if (changedHeight > 0) {
				onKeyboardHide();
			} else {
				onKeyboardShow();
			}
		}
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Posted so the check runs after the layout pass has finished.
		post(new Runnable() {
			@Override
			public void run() {
				onKeyboardLayout(changed, left, top, right, bottom);
			}
		});
	}

	boolean isPayButtonEnabled() {
		// With no button yet it reports true.
		return payButton != null ? payButton.isEnabled() : true;
	}

	public void queryWxPayResult() {
		DebugLog.log("jw", "query wx wap");
		// The static pendingWxUrl is used as the order id and cleared afterwards.
		queryPayResult(pendingWxUrl);
		pendingWxUrl = null;
	}

	/**
	 * After an Alipay payment has started, asks the server for the signing state. A sign URL with
	 * no account id means signing did not complete, so the payment is reported as failed. No URL
	 * with an account id means signed: the signed flag is saved, the unbound flag cleared and the
	 * order queried. A non-zero errno still queries the order; a null response only re-enables the
	 * button.
	 */
	public void checkDaikouSignStatus() {
		if (payType == null) {
			return;
		}
		if (!"zfb".equalsIgnoreCase(payType.getBankCode())) {
			return;
		}
		if (!payStarted) {
			return;
		}
		LoadingDialogHolder.INSTANCE.show(activity, "正在查询签约状态...");
		new AliPaySignQueryTask(activity, new HttpCallback<AliPaySignQueryTask.QueryResult>() {
			@Override
			public void onResult(int lcErr, String lcErrMsg, AliPaySignQueryTask.QueryResult httpResp) {
				LoadingDialogHolder.INSTANCE.dismiss();
				payButton.setEnabled(true);
				if (httpResp == null) {
					return;
				}
				if (httpResp.getErrno() == 0) {
					if (!TextUtils.isEmpty(httpResp.getSignUrl()) && TextUtils.isEmpty(httpResp.getAccountId())) {
						signUri = httpResp.getSignUrl();
						handlePayResponse(PayResultCode.FAILURE, tradeNo, "");
						StatReporter.onEvent(activity, "360sdk_pay_alipay_daikou_unsign_failed",
								StatReporter.pairParams("PayFailedReason", "签约失败"));
					} else if (TextUtils.isEmpty(httpResp.getSignUrl()) && !TextUtils.isEmpty(httpResp.getAccountId())) {
						setAlipayTipsLayout(payTypeLayout);
						PrefUtil.putBoolean(activity, "IsSignAliPayDaiKou" + payIntent.getStringExtra("qihoo_user_id"), true);
						PrefUtil.putBoolean(activity, "UnBindAliPayDaiKouStatusFor" + payIntent.getStringExtra("qihoo_user_id"), false);
						queryPayResult(tradeNo);
						StatReporter.onSimpleEvent(activity, "360sdk_pay_alipay_daikou_sign_first_success");
					}
					return;
				}
				StatReporter.onEvent(activity, "360sdk_pay_alipay_daikou_unsign_failed",
						StatReporter.pairParams("PayFailedReason", "签约查询网络异常"));
				queryPayResult(tradeNo);
			}
		}).execute(new String[] { AccountInfo.getAppKey() });
	}

	@Override
	public void onPayAmountChanged(double payAmount) {
		if (!payType.getBankCode().equalsIgnoreCase("zfb")) {
			return;
		}
		this.payAmount = payAmount;
		PayLogger.log(logTag, "->currentPayAmountChanged:payAmount=" + payAmount);
		refreshDaikouButton();
		refreshAliPayStatus(payType);
	}

	/**
	 * Receives the list found by the pending-order check; startPayFlow acts only when it is empty.
	 */
	public interface CardListCallback {
		void onCardsReady(List cards);
	}
}
