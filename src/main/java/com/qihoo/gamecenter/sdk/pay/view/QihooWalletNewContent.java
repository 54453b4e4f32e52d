/*
 * Builds a wallet screen as a vertical LinearLayout with three sections: a header showing the
 * user's avatar, a coupon count and, when the coin feature is enabled, a coin balance with a
 * spinner and a refresh button; a row of three tappable wallet entries; and a list of management
 * items. The constructor adds every view to contentLayout in a fixed top-to-bottom order. Callers
 * then run queryBalance and queryCouponCount, which start network tasks whose callbacks write
 * their results into the header views. The balance field holds the last result, with -999999999
 * meaning unknown, and query progress is reported to an optional QueryListener.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DebugLogger;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.CouponCountTask;
import com.qihoo.gamecenter.sdk.pay.task.QihooBiBalanceTask;
import com.qihoo.gamecenter.sdk.pay.util.PayCheckUtils;
import com.qihoo.gamecenter.sdk.suspend.avatar.cache.HeadImageLoader;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;

/**
 * Must be created on the UI thread with an Activity, because the views and the activities it
 * starts all use that Activity.
 */
public class QihooWalletNewContent extends LinearLayout
{
    /**
     * Optional; every use checks for null, so the queries work without a listener.
     */
    private QueryListener queryListener;
    /**
     * Parent of every section. Height 0 with weight 1 makes it take the space this view has left;
     * in landscape it sits inside scrollView instead.
     */
    private LinearLayout contentLayout;
    private Activity activity;
    private TextView balanceText;
    /**
     * After a successful query this holds the balance in hundredths of a coin; -999999999 means no
     * known balance, which is what hasBalance tests.
     */
    private long balance = -999999999L;
    /**
     * Holds the spinner. It is shown in place of balanceText while a balance query runs.
     */
    private LinearLayout balanceContainer;
    private ImageButton refreshButton;
    private FrameLayout loadingContainer;
    private ImageView loadingIcon;
    private PayResources payResources;
    /**
     * The most recent balance task, kept so the next queryBalance can cancel it.
     */
    private AsyncTask queryTask;
    private String iconUrl;
    private ImageView loadingBackground;
    /**
     * Built once in buildListSection and handed to walletList; getWalletItems returns this same
     * reference.
     */
    private ArrayList walletItems;
    private WalletListView walletList;
    private TextView couponCountText;
    private ScrollView scrollView;

    private QihooWalletNewContent(Context context)
    {
        super(context);
    }

    /**
     * Delegates to the private constructor only to call super, then sets every field the build
     * methods read before calling them.
     */
    public QihooWalletNewContent(Activity activity, String iconUrl)
    {
        this(activity);
        this.activity = activity;
        this.payResources = PayResources.getInstance(this.activity);
        this.iconUrl = iconUrl;
        this.contentLayout = new LinearLayout(this.activity);
        this.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE. Landscape wraps the content
        // in a ScrollView; fillViewport stretches it to at least the viewport height, so the
        // weighted flex spacer still fills the gap when the content is shorter.
        if (this.activity.getResources().getConfiguration().orientation == 2)
        {
            this.scrollView = new ScrollView(this.activity);
            this.scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            this.scrollView.setFillViewport(true);
            // Starts the scroll position at the top.
            this.scrollView.smoothScrollTo(0, 0);
            this.scrollView.addView(this.contentLayout);
            addView(this.scrollView);
        }
        else
        {
            addView(this.contentLayout);
        }
        // The order matters because each build method appends to contentLayout: header first, then
        // the wallet entries, then the list section.
        buildHeader();
        buildWalletLinears();
        buildListSection();
    }

    /**
     * Also sets this view's own layout params and vertical orientation, then adds a spacer bar and
     * a 90dp row containing the avatar and the coupon and balance rows.
     */
    private void buildHeader()
    {
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);

        View topColorBar = createColorBar(this.activity, 12, -723724);
        this.contentLayout.addView(topColorBar);

        LinearLayout infoContainer = new LinearLayout(this.activity);
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this.activity, 90.0F));

        infoContainer.setGravity(Gravity.CENTER_VERTICAL);
        infoContainer.setLayoutParams(infoParams);
        this.contentLayout.setBackgroundColor(-1);
        this.contentLayout.addView(infoContainer);

        FrameLayout iconContainer = new FrameLayout(this.activity);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.leftMargin = DisplayUtil.dip2px(this.activity, 10.0F);
        iconContainer.setLayoutParams(iconParams);
        infoContainer.addView(iconContainer);

        ImageView userIcon = new ImageView(this.activity);
        LinearLayout.LayoutParams userIconParams = new LinearLayout.LayoutParams(
                DisplayUtil.dip2px(this.activity, 60.0F),
                DisplayUtil.dip2px(this.activity, 60.0F));

        userIcon.setLayoutParams(userIconParams);
        // Loads the avatar from iconUrl when one is given; with a null or empty URL a bundled
        // drawable is set through payResources instead.
        if (!TextUtils.isEmpty(this.iconUrl))
        {
            HeadImageLoader.getInstance(this.activity.getApplicationContext()).loadImage(this.iconUrl, userIcon, true);
        }
        else
        {
            this.payResources.setBackground((View) userIcon, 1073742034);
        }
        // Uses the same 60dp params as the avatar. A FrameLayout draws children in the order they
        // are added, so this overlay, added second, draws over the avatar.
        ImageView overlayIcon = new ImageView(this.activity);
        overlayIcon.setLayoutParams(userIconParams);
        this.payResources.setBackground((View) overlayIcon, 1073742033);

        iconContainer.addView(userIcon);
        iconContainer.addView(overlayIcon);

        LinearLayout balanceSection = new LinearLayout(this.activity);
        LinearLayout.LayoutParams balanceSectionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        balanceSection.setOrientation(LinearLayout.VERTICAL);
        balanceSection.setGravity(Gravity.CENTER_VERTICAL);
        balanceSection.setLayoutParams(balanceSectionParams);
        infoContainer.addView(balanceSection);

        View couponRow = createCouponRow();
        balanceSection.addView(couponRow);
        // This is the only call to createBalanceRow, so balanceText, refreshButton and the loading
        // views exist only when the coin feature is enabled; queryBalance and the loading methods
        // need them.
        if (!AccountInfo.isQihooBiDisabled())
        {
            View balanceRow = createBalanceRow();
            balanceSection.addView(balanceRow);
        }
    }

    /**
     * Returns the label plus couponCountText. The count text starts empty and is filled only when
     * queryCouponCount gets a result.
     */
    private View createCouponRow()
    {
        LinearLayout couponRow = new LinearLayout(this.activity);
        couponRow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        couponRow.setGravity(Gravity.CENTER_VERTICAL);

        TextView couponLabel = new TextView(this.activity);
        couponLabel.setTextColor(-10066330);
        couponLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.activity, 14.0F));
        couponLabel.setPadding(DisplayUtil.dip2px(this.activity, 10.0F), 0, 0, 0);
        couponLabel.setText("游戏代金券：");
        couponRow.addView(couponLabel);

        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.couponCountText = new TextView(this.activity);
        this.couponCountText.setLayoutParams(countParams);
        // The ID is the enum constant's ordinal, so it stays fixed as long as the PayViewId order
        // does not change.
        this.couponCountText.setId(PayViewId.QIB_LABEL_ID.ordinal());
        this.couponCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.activity, 14.0F));
        this.couponCountText.setTextColor(-10066330);
        couponRow.addView(this.couponCountText);

        return couponRow;
    }

    /**
     * Builds three equal-style WalletLinear entries. Each entry logs a click event to both stat
     * systems, then opens its screen with the current orientation.
     */
    private void buildWalletLinears()
    {
        LinearLayout walletContainer = new LinearLayout(this.activity);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this.activity, 90.0F));
        // Gravity value 16 is Gravity.CENTER_VERTICAL.
        containerParams.gravity = 16;
        walletContainer.setLayoutParams(containerParams);

        WalletLinear qihooCoins = new WalletLinear(this.activity);
        qihooCoins.getLabelView().setText("360币");
        qihooCoins.buildLayout(1);
        // Selector resource ids for the icon: the normal image, the pressed image, then the normal
        // image again.
        this.payResources.setSelector((View) qihooCoins.getIconView(),
                1073742024,
                1073742025,
                1073742024);
        qihooCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                QHStatDo.event("360sdk_wallet_qihoobi_click", null);
                StatReporter.onEvent(QihooWalletNewContent.this.activity, "360sdk_wallet_qihoobi_click");

                boolean isLandscape = QihooWalletNewContent.this.activity.getResources().getConfiguration().orientation == 2;
                QihooWalletNewContent.this.startQihooBiActivity(isLandscape);
            }
        });
        WalletLinear couponAccount = new WalletLinear(this.activity);
        couponAccount.getLabelView().setText("代金券");
        couponAccount.buildLayout(1);
        this.payResources.setSelector((View) couponAccount.getIconView(),
                1073742028,
                1073742029,
                1073742028);
        couponAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                QHStatDo.event("360sdk_wallet_coupon_click", null);
                StatReporter.onEvent(QihooWalletNewContent.this.activity, "360sdk_wallet_coupon_click");

                boolean isLandscape = QihooWalletNewContent.this.activity.getResources().getConfiguration().orientation == 2;
                QihooWalletNewContent.this.startCouponActivity(isLandscape);
            }
        });
        WalletLinear couponMarket = new WalletLinear(this.activity);
        couponMarket.getLabelView().setText("代金券商城");
        couponMarket.buildLayout(1);
        this.payResources.setSelector((View) couponMarket.getIconView(),
                1073742030,
                1073742031,
                1073742030);
        couponMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                QHStatDo.event("360sdk_wallet_coupon_market_click", null);
                StatReporter.onEvent(QihooWalletNewContent.this.activity, "360sdk_wallet_coupon_market_click");
                // Checks connectivity before building the URL; with no network, a toast is shown
                // and nothing opens.
                if (!ConnectionTools.isNetworkConnected(QihooWalletNewContent.this.activity))
                {
                    ToastUtil.show(QihooWalletNewContent.this.activity,
                            StringResources.getString(StringResources.StringKey.network_not_connected) + "," + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
                    return;
                }

                // The host gets a test suffix when DebugLogger.enabled is set. The app key and the
                // user's access token are sent as query parameters.
                String url = "https://relation" + (DebugLogger.enabled ? ".test" : "") +
                        ".gamebox.360.cn/9/goods/coupons?source=ssdk" + "&appkey=" +
                        DisplayUtil.getAppKey(QihooWalletNewContent.this.activity) + "&access=" + AccountInfo.getAccessToken();

                // the access token is left out of the log
                PayLogger.log("QihooWalletNewContent", "coupon market url = " + url.substring(0, url.indexOf("&access=")) + "&access=***");
                Intent intent = new Intent();
                boolean isLandscape = QihooWalletNewContent.this.activity.getResources().getConfiguration().orientation == 2;
                // Passes the current orientation so the opened page can match it.
                intent.putExtra("screen_orientation", isLandscape);
                BbsLauncher.launch(QihooWalletNewContent.this.activity, intent, url, "couponmarket");
            }
        });
        // With the coin feature disabled, the coin entry and its divider are never added, so the
        // row holds only the two coupon entries and one divider. The click listener on the coin
        // entry is set but never reached.
        if (!AccountInfo.isQihooBiDisabled())
        {
            walletContainer.addView(qihooCoins);
            walletContainer.addView(createVerticalDivider());
        }
        walletContainer.addView(couponAccount);
        walletContainer.addView(createVerticalDivider());
        walletContainer.addView(couponMarket);
        this.contentLayout.addView(walletContainer);
    }

    /**
     * Appends a 1dp, 12dp and 1dp bar as a separator band, then the item list, then a spacer that
     * takes up any leftover height.
     */
    private void buildListSection()
    {
        View topColorBar = createColorBar(this.activity, 1, -2236963);
        this.contentLayout.addView(topColorBar);
        View middleColorBar = createColorBar(this.activity, 12, -723724);
        this.contentLayout.addView(middleColorBar);
        View bottomColorBar = createColorBar(this.activity, 1, -2236963);
        this.contentLayout.addView(bottomColorBar);
        this.walletItems = createWalletItems();
        this.walletList = new WalletListView(this.activity, this.walletItems);
        // A transparent selector, so pressed list rows show no highlight.
        this.walletList.setSelector(new ColorDrawable(0));
        this.contentLayout.addView(this.walletList);
        View flexSpacer = createFlexSpacer(this.activity);
        this.contentLayout.addView(flexSpacer);
    }

    /**
     * Returns the list built at construction, or null if called before buildListSection has run.
     */
    public ArrayList getWalletItems()
    {
        return this.walletItems;
    }

    public WalletListView getWalletList()
    {
        return this.walletList;
    }

    /**
     * Builds between two and four items in a fixed order. For example, with the coin feature
     * enabled and pay passwords supported it gives record, phone, paypwd, bank; with the coin
     * feature disabled it gives only record and bank.
     */
    public ArrayList createWalletItems()
    {
        ArrayList items = new ArrayList();
        items.add(new WalletItemView.Item("record", "交易记录"));
        if (!AccountInfo.isQihooBiDisabled())
        {
            items.add(new WalletItemView.Item("phone", StringResources.getString(StringResources.StringKey.manage_bind_phone_num)));
            // The pay-password item depends on both checks, because it sits inside the
            // coin-feature branch.
            if (PayCheckUtils.isPayPwdSupported())
            {
                items.add(new WalletItemView.Item("paypwd", "手机支付密码管理"));
            }
        }
        items.add(new WalletItemView.Item("bank", StringResources.getString(StringResources.StringKey.manage_bind_bank_card)));
        return items;
    }

    /**
     * Converts heightDp to pixels with dip2px; the bar spans the full width and is painted with
     * the given ARGB color.
     */
    private View createColorBar(Activity activity, int heightDp, int color)
    {
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(activity, heightDp));
        ImageView bar = new ImageView(this.activity);
        bar.setLayoutParams(barParams);
        bar.setBackgroundColor(color);
        return bar;
    }

    /**
     * A 1px-wide, 30dp-tall line, pushed down 10dp by its top margin, used between wallet entries.
     */
    private View createVerticalDivider()
    {
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(1, DisplayUtil.dip2px(this.activity, 30.0F));
        ImageView divider = new ImageView(this.activity);
        dividerParams.topMargin = DisplayUtil.dip2px(this.activity, 10.0F);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(-2236963);
        return divider;
    }

    /**
     * Height 0 with weight 1 lets this view take whatever vertical space the other children of
     * contentLayout leave.
     */
    private View createFlexSpacer(Activity activity)
    {
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F);
        ImageView spacer = new ImageView(this.activity);
        spacer.setLayoutParams(spacerParams);
        spacer.setBackgroundColor(-723724);
        return spacer;
    }

    /**
     * Creates the balance label, balanceText, the spinner frame and the refresh button, storing
     * each one in a field for the query methods. balanceText, balanceContainer, the spinner
     * background and refreshButton all start GONE; queryBalance and showLoading reveal them.
     */
    private View createBalanceRow()
    {
        LinearLayout balanceRow = new LinearLayout(this.activity);
        balanceRow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        balanceRow.setGravity(Gravity.CENTER);

        TextView balanceLabel = new TextView(this.activity);
        balanceLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        balanceLabel.setTextColor(-10066330);
        balanceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.activity, 14.0F));
        balanceLabel.setGravity(Gravity.CENTER);
        balanceLabel.setPadding(DisplayUtil.dip2px(this.activity, 10.0F), 0, 0, 0);
        balanceLabel.setText("360币余额：");
        balanceRow.addView(balanceLabel);

        LinearLayout.LayoutParams balanceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.balanceText = new TextView(this.activity);
        this.balanceText.setLayoutParams(balanceParams);
        this.balanceText.setVisibility(View.GONE);
        this.balanceText.setId(PayViewId.QIB_BALANCE_ID.ordinal());
        this.balanceText.setText("无");
        this.balanceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.activity, 14.0F));
        this.balanceText.setTextColor(-10066330);
        balanceRow.addView(this.balanceText);

        this.balanceContainer = new LinearLayout(this.activity);
        this.balanceContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        this.loadingContainer = new FrameLayout(this.activity);
        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        this.loadingContainer.setLayoutParams(loadingParams);
        this.balanceContainer.addView(this.loadingContainer);

        // Sits beneath loadingIcon in the same FrameLayout, as a backdrop that showLoading and
        // hideLoading toggle.
        ImageView loadingBg = new ImageView(this.activity);
        loadingBg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        loadingBg.setScaleType(ImageView.ScaleType.FIT_XY);
        this.payResources.setImage(loadingBg, 1073742020);
        this.loadingContainer.addView(loadingBg);
        loadingBg.setVisibility(View.GONE);
        this.loadingBackground = loadingBg;

        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.loadingIcon = new ImageView(this.activity);
        this.loadingIcon.setLayoutParams(iconParams);
        this.balanceContainer.setVisibility(View.GONE);
        this.balanceContainer.setGravity(Gravity.CENTER);
        this.loadingContainer.addView(this.loadingIcon);
        balanceRow.addView(this.balanceContainer);

        LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        refreshParams.leftMargin = DisplayUtil.dip2px(this.activity, 3.0F);
        this.refreshButton = new ImageButton(this.activity);
        this.refreshButton.setLayoutParams(refreshParams);
        this.refreshButton.setVisibility(View.GONE);
        this.payResources.setSelector((View) this.refreshButton, 1073741884, 1073741885, 1073741884);
        // Tapping refresh runs queryBalance(false), so a successful refresh shows the success
        // toast.
        this.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                QihooWalletNewContent.this.refreshBalance(false);
            }
        });
        balanceRow.addView(this.refreshButton);

        return balanceRow;
    }

    /**
     * Swaps balanceText for the spinner. Mode 1 is Animation.RELATIVE_TO_SELF, so with 0.5 the
     * pivot is the icon's center; repeat count -1 is INFINITE, so the icon turns once a second at
     * constant speed until hideLoading clears it.
     */
    private void showLoading()
    {
        this.payResources.setBackground((View) this.loadingIcon, 1073742019);

        RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setDuration(1000L);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        this.refreshButton.setVisibility(View.VISIBLE);
        this.loadingIcon.setAnimation(rotateAnimation);
        this.balanceText.setVisibility(View.GONE);
        this.balanceContainer.setVisibility(View.VISIBLE);
        this.loadingBackground.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes showLoading: hides the spinner frame and its backdrop, shows balanceText and stops
     * the rotation.
     */
    public void hideLoading()
    {
        this.balanceContainer.setVisibility(View.GONE);
        this.balanceText.setVisibility(View.VISIBLE);
        this.refreshButton.setEnabled(true);
        this.loadingIcon.clearAnimation();
        this.loadingBackground.setVisibility(View.GONE);
    }

    /**
     * Resets the balance, shows the spinner, notifies the listener, then starts a
     * QihooBiBalanceTask; the callback sets the balance text and hides the spinner. Needs the
     * views from createBalanceRow.
     */
    public void queryBalance(final boolean showResultToast)
    {
        // Asks any earlier task to stop before a new one replaces it in queryTask.
        if (this.queryTask != null)
        {
            this.queryTask.cancel(true);
        }
        PayLogger.log("QihooWalletNewContent", "qid = " + AccountInfo.getQid());
        // Resetting before the task starts keeps hasBalance false for the whole time the query
        // runs.
        this.balance = -999999999L;
        showLoading();
        if (this.queryListener != null)
        {
            this.queryListener.onQueryStart();
        }
        // Each callback path first sets balance to the unknown value, so only a successful
        // response leaves a known balance.
        this.queryTask = new QihooBiBalanceTask(this.activity, new HttpCallback<QihooBiBalanceTask.QihooBiBalanceResult>() {
            public void onResult(int localErrCode, String localErrMsg, QihooBiBalanceTask.QihooBiBalanceResult httpResp) {
                QihooWalletNewContent.this.balance = -999999999L;
                if (localErrCode != 0)
                {
                    // A nonzero local error code means the request failed on the device, so the
                    // network toast is shown; gravity 80 is Gravity.BOTTOM.
                    ToastUtil.showAtGravity(QihooWalletNewContent.this.activity, StringResources.getString(StringResources.StringKey.network_not_connected), 0, 80);
                }
                else if (httpResp == null)
                {
                    PayLogger.log("QihooWalletNewContent", "360币余额查询失败, HttpResp is null");
                    ToastUtil.show(QihooWalletNewContent.this.activity, StringResources.getString(StringResources.StringKey.qib_query_fail));
                }
                else if (httpResp.isSuccess())
                {
                    // Stores the returned balance and multiplies it by 100. For example, a
                    // response of 5 becomes 500 here and is shown below as 500/100 = 5. A response
                    // of 0 stays 0.
                    QihooWalletNewContent.this.balance = httpResp.getBalance();
                    if (QihooWalletNewContent.this.hasBalance())
                    {
                        QihooWalletNewContent.this.balance *= 100L;
                    }
                    // The success toast is shown only when showResultToast is false, which is what
                    // the refresh button passes.
                    if (!showResultToast)
                    {
                        ToastUtil.show(QihooWalletNewContent.this.activity, StringResources.getString(StringResources.StringKey.qib_query_success));
                    }
                }
                else
                {
                    PayLogger.log("QihooWalletNewContent", "360币余额查询失败, ErrCode: ", Integer.valueOf(httpResp.getErrorCode()));
                    ToastUtil.show(QihooWalletNewContent.this.activity, StringResources.getString(StringResources.StringKey.qib_query_fail));
                }
                QihooWalletNewContent.this.balanceText.setText(QihooWalletNewContent.this.balance == -999999999L ? "查询失败" : QihooWalletNewContent.this.balance / 100L + "个");

                // Three display cases: the unknown value shows the failure text, 0 shows the
                // "none" text, and anything else shows balance/100 with a unit suffix, for example
                // 500 becomes "5个".
                if (QihooWalletNewContent.this.balance == -999999999L)
                {
                    QihooWalletNewContent.this.balanceText.setText("查询失败");
                }
                else if (QihooWalletNewContent.this.balance == 0L)
                {
                    QihooWalletNewContent.this.balanceText.setText("无");
                }
                else
                {
                    QihooWalletNewContent.this.balanceText.setText(QihooWalletNewContent.this.balance / 100L + "个");
                }
                QihooWalletNewContent.this.hideLoading();
                // Leaves the refresh button visible after every result, success or failure, so the
                // user can retry.
                QihooWalletNewContent.this.refreshButton.setVisibility(View.VISIBLE);
                if (QihooWalletNewContent.this.queryListener != null)
                {
                    // The listener gets the scaled value (500 for 5 coins) or -999999999 on
                    // failure, together with the caller's flag.
                    QihooWalletNewContent.this.queryListener.onQueryResult("360bi", QihooWalletNewContent.this.balance, showResultToast);
                }
            }
        });
        // The task receives the qid and the access token as its two string parameters, in that
        // order.
        this.queryTask.execute(new String[] { AccountInfo.getQid(), AccountInfo.getAccessToken() });
    }

    /**
     * Passes isAuto straight through as queryBalance's showResultToast flag.
     */
    @Deprecated
    public void refreshBalance(boolean isAuto)
    {
        queryBalance(isAuto);
    }

    /**
     * Runs a CouponCountTask and writes the result into couponCountText. Unlike queryBalance, it
     * keeps no task reference and shows no loading state, so calls can overlap.
     */
    public void queryCouponCount()
    {
        new CouponCountTask(this.activity, new HttpCallback<CouponCountTask.CouponCountResult>() {
            public void onResult(int localErrCode, String localErrMsg, CouponCountTask.CouponCountResult httpResp) {
                PayLogger.log("QihooWalletNewContent", "httpResp = " + httpResp);
                PayLogger.log("QihooWalletNewContent", "localErrCode = " + localErrCode + " localErrMsg +" + localErrMsg);
                // A null response shows the "none" text; a response with a nonzero error code
                // leaves the text unchanged.
                if (httpResp == null)
                {
                    QihooWalletNewContent.this.couponCountText.setText("无");
                }
                else
                {
                    if (httpResp.getErrorCode() == 0)
                    {
                        // A count of 0 shows the "none" text; any other count is shown with a
                        // suffix, for example 3 becomes "3张".
                        int count = Integer.valueOf(httpResp.getCount()).intValue();
                        if (count == 0)
                        {
                            QihooWalletNewContent.this.couponCountText.setText("无");
                        }
                        else
                        {
                            QihooWalletNewContent.this.couponCountText.setVisibility(View.VISIBLE);
                            QihooWalletNewContent.this.couponCountText.setText(httpResp.getCount() + "张");
                        }
                    }
                }
            }
        }).execute(new String[] { AccountInfo.getQid(), AccountInfo.getAccessToken() });
    }

    /**
     * Replaces any previous listener; passing null stops notifications.
     */
    public void setOnQueryListener(QueryListener callback)
    {
        this.queryListener = callback;
    }

    /**
     * True after any successful response, even one with a balance of 0. False before the first
     * result, while a query runs, and after a failure.
     */
    public boolean hasBalance()
    {
        return this.balance != -999999999L;
    }

    /**
     * Opens ContainerActivity with function code 1029 after a connectivity check. Extras give the
     * orientation, mark the call as coming from the SDK, and pass the version code as a string.
     */
    protected void startQihooBiActivity(boolean isLandscape)
    {
        if (!ConnectionTools.isNetworkConnected(this.activity))
        {
            ToastUtil.show(this.activity, StringResources.getString(StringResources.StringKey.network_not_connected) + "," + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("screen_orientation", isLandscape);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("function_code", 1029);
        intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        // Registers a callback that ignores its data and passes the id it gets back, with
        // must_execute_callback set to true.
        intent.putExtra("callback_id", CallbackRegistry.register(new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
            }
        }));
        intent.putExtra("must_execute_callback", true);
        intent.setClassName(this.activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        this.activity.startActivity(intent);
    }

    /**
     * Same launch as startQihooBiActivity, but with function code 1031 and without a registered
     * callback.
     */
    protected void startCouponActivity(boolean isLandscape)
    {
        if (!ConnectionTools.isNetworkConnected(this.activity))
        {
            ToastUtil.show(this.activity, StringResources.getString(StringResources.StringKey.network_not_connected) + "," + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("screen_orientation", isLandscape);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("function_code", 1031);
        intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        intent.setClassName(this.activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        this.activity.startActivity(intent);
    }

    /**
     * onQueryStart runs from queryBalance before the task starts. onQueryResult gets the source
     * "360bi", the balance in hundredths of a coin or -999999999, and the caller's showResultToast
     * flag as silent; this class passes no extras.
     */
    public static interface QueryListener
    {
        public abstract void onQueryStart();

        public abstract void onQueryResult(String source, long balance, boolean silent, String... extras);
    }
}
