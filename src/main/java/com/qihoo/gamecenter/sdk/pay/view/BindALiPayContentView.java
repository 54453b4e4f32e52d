/*
 * Shows the Alipay agreement page of the pay flow. The constructor builds an account-name header,
 * a loading row and a content panel that is not yet on screen, then queries the signed Alipay
 * account for the current user. A successful query swaps the loading row for the content panel. It
 * then fills the panel with either the masked account and an unbind row, or an empty-state image
 * and message. A failed query turns the loading text into a tap-to-retry prompt. Tapping the
 * unbind row opens a confirmation dialog whose confirm button sends an unbind request; on success
 * it updates two per-user preference flags and redraws the empty state.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.res.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.AccountNameView;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogHolder;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.AliPaySignQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.AliPaySignQueryTask.QueryResult;
import com.qihoo.gamecenter.sdk.pay.task.UnbindAliPayTask;
import com.qihoo.gamecenter.sdk.pay.task.UnbindAliPayTask.UnbindResult;

public class BindALiPayContentView extends FrameLayout {

	private Intent intent;
	private Activity activity;
	private LinearLayout container;
	private AccountNameView accountNameView;
	private LinearLayout contentLayout;
	private LinearLayout loadingLayout;
	private boolean isPortrait;
	private TextView loadingText;
	/**
	 * True only while the loading text shows the failure prompt; the retry listener ignores taps
	 * otherwise, so a tap during loading cannot start a second query.
	 */
	private boolean loadFailed = false;
	/**
	 * An empty string means no signed account; otherwise it holds the account name with its first
	 * four characters replaced by five asterisks. It is reset to empty at the start of every query
	 * result and after a successful unbind.
	 */
	private String aliPayAccount;
	private PayResources resourceLoader;

	public BindALiPayContentView(Activity activity, Intent intent) {
		this(activity);
		this.intent = intent;
		this.activity = activity;
		resourceLoader = PayResources.getInstance(activity);
		// Defaults to portrait when the extra is absent; the flag picks paddings in initViews and
		// margins in showBoundAccount.
		isPortrait = intent.getBooleanExtra("screen_orientation", true);
		AccountInfo.ensureLoaded();
		// Order matters: initViews creates container and contentLayout, createLoadingView adds the
		// loading row into container, and loadBindInfo's callback later touches both, so the query
		// must start last.
		initViews();
		createLoadingView();
		loadBindInfo();
	}

	/**
	 * Only reached by constructor chaining; every field except loadFailed stays null until the
	 * public constructor fills it.
	 */
	private BindALiPayContentView(Context context) {
		super(context);
	}

	private void initViews() {
		container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		this.addView(container);

		int hPadding, vPadding;
		// Portrait uses 15dp top padding and 80dp sides; landscape uses 20dp for both.
		if (isPortrait) {
			vPadding = DisplayUtil.dpToPx(activity, 15.0f);
			hPadding = DisplayUtil.dpToPx(activity, 80.0f);
		} else {
			vPadding = hPadding = DisplayUtil.dpToPx(activity, 20.0f);
		}

		accountNameView = new AccountNameView(activity);
		accountNameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.dpToPx(activity, 40.0f)));
		accountNameView.setPadding(hPadding, 0, 0, 0);
		container.addView(accountNameView);

		// contentLayout is not added to container here; showContent attaches it after a successful
		// query, so it appears below the header in place of the loading row.
		contentLayout = new LinearLayout(activity);
		contentLayout.setPadding(hPadding, vPadding, hPadding, 0);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Rebuilds contentLayout from scratch on each call, so it can run after the query and again
	 * after an unbind without stacking views.
	 */
	private void showEmptyOrAccount() {
		if (!TextUtils.isEmpty(aliPayAccount)) {
			showBoundAccount();
		} else {
			contentLayout.removeAllViews();

			// Imageview, Textview以及外层布局
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// Weight 1 lets this wrapper take the space left in contentLayout, so the centered
			// image and message sit in the middle of the page.
			layoutParams.weight = 1;
			LinearLayout linearLayout0 = new LinearLayout(activity);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			linearLayout0.setGravity(Gravity.CENTER_VERTICAL);
			linearLayout0.setLayoutParams(layoutParams);
			contentLayout.addView(linearLayout0);

			// 竖向居中
			LinearLayout verticalLayout = new LinearLayout(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			verticalLayout.setLayoutParams(params);
			verticalLayout.setGravity(Gravity.CENTER);
			verticalLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout0.addView(verticalLayout);

			ImageView imageView = new ImageView(activity);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					DisplayUtil.dpToPx(activity, 90), DisplayUtil.dpToPx(activity, 90));
			lParams.bottomMargin = DisplayUtil.dpToPx(activity, 4);
			imageView.setLayoutParams(lParams);
			resourceLoader.setViewBackground((View) imageView, 1073741826);
			verticalLayout.addView(imageView);

			TextView textView = new TextView(activity);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(-11776948);
			textView.setText("暂无签约的支付宝账号");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.dpToFloat(activity, 14.f));
			verticalLayout.addView(textView);
		}
	}

	private void showBoundAccount() {
		// Cleared first so that redrawing the panel replaces the old rows instead of appending to
		// them.
		contentLayout.removeAllViews();

		TextView topTextView = new TextView(activity);
		topTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.dpToFloat(activity, 14.7f));
		topTextView.setTextColor(-11776948);
		topTextView.setText(StringResources.getString(StringKey.bind_alipay_tips));
		contentLayout.addView(topTextView);

		int oMargin = DisplayUtil.dpToPx(activity, 15);
		// Portrait gets 10dp instead of 15dp; the same value serves as both the row's top margin
		// and its vertical padding.
		if (isPortrait) {
			oMargin = DisplayUtil.dpToPx(activity, 10);
		}

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = oMargin;

		RelativeLayout relativeLayout = new RelativeLayout(activity);
		// The whole row, not only the right-hand label, opens the confirmation dialog; the stat
		// event is reported after the dialog is shown.
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmUnbind();
				StatReporter.onEvent(activity, "360sdk_pay_alipay_daikou_unbind_click");
			}
		});
		relativeLayout.setLayoutParams(layoutParams);
		resourceLoader.setViewBackground(relativeLayout, -1073741630);
		relativeLayout.setPadding(DisplayUtil.dpToPx(activity, 7.0f), oMargin, DisplayUtil.dpToPx(activity, 7.0f), oMargin);
		contentLayout.addView(relativeLayout);

		// 左图文
		RelativeLayout.LayoutParams bindAccountLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bindAccountLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		LinearLayout linearLayout1 = new LinearLayout(activity);
		linearLayout1.setLayoutParams(bindAccountLayoutParams);
		linearLayout1.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
		relativeLayout.addView(linearLayout1);

		ImageView imageView = new ImageView(activity);
		LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(
				DisplayUtil.dpToPx(activity, 50), DisplayUtil.dpToPx(activity, 50));
		imgLayoutParams.rightMargin = DisplayUtil.dpToPx(activity, 4);
		imageView.setLayoutParams(imgLayoutParams);
		resourceLoader.setViewBackground((View) imageView, 1073741825);
		linearLayout1.addView(imageView);

		TextView senceDiffTextView = new TextView(activity);
		senceDiffTextView.setTextColor(-11776948);
		senceDiffTextView.setText(aliPayAccount);
		senceDiffTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.dpToFloat(activity, 14));
		linearLayout1.addView(senceDiffTextView);

		// 右侧解约文字及箭头
		RelativeLayout.LayoutParams eLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		eLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		eLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		LinearLayout linearLayout2 = new LinearLayout(activity);
		linearLayout2.setLayoutParams(eLayoutParams);
		linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
		relativeLayout.addView(linearLayout2);

		TextView removeAliPayTextView = new TextView(activity);
		removeAliPayTextView.setText("解约");
		senceDiffTextView.setPadding(0,0, DisplayUtil.dpToPx(activity, 8.0f),0);
		removeAliPayTextView.setTextColor(-11776948);
		removeAliPayTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.dpToFloat(activity, 14));
		linearLayout2.addView(removeAliPayTextView);

		ImageView imageViewArrow = new ImageView(activity);
		LinearLayout.LayoutParams ivLayoutParams = new LinearLayout.LayoutParams(
				DisplayUtil.dpToPx(activity, 10), DisplayUtil.dpToPx(activity, 10));
		ivLayoutParams.leftMargin = DisplayUtil.dpToPx(activity, 4);
		imageViewArrow.setLayoutParams(ivLayoutParams);
		resourceLoader.setViewBackground((View) imageViewArrow, 1073742045);
		linearLayout2.addView(imageViewArrow);

	}

	private void showLoadFailed() {
		// This flag arms the retry click on loadingText. createLoadingView resets it, and so does
		// a retry started from the click.
		loadFailed = true;
		loadingText.setText("获取信息失败，请点击刷新");
	}

	private void showContent() {
		// Runs only on a successful query. A retry is possible only while the failure prompt is
		// showing, before any success, so contentLayout is attached at most once.
		container.removeView(loadingLayout);
		container.addView(contentLayout);
	}

	private void createLoadingView() {
		// Cleared so the retry listener stays inert while the first query is running.
		loadFailed = false;
		loadingLayout = new LinearLayout(activity);
		loadingLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		loadingLayout.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.dpToPx(activity, 35.0f));
		layoutParams.gravity = Gravity.CENTER;

		loadingText = new TextView(activity);
		loadingText.setLayoutParams(layoutParams);
		loadingText.setGravity(Gravity.CENTER);
		loadingText.setText(StringResources.getString(StringKey.loading_tip));
		loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.dpToFloat(activity, 14));
		loadingText.setTextColor(-11842745);
		loadingText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The flag is cleared before loadBindInfo, so further taps during the new query
				// are ignored.
				if (loadFailed) {
					loadFailed = false;
					loadingText.setText(StringResources.getString(StringKey.loading_tip));
					loadBindInfo();
				}
			}
		});

		loadingLayout.addView(loadingText);
		container.addView(loadingLayout);
	}

	private void loadBindInfo() {
		// Queries for AccountInfo.getUserId(). The callback has three outcomes: a null result,
		// result code 0, and any other code; the last is handled like a null result.
		AliPaySignQueryTask aliPaySignQueryTask = new AliPaySignQueryTask(activity, new HttpCallback<QueryResult>() {
			@Override
			public void onResult(int httpStatusCode, String requestUrl, QueryResult queryResult) {
				// Reset before branching so a failed query leaves no stale account behind.
				aliPayAccount = "";
				if (queryResult == null) {
					showLoadFailed();
				} else {
					if (queryResult.getResultCode() == 0) {
						showContent();
						aliPayAccount = queryResult.getAccountName();
						if (!TextUtils.isEmpty(aliPayAccount)) {
							StringBuffer sBuffer = new StringBuffer(aliPayAccount);
							sBuffer.replace(0, 4, "*****");
							aliPayAccount = sBuffer.toString();
						}
						showEmptyOrAccount();
					} else {
						showLoadFailed();
					}
				}
			}
		});
		aliPaySignQueryTask.execute(AccountInfo.getUserId());
	}

	/**
	 * Holds the unbind request in flight, or null when there is none; the confirm handler cancels
	 * any earlier one before starting another, and the callback clears it.
	 */
	private UnbindAliPayTask unbindTask;

	/**
	 * Builds a fresh dialog on each row tap, with setDismissible(false); Cancel only reports a
	 * stat event and Confirm starts the unbind.
	 */
	private void confirmUnbind() {
		String showText = "您确定要解约您的支付宝账号吗?";
		PayDialog payDialog = new PayDialog(activity);
		payDialog.setTitleBarVisibility(View.VISIBLE);
		payDialog.setMessage(showText, Gravity.CENTER, new FrameLayout.LayoutParams(
				DisplayUtil.dpToPx(activity, 310.0f), ViewGroup.LayoutParams.WRAP_CONTENT));
		payDialog.setContentBackground(-1073741706);
		payDialog.setDismissible(false);
		payDialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StatReporter.onEvent(activity, "360sdk_pay_alipay_daikou_unbind_cancel_click");
			}
		});
		payDialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (unbindTask != null)
					unbindTask.cancel(true);
				// With no network the request is not sent; the shared loading dialog is hidden and
				// a toast is shown instead.
				if (!ConnectionTools.isNetworkConnected(activity)) {
					LoadingDialogHolder.INSTANCE.hide();
					ToastUtil.show(activity, "网络请求异常，请稍候再试...");
					return;
				}
				StatReporter.onEvent(activity, "360sdk_pay_alipay_daikou_unbind_confirm_click");
				LoadingDialogHolder.INSTANCE.show(activity, "正在解约您的支付宝...");
				unbindTask = new UnbindAliPayTask(activity, new HttpCallback<UnbindResult>() {
					@Override
					public void onResult(int httpStatusCode, String requestUrl, UnbindResult unbindResult) {
						// Hidden first on every outcome, pairing with the show call made before
						// the task started.
						LoadingDialogHolder.INSTANCE.hide();
						if (unbindResult == null) {
							ToastUtil.show(activity, "解约失败，请稍后再试...");
						} else {
							if (unbindResult.getResultCode() == 0) {
								ToastUtil.show(activity, "解约成功");
								// 解约后，记录解约状态并清除签约标记。
								PrefUtil.putBoolean(activity, "UnBindAliPayDaiKouStatusFor" + intent.getStringExtra("qihoo_user_id"), true);
								PrefUtil.putBoolean(activity, "IsSignAliPayDaiKou" + intent.getStringExtra("qihoo_user_id"), false);
								aliPayAccount = "";
								// The empty account makes showEmptyOrAccount draw the empty state
								// in place of the bound row.
								showEmptyOrAccount();
							} else {
								// A nonzero result code shows the server's message and leaves the
								// bound row as it is.
								ToastUtil.show(activity, unbindResult.getErrorMessage());
							}
						}
						// Cleared on every outcome, so the next confirm has no finished task to
						// cancel.
						unbindTask = null;
					}
				});
				unbindTask.execute(aliPayAccount);
			}
		});
		payDialog.show();
	}

}
