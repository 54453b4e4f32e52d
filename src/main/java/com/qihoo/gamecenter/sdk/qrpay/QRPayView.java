/*
 * Shows a modal payment card that lets the user pay by scanning a QR code on one of two channels,
 * weixin or ali, then reports the result to a registered callback. showPay validates the intent's
 * extras and either goes straight to one channel or shows both option rows; startPay then
 * optionally creates a coin order, creates the channel order over HTTP, and builds the QR bitmap
 * on a worker thread (encoded locally for weixin, downloaded as an image for ali). Worker threads
 * hand back to countdownHandler with messages 1 and 2, which show the QR and start status polling,
 * while message 3 drives a once-per-second countdown from 300 seconds. Each show* method makes
 * exactly one of the stacked sections visible. Results reach the caller only through
 * getStatusText, as a JSON string sent to the handle looked up from the intent's callback_id.
 */
package com.qihoo.gamecenter.sdk.qrpay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.pay.request.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.task.CreateOrderTask;
import com.qihoo.gamecenter.sdk.pay.task.PayOrderResult;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.util.AmountUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback2;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class QRPayView extends FrameLayout {
	/**
	 * Built by encodeQrBitmap on a worker thread and read by handler message 1; a null value there
	 * means the weixin error view is shown. Recycled and nulled by clearPayData.
	 */
	private Bitmap weixinQrBitmap;
	/**
	 * Decoded from the downloaded image in downloadImage; it stays as it was when the response is
	 * not 200 or an exception occurs, and handler message 2 treats null as failure.
	 */
	private Bitmap aliQrBitmap;
	/**
	 * Created at the start of initView, before initLoadingSection adds it to loadingLayout, so the
	 * show methods can hide it whichever section is active.
	 */
	private PluginLoadingView loadingView;
	/**
	 * Filled from the weixin order response; handler message 1 only starts polling when it is
	 * non-empty, and clearPayData resets it to "".
	 */
	private String weixinOrderId;
	private String aliOrderId;
	/**
	 * QR text returned by the weixin order; kept so the refresh button can re-encode it without
	 * creating a new order, and an empty value makes refresh fall back to the error quit view.
	 */
	private String weixinPayUrl;
	private String aliPayUrl;
	/**
	 * Copied into statusText each time showQuitView runs, so callers assign it before calling
	 * showQuitView.
	 */
	private String statusMessage = "";
	/**
	 * Looked up from CallbackRegistry in showPay and handed to EventReporter.notifyCallback by
	 * getStatusText; every status report goes to this handle.
	 */
	private Object callbackHandle = null;

	private ImageView weixinQrImage;
	private ImageView aliQrImage;
	private TextView weixinCountdownText;
	private TextView weixinRefreshButton;
	private TextView aliCountdownText;
	private TextView aliRefreshButton;
	private TextView amountText;
	private TextView productNameText;
	private TextView statusText;
	/**
	 * Passed to String.format with amt / 100.0 as its only argument, and the result is parsed as
	 * HTML for amountText.
	 */
	private String amountFormat = "";
	/**
	 * HTML template whose only placeholder %1$s receives the remaining time as "m:ss" on each
	 * countdown tick.
	 */
	private String weixinHintFormat = "<font color='#45C144'>请在: </font>" + "<font color='#333333'>%1$s</font>" + "<font color='#45C144'> 内使用微信扫描二维码支付</font>";
	private String aliHintFormat = "<font color='#00A1E9'>请在: </font>" + "<font color='#333333'>%1$s</font>" + "<font color='#00A1E9'> 内使用支付宝扫描二维码支付</font>";
	private RelativeLayout weixinErrorLayout;
	private RelativeLayout aliErrorLayout;
	/**
	 * Seconds left before the QR is treated as expired; showPay resets it to 300.
	 * Integer.MAX_VALUE makes the next tick stop silently after a final result, and
	 * Integer.MIN_VALUE makes the next tick show the error quit view and stop polling after a user
	 * quit.
	 */
	private int countdownSeconds = 300;
	private LinearLayout loadingLayout;
	private LinearLayout startLayout;
	private LinearLayout weixinQrLayout;
	private LinearLayout aliQrLayout;
	private LinearLayout quitLayout;
	private TextView quitButton;
	private TextView continueButton;
	private TextView versionText;
	/**
	 * The last section recorded by showStartView, showLoadingView or a QR view; the continue
	 * button uses it to return there. The error views and the quit view leave it unchanged.
	 */
	private PayState state = PayState.PAY_START;
	private Context context;
	private ImageView weixinIcon;
	private ImageView aliIcon;
	private ImageView weixinArrow;
	private ImageView aliArrow;
	private ImageView closeButton;
	private RelativeLayout weixinOptionRow;
	private RelativeLayout aliOptionRow;
	private PayResources resHelper;
	private Intent payIntent;
	/**
	 * True while the quit section is shown; it blocks repeated non-error showQuitView calls, and
	 * every other show method clears it.
	 */
	private boolean isQuitting = false;
	/**
	 * Chooses the channel for startPay and for the coin order callback, and decides which
	 * countdown text and which fail event message 3 uses.
	 */
	private boolean isWeixinPay = true;
	/**
	 * Set by showQuitView. When true, the close button calls quitListener directly, and the quit
	 * button skips the countdown abort and its status report.
	 */
	private boolean isErrorState = false;
	/**
	 * Extra parameters sent with most events, holding isRecharge and isCoupon as "1" or "0"; the
	 * constructor sets defaults and showPay overwrites them per payment.
	 */
	private HashMap statParams = new HashMap();
	/**
	 * Non-null while a coin order is in flight, so createCoinOrder returns early instead of
	 * starting a second task; its callback clears it after either outcome.
	 */
	private CreateOrderTask orderTask;

	/**
	 * Builds the whole view tree once; only the start section is visible until showPay chooses
	 * what to show.
	 */
	public QRPayView(Context context) {
		super(context);
		this.context = context;
		// resHelper must be set before initView, which applies its drawables throughout.
		resHelper = PayResources.getInstance(this.context);
		initView();
		statParams.put("isRecharge", "0");
		statParams.put("isCoupon", "0");
	}

	@SuppressLint("CutPasteId")
	private void initView() {
		loadingView = new PluginLoadingView(context);

		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);

		// 16dp in pixels, reused as the horizontal padding and margins of the card's rows.
		int padding = DisplayUtil.dpToPx(context, 16);
		// title row, holds the close button on the right
		RelativeLayout titleRow = new RelativeLayout(context);
		titleRow.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView titleCenter = new TextView(context);
		RelativeLayout.LayoutParams centerParams =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
		centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleCenter.setLayoutParams(centerParams);
		titleRow.addView(titleCenter);
		titleCenter.setText("");
		titleCenter.setTextColor(0xff333333);
		titleCenter.setTextSize(18);

		// Created here but added to its own container near the end of this method, once its layout
		// params are set.
		closeButton = new ImageView(context);

		container.addView(titleRow);

		View divider = new View(context);
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		divider.setBackgroundColor(0xffdddddd);
		divider.setLayoutParams(dividerParams);
		container.addView(divider);

		LinearLayout amountSection = new LinearLayout(context);
		amountSection.setOrientation(LinearLayout.VERTICAL);
		amountSection.setPadding(padding, padding / 2, padding, padding / 2);
		LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		amountParams.bottomMargin = DisplayUtil.dpToPx(context, 8);
		// amount text
		amountText = new TextView(context);
		amountText.setTextSize(16);
		amountText.setTextColor(0xff333333);
		amountText.setLayoutParams(amountParams);
		amountSection.addView(amountText);

		// product name
		productNameText = new TextView(context);
		productNameText.setTextSize(14);
		productNameText.setTextColor(0xff333333);
		LinearLayout.LayoutParams productParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		productNameText.setLayoutParams(productParams);
		amountSection.addView(productNameText);
		amountSection.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		container.addView(amountSection);

		View divider2 = new View(context);
		LinearLayout.LayoutParams divider2Params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		divider2Params.rightMargin = padding;
		divider2Params.leftMargin = padding;
		divider2.setLayoutParams(divider2Params);
		// Drawables are referenced by numeric ids that PayResources resolves; the same pattern
		// appears wherever setDrawable or setStateDrawable is called.
		resHelper.setDrawable(divider2, 1073742038);

		container.addView(divider2);

		RelativeLayout versionRow = new RelativeLayout(context);
		LinearLayout.LayoutParams versionRowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		versionRowParams.gravity = Gravity.BOTTOM;
		versionRow.setPadding(padding, 0, padding, padding);
		RelativeLayout.LayoutParams leftVParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		versionText = new TextView(context);
		TextView vtext = new TextView(context);
		vtext.setText("");
		vtext.setTextSize(12);
		vtext.setTextColor(0xff666666);
		vtext.setLayoutParams(leftVParams);
		versionText.setTextSize(12);
		versionText.setTextColor(0xff666666);
		RelativeLayout.LayoutParams rightVParams =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightVParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		versionText.setLayoutParams(rightVParams);
		versionRow.addView(vtext);
		versionRow.addView(versionText);

		LinearLayout payOptionsContainer = new LinearLayout(context);
		// A fixed 180dp height keeps the options area the same size whichever section is visible.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 180));
		payOptionsContainer.setLayoutParams(ll);
		payOptionsContainer.setPadding(padding, 0, padding, padding);

		container.addView(payOptionsContainer);
		// Each init method appends its section to the same container; only startLayout is left
		// visible, and the rest start as GONE.
		initPayOptions(payOptionsContainer);
		initQrSections(payOptionsContainer);
		initErrorSections(payOptionsContainer);
		initQuitSection(payOptionsContainer);
		initLoadingSection(payOptionsContainer);
		// Added after payOptionsContainer so the version row sits at the bottom of the card.
		container.addView(versionRow);

		LinearLayout closeContainer = new LinearLayout(context);
		// A 32x48dp container around the 16dp icon gives the close button a larger touch area than
		// the icon itself.
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				DisplayUtil.dpToPx(context, 32), DisplayUtil.dpToPx(context, 48));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeContainer.setLayoutParams(closeParams);

		LinearLayout.LayoutParams closeBtnParams = new LinearLayout.LayoutParams(
				DisplayUtil.dpToPx(context, 16), DisplayUtil.dpToPx(context, 16));
		closeBtnParams.gravity = Gravity.CENTER;
		closeButton.setLayoutParams(closeBtnParams);

		titleRow.addView(closeContainer);
		closeContainer.addView(closeButton);
		resHelper.setStateDrawable((View) closeButton, 1073741859, 1073741860, 1073741859);
		// After a final result or a failure (isErrorState), a click closes through the listener at
		// once. Otherwise it shows the confirm-quit section with a continue button, and
		// statusMessage is cleared first because showQuitView copies it into statusText.
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isErrorState && quitListener != null) {
					quitListener.onQuit();
				} else {
					statusMessage = "";
					showQuitView(false);
					EventReporter.onEvent(context, "360sdk_qrpay_host_qr_pay_close_click", null);
				}
			}
		});

		resHelper.setDrawable(container, -1073741792);
		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
				DisplayUtil.dpToPx(context, 300), FrameLayout.LayoutParams.WRAP_CONTENT);
		containerParams.gravity = Gravity.CENTER;
		container.setLayoutParams(containerParams);
		// The margins are set after setLayoutParams, but on the same params object, so they still
		// apply at the next layout.
		containerParams.leftMargin = containerParams.rightMargin = DisplayUtil.dpToPx(context, 20);

		addView(container);
		// The alpha of 0xdd gives a mostly opaque dark backdrop across the whole FrameLayout
		// behind the card.
		setBackgroundColor(0xdd333333);
	}

	@SuppressLint("RtlHardcoded")
	private void initPayOptions(LinearLayout payOptionsContainer) {
		int padding = DisplayUtil.dpToPx(context, 12);
		startLayout = new LinearLayout(context);
		startLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.topMargin = DisplayUtil.dpToPx(context, 16);
		startLayout.setLayoutParams(linearLayoutParams);
		payOptionsContainer.addView(startLayout);
		// weixin option button
		weixinIcon = new ImageView(context);
		aliIcon = new ImageView(context);
		weixinArrow = new ImageView(context);
		aliArrow = new ImageView(context);
		weixinOptionRow = new RelativeLayout(context);
		weixinOptionRow.setPadding(padding, padding, padding, padding);
		LinearLayout.LayoutParams paramsrow1 =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						DisplayUtil.dpToPx(context, 50));
		// Both option rows use 24dp side margins (twice the 12dp padding), and only the second row
		// adds a top margin.
		paramsrow1.leftMargin = paramsrow1.rightMargin = padding * 2;
		weixinOptionRow.setLayoutParams(paramsrow1);

		LinearLayout weixinIconLL = new LinearLayout(context);
		weixinIconLL.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		weixinOptionRow.addView(weixinIconLL);

		LinearLayout.LayoutParams params =
				new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 28), DisplayUtil.dpToPx(context, 28));
		params.gravity = Gravity.CENTER_VERTICAL;
		weixinIcon.setLayoutParams(params);
		weixinIconLL.addView(weixinIcon);

		TextView weixinText = new TextView(context);
		weixinText.setText("");
		weixinText.setTextSize(14);
		weixinText.setTextColor(0xff666666);
		LinearLayout.LayoutParams btnTextParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		btnTextParams.gravity = Gravity.CENTER_VERTICAL;
		btnTextParams.leftMargin = padding;
		weixinText.setLayoutParams(btnTextParams);
		weixinIconLL.addView(weixinText);
		RelativeLayout.LayoutParams arrowLLParams =
				new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(context, 22),
						DisplayUtil.dpToPx(context, 22));
		arrowLLParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		arrowLLParams.addRule(RelativeLayout.CENTER_VERTICAL);
		weixinArrow.setLayoutParams(arrowLLParams);
		weixinOptionRow.addView(weixinArrow);

		startLayout.addView(weixinOptionRow);

		// ali option button
		aliOptionRow = new RelativeLayout(context);
		aliOptionRow.setPadding(padding, padding, padding, padding);
		LinearLayout aliIconLL = new LinearLayout(context);
		aliIconLL.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		aliOptionRow.addView(aliIconLL);
		LinearLayout.LayoutParams paramsrow2 =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						DisplayUtil.dpToPx(context, 50));
		paramsrow2.topMargin = padding;
		paramsrow2.leftMargin = paramsrow2.rightMargin = padding * 2;
		aliOptionRow.setLayoutParams(paramsrow2);
		params =
				new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 28), DisplayUtil.dpToPx(context, 28));
		params.gravity = Gravity.CENTER_VERTICAL;
		aliIcon.setLayoutParams(params);
		aliIconLL.addView(aliIcon);
		TextView aliText = new TextView(context);
		aliText.setText("");
		aliText.setTextSize(14);
		aliText.setTextColor(0xff666666);
		LinearLayout.LayoutParams aliTextParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		aliTextParams.gravity = Gravity.CENTER_VERTICAL;
		aliTextParams.leftMargin = padding;
		aliText.setLayoutParams(aliTextParams);
		aliIconLL.addView(aliText);
		RelativeLayout.LayoutParams aliArrowLLParams =
				new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(context, 22),
						DisplayUtil.dpToPx(context, 22));
		aliArrowLLParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		aliArrowLLParams.addRule(RelativeLayout.CENTER_VERTICAL);
		aliArrow.setLayoutParams(aliArrowLLParams);
		aliOptionRow.addView(aliArrow);
		startLayout.addView(aliOptionRow);

		resHelper.setStateDrawable(weixinOptionRow, 1073741871, 1073741872, 1073741871);
		weixinOptionRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network only a toast is shown; the state and the visible section stay
				// unchanged.
				if (!ConnectionTools.isNetworkConnected(context)) {
					ToastUtil.show(context, "");
					return;
				}
				// The flag must be set before startPay, because startPay and the coin order
				// callback read it to choose which order to create.
				isWeixinPay = true;
				showLoadingView();
				startPay();
				EventReporter.onEvent(context, "360sdk_qrpay_host_qr_weixin_pay_click", null);
			}
		});
		resHelper.setStateDrawable(aliOptionRow, 1073741861, 1073741862, 1073741861);
		aliOptionRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ConnectionTools.isNetworkConnected(context)) {
					ToastUtil.show(context, "");
					return;
				}
				isWeixinPay = false;
				showLoadingView();
				startPay();
				EventReporter.onEvent(context, "360sdk_qrpay_host_qr_ali_pay_click", null);
			}
		});

		resHelper.setDrawable(weixinIcon, 1073741927);
		resHelper.setDrawable(aliIcon, 1073741923);
		resHelper.setDrawable(weixinArrow, 1073741926);
		resHelper.setDrawable(aliArrow, 1073741926);
	}

	/**
	 * Builds the two QR sections, each a 150dp image above a countdown line whose initial text
	 * uses "05:00", matching the 300-second countdown. Both start as GONE.
	 */
	private void initQrSections(LinearLayout payOptionsContainer) {
		weixinQrLayout = new LinearLayout(context);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		weixinQrLayout.setOrientation(LinearLayout.VERTICAL);
		weixinQrLayout.setLayoutParams(linearLayoutParams);
		payOptionsContainer.addView(weixinQrLayout);
		weixinQrLayout.setVisibility(GONE);

		aliQrLayout = new LinearLayout(context);
		aliQrLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		aliQrLayout.setOrientation(LinearLayout.VERTICAL);
		aliQrLayout.setLayoutParams(linearLayoutParams2);
		payOptionsContainer.addView(aliQrLayout);
		aliQrLayout.setVisibility(GONE);

		weixinQrImage = new ImageView(context);
		LinearLayout.LayoutParams leftQRImageParams =
				new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 150),
						DisplayUtil.dpToPx(context, 150));
		leftQRImageParams.gravity = Gravity.CENTER_HORIZONTAL;
		weixinQrImage.setLayoutParams(leftQRImageParams);
		weixinQrLayout.addView(weixinQrImage);
		weixinCountdownText = new TextView(context);
		weixinCountdownText.setTextSize(12);
		weixinCountdownText.setTextColor(0xff887766);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lParams.gravity = Gravity.CENTER_HORIZONTAL;
		weixinCountdownText.setLayoutParams(lParams);
		// The countdown shows this text until the first tick of message 3 replaces it with the
		// HTML-rendered remaining time.
		weixinCountdownText.setText(String.format(weixinHintFormat, "05:00"));
		weixinQrLayout.addView(weixinCountdownText);

		aliQrImage = new ImageView(context);
		LinearLayout.LayoutParams rightQRImageParams =
				new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 150),
						DisplayUtil.dpToPx(context, 150));
		rightQRImageParams.gravity = Gravity.CENTER_HORIZONTAL;
		aliQrImage.setLayoutParams(rightQRImageParams);
		aliQrLayout.addView(aliQrImage);
		aliCountdownText = new TextView(context);
		aliCountdownText.setTextSize(12);
		LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rParams.gravity = Gravity.CENTER_HORIZONTAL;
		aliCountdownText.setLayoutParams(rParams);
		aliCountdownText.setText(String.format(aliHintFormat, "05:00"));
		aliQrLayout.addView(aliCountdownText);
	}

	/**
	 * Builds the two error sections, each a centered 150dp box with a tip and a refresh button.
	 * Refresh reuses the pay URL already received, so no new order is created.
	 */
	private void initErrorSections(LinearLayout payOptionsContainer) {
		int padding = DisplayUtil.dpToPx(context, 16);
		weixinErrorLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		weixinErrorLayout.setLayoutParams(linearLayoutParams);
		payOptionsContainer.addView(weixinErrorLayout);
		weixinErrorLayout.setVisibility(GONE);
		LinearLayout weixinErrorLL = new LinearLayout(context);
		weixinErrorLL.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams weixinErrorLLParams =
				new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(context, 150),
						DisplayUtil.dpToPx(context, 150));
		weixinErrorLLParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		weixinErrorLL.setLayoutParams(weixinErrorLLParams);
		weixinErrorLayout.addView(weixinErrorLL);
		weixinErrorLL.setPadding(padding, padding, padding, padding);
		// refresh button
		weixinRefreshButton = new TextView(context);
		weixinRefreshButton.setText("");
		weixinRefreshButton.setTextSize(14);
		weixinRefreshButton.setTextColor(0xffffffff);
		weixinRefreshButton.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams weixinRefreshButtonParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		weixinRefreshButtonParams.topMargin = DisplayUtil.dpToPx(context, 16);
		weixinRefreshButtonParams.rightMargin = weixinRefreshButtonParams.leftMargin = DisplayUtil
				.dpToPx(context, 16);
		weixinRefreshButtonParams.bottomMargin = DisplayUtil.dpToPx(context, 10);
		weixinRefreshButton.setLayoutParams(weixinRefreshButtonParams);
		TextView weixinErrorTipText = new TextView(context);
		weixinErrorTipText.setText("");
		weixinErrorTipText.setTextSize(14);
		weixinErrorTipText.setTextColor(0xff333333);
		weixinErrorTipText.setGravity(Gravity.CENTER);
		weixinErrorTipText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		weixinErrorLL.addView(weixinErrorTipText);
		weixinErrorLL.addView(weixinRefreshButton);

		aliErrorLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		aliErrorLayout.setLayoutParams(linearLayoutParams2);
		payOptionsContainer.addView(aliErrorLayout);
		aliErrorLayout.setVisibility(GONE);
		LinearLayout aliErrorLL = new LinearLayout(context);
		aliErrorLL.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams aliErrorLLParams =
				new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(context, 150),
						DisplayUtil.dpToPx(context, 150));
		aliErrorLLParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		aliErrorLL.setLayoutParams(aliErrorLLParams);
		aliErrorLayout.addView(aliErrorLL);
		aliErrorLL.setPadding(padding, padding, padding, padding);
		aliRefreshButton = new TextView(context);
		aliRefreshButton.setText("");
		aliRefreshButton.setTextSize(14);
		aliRefreshButton.setTextColor(0xffffffff);
		aliRefreshButton.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams alilRefreshButtonParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		alilRefreshButtonParams.topMargin = DisplayUtil.dpToPx(context, 16);
		alilRefreshButtonParams.rightMargin = alilRefreshButtonParams.leftMargin = DisplayUtil.dpToPx(context,
				16);
		aliRefreshButton.setLayoutParams(alilRefreshButtonParams);
		TextView aliErrorTipText = new TextView(context);
		aliErrorTipText.setText("");
		aliErrorTipText.setTextSize(14);
		aliErrorTipText.setTextColor(0xff333333);
		aliErrorTipText.setGravity(Gravity.CENTER);
		aliErrorTipText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		aliErrorLL.addView(aliErrorTipText);
		aliErrorLL.addView(aliRefreshButton);

		resHelper.setStateDrawable(weixinRefreshButton, 1073742036, 1073742037, 1073742036);
		weixinRefreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EventReporter.onEvent(context, "360sdk_qrpay_host_qr_weixin_pay_refresh_click", null);
				// Weixin refresh re-encodes the saved QR text on a worker thread; the ali refresh
				// below re-downloads the saved image URL. In both cases an empty URL, for example
				// after clearPayData, leads to the error quit view.
				if (!TextUtils.isEmpty(weixinPayUrl)) {
					generateWeixinQr(weixinPayUrl);
				} else {
					showQuitView(true);
				}
			}
		});
		resHelper.setStateDrawable(aliRefreshButton, 1073742036, 1073742037, 1073742036);
		aliRefreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventReporter.onEvent(context, "360sdk_qrpay_host_qr_ali_pay_refresh_click", null);
				if (!TextUtils.isEmpty(aliPayUrl)) {
					generateAliQr(aliPayUrl);
				} else {
					showQuitView(true);
				}
			}
		});
		resHelper.setDrawable(weixinErrorLL, 1073742041);
		resHelper.setDrawable(aliErrorLL, 1073742040);
	}

	/**
	 * Builds the quit section: the status text plus quit and continue buttons. showQuitView fills
	 * in the text and hides the continue button in error mode.
	 */
	private void initQuitSection(LinearLayout payOptionsContainer) {
		int padding = DisplayUtil.dpToPx(context, 16);
		quitLayout = new LinearLayout(context);
		quitLayout.setOrientation(LinearLayout.VERTICAL);
		quitLayout.setGravity(Gravity.CENTER);
		quitLayout.setPadding(padding, padding, padding, padding);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.topMargin = padding;
		quitLayout.setLayoutParams(linearLayoutParams);
		payOptionsContainer.addView(quitLayout);
		quitLayout.setVisibility(GONE);

		statusText = new TextView(context);

		LinearLayout.LayoutParams statusTextParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		statusTextParams.gravity = Gravity.CENTER_HORIZONTAL;
		statusTextParams.bottomMargin = padding;
		statusText.setText("支付尚未完成，是否结束支付");
		statusText.setTextColor(0xff333333);
		statusText.setTextSize(15);
		statusText.setLayoutParams(statusTextParams);
		quitLayout.addView(statusText);

		LinearLayout buttonGroup = new LinearLayout(context);
		LinearLayout.LayoutParams buttonGroupParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonGroupParams.gravity = Gravity.CENTER_HORIZONTAL;
		buttonGroup.setLayoutParams(buttonGroupParams);
		buttonGroupParams.topMargin = DisplayUtil.dpToPx(context, 10);
		quitLayout.addView(buttonGroup);
		// quit button
		quitButton = new TextView(context);
		LinearLayout.LayoutParams quitButtonParams =
				new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 90),
						DisplayUtil.dpToPx(context, 32));
		quitButton.setLayoutParams(quitButtonParams);
		quitButton.setGravity(Gravity.CENTER);
		quitButton.setText("");
		quitButton.setTextColor(0xffffffff);
		quitButton.setTextSize(14);
		buttonGroup.addView(quitButton);
		// continue button
		continueButton = new TextView(context);
		LinearLayout.LayoutParams continueButtonParams =
				new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 90),
						DisplayUtil.dpToPx(context, 32));
		continueButtonParams.leftMargin = DisplayUtil.dpToPx(context, 10);
		continueButton.setLayoutParams(continueButtonParams);
		continueButton.setGravity(Gravity.CENTER);
		continueButton.setText("");
		continueButton.setTextColor(0xffffffff);
		continueButton.setTextSize(14);
		buttonGroup.addView(continueButton);

		resHelper.setStateDrawable(quitButton, 1073742036, 1073742037, 1073742036);
		resHelper.setStateDrawable(continueButton, 1073742036, 1073742037, 1073742036);
		resHelper.setDrawable(quitLayout, 1073741854);
		quitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the ids and URLs and recycles both bitmaps before closing, so nothing
				// from this payment carries over to the next showPay.
				clearPayData();
				if (!isErrorState) {
					// This is a user abort while payment is still open. The MIN_VALUE sentinel
					// plus an immediate message 3 makes the handler show the error quit view and
					// stop PayStatusPoller, and the caller is told status 1.
					countdownSeconds = Integer.MIN_VALUE;
					countdownHandler.sendEmptyMessage(3);
					getStatusText(1, "");
					EventReporter.onEvent(context, "360sdk_qrpay_host_qr_pay_close_quit_click", null);
				}
				// The listener is called in both error and non-error mode; if none is set, the
				// card stays on the quit section.
				if (quitListener != null) {
					quitListener.onQuit();
				}
			}
		});
		continueButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.debug("", "status:" + state);
				EventReporter.onEvent(context, "360sdk_qrpay_host_qr_pay_close_continue_click", null);
				// Maps the recorded state back to its section, with start as the fallback. For
				// example, after closing from the ali QR view, state is PAY_SHOWALIQR and continue
				// shows the ali QR again.
				switch (state) {
				case PAY_START:
					showStartView();
					break;
				case PAY_SHOWWEIXINQR:
					showWeixinQrView();
					break;
				case PAY_SHOWALIQR:
					showAliQrView();
					break;
				case PAY_LOADING:
					showLoadingView();
					break;
				case PAY_SHOWWEIXINERROR:
					showWeixinErrorView();
					break;
				case PAY_SHOWALIERROR:
					showAliErrorView();
					break;
				default:
					showStartView();
					break;
				}
			}
		});
	}

	@SuppressLint("CutPasteId")
	private void initLoadingSection(LinearLayout payOptionsContainer) {
		loadingLayout = new LinearLayout(context);
		loadingLayout.setGravity(Gravity.CENTER);
		loadingLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.gravity = Gravity.CENTER;
		loadingLayout.setLayoutParams(linearLayoutParams);
		payOptionsContainer.addView(loadingLayout);
		loadingLayout.setVisibility(GONE);

		LinearLayout.LayoutParams loadingParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		loadingParams.gravity = Gravity.CENTER_HORIZONTAL;
		loadingLayout.addView(loadingView, loadingParams);
		TextView paddingText = new TextView(context);
		paddingText.setText("");
		paddingText.setTextColor(0xff49bff5);
		paddingText.setTextSize(12);
		LinearLayout.LayoutParams paddingTextParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		paddingTextParams.gravity = Gravity.CENTER_HORIZONTAL;
		paddingTextParams.topMargin = DisplayUtil.dpToPx(context, 16);
		paddingText.setLayoutParams(paddingTextParams);
		loadingLayout.addView(paddingText);
	}

	/**
	 * Main entry point. It returns false and reports status 1 on a missing network, a missing
	 * amount or product name, an unparseable or zero amount, or an amount over 300000 in mode
	 * 1036; a null intent returns false with only an event. On success it shows either a channel's
	 * loading view or the start view and returns true.
	 */
	public boolean showPay(Intent intent) {
		if (intent == null) {
			EventReporter.onEvent(context, "360sdk_qrpay_host_qr_pay_enter_fail", null);
			return false;
		}
		// A missing callback_id reads as 0, and getStatusText later notifies whatever
		// CallbackRegistry returns for that id.
		callbackHandle = CallbackRegistry.get(intent.getLongExtra("callback_id", 0));
		// Resets everything from a previous payment: bitmaps are recycled, the countdown goes back
		// to 300 and a new coin order will be required for a recharge.
		clearPayData();
		isQuitting = false;
		isWeixinPay = true;
		countdownSeconds = 300;
		isCoinPayDone = false;
		// Shown again here because an earlier call with a large amount may have hidden it.
		weixinOptionRow.setVisibility(VISIBLE);
		payIntent = intent;
		if (payIntent == null) {
			ToastUtil.show(context, "");
			getStatusText(1, "");
			EventReporter.onEvent(context, "360sdk_qrpay_host_qr_pay_enter_fail", null);
			return false;
		}

		boolean isRecharge = payIntent.getBooleanExtra("isRecharge", false);
		// order_source "1" marks a coupon payment; only the isRecharge and isCoupon stat values
		// depend on these flags here, but isRecharge() also reads the intent later.
		boolean isCoupon = "1".equals(payIntent.getStringExtra("order_source"));
		statParams.put("isRecharge", isRecharge ? "1" : "0");
		statParams.put("isCoupon", isCoupon ? "1" : "0");

		if (!ConnectionTools.isNetworkConnected(context)) {
			ToastUtil.show(context, "");
			getStatusText(1, "");
			EventReporter.onEvent(context, "360sdk_qrpay_host_qr_pay_enter_fail", statParams);
			return false;
		}
		// Copies "amount" into "pay_amount", which is the key read next; the copy also stays in
		// the intent that later builds the order URL.
		intent.putExtra("pay_amount", intent.getStringExtra("amount"));
		String amount = intent.getStringExtra("pay_amount");
		String productName = intent.getStringExtra("product_name");
		if (TextUtils.isEmpty(amount) || TextUtils.isEmpty(productName)) {
			ToastUtil.show(context, "");
			getStatusText(1, "");
			EventReporter.onEvent(context, "360sdk_qrpay_host_qr_pay_enter_fail", statParams);
			return false;
		}

		// A parse failure leaves amt at 0 and is rejected by the zero check. For example, "1500"
		// gives amt 1500, which is shown through amt / 100.0 as 15.0.
		long amt = 0;
		try {
			amt = Long.parseLong(amount);
		} catch (Exception e) {
		}
		if (amt == 0) {
			ToastUtil.show(context, "");
			getStatusText(1, "");
			EventReporter.onEvent(context, "360sdk_qrpay_host_qr_pay_enter_fail", statParams);
			return false;
		}

		// Without a function_code the mode is 1025, which offers both channels. Mode 1036 goes
		// straight to weixin and rejects amounts above 300000; mode 1025 keeps both options but
		// hides the weixin row above that limit. For example, amt 350000 is rejected in 1036 and
		// offered only the ali row in 1025.
		int funcCode = payIntent.getIntExtra("function_code", 1025);
		if (1036 == funcCode) {
			if (amt > 300000) {
				ToastUtil.show(context, "支付金额超过限额");
				getStatusText(1, "支付金额超过限额");
				EventReporter.onEvent(context, "360sdk_qrpay_host_qr_pay_enter_fail", statParams);
				return false;
			}
		} else if (1025 == funcCode) {
			if (amt > 300000) {
				weixinOptionRow.setVisibility(GONE);
			}
		}

		// The token is put into the intent before any order URL is built from it in
		// createWeixinOrder or createAliOrder.
		payIntent.putExtra("access_token", AccountInfo.getAccessToken());
		this.amountText.setText(Html.fromHtml(String.format(amountFormat, amt / 100.0)));
		this.productNameText.setText("" + productName);

		EventReporter.onEvent(context, "360sdk_qrpay_host_qr_pay_enter_succ", statParams);
		// Modes 1036 and 1035 skip the start view and begin the weixin or ali order at once; any
		// other mode shows both option rows.
		if (1036 == funcCode) {
			isWeixinPay = true;
			showLoadingView();
			startPay();
			EventReporter.onEvent(context, "360sdk_qrpay_host_qr_pay_weixin_channel", statParams);
		} else if (1035 == funcCode) {
			isWeixinPay = false;
			showLoadingView();
			startPay();
			EventReporter.onEvent(context, "360sdk_qrpay_host_qr_pay_ali_channel", statParams);
		} else {
			showStartView();
			EventReporter.onEvent(context, "360sdk_qrpay_host_qr_pay_all_channel", statParams);
		}
		versionText.setText("" + SDKVersion.SDK_NEW_VERSION_CODE + "_" + SDKVersion.SDK_NEW_VERSION_NAME);
		return true;
	}

	/**
	 * Empty ids and URLs make refresh fall back to the quit view, and make handler messages 1 and
	 * 2 show the error view; the bitmaps are recycled before their references are dropped.
	 */
	private void clearPayData() {
		weixinPayUrl = "";
		weixinOrderId = "";
		aliPayUrl = "";
		aliOrderId = "";
		if (weixinQrBitmap != null) {
			weixinQrBitmap.recycle();
			weixinQrBitmap = null;
		}
		if (aliQrBitmap != null) {
			aliQrBitmap.recycle();
			aliQrBitmap = null;
		}
	}

	/**
	 * Each show method hides the spinner and sets exactly one section VISIBLE and all others GONE;
	 * this one also records PAY_START for the continue button.
	 */
	private void showStartView() {
		isQuitting = false;
		state = PayState.PAY_START;
		if (loadingView != null) {
			loadingView.hide();
		}
		startLayout.setVisibility(VISIBLE);
		weixinErrorLayout.setVisibility(GONE);
		aliErrorLayout.setVisibility(GONE);
		weixinQrLayout.setVisibility(GONE);
		aliQrLayout.setVisibility(GONE);
		loadingLayout.setVisibility(GONE);
		quitLayout.setVisibility(GONE);
	}

	/**
	 * Records PAY_SHOWWEIXINQR, so continuing after a close returns to this QR.
	 */
	private void showWeixinQrView() {
		isQuitting = false;
		state = PayState.PAY_SHOWWEIXINQR;
		if (loadingView != null) {
			loadingView.hide();
		}
		startLayout.setVisibility(GONE);
		weixinErrorLayout.setVisibility(GONE);
		aliErrorLayout.setVisibility(GONE);
		weixinQrLayout.setVisibility(VISIBLE);
		aliQrLayout.setVisibility(GONE);
		loadingLayout.setVisibility(GONE);
		quitLayout.setVisibility(GONE);
	}

	private void showAliQrView() {
		isQuitting = false;
		state = PayState.PAY_SHOWALIQR;
		if (loadingView != null) {
			loadingView.hide();
		}
		startLayout.setVisibility(GONE);
		weixinErrorLayout.setVisibility(GONE);
		aliErrorLayout.setVisibility(GONE);
		weixinQrLayout.setVisibility(GONE);
		aliQrLayout.setVisibility(VISIBLE);
		loadingLayout.setVisibility(GONE);
		quitLayout.setVisibility(GONE);
	}

	/**
	 * Unlike the QR views, the error views leave state unchanged, so continue returns to the
	 * section recorded earlier, typically PAY_LOADING.
	 */
	private void showWeixinErrorView() {
		isQuitting = false;
		if (loadingView != null) {
			loadingView.hide();
		}
		startLayout.setVisibility(GONE);
		weixinErrorLayout.setVisibility(VISIBLE);
		aliErrorLayout.setVisibility(GONE);
		weixinQrLayout.setVisibility(GONE);
		aliQrLayout.setVisibility(GONE);
		loadingLayout.setVisibility(GONE);
		quitLayout.setVisibility(GONE);
	}

	private void showAliErrorView() {
		isQuitting = false;
		if (loadingView != null) {
			loadingView.hide();
		}
		startLayout.setVisibility(GONE);
		weixinErrorLayout.setVisibility(GONE);
		aliErrorLayout.setVisibility(VISIBLE);
		weixinQrLayout.setVisibility(GONE);
		aliQrLayout.setVisibility(GONE);
		loadingLayout.setVisibility(GONE);
		quitLayout.setVisibility(GONE);
	}

	/**
	 * Records PAY_LOADING and starts the spinner, which stays visible until a handler message or a
	 * failure path calls another show method.
	 */
	private void showLoadingView() {
		isQuitting = false;
		state = PayState.PAY_LOADING;
		startLayout.setVisibility(GONE);
		weixinErrorLayout.setVisibility(GONE);
		aliErrorLayout.setVisibility(GONE);
		weixinQrLayout.setVisibility(GONE);
		aliQrLayout.setVisibility(GONE);
		loadingLayout.setVisibility(VISIBLE);
		quitLayout.setVisibility(GONE);
		loadingView.show();
	}

	/**
	 * A non-error call is ignored while the quit section is already showing, so repeated close
	 * clicks do nothing. An error call always applies and hides continue. For example, close gives
	 * showQuitView(false); a later poll result gives showQuitView(true), which replaces it with
	 * quit only.
	 */
	private void showQuitView(boolean isError) {
		Logger.debug("", "iserr:" + isError + ",isQuit:" + isQuitting);
		if (isQuitting && !isError) {
			return;
		}
		isQuitting = true;
		isErrorState = isError;
		if (loadingView != null) {
			loadingView.hide();
		}
		Logger.debug("", "status str:" + statusMessage);
		statusText.setText(statusMessage);
		startLayout.setVisibility(GONE);
		weixinErrorLayout.setVisibility(GONE);
		aliErrorLayout.setVisibility(GONE);
		weixinQrLayout.setVisibility(GONE);
		aliQrLayout.setVisibility(GONE);
		loadingLayout.setVisibility(GONE);
		quitLayout.setVisibility(VISIBLE);
		continueButton.setVisibility(isError ? GONE : VISIBLE);
	}

	/**
	 * Starts PayStatusPoller for the weixin order. Code 0 reports status 0, and any other code
	 * reports status 1. Either way it switches to the error quit view and sets the MAX_VALUE
	 * sentinel, so the pending countdown tick returns without scheduling another.
	 */
	private void payWithWeixin(String oid) {
		PayStatusPoller.poll(context, oid, AccountInfo.getAccessToken(), AccountInfo.getUserId(), payIntent,
				new PayStatusPoller.ResultCallback() {

					@Override
					public void onResult(int code, String errormsg, PayOrderResult.PayResult data) {
						Logger.debug("", "code:" + code);
						if (code == 0) {
							statusMessage = "";
							getStatusText(0, "");
							EventReporter.onEvent(context, "360sdk_qrpay_host_qr_weixin_pay_succ",
									statParams);
						} else {
							statusMessage = "";
							getStatusText(1, "");
							EventReporter.onEvent(context, "360sdk_qrpay_host_qr_weixin_pay_fail",
									statParams);
						}
						showQuitView(true);
						countdownSeconds = Integer.MAX_VALUE;
						countdownHandler.sendEmptyMessage(3);
					}
				});
	}

	/**
	 * Same flow as payWithWeixin for the ali order, differing only in the events it records.
	 */
	private void payWithAli(String oid) {
		PayStatusPoller.poll(context, oid, AccountInfo.getAccessToken(), AccountInfo.getUserId(), payIntent,
				new PayStatusPoller.ResultCallback() {

					@Override
					public void onResult(int code, String errormsg, PayOrderResult.PayResult data) {
						Logger.debug("", "code:" + code);
						if (code == 0) {
							statusMessage = "";
							getStatusText(0, "");
							EventReporter.onEvent(context, "360sdk_qrpay_host_qr_ali_pay_succ",
									statParams);
						} else {
							statusMessage = "";
							getStatusText(1, "");
							EventReporter.onEvent(context, "360sdk_qrpay_host_qr_ali_pay_fail", statParams);
						}
						showQuitView(true);
						countdownSeconds = Integer.MAX_VALUE;
						countdownHandler.sendEmptyMessage(3);
					}
				});
	}

	/**
	 * Set once a coin order succeeds, so startPay skips the coin step on later attempts in the
	 * same session; showPay resets it.
	 */
	private boolean isCoinPayDone = false;

	/**
	 * For recharges, creates the coin order first through CreateOrderTask. Callback code 65313 is
	 * the only one treated as success; its tradeId becomes app_order_id in the intent, and the
	 * chosen channel's order follows. Any other code reports status 1 and shows the error quit
	 * view.
	 */
	private void createCoinOrder() {
		if (orderTask != null) {
			return;
		}
		orderTask = new CreateOrderTask(context, payIntent);
		orderTask.setCallback(new PayCallback2() {

			@Override
			public void onCallback(int what, View v, Object... obj) {
				if (what == 65313) {
					isCoinPayDone = true;
					// The first callback argument is expected to be the trade id string; it is
					// copied into the intent before the channel order URL is built from it.
					String tradeId = (String) obj[0];
					payIntent.putExtra("app_order_id", tradeId);
					Logger.debug("", "360Coin tradeId:" + tradeId);
					if (isWeixinPay) {
						createWeixinOrder();
					} else {
						createAliOrder();
					}
				} else {
					statusMessage = "";
					getStatusText(1, statusMessage);
					EventReporter.onEvent(context, "360sdk_qrpay_host_qr_ali_pay_order_fail", statParams);
					showQuitView(true);
					isCoinPayDone = false;
				}
				// Cleared after either outcome, so a later click can start a new coin order.
				orderTask = null;
			}

		});
		orderTask.start();
	}

	/**
	 * A recharge that still lacks a coin order goes through createCoinOrder, whose callback then
	 * creates the channel order; otherwise the channel order is created directly according to
	 * isWeixinPay.
	 */
	private void startPay() {
		if (isRecharge() && !isCoinPayDone) {
			createCoinOrder();
		} else if (isWeixinPay) {
			createWeixinOrder();
		} else {
			createAliOrder();
		}
	}

	/**
	 * Reads payIntent, so it is only meaningful after showPay has stored the intent.
	 */
	protected boolean isRecharge() {
		return payIntent.getBooleanExtra("isRecharge", false);
	}

	/**
	 * Creates the ali order. bank_code depends on AmountUtils.needsNoBankCode, and then
	 * PayIntentUtil builds the request URL from the whole intent. On success the returned result
	 * is fetched as an image by generateAliQr; every failure path reports status 1 and shows the
	 * error quit view.
	 */
	private void createAliOrder() {
		if (payIntent == null) {
			ToastUtil.show(context, "");
			getStatusText(1, "");
			showQuitView(true);
			EventReporter.onEvent(context, "360sdk_qrpay_host_qr_ali_pay_order_fail", statParams);
			return;
		}

		if (AmountUtils.needsNoBankCode(payIntent)) {
			payIntent.putExtra("bank_code", "");
		} else {
			payIntent.putExtra("bank_code", "YY_ALIPAYQRCODE");
		}
		String url = PayIntentUtil.buildOrderUrl(context, payIntent, isRecharge());
		new OrderRequestTask(context, new HttpCallback<JSONObject>() {

			@Override
			public void onResponse(int statusCode, String statusString, JSONObject data) {
				if (statusCode == 0) {
					if (data != null) {
						// Stays at Integer.MAX_VALUE when error_code is absent, which falls
						// through to a plain status 1 report.
						int errcode = Integer.MAX_VALUE;
						String errname = "";
						// The check searches the serialized JSON text, so "result" appearing
						// anywhere, as a key or inside a value, counts as a non-error response.
						if (data.toString().indexOf("result") < 0) {
							errcode = data.optInt("error_code", Integer.MAX_VALUE);
							errname = data.optString("error");
							// Error codes are grouped before reporting: 4010201 and 4010202 report
							// 4010201, 4009911 to 4009914 report 4009911, and anything else
							// reports 1, all with the server's error text. A second status 1
							// report with statusMessage follows right after.
							if (errcode == 400 || errcode == 4009909) {
								getStatusText(1, errname);
							} else if (errcode == 4010201 || errcode == 4010202) {
								getStatusText(4010201, errname);
							} else if (errcode == 4009911 || errcode == 4009912 || errcode == 4009914
									|| errcode == 4009913) {
								getStatusText(4009911, errname);
							} else {
								getStatusText(1, errname);
							}
							statusMessage = "";
							showQuitView(true);
							getStatusText(1, statusMessage);
							EventReporter.onEvent(context, "360sdk_qrpay_host_qr_ali_pay_order_fail",
									statParams);
						} else {
							String code = data.optString("error_code");
							String paydata = data.optString("result");
							aliOrderId = data.optString("order_id");
							// Success requires error_code to be the string "0" plus a non-empty
							// result and order_id; the id is stored before the check, so it may be
							// non-empty even on failure.
							if ("0".equals(code) && !TextUtils.isEmpty(paydata)
									&& !TextUtils.isEmpty(aliOrderId)) {
								aliPayUrl = paydata;
								generateAliQr(paydata);
								EventReporter.onEvent(context, "360sdk_qrpay_host_qr_ali_pay_order_succ",
										statParams);
							} else {
								statusMessage = "";
								showQuitView(true);
								getStatusText(1,
										statusMessage);
								EventReporter.onEvent(context, "360sdk_qrpay_host_qr_ali_pay_order_fail",
										statParams);
							}
						}
					} else {
						statusMessage = "";
						showQuitView(true);
						getStatusText(1, statusMessage);
						EventReporter.onEvent(context, "360sdk_qrpay_host_qr_ali_pay_order_fail", statParams);
					}
				} else {
					statusMessage = "";
					getStatusText(1, statusMessage);
					EventReporter.onEvent(context, "360sdk_qrpay_host_qr_ali_pay_order_fail", statParams);
					showQuitView(true);
				}
			}
		}).execute(url);
	}

	/**
	 * Creates the weixin order the same way as createAliOrder, with its own bank_code. Success
	 * needs code "success" plus non-empty paydata and order_id, and the paydata text itself is
	 * encoded into the QR.
	 */
	private void createWeixinOrder() {
		if (payIntent == null) {
			ToastUtil.show(context, "");
			statusMessage = "";
			getStatusText(1, statusMessage);
			showQuitView(true);
			EventReporter.onEvent(context, "360sdk_qrpay_host_qr_weixin_pay_order_fail", statParams);
			return;
		}

		if (AmountUtils.needsNoBankCode(payIntent)) {
			payIntent.putExtra("bank_code", "");
		} else {
			payIntent.putExtra("bank_code", "WEIXIN_QRCODE");
		}
		String url = PayIntentUtil.buildOrderUrl(context, payIntent, isRecharge());
		Logger.debug("", "order url:" + url);
		new OrderRequestTask(context, new HttpCallback<JSONObject>() {

			@Override
			public void onResponse(int statusCode, String statusString, JSONObject data) {
				if (statusCode == 0) {
					if (data != null) {
						int errcode = Integer.MAX_VALUE;
						String errname = "";
						String datastr = data.toString();
						// Treated as an error response unless the serialized JSON contains both
						// "paydata" and "code" somewhere in its text.
						if (datastr.indexOf("paydata") < 0 || datastr.indexOf("code") < 0) {
							errcode = data.optInt("error_code", Integer.MAX_VALUE);
							errname = data.optString("error");
							if (errcode == 400 || errcode == 4009909) {
								getStatusText(1, errname);
							} else if (errcode == 4010201 || errcode == 4010202) {
								getStatusText(4010201, errname);
							} else if (errcode == 4009911 || errcode == 4009912 || errcode == 4009914
									|| errcode == 4009913) {
								getStatusText(4009911, errname);
							} else {
								getStatusText(1, errname);
							}
							statusMessage = "";
							showQuitView(true);
							getStatusText(1, statusMessage);
							EventReporter.onEvent(context, "360sdk_qrpay_host_qr_weixin_pay_order_fail",
									statParams);
						} else {
							String code = data.optString("code");
							String paydata = data.optString("paydata");
							weixinOrderId = data.optString("order_id");
							if (TextUtils.isEmpty(paydata) || TextUtils.isEmpty(weixinOrderId)
									|| !"success".equals(code)) {
								statusMessage = "";
								showQuitView(true);
								getStatusText(1,
										statusMessage);
								EventReporter.onEvent(context, "360sdk_qrpay_host_qr_weixin_pay_order_fail",
										statParams);
							} else {
								weixinPayUrl = paydata;
								generateWeixinQr(weixinPayUrl);
								EventReporter.onEvent(context,
										"360sdk_qrpay_host_qr_weixin_pay_order_succ", statParams);
							}
						}
					} else {
						statusMessage = "";
						showQuitView(true);
						getStatusText(1, statusMessage);
						EventReporter.onEvent(context, "360sdk_qrpay_host_qr_weixin_pay_order_fail",
								statParams);
					}
				} else {
					statusMessage = "";
					showQuitView(true);
					getStatusText(1, statusMessage);
					EventReporter.onEvent(context, "360sdk_qrpay_host_qr_weixin_pay_order_fail", statParams);
				}
			}
		}).execute(url);
	}

	@SuppressLint("HandlerLeak")
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 更新微信
				if (weixinQrImage != null && weixinQrBitmap != null) {
					weixinQrImage.setBackgroundDrawable(new BitmapDrawable(weixinQrBitmap));
					// A bitmap without an order id has nothing to poll, so it counts as a show
					// failure like a missing bitmap.
					if (!TextUtils.isEmpty(weixinOrderId)) {
						showWeixinQrView();
						isWeixinPay = true;
						// The immediate tick starts the countdown, and each tick schedules the
						// next one second later. The seconds carry on from countdownSeconds, which
						// only showPay resets to 300.
						countdownHandler.sendEmptyMessage(3);
						payWithWeixin(weixinOrderId);
						weixinCountdownText.setText(String.format(weixinHintFormat, "05:00"));
						EventReporter.onEvent(context, "360sdk_qrpay_host_qr_weixin_pay_show_succ",
								statParams);
					} else {
						showWeixinErrorView();
						EventReporter.onEvent(context, "360sdk_qrpay_host_qr_weixin_pay_show_fail",
								statParams);
					}
				} else {
					showWeixinErrorView();
					EventReporter.onEvent(context, "360sdk_qrpay_host_qr_weixin_pay_show_fail", statParams);
				}
			} else if (msg.what == 2) {
				// 更新支付宝
				if (aliQrImage != null && aliQrBitmap != null) {
					aliQrImage.setBackgroundDrawable(new BitmapDrawable(aliQrBitmap));
					if (!TextUtils.isEmpty(aliOrderId)) {
						// Polling starts before the view switch here, the reverse of the weixin
						// branch; both run in the same handler call, so nothing is drawn between
						// them.
						payWithAli(aliOrderId);
						showAliQrView();
						isWeixinPay = false;
						aliCountdownText.setText(String.format(aliHintFormat, "05:00"));
						countdownHandler.sendEmptyMessage(3);
						EventReporter.onEvent(context, "360sdk_qrpay_host_qr_ali_pay_show_succ", statParams);
					} else {
						showAliErrorView();
						EventReporter.onEvent(context, "360sdk_qrpay_host_qr_ali_pay_show_fail", statParams);
					}
				} else {
					showAliErrorView();
					EventReporter.onEvent(context, "360sdk_qrpay_host_qr_ali_pay_show_fail", statParams);
				}
			} else if (msg.what == 3) {
				// 时间流逝
				if (countdownSeconds == Integer.MAX_VALUE) {
					return;
				}
				// Set by the quit button. This path stops polling and shows the error quit view;
				// the caller was already told status 1 by the quit button.
				if (countdownSeconds == Integer.MIN_VALUE) {
					statusMessage = "";
					showQuitView(true);
					PayStatusPoller.stopPolling();
				} else if (countdownSeconds <= 0) {
					statusMessage = "";
					showQuitView(true);
					getStatusText(1, "");
					PayStatusPoller.stopPolling();
					if (isWeixinPay) {
						EventReporter.onEvent(context, "360sdk_qrpay_host_qr_weixin_pay_fail", statParams);
					} else {
						EventReporter.onEvent(context, "360sdk_qrpay_host_qr_ali_pay_fail", statParams);
					}
				} else {
					// The value is decremented before formatting. For example, 300 becomes 299 and
					// shows "4:59", and 65 becomes 64 and shows "1:04"; at 1 the display reaches
					// "0:00" and the following tick takes the timeout branch.
					countdownSeconds--;
					int min = countdownSeconds / 60;
					int sec = countdownSeconds % 60;
					String text = min + ":" + (sec < 10 ? "0" + sec : sec) + "";
					if (isWeixinPay) {
						weixinCountdownText.setText(Html.fromHtml(String.format(weixinHintFormat,
								text)));
					} else {
						aliCountdownText.setText(Html.fromHtml(String.format(aliHintFormat, text)));
					}
					countdownHandler.sendEmptyMessageDelayed(3, 1000);
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Encoding runs off the handler's thread. Message 1 is sent even if encoding failed, and the
	 * handler then finds no bitmap and shows the error view.
	 */
	private void generateWeixinQr(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				encodeQrBitmap(url);
				countdownHandler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * The download runs off the handler's thread, and message 2 is sent whatever the outcome,
	 * leaving the handler to check aliQrBitmap.
	 */
	private void generateAliQr(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadImage(url);
				countdownHandler.sendEmptyMessage(2);
			}
		}).start();
	}

	/**
	 * Fetches the URL with GET and a 5-second connect timeout, decoding the body into aliQrBitmap
	 * only on HTTP 200. Exceptions are swallowed, and closing the stream is attempted in finally
	 * with its own catch.
	 */
	private void downloadImage(String urlPath) {
		InputStream inStream = null;
		try {
			URL url = new URL(urlPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				inStream = conn.getInputStream();
				aliQrBitmap = BitmapFactory.decodeStream(inStream);
			}
		} catch (Exception e) {

		} finally {
			try {
				inStream.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Encodes the string as a QR code the same size as the 150dp image view, with the UTF-8
	 * charset hint. Each set module becomes pixel value 0, which shows as black because RGB_565
	 * drops alpha, and the rest become white. On a WriterException the bitmap keeps its previous
	 * value. If dpToPx returns 300, the pixel array holds 90000 entries.
	 */
	private void encodeQrBitmap(String str) {
		int qrcodeSize = DisplayUtil.dpToPx(context, 150);
		int width = qrcodeSize;
		int height = qrcodeSize;
		QRCodeWriter writer = new QRCodeWriter();
		Map<EncodeHintType, String> hints = new HashMap<EncodeHintType, String>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

		try {
			BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0;
					} else {
						pixels[y * width + x] = 0xffffffff;
					}
				}

			}
			weixinQrBitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);
		} catch (WriterException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Serializes the code and message through JsonUtil and pushes the text to callbackHandle; the
	 * returned string is ignored by every caller here. Codes used are 0 for success, 1 for
	 * failure, and the grouped server codes 4010201 and 4009911.
	 */
	private String getStatusText(int statusCode, String errorMessage) {
		JSONObject jsonobj = JsonUtil.toJsonObject(statusCode, errorMessage, null);
		String result = jsonobj.toString();
		EventReporter.notifyCallback(callbackHandle, result);
		return result;
	}

	/**
	 * Only PAY_START, PAY_LOADING, PAY_SHOWWEIXINQR and PAY_SHOWALIQR are ever assigned to state
	 * within this class.
	 */
	public enum PayState {
		PAY_START, PAY_LOADING, PAY_SHOWWEIXINQR, PAY_SHOWALIQR, 
		PAY_WEIXINERROR, PAY_ALIERROR, PAY_SHOWWEIXINERROR, PAY_SHOWALIERROR, 
		PAY_QUIT;

		public static PayState[] getValues() {
			// Returns a separate copy of the constants array, so callers cannot change the one
			// this method starts from.
			return values().clone();
		}
	}

	public interface QuitListener {
		/**
		 * Called when the card should be dismissed, either by the quit button or by the close
		 * button in error mode; dismissing the view is left to the listener.
		 */
		void onQuit();
	}

	/**
	 * When null, the quit and close actions clear data and report status but leave the view in
	 * place.
	 */
	private QuitListener quitListener;

	public void setQuitListener(QuitListener listener) {
		quitListener = listener;
	}
}
