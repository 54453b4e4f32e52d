/*
 * Shows the outcome of a payment attempt. setContentInfo fills status, coupon, share, balance and
 * continue-purchase widgets from a PayResult and the launching Intent's extras. It then calls
 * handlePayState, which adds a set-password prompt or removes this view and shows a PayDialog in
 * its place. The success dialog builds its own account, balance, activity-link and ad-image views,
 * and the end of setContentInfo updates the activity link and raffle fields that dialog shares.
 * Exits hand payResultCode to the host through setResult, though several skip it when the
 * isRecharge extra is true, and then finish the activity.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.HashUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayOrderTemporary;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.flow.ForgetPwdFlow;
import com.qihoo.gamecenter.sdk.pay.util.PayCheckUtils;
import com.qihoo.gamecenter.sdk.pay.task.PayOrderResult.PayResult;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback2;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.util.PayPrefs;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.task.DownloadImageTask;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.util.HashMap;

/**
 * The widget fields are dereferenced without null checks in setContentInfo, handlePayState and
 * setOrderCommitContent, so they must be assigned before those methods run. showSuccessDialog
 * reassigns accountText, balanceText, rechargeLink, activityLinkText and adImage to views inside
 * its dialog.
 */
public class PaySuccessLayoutView extends FrameLayout {
    private Activity activity;
    protected PayResources resources;
    private PayType payParams;
    private TextView statusText;
    private TextView couponAmountText;
    private LinearLayout couponLayout;
    private RelativeLayout couponShareLayout;
    private TextView couponNameText;
    private TextView orderNumberText;
    private TextView couponHintText;
    private TextView couponValueText;
    private PayCallback2 payListener;
    /**
     * Value that setResult reports: 0 after a completed payment, -2 for a committed but
     * unconfirmed order, and -1 when setContentInfo treats the result as a recharge with a known
     * balance.
     */
    private int payResultCode;
    private LinearLayout buttonLayout;
    private Button confirmButton;
    private Button continueButton;
    private Button shareButton;
    private TextView titleText;
    private Button setPwdButton;
    private ImageView headerIcon;
    private TextView tipText;
    private TextView shareHintText;
    private Intent intent;
    /**
     * Passed to every PayDialog built here; the ad click also compares it with 65282 to add a
     * screen_orientation extra.
     */
    private int screenOrientation;
    private TextView accountText;
    private TextView balanceText;
    private TextView rechargeLink;
    private String couponCode;
    private String shareFlag;
    private String couponName;
    private String couponCount;
    private String orderType;
    private int reservedInt1 = 0;
    private int reservedInt2 = 0;
    private int reservedInt3 = 0;
    private int reservedInt4 = 0;
    private int reservedInt5 = 0;
    private int reservedInt6 = 0;
    private int reservedInt7 = 0;
    private int reservedInt8 = 0;
    private int reservedInt9 = 0;
    private int reservedInt10 = 0;
    /**
     * Both flags are reset to false at the start of each non-committed setContentInfo.
     * hideCouponArea is later passed to handlePayState as its tag, so the password prompt can
     * appear only when the share area was hidden.
     */
    private boolean hideShareArea = false;
    private boolean hideCouponArea = false;
    private boolean reservedFlag = false;
    /**
     * Status line markup; %s takes the amount already converted to yuan, for example 12.5.
     */
    private final String amountTemplate = "<big>成功付款&nbsp;&nbsp;<b><font color='#ff6600'>%s</font></b>&nbsp;元</big>";
    private ImageView adImage;
    private TextView activityLinkText;
    /**
     * Activity link markup: the first argument is shown bold in orange and the second in grey.
     */
    private String activityTemplate = "<b><font color='#fb6a00'>%1$s</font></b><font color='#999999'>%2$s</font>";
    /**
     * Holds the single key "url" mapped to raffleUrl and is sent with every turntable stat event.
     */
    HashMap statParams = new HashMap();
    /**
     * A raffle is treated as active only when raffleType is non-zero and raffleUrl is non-empty
     * and not the literal text "null"; both are filled near the end of setContentInfo.
     */
    private String raffleUrl = "";
    private int raffleType = 0;

    /**
     * Replaces the intent and pay parameters, but functionCode was read in the constructor and
     * keeps its earlier value.
     */
    public void setChangeUi(Intent intent, PayType payParams) {
        this.intent = intent;
        this.payParams = payParams;
    }

    public void setOrientationMode(int mode) {
        this.screenOrientation = mode;
    }

    /**
     * Only hides the balance row for guest accounts; it never makes the row visible again, so a
     * later non-guest call cannot undo it.
     */
    private void updateBalanceVisibility() {
        if (AccountInfo.isGuestAccount()) {
            this.balanceText.setVisibility(View.GONE);
            this.rechargeLink.setVisibility(View.GONE);
        }
    }

    /**
     * Only chains to FrameLayout; the public constructor sets every field it needs.
     */
    private PaySuccessLayoutView(Context context) {
        super(context);
    }

    /**
     * The context must be an Activity or the cast throws ClassCastException, and the intent must
     * be non-null because function_code is read here, defaulting to 0 when the extra is absent.
     */
    public PaySuccessLayoutView(Context context, Intent intent, PayType payParams) {
        this(context);
        this.payParams = payParams;
        this.activity = ((Activity) context);
        this.resources = PayResources.getInstance(context);
        this.intent = intent;
        this.functionCode = this.intent.getIntExtra("function_code", 0);
        PayLogger.debug("TAG", "in PaySuccessLayoutView");
    }

    /**
     * Builds a full-width 36dp button that starts hidden; handlePayState adds it to buttonLayout
     * and reveals it. A click starts ForgetPwdFlow, whose callback closes this screen.
     */
    private View createSetPwdButton() {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(activity, 36.0F));

        this.setPwdButton = new Button(activity);
        this.setPwdButton.setLayoutParams(layoutParams);
        this.setPwdButton.setTextColor(Color.WHITE);
        this.setPwdButton.setText("设置手机支付密码");
        this.setPwdButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.activity, 14.0F));
        this.resources.setViewDrawable(this.setPwdButton, -1073741670, -1073741668, -1073741669);
        this.setPwdButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                QHStatDo.event("360sdk_pay_suc_page_set_pwd_onclick", null);
                ForgetPwdFlow forgetPwdFlow = new ForgetPwdFlow(PaySuccessLayoutView.this.activity);
                forgetPwdFlow.setCallback(new PayCallback2() {
                    @Override
                    public void onCallback(int retCode, View resultView,
                                  Object... args) {
                        // retCode is ignored, so any outcome of the password flow reports
                        // payResultCode and finishes the activity.
                        PaySuccessLayoutView.this.setResult(PaySuccessLayoutView.this.activity);
                        PaySuccessLayoutView.this.activity.finish();
                    }
                });
                forgetPwdFlow.start(false);
            }
        });
        this.setPwdButton.setVisibility(View.GONE);
        return this.setPwdButton;
    }

    /**
     * tag arrives as hideCouponArea from setContentInfo and gates the password prompt;
     * orderCommitted chooses between the failure and success dialogs for the special function
     * codes.
     */
    private void handlePayState(PayResult info, boolean tag, boolean orderCommitted) {
        // An ad takes precedence over the password prompt: when both the ad image and link URLs
        // are present, tag is cleared and the prompt block is skipped.
        if (info != null && (!TextUtils.isEmpty(info.getAdImageUrl())) && (!TextUtils.isEmpty(info.getAdLinkUrl()))) {
            tag = false;
        }
        // The prompt is considered only for non-guest accounts where password payment is
        // supported.
        if (!AccountInfo.isGuestAccount() && PayCheckUtils.isPwdSupported() && tag) {
            int payPwdSwitch = PrefUtil.getInt(activity, "pay_pwd_switch");
            PayLogger.debug("PaySuccessLayoutView", "PreferenceUtils.isSetPwd:" + payPwdSwitch);

            // A stored switch of 1 keeps the set-password button hidden; any other stored value
            // shows the prompt, header icon and tip.
            if (payPwdSwitch == 1) {
                if (this.setPwdButton != null) {
                    this.setPwdButton.setVisibility(View.GONE);
                }
            } else {
                // The security icon is applied only when the header icon is hidden, so a coupon
                // icon already set in setContentInfo is kept.
                if (this.headerIcon.getVisibility() == View.GONE) {
                    this.headerIcon.setVisibility(View.VISIBLE);
                    this.resources.setViewDrawable((View) this.headerIcon, 1073741957);
                }
                // The title becomes a security notice only when no coupon card occupies the view.
                if (this.couponLayout.getVisibility() == View.GONE) {
                    this.titleText.setText("安全提示");
                }
                this.tipText.setVisibility(View.VISIBLE);
                // The button is created and added to buttonLayout only once; later calls just show
                // the existing instance, so it is never added twice.
                if (this.setPwdButton != null) {
                    this.setPwdButton.setVisibility(View.VISIBLE);
                } else {
                    buttonLayout.addView(createSetPwdButton());
                    this.setPwdButton.setVisibility(View.VISIBLE);
                }
            }

        }
        // With a coupon card showing and neither a password nor a continue button, the confirm
        // button becomes the exit; setContentInfo hid it at the start of each call.
        if ((this.couponLayout.getVisibility() == View.VISIBLE) &&
                (this.setPwdButton == null || this.setPwdButton.getVisibility() == View.GONE) &&
                (this.continueButton.getVisibility() == View.GONE)) {
            this.confirmButton.setVisibility(View.VISIBLE);
        }
        // When nothing on this view would be visible (no share area, coupon card, password button,
        // continue button or order number), the view is dropped and the success dialog replaces
        // it. removeAllViews clears every child of the parent, this view included.
        if ((this.couponShareLayout.getVisibility() == View.GONE) &&
                (this.couponLayout.getVisibility() == View.GONE) &&
                (this.setPwdButton == null || this.setPwdButton.getVisibility() == View.GONE) && (this.continueButton.getVisibility() == View.GONE) &&
                (this.orderNumberText.getVisibility() == View.GONE)) {
            // Function codes 1035 and 1036 are excluded because the block below shows a dialog for
            // them, which keeps a second dialog from appearing.
            if (this.functionCode != 1036 && this.functionCode != 1035) {
                ViewParent vp = getParent();
                if (vp != null && (vp instanceof ViewGroup)) {
                    ViewGroup parent = (ViewGroup) vp;
                    parent.removeAllViews();
                }
                this.setVisibility(View.GONE);
                showSuccessDialog(info);
            }
        }

        // For these two codes a dialog always replaces the view: a committed order gets the
        // failure dialog with a cancellation message and returns, and any other result gets the
        // success dialog.
        if ((this.functionCode == 1036) || (this.functionCode == 1035)) {
            if (orderCommitted) {
                showFailDialog("支付取消", info);
                return;
            }
            ViewParent viewParent = getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeAllViews();
            }
            this.setVisibility(View.GONE);
            showSuccessDialog(info);
        }
    }

    /**
     * The result's error message, when present, is appended after a Chinese full stop, so a
     * message M and an error E show as "M。E".
     */
    private final void showFailDialog(CharSequence message, final PayResult info) {
        if (info != null && !TextUtils.isEmpty(info.getErrorMessage())) {
            message = message + "。" + info.getErrorMessage();
        }

        PayDialog payDialog = new PayDialog(this.activity);
        payDialog.setScreenOrientation(this.screenOrientation);
        payDialog.setTitle("支付失败");
        payDialog.setButton("确定", new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Recharge flows finish without reporting a result; other flows report
                // payResultCode first.
                if (!PaySuccessLayoutView.this.intent.getBooleanExtra("isRecharge", false)) {
                    PaySuccessLayoutView.this.setResult(PaySuccessLayoutView.this.activity);
                }

                PaySuccessLayoutView.this.activity.finish();
            }
        }, -1073741670, -1073741668);

        // Cancel and outside taps are disabled, so the button is the only way to leave this
        // dialog.
        payDialog.setCancelable(false);
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.setTitleBackground(-1073741706);

        View view = null;
        // The error tip, when present, is passed as an extra argument so the message view can show
        // it as well.
        if (info != null && !TextUtils.isEmpty(info.getErrorTip())) {
            view = payDialog.createMessageView(message, 17, info.getErrorTip());
        } else {
            view = payDialog.createMessageView(message, 17);
        }
        // 300dp wide; -2 is the WRAP_CONTENT value, so the height follows the content.
        payDialog.setContent(view, DisplayUtil.dipToPx(this.activity, 300.0F), -2);
        payDialog.show();
    }

    /**
     * Builds the dialog body in code. It reassigns the shared widget fields so the raffle and
     * activity-link code at the end of setContentInfo updates views inside this dialog.
     */
    void showSuccessDialog(PayResult info) {
        String str5 = "成功付款&nbsp;&nbsp;<b><font color='#ff6600'>%s</font></b>&nbsp;元";
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // 360账号
        this.accountText = new TextView(getContext());
        this.accountText.setGravity(Gravity.CENTER_VERTICAL);
        this.accountText.setTextColor(Color.BLACK);
        this.accountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.activity, 17.0F));
        this.accountText.setText("360帐号: " + AccountInfo.getAccountName());
        LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        accountParams.gravity = Gravity.CENTER_VERTICAL;
        accountParams.topMargin = DisplayUtil.dipToPx(this.activity, 10.0F);
        accountParams.bottomMargin = DisplayUtil.dipToPx(this.activity, 5.0F);
        layout.addView(this.accountText, accountParams);
        // 360币余额
        LinearLayout balanceLayout = new LinearLayout(getContext());
        balanceLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams balanceLayoutParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        balanceLayout.setLayoutParams(balanceLayoutParams);
        balanceLayout.setPadding(0, 0, 0, DisplayUtil.dipToPx(this.activity, 10.0F));
        balanceLayout.setGravity(Gravity.CENTER_VERTICAL);
        this.balanceText = new TextView(getContext());
        this.balanceText.setTextColor(Color.BLACK);
        this.balanceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.activity, 17.0F));
        // Starts with an "unknown" balance and is replaced only when the result carries a
        // non-empty balance.
        this.balanceText.setText("360币余额:未知");
        if (info != null && !TextUtils.isEmpty(info.getBalance())) {
            this.balanceText.setText("360币余额: " + info.getBalance() + "个");
        }
        this.rechargeLink = new TextView(getContext());
        this.rechargeLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.activity, 17.0F));
        this.rechargeLink.setText("充值 >");
        this.rechargeLink.setOnClickListener(this.clickListener);

        // Weight 1 lets the balance text take the free width, which pushes the recharge link to
        // the end of the row.
        balanceLayout.addView(this.balanceText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        balanceLayout.addView(this.rechargeLink);

        // Guests lose the balance row here; the order-source overrides below hide it for every
        // account.
        updateBalanceVisibility();

        // The order_source_real extra changes the wording: "1" says vouchers went to the account
        // and "2" points to the store order. Both shrink the text and hide the balance row.
        if ("1".equals(this.intent.getStringExtra("order_source_real"))) {
            this.accountText.setText("代金券已发放到360帐号: " + AccountInfo.getAccountName());
            this.accountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.activity, 14.0F));
            this.balanceText.setVisibility(View.GONE);
            this.rechargeLink.setVisibility(View.GONE);
        }

        if ("2".equals(this.intent.getStringExtra("order_source_real"))) {
            this.accountText.setText("支付成功,请您到商城查看订单详细信息。");
            this.accountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.activity, 14.0F));
            this.balanceText.setVisibility(View.GONE);
            this.rechargeLink.setVisibility(View.GONE);
        }

        layout.addView(balanceLayout);
        String str6 = "<b><font color='#fb6a00'>%1$s</font></b><font color='#999999'>%2$s</font>";
        this.activityLinkText = new TextView(this.activity);
        this.activityLinkText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.activity, 12.0F));
        this.activityLinkText.setOnClickListener(this.clickListener);
        // Default text advertising a raffle, hidden until setContentInfo finds a raffle ad URL and
        // shows it.
        this.activityLinkText.setText(Html.fromHtml(String.format(str6, new Object[]{"目前有抽奖活动正在进行哦~", "活动详情 >>"})));
        this.activityLinkText.setVisibility(View.GONE);
        LinearLayout.LayoutParams activityLinkParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(this.activityLinkText, activityLinkParams);

        int imageWidth = DisplayUtil.dipToPx(this.activity, 273.0F);
        // Keeps a 28:5 banner ratio; at 2x density 273dp is 546px, giving a height of 546*5/28 =
        // 97px after integer division.
        int imageHeight = imageWidth * 5 / 28;
        this.adImage = new ImageView(this.activity);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                imageWidth, imageHeight);
        imageParams.topMargin = DisplayUtil.dipToPx(this.activity, 5.0F);
        imageParams.bottomMargin = DisplayUtil.dipToPx(this.activity, 5.0F);
        this.adImage.setLayoutParams(imageParams);
        this.adImage.setScaleType(ImageView.ScaleType.FIT_XY);
        this.adImage.setVisibility(View.GONE);
        layout.addView(this.adImage, imageParams);
        // The ad appears only when both the image URL and the link URL are non-empty; its show and
        // click events carry the link URL.
        if ((info != null) && (!TextUtils.isEmpty(info.getAdImageUrl())) && (!TextUtils.isEmpty(info.getAdLinkUrl()))) {
            final HashMap urlParams = new HashMap();
            urlParams.put("url", info.getAdLinkUrl());
            StatReporter.onEvent(this.activity, "360sdk_pay_success_ad_show", urlParams);

            this.adImage.setVisibility(View.VISIBLE);
            final String adUrl = info.getAdLinkUrl();
            this.adImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    StatReporter.onEvent(PaySuccessLayoutView.this.activity, "360sdk_pay_success_ad_click", urlParams);
                    Intent intent = new Intent();
                    // The orientation flag is forwarded so the opened page can match this screen's
                    // orientation.
                    if (PaySuccessLayoutView.this.screenOrientation == 65282) {
                        intent.putExtra("screen_orientation", true);
                    }
                    BbsLauncher.launch(PaySuccessLayoutView.this.getContext(), intent, adUrl, "payAd");
                }
            });
            // The ad image is cached in the cache dir under a hash of its URL
            final String adPath = this.activity.getCacheDir() + "/" + HashUtils.hash(info.getAdImageUrl());
            PayLogger.debug("PaySuccessLayoutView", "payAdImg Path: ", adPath);
            // Hands DownloadImageTask the image URL and the same cache path.
            new DownloadImageTask(this.activity).execute(new String[]{info.getAdImageUrl(), adPath});
            File imageFile = new File(adPath);
            // A cached file is shown at once; otherwise a second task downloads through
            // HttpExecutor and loads the image when it finishes.
            if (imageFile.exists()) {
                setAdImage(adPath);
            } else {
                final HttpExecutor executor = HttpExecutor.create(this.activity);
                new AsyncTask() {

                    // An empty URL or path returns an error text without issuing a request.
                    protected String download(String... args) {
                        String urlStr = DisplayUtil.getArrayItem(0, args);
                        String pathStr = DisplayUtil.getArrayItem(1, args);
                        if ((TextUtils.isEmpty(urlStr)) || (TextUtils.isEmpty(pathStr))) {
                            return "Url or savePath is null";
                        }
                        return executor.downloadFile(urlStr, pathStr);
                    }

                    // The result string is ignored and the image is loaded from adPath either way;
                    // if nothing decodes there, the view gets a null drawable.
                    protected void onDownloaded(String result) {
                        PaySuccessLayoutView.this.setAdImage(adPath);
                    }

                    // onPostExecute runs on the main thread, which is why the image view can be
                    // updated from here.
                    @Override
                    protected void onPostExecute(Object result) {
                        onDownloaded((String) result);
                    }

                    @Override
                    protected Object doInBackground(Object[] params) {
                        return download((String[]) params);
                    }
                }.execute(new String[]{info.getAdImageUrl(), adPath});
            }
        }
        // Amounts are in hundredths of a yuan: 1200 shows "12" through integer division and 1250
        // shows "12.5" through double division. Without a result, the fallback text goes into the
        // title instead.
        String formatValue = "支付成功";
        if (info != null) {
            if (info.getAmount() % 100 == 0) {
                formatValue = String.valueOf(info.getAmount() / 100);
            } else {
                formatValue = String.valueOf(info.getAmount() / 100.0D);
            }

        }

        PayDialog payDialog = new PayDialog(getContext());
        payDialog.setScreenOrientation(this.screenOrientation);
        payDialog.setCloseButtonVisible(false);
        payDialog.setTitle(Html.fromHtml(String.format(str5, new Object[]{formatValue})));
        payDialog.setTitleBackground(-1073741706);
        payDialog.setContent(layout, DisplayUtil.dipToPx(this.activity, 310.0F), -2);
        // Runs on back press, since the dialog is cancelable but not on outside touch. It reports
        // the result unless this is a recharge, then finishes.
        payDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (!PaySuccessLayoutView.this.intent.getBooleanExtra("isRecharge", false)) {
                    PaySuccessLayoutView.this.setResult(PaySuccessLayoutView.this.activity);
                }

                PaySuccessLayoutView.this.activity.finish();
            }
        });

        payDialog.setCancelable(true);
        payDialog.setCanceledOnTouchOutside(false);
        // The button label depends on order_source_real: store-voucher orders and "2" orders get
        // their own return text.
        String okText = "返回游戏";
        if ("1".equals(this.intent.getStringExtra("order_source_real"))) {
            okText = "返回代金券商城";
        }

        if ("2".equals(this.intent.getStringExtra("order_source_real"))) {
            okText = "返回";
        }
        payDialog.setButton(okText, new OnClickListener() {

            @Override
            public void onClick(View view) {
                PaySuccessLayoutView.this.setResult(PaySuccessLayoutView.this.activity);
                // The raffle fields are read at click time, so values that setContentInfo sets
                // after this dialog is shown still take effect.
                if ((PaySuccessLayoutView.this.raffleType != 0) && (!TextUtils.isEmpty(PaySuccessLayoutView.this.raffleUrl)) && (!PaySuccessLayoutView.this.raffleUrl.equals("null"))) {
                    StatReporter.onEvent(PaySuccessLayoutView.this.activity, "360sdk_pay_success_turntable_show", PaySuccessLayoutView.this.statParams);
                    PaySuccessLayoutView.this.activityLinkText.setVisibility(View.GONE);
                    BbsLauncher.launch(PaySuccessLayoutView.this.getContext(), new Intent(), PaySuccessLayoutView.this.raffleUrl, "raffleChance");
                }
                PaySuccessLayoutView.this.activity.finish();
            }
        }, -1073741670, -1073741668);
        payDialog.show();
    }

    @SuppressWarnings("deprecation")
    private void setAdImage(String path) {
        // createFromPath is the static Drawable factory, reached through a throwaway instance; it
        // returns null for a missing or undecodable file, which clears the image.
        Drawable drawable = new BitmapDrawable().createFromPath(path);
        this.adImage.setImageDrawable(drawable);
    }

    /**
     * Shared by the recharge link and the default activity link; both route to onViewClick, which
     * finishes the activity.
     */
    private View.OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            PaySuccessLayoutView.this.onViewClick(v);
        }
    };
    /**
     * Read once in the constructor from the intent's function_code extra; 1035 and 1036 switch
     * handlePayState to dialog-only output.
     */
    private int functionCode;

    /**
     * Fills the view from a payment result. tag combined with a non-empty balance marks the
     * recharge case, and orderCommitted means the order was only submitted. The method then hands
     * the visibility decisions to handlePayState.
     */
    public void setContentInfo(PayResult info, boolean tag, boolean orderCommitted) {
        // The bank code is remembered for later payments unless it is the coin channel, compared
        // case-insensitively.
        if (!"360bi".equalsIgnoreCase(this.payParams.getBankCode())) {
            PayPrefs.saveBankCode(this.activity, this.payParams.getBankCode());
        }

        // The confirm button and tip are hidden first so handlePayState and the balance check
        // below decide them fresh on every call.
        this.confirmButton.setVisibility(View.GONE);
        this.tipText.setVisibility(View.GONE);
        if (orderCommitted) {
            this.payResultCode = -2;
        } else {
            this.payResultCode = 0;
        }

        this.accountText.setText("360帐号: " + AccountInfo.getAccountName());
        if (info != null) {
            PayLogger.debug("PaySuccessLayoutView", "info.getAmount:" + info.getAmount());
            // Stores the raw amount in hundredths, for example "1250", not the formatted yuan
            // text.
            PayPrefs.saveAmount(this.activity, info.getAmount() + "");
            String formatValue = "";
            if (info.getAmount() % 100 == 0) {
                formatValue = String.valueOf(info.getAmount() / 100);
            } else {
                formatValue = String.valueOf(info.getAmount() / 100.0D);
            }

            if (orderCommitted) {
                this.statusText.setText("订单已提交");
                this.couponAmountText.setVisibility(View.GONE);
                this.orderNumberText.setVisibility(View.VISIBLE);
                this.orderNumberText.setText("您的订单号:" + this.intent.getStringExtra("commitorderid")
                        + "," + StringResources.getString(StringResources.StringKey.order_submitted_tip));
                this.titleText.setText("订单状态提醒");
            } else {
                this.statusText.setText(Html.fromHtml(String.format(this.amountTemplate, new Object[]{formatValue})));
                if (this.intent.getBooleanExtra("isRecharge", false)) {
                    this.couponAmountText.setVisibility(View.GONE);
                } else {
                    if (info.getCouponAmount() == 0) {
                        this.couponAmountText.setVisibility(View.GONE);
                    } else {
                        this.couponAmountText.setVisibility(View.VISIBLE);
                        // Integer division truncates: a coupon amount of 550 shows as 5 yuan.
                        String couponText = "其中代金券抵" + info.getCouponAmount() / 100 + "元";
                        this.couponAmountText.setText(couponText);
                    }
                }
                this.orderNumberText.setVisibility(View.GONE);
                ToastUtil.show(this.activity, info.getMessage());
                if (this.intent.getBooleanExtra("isRecharge", false)) {
                    PayLogger.debug("PaySuccessLayoutView", "充值isRecharge:" + this.intent.getBooleanExtra("isRecharge", false));
                    this.orderType = "3";
                    this.titleText.setText("充值成功");
                    if ((!TextUtils.isEmpty(info.getRechargeReward())) && (!info.getRechargeReward().equals("0"))) {
                        this.titleText.setText("充值奖励");
                    }
                } else {
                    PayLogger.debug("PaySuccessLayoutView", "消费isRecharge:" + this.intent.getBooleanExtra("isRecharge", false));
                    this.orderType = "4";
                    this.titleText.setText("消费奖励");
                }
            }

            if (!TextUtils.isEmpty(info.getBalance())) {
                this.balanceText.setText("360币余额: " + info.getBalance() + "个");
            }
            if (!orderCommitted) {
                this.hideShareArea = false;
                this.hideCouponArea = false;
                // A non-empty coupon flag opens the share area. Flag "1" offers claiming vouchers;
                // otherwise share flag "1" offers sharing; any other value hides the area and sets
                // both hide flags.
                if (!TextUtils.isEmpty(info.getCouponFlag())) {
                    this.couponShareLayout.setVisibility(View.VISIBLE);
                    this.shareButton.setVisibility(View.VISIBLE);
                    if (info.getCouponFlag().equals("1")) {
                        this.couponHintText.setVisibility(View.GONE);
                        this.shareHintText.setText("送您" + info.getCouponCount() + "张代金券，请笑纳~");
                        this.shareButton.setText("立即领取");
                        this.couponValueText.setText("代金券" + info.getCouponValue() + "元");
                        reportCouponShow();
                    } else if ((!TextUtils.isEmpty(info.getShareFlag())) && (info.getShareFlag().equals("1"))) {
                        this.couponHintText.setVisibility(View.GONE);
                        this.shareHintText.setText("快和小伙伴一起瓜分吧");
                        this.shareButton.setText("分享给好友");
                        this.couponValueText.setText("代金券" + info.getCouponCount() + "张");
                        reportCouponShow();
                    } else {
                        this.hideShareArea = true;
                        this.hideCouponArea = true;
                        this.couponHintText.setVisibility(View.GONE);
                        this.couponShareLayout.setVisibility(View.GONE);
                        this.shareButton.setVisibility(View.GONE);
                    }

                } else if (!TextUtils.isEmpty(info.getShareFlag())) {
                    this.couponHintText.setVisibility(View.GONE);
                    if (info.getShareFlag().equals("1")) {
                        this.shareHintText.setText("快和小伙伴一起瓜分吧");
                        this.shareButton.setText("分享给好友");
                        this.couponValueText.setText("代金券" + info.getCouponCount() + "张");
                        reportCouponShow();
                    } else {
                        this.hideShareArea = true;
                        this.hideCouponArea = true;
                        this.couponShareLayout.setVisibility(View.GONE);
                        this.shareButton.setVisibility(View.GONE);
                    }
                } else {
                    this.hideShareArea = true;
                    this.hideCouponArea = true;
                    this.couponHintText.setVisibility(View.GONE);
                    this.couponShareLayout.setVisibility(View.GONE);
                    this.shareButton.setVisibility(View.GONE);
                }

                // Coupon code, count and share flag are kept only when both flags are non-empty.
                if ((!TextUtils.isEmpty(info.getCouponFlag())) && (!TextUtils.isEmpty(info.getShareFlag()))) {
                    this.couponCode = info.getCouponCode();
                    this.couponCount = info.getCouponCount();
                    this.shareFlag = info.getShareFlag();
                }

                // The coupon card is shown only when the share area is hidden and the name is
                // non-empty and not "false". Names over 8 characters are cut, so "ABCDEFGHIJ"
                // shows as "ABCDEFGH...".
                if (this.hideShareArea) {
                    if ((!TextUtils.isEmpty(info.getCouponName())) && (!info.getCouponName().equals("false"))) {
                        this.headerIcon.setVisibility(View.VISIBLE);
                        this.resources.setViewDrawable((View) this.headerIcon, 1073741917);
                        this.couponLayout.setVisibility(View.VISIBLE);
                        this.couponName = info.getCouponName();
                        if (this.couponName.length() > 8) {
                            this.couponNameText.setText(this.couponName.substring(0, 8) + "...");
                        } else {
                            this.couponNameText.setText(this.couponName);
                        }
                    } else {
                        this.couponLayout.setVisibility(View.GONE);
                    }

                }
            } else {
                this.couponHintText.setVisibility(View.GONE);
                this.couponShareLayout.setVisibility(View.GONE);
                this.shareButton.setVisibility(View.GONE);
                this.couponLayout.setVisibility(View.GONE);
                this.hideCouponArea = true;
            }

            // Recharge case: the code becomes -1 and the continue button appears when the balance
            // covers the pending purchase.
            if ((tag) && !(TextUtils.isEmpty(info.getBalance()))) {
                this.orderType = "3";
                this.titleText.setText("充值成功");
                if ((!TextUtils.isEmpty(info.getRechargeReward())) && (!info.getRechargeReward().equals("0"))) {
                    this.titleText.setText("充值奖励");
                }
                this.payResultCode = -1;
                PayLogger.debug("PaySuccessLayoutView", "mPayResultCode:" + this.payResultCode);
                long qAccount = DisplayUtil.parseLong(this.intent.getStringExtra("pay_amount"));
                long qBalance = DisplayUtil.parseLong(info.getBalance());
                String couponAmountString = this.intent.getStringExtra("coupon_amount");
                // coupon_amount is in hundredths and is cut to whole yuan; a non-numeric value
                // makes Long.valueOf throw NumberFormatException.
                long qCoupon = TextUtils.isEmpty(couponAmountString) ? 0 : Long.valueOf(couponAmountString) / 100L;
                PayLogger.debug("PaySuccessLayoutView", "qBalance:mCouponAmount:mPayMoney"
                        + qBalance + "_" + qCoupon + "_" + qAccount);
                // Example: balance 8, coupon_amount "300" gives 3, and pay_amount "1000" gives 10;
                // 8 + 3 - 10 = 1 ≥ 0, so the continue button and a sufficient-balance tip are
                // shown.
                if (qBalance + qCoupon - (qAccount / 100L) >= 0) {

                    this.continueButton.setVisibility(View.VISIBLE);
                    // The sufficient-balance tip is shown only when no password button is visible,
                    // since handlePayState uses tipText for the password notice.
                    if (this.setPwdButton == null || this.setPwdButton.getVisibility() == View.GONE) {
                        this.tipText.setVisibility(View.VISIBLE);
                        this.tipText.setText("您的余额充足，可以继续购买");
                    }
                }

            } else {
                this.continueButton.setVisibility(View.GONE);
            }

            if (info.getAmount() == info.getCouponAmount()) {

            }
        } else {
            // With no result, a committed order still shows its order number, and the balance
            // reads as a failed query.
            if (orderCommitted) {
                this.statusText.setText("订单已提交");
                this.couponAmountText.setVisibility(View.GONE);
                this.orderNumberText.setVisibility(View.VISIBLE);
                this.orderNumberText.setText("您的订单号:" + this.intent.getStringExtra("commitorderid") + ","
                        + StringResources.getString(StringResources.StringKey.order_submitted_tip));
                this.titleText.setText("订单状态提醒");
            }
            this.balanceText.setText("360币余额:查询失败");
            this.couponLayout.setVisibility(View.GONE);
            this.couponShareLayout.setVisibility(View.GONE);
            this.shareButton.setVisibility(View.GONE);
        }
        // Run again because the branches above may have changed balance text for a guest.
        updateBalanceVisibility();

        // hideCouponArea serves as the password-prompt gate; it stays false for a null result,
        // which keeps the password prompt away.
        handlePayState(info, this.hideCouponArea, orderCommitted);

        invalidate();

        // Chooses the activity link. An active raffle hides it, because the raffle opens on dialog
        // exit. Otherwise a raffle ad URL shows the default raffle text, and failing that, a
        // cumulative-spend activity shows only when both its name and URL are usable.
        if (info != null) {
            this.raffleType = info.getRaffleType();
            this.raffleUrl = info.getRaffleUrl();
            this.statParams.put("url", this.raffleUrl);
            final String raffleAdUrl = info.getRaffleAdUrl();
            String addUpActivity = info.getAddUpActivity();
            final String addUpUrl = info.getAddUpUrl();
            if ((this.raffleType != 0) && (!TextUtils.isEmpty(this.raffleUrl)) && (!this.raffleUrl.equals("null"))) {
                this.activityLinkText.setVisibility(View.GONE);
            } else if ((TextUtils.isEmpty(raffleAdUrl)) || (raffleAdUrl.equals("null"))) {
                if ((!TextUtils.isEmpty(addUpActivity)) && (!addUpActivity.equals("null")) && (!TextUtils.isEmpty(addUpUrl)) && (!addUpUrl.equals("null"))) {
                    this.activityLinkText.setText(Html.fromHtml(String.format(this.activityTemplate, new Object[]{"累积消费，可获得更多的代金券哦~", "活动详情 >>"})));
                    this.activityLinkText.setVisibility(View.VISIBLE);
                    this.activityLinkText.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            BbsLauncher.launch(PaySuccessLayoutView.this.getContext(), new Intent(), addUpUrl, "addUpUrl");
                        }
                    });
                }
            } else {
                // Keeps the default raffle text set in showSuccessDialog but replaces the shared
                // click listener with one that opens raffleAdUrl.
                this.activityLinkText.setVisibility(View.VISIBLE);
                this.activityLinkText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        BbsLauncher.launch(PaySuccessLayoutView.this.getContext(), new Intent(), raffleAdUrl, "raffleAd");
                    }
                });
            }
        }

    }

    /**
     * Sends the coupon-share impression to both stat channels, with separate event names for
     * recharge and purchase.
     */
    private void reportCouponShow() {
        if (this.intent.getBooleanExtra("isRecharge", false)) {
            QHStatDo.event("360sdk_recharge_success_page_coupon_share_show", null);
            StatReporter.onEvent(this.activity, "360sdk_pay_recharge_success_coupon_share_show");
        } else {
            QHStatDo.event("360sdk_pay_success_page_coupon_share_show", null);
            StatReporter.onEvent(this.activity, "360sdk_pay_success_coupon_share_show");
        }
    }

    /**
     * Marks the order as submitted (result -2) and hides coupon and balance rows. An orderId of
     * "none" shows only the submitted notice, without an order number.
     */
    public void setOrderCommitContent(String bankCode, String amount, String orderId) {
        this.payResultCode = -2;
        this.couponLayout.setVisibility(View.GONE);
        this.couponShareLayout.setVisibility(View.GONE);
        this.accountText.setText("360帐号: " + AccountInfo.getAccountName());
        this.statusText.setText("订单已提交");
        this.balanceText.setVisibility(View.GONE);
        updateBalanceVisibility();

        // Any exception is logged and swallowed; preference saves after a throwing step are
        // skipped.
        try {
            if ("none".equals(orderId)) {
                this.orderNumberText.setText(StringResources.getString(StringResources.StringKey.order_submitted_tip));
            } else {
                this.orderNumberText.setText("订单号:" + orderId + ","
                        + StringResources.getString(StringResources.StringKey.order_submitted_tip));
            }
            PayPrefs.saveBankCode(this.activity, bankCode);
            if (!TextUtils.isEmpty(amount)) {
                PayPrefs.saveAmount(this.activity, amount);
            }

        } catch (Exception e) {
            PayLogger.error("PaySuccessLayoutView", e.toString());
            PayLogger.debug("PaySuccessLayoutView", "setChangeUi exception");
        }
    }

    /**
     * Reports the result unless this is a recharge. The recharge link restarts the activity with
     * this same intent, now mutated with function_code 1029 and is_in_sdk_call. An active raffle
     * opens for any click, and the activity always finishes.
     */
    public void onViewClick(View view) {
        if (!this.intent.getBooleanExtra("isRecharge", false)) {
            setResult(this.activity);
        }
        if ((view != null) && view == this.rechargeLink) {
            QHStatDo.event("360sdk_pay_suc_page_recharge_onclick", null);
            this.intent.putExtra("is_in_sdk_call", true);
            this.intent.putExtra("function_code", 1029);
            activity.startActivity(this.intent);
        }
        if ((this.raffleType != 0) && (!TextUtils.isEmpty(this.raffleUrl)) && (!this.raffleUrl.equals("null"))) {
            this.activityLinkText.setVisibility(View.GONE);
            StatReporter.onEvent(this.activity, "360sdk_pay_success_turntable_show", this.statParams);
            BbsLauncher.launch(getContext(), new Intent(), this.raffleUrl, "raffleChance");
        }
        this.activity.finish();
    }

    public void setOnPayListener(PayCallback2 payListener) {
        this.payListener = payListener;
    }

    /**
     * Releases the pending-order singleton, then passes payResultCode to the host; context must
     * implement ActivityCallback or the cast throws ClassCastException.
     */
    public void setResult(Activity context) {
        PayLogger.debug("PaySuccessLayoutView", "setResult:" + this.payResultCode);
        PayOrderTemporary.INSTANCE.release();
        ((ActivityCallback) context).execCallback(PayIntentUtil.buildResult(this.payResultCode));
    }
}
