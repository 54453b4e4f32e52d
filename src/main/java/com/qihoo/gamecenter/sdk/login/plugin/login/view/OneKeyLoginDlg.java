/*
 * Builds and drives a one-tap phone login panel: a title bar with an optional close icon and a
 * large login button, an agreement row with a checkbox plus experience and license links, and a
 * bottom link to another account. The constructor reads intent extras, builds the views, then
 * wires one shared click listener. Tapping the big button checks the network and the agreement,
 * then sends a one-key register request. Its callback hides the progress, shows a result dialog
 * and passes either the token or an error to the LoginActionListener as action 2. The
 * loginInProgress flag blocks a second request until the response has been handled.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.MessageDialog;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.stats.SdkPrefs;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.LoginPluginConstants;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.login.plugin.skin.SkinManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginReporter;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginModule;
import com.qihoo.gamecenter.sdk.login.plugin.net.CertConfig;
import com.qihoo.gamecenter.sdk.login.plugin.net.OneKeyRegisterRequest;
import com.qihoo.gamecenter.sdk.login.plugin.net.ResponseCallback;
import com.qihoo.gamecenter.sdk.login.plugin.register.view.CustomDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 一键登录界面
 */

public class OneKeyLoginDlg extends LinearLayout implements LoginView {

	/**
	 * Built in createOneKeyButton and matched by reference in clickListener to start the login
	 * flow.
	 */
	private RelativeLayout oneKeyButton;
	/**
	 * Stays null unless the intent extra login_show_close_icon is true, so bindClickListeners
	 * checks for null before wiring it.
	 */
	private ImageView closeButton;
	private TextView otherAccountView;
	/**
	 * Kept so that checkAgreement and its dialog read and set the same checkbox the agreement row
	 * shows.
	 */
	private ImageCheckBox agreeCheckBox;

	/**
	 * Injected after construction; hide() skips it while it is null.
	 */
	private ManualLoginProgress loginProgress;

	/**
	 * Supplies the close-icon flag and the screen_orientation flag passed to the experience and
	 * license pages, and is handed to the register request.
	 */
	private Intent intent;
	private LoginActionListener loginListener;

	private String title;
	private Activity activity;
	/**
	 * Read in the constructor before the layout is built, so the title bar is built with or
	 * without the close icon according to it.
	 */
	private boolean showCloseIcon;
	private SkinManager skinManager;

	/**
	 * Chooses between two title strings for the big button, read while the views are built, so it
	 * only has an effect if set before initLayout runs.
	 */
	private boolean noGameMode = false;

	/**
	 * Order matters: showCloseIcon and skinManager must be set before initLayout, which reads
	 * both, and bindClickListeners must follow initLayout because the views it wires are created
	 * there.
	 */
	public OneKeyLoginDlg(Activity activity, String title, Intent intent, LoginActionListener loginListener) {
		super(activity);
		this.activity = activity;
		this.title = title;
		this.intent = intent;
		this.loginListener = loginListener;
		showCloseIcon = intent.getBooleanExtra("login_show_close_icon", false);
		skinManager = SkinManager.getInstance(this.activity);
		initLayout();
		bindClickListeners();
	}

	/**
	 * clickListener is a field initializer, which runs before the constructor body, so it is
	 * already assigned when this runs.
	 */
	private void bindClickListeners() {
		otherAccountView.setOnClickListener(clickListener);
		if (closeButton != null)
			closeButton.setOnClickListener(clickListener);
		oneKeyButton.setOnClickListener(clickListener);
	}

	/**
	 * Set before a register request is sent and cleared at the end of its response callback; while
	 * true, further taps send nothing.
	 */
	private boolean loginInProgress = false;

	/**
	 * One listener for three views, told apart by reference. Other account forwards action 2 with
	 * no params. Close reports CANCEL through the activity, whose cast throws unless it implements
	 * ActivityCallback, then launches through ActivityLauncher and finishes the activity. The big
	 * button starts the login flow.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View button) {
			if (button == otherAccountView) {
				loginListener.onAction(2, null);
				Logger.log("jw", "onekey login other click...");
				StatReporter.onEvent(activity, "360sdk_login_account_login_onekeyview_click_other");
			} else if (button == closeButton) {
				((ActivityCallback) activity).execCallback(LoginPluginConstants.ResultCode.CANCEL);
				ActivityLauncher.create(loginListener).launch(activity);
				activity.finish();
			} else if (button == oneKeyButton) {
				doOneKeyLogin();
				Logger.log("jw", "onekey login click...");
				StatReporter.onEvent(activity, "360sdk_login_account_login_click_onekey");
			}
		}
	};

	private void initLayout() {
		// Fixed 320 dp width with the height following the content.
		setLayoutParams(new RelativeLayout.LayoutParams(ActivityLauncher.dpToPx(activity, 320), ViewGroup.LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);
		setOrientation(VERTICAL);
		buildViews(activity); 
	}

	/**
	 * Two stacked blocks: an upper 320x165 dp block holding the 320x118 dp title bar and the
	 * agreement row, and a lower 320x62 dp block holding the other-account link. In the title bar
	 * the 60 dp button is pinned to the bottom with a 5 dp margin, leaving 118 - 60 - 5 = 53 dp
	 * above it for the title and close icon.
	 */
	private void buildViews(Context activity) { 
		LinearLayout container1 = new LinearLayout(activity);
		container1.setOrientation(LinearLayout.VERTICAL);
		container1.setGravity(Gravity.CENTER_HORIZONTAL);

		skinManager.applyBackground(container1, -1073741782);

		RelativeLayout titleBar = new RelativeLayout(activity);
		titleBar.addView(createTitleView(activity));
		if (showCloseIcon)
			titleBar.addView(createCloseButton(activity));
		titleBar.addView(createOneKeyButton(activity));

		container1.addView(titleBar, ActivityLauncher.dpToPx(activity, 320), ActivityLauncher.dpToPx(activity, 118));

		// Holds, left to right, the checkbox row, a thin divider and the license link, centered
		// horizontally 10 dp below the title bar.
		LinearLayout rowContainer = new LinearLayout(activity);
		LayoutParams param1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		param1.topMargin = DisplayUtil.dpToPx(activity, 10);
		param1.gravity = Gravity.CENTER_HORIZONTAL;

		rowContainer.addView(createAgreeRow());
		rowContainer.addView(createDivider(activity));
		rowContainer.addView(createLicenseText(activity));

		rowContainer.setLayoutParams(param1);
		container1.addView(rowContainer);
		addView(container1, ActivityLauncher.dpToPx(activity, 320), ActivityLauncher.dpToPx(activity, 165));

		RelativeLayout container2 = new RelativeLayout(activity);
		skinManager.applyBackground(container2, -1073741783);
		container2.addView(createOtherAccountButton(activity));
		container2.setGravity(Gravity.CENTER);

		addView(container2, ActivityLauncher.dpToPx(activity, 320), ActivityLauncher.dpToPx(activity, 62));
	}

	/**
	 * The label sits in a centered LinearLayout but the click listener is attached to the label
	 * itself, so only the text and its compound drawable respond to taps.
	 */
	private View createOtherAccountButton(Context activity) {
		RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout btnContainer = new LinearLayout(activity);
		btnContainer.setGravity(Gravity.CENTER);
		btnContainer.setLayoutParams(btnParam);

		otherAccountView = new TextView(activity);
		otherAccountView.setIncludeFontPadding(false);
		otherAccountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BUTTON);
		otherAccountView.setText(LoginStrings.get(StringKey.login_onekey_other_account));
		otherAccountView.setTextColor(Color.parseColor("#666666"));
		otherAccountView.setCompoundDrawablePadding(ActivityLauncher.dpToPx(activity, 6));
		otherAccountView.setGravity(Gravity.CENTER);
		skinManager.applyDrawable(otherAccountView, 1073741868, 0, 0, 0);

		btnContainer.addView(otherAccountView);
		return btnContainer;
	}

	/**
	 * The checkbox starts from the stored agreement preference, so a user who agreed earlier sees
	 * it ticked.
	 */
	private LinearLayout createAgreeRow() {
		LayoutParams checkBoxParam = new LayoutParams(
				ActivityLauncher.dpToPx(activity, 12),
				ActivityLauncher.dpToPx(activity, 12));
		LinearLayout rowContainer = new LinearLayout(activity);
		rowContainer.setOrientation(HORIZONTAL);
		rowContainer.setGravity(Gravity.CENTER_VERTICAL);

		final ImageCheckBox checkBox = new ImageCheckBox(activity);
		checkBox.setChecked(SdkPrefs.isUserAgreed(activity));
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Saves whatever state the checkbox reports after the click, then asks the
				// listener to refresh its agreement state when it is a LoginModule.
				boolean stat = checkBox.isChecked();
				SdkPrefs.setUserAgreement(activity, stat);
				if (loginListener != null && loginListener instanceof LoginModule) {
					((LoginModule) loginListener).refreshAgreement();
				}
			}
		});
		rowContainer.addView(checkBox, checkBoxParam);

		// Read by checkAgreement, which only lets the login proceed when this box is ticked.
		agreeCheckBox = checkBox;

		TextView contractText = new TextView(activity);

		LayoutParams contractParam = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		contractParam.leftMargin = ActivityLauncher.dpToPx(activity, 4);
		contractText.setText(LoginStrings.get(StringKey.reg_user_experience_join));
		contractText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
		contractText.setGravity(Gravity.CENTER_VERTICAL);
		contractText.setTextColor(Color.parseColor("#bababa"));
		contractText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Passes the screen_orientation extra, false when the intent lacks it.
				ActivityLauncher.openUserExperience(
						activity,
						intent.getBooleanExtra(
								"screen_orientation",
								false));
			}
		});
		rowContainer.addView(contractText, contractParam);

		LayoutParams rowContainerParam = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rowContainerParam.gravity = Gravity.CENTER_VERTICAL;
		rowContainer.setLayoutParams(rowContainerParam);
		return rowContainer;
	}

	/**
	 * A 1x12 dp grey bar with 5 dp on each side, drawn as a ColorDrawable stretched by FIT_XY.
	 */
	private View createDivider(Context activity) {
		ImageView divider = new ImageView(activity);
		LayoutParams params = new LayoutParams(
				ActivityLauncher.dpToPx(activity, 1),
				ActivityLauncher.dpToPx(activity, 12));
		params.gravity = Gravity.CENTER_VERTICAL;
		int margin = ActivityLauncher.dpToPx(activity, 5);
		params.leftMargin = margin;
		params.rightMargin = margin;
		divider.setLayoutParams(params);
		divider.setScaleType(ScaleType.FIT_XY);
		divider.setImageDrawable(new ColorDrawable(0xffbababa));
		return divider;
	}

	private View createLicenseText(Context activity) {
		LayoutParams viewParam = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		viewParam.gravity = Gravity.CENTER_VERTICAL;
		TextView licenseText = new TextView(activity);
		licenseText.setText(LoginStrings
				.get(StringKey.soft_license_tip));
		licenseText
				.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
		// Kept on one line so the agreement row stays a single row.
		licenseText.setSingleLine(true);
		licenseText.setTextColor(Color.parseColor("#bababa"));
		licenseText.setLayoutParams(viewParam);

		licenseText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				ActivityLauncher.openLicense(
						OneKeyLoginDlg.this.activity,
						intent.getBooleanExtra(
								"screen_orientation",
								false));
			}
		});

		return licenseText;
	}

	/**
	 * Builds the 270x60 dp button as a RelativeLayout: phone icon 16 dp from the left, a 2x30 dp
	 * divider at 52 dp, and title and subtitle both starting at 67 dp, the title 12 dp and the
	 * subtitle 33 dp from the top.
	 */
	private View createOneKeyButton(Context activity) {
		oneKeyButton = new RelativeLayout(activity);
		int margin = ActivityLauncher.dpToPx(activity, 5);
		RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(
				ActivityLauncher.dpToPx(activity, 270), ActivityLauncher.dpToPx(activity, 60));
		buttonParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		buttonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		buttonParam.bottomMargin = margin;

		oneKeyButton.setLayoutParams(buttonParam);

		skinManager.applyBackground(oneKeyButton, -1073741778);

		ImageView phoneIcon = new ImageView(activity);

		// margin is reused: 5 dp for the button's bottom above, now 16 dp on both sides of the
		// phone icon.
		margin = ActivityLauncher.dpToPx(activity, 16);
		int leftMargin = margin;
		RelativeLayout.LayoutParams phoneIconParam = new RelativeLayout.LayoutParams(
				ActivityLauncher.dpToPx(activity, 20),
				ActivityLauncher.dpToPx(activity, 28));
		phoneIconParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		phoneIconParam.leftMargin = leftMargin;
		phoneIconParam.rightMargin = margin;

		skinManager.applyImage(
				phoneIcon,
				1073741867);
		oneKeyButton.addView(phoneIcon, phoneIconParam);

		ImageView divider = new ImageView(activity);
		int rightMargin = ActivityLauncher.dpToPx(activity, 16);
		leftMargin = ActivityLauncher.dpToPx(activity, 52);
		RelativeLayout.LayoutParams dividerParam = new RelativeLayout.LayoutParams(
				ActivityLauncher.dpToPx(activity, 2),
				ActivityLauncher.dpToPx(activity, 30));
		dividerParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		dividerParam.leftMargin = leftMargin;
		dividerParam.rightMargin = rightMargin;

		skinManager.applyBackground(divider, -1073741779);
		oneKeyButton.addView(divider, dividerParam);

		TextView title = new TextView(activity);
		title.setIncludeFontPadding(false);

		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TITLE);
		// noGameMode is read here at build time; changing it after construction does not update
		// the text.
		if (noGameMode) {
			title.setText(LoginStrings.get(StringKey.login_onekey_first_title_nogame));
		} else {
			title.setText(LoginStrings.get(StringKey.login_onekey_first_title));
		}
		title.setTextColor(0xffffffff);
		int topMargin = ActivityLauncher.dpToPx(activity, 12);
		leftMargin = ActivityLauncher.dpToPx(activity, 67);
		RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParam.leftMargin = leftMargin;
		titleParam.topMargin = topMargin;
		oneKeyButton.addView(title, titleParam);

		TextView subTitle = new TextView(activity);
		subTitle.setIncludeFontPadding(false);

		subTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
		subTitle.setText(LoginStrings.get(StringKey.login_onekey_second_title));
		subTitle.setTextColor(Color.parseColor("#ffe1c6"));
		topMargin = ActivityLauncher.dpToPx(activity, 33);
		leftMargin = ActivityLauncher.dpToPx(activity, 67);
		RelativeLayout.LayoutParams subtitleParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		subtitleParam.leftMargin = leftMargin;
		subtitleParam.topMargin = topMargin;
		oneKeyButton.addView(subTitle, subtitleParam);
		return oneKeyButton;
	}

	/**
	 * A 42x37 dp icon pinned top right. The padding of 16 dp left and right, 13 dp top and 12 dp
	 * bottom leaves about a 10x12 dp area, which FIT_XY stretches the image into.
	 */
	private View createCloseButton(Context activity) {
		closeButton = new ImageView(activity);
		int paddingLeftRight = ActivityLauncher.dpToPx(activity, 16);
		int paddingTop = ActivityLauncher.dpToPx(activity, 13);
		int paddingBottom = ActivityLauncher.dpToPx(activity, 12);

		closeButton.setScaleType(ScaleType.FIT_XY);
		closeButton.setPadding(paddingLeftRight, paddingTop, paddingLeftRight, paddingBottom);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				ActivityLauncher.dpToPx(activity, 42),
				ActivityLauncher.dpToPx(activity, 37));
		// The rules are added after setLayoutParams, which still takes effect because the same
		// params object is changed and read later at layout time.
		closeButton.setLayoutParams(param);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		param.topMargin = 0;
		param.rightMargin = 0;
		skinManager.applyImage(closeButton,
				1073741838,
				1073741839,
				1073741839);
		return closeButton;
	}

	/**
	 * Bold comes from the paint's fake bold flag rather than a bold typeface.
	 */
	private View createTitleView(Context activity) {
		TextView titleView = new TextView(activity);
		int topMargin = ActivityLauncher.dpToPx(activity, 12);
		int bottomMargin = ActivityLauncher.dpToPx(activity, 12);
		RelativeLayout.LayoutParams texViewParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleView.setLayoutParams(texViewParam);
		texViewParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		texViewParam.topMargin = topMargin;
		texViewParam.bottomMargin = bottomMargin;
		titleView.setTextColor(0xff333333);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TITLE);
		titleView.getPaint().setFakeBoldText(true);

		titleView.setText(LoginStrings.get(StringKey.onkeylogin_dlg_title));
		return titleView;
	}

	/**
	 * Returns quietly when ActivityLauncher.checkNetwork, given the not-connected text and the
	 * title, reports no connection, or when the agreement check fails. Only after both pass does
	 * it send the request with the progress tips shown.
	 */
	private void doOneKeyLogin() {
		Logger.debug("OneKeyLoginDlg", new Object[]{"doOnekeyLogin Entry!"});
		boolean isNetworkConnected = ActivityLauncher.checkNetwork(activity, LoginStrings.get(StringKey.network_not_connected), title);
		if (isNetworkConnected == false) {
			Logger.debug("OneKeyLoginDlg", new Object[]{"net work inavailable return"});
			return;
		}

		boolean pass = checkAgreement();
		if (!pass)
			return;

		doOneKeyLoginBySms(true);
	}

	/**
	 * Returns true only when the checkbox exists and is ticked. Otherwise it shows a cancelable
	 * dialog and returns false at once, so agreeing in the dialog does not start the login; the
	 * user must tap the button again.
	 */
	private boolean checkAgreement() {
		if (agreeCheckBox != null && agreeCheckBox.isChecked())
			return true;

		CustomDialog dialog = new CustomDialog(activity, null);
		dialog.addMessageView(null, LoginStrings.get(StringKey.reg_approve_contract));
		// The agree choice sits on the negative button. It ticks the box, saves the preference and
		// refreshes a LoginModule listener, just as the checkbox's own click handler does.
		dialog.setNegativeButton("同意", new CustomDialog.ClickCallback() {

			@Override
			public void onClick2(View dialog) {

				if (agreeCheckBox != null) {
					agreeCheckBox.setChecked(true);
					boolean stat = agreeCheckBox.isChecked();
					SdkPrefs.setUserAgreement(activity, stat);
					if (loginListener != null && loginListener instanceof LoginModule) {
						((LoginModule) loginListener).refreshAgreement();
					}
				}
			}
		});

		// The decline choice is handled entirely by ActivityLauncher.onContractDeclined.
		dialog.setPositiveButton("不同意", new CustomDialog.ClickCallback() {

			@Override
			public void onClick2(View dialog) {
				ActivityLauncher.onContractDeclined((Context) activity);
			}
		});

		dialog.setCancelable(true);
		dialog.show();

		return false;
	}

	/**
	 * Also lets hide() dismiss the progress together with the panel.
	 */
	public void setManualLoginProgress(ManualLoginProgress manualLoginProgress) {
		this.loginProgress = manualLoginProgress;
	}

	/**
	 * Hides the soft keyboard, makes the panel visible and reports two show events.
	 */
	public void showWithParams(Map param) {
		ActivityLauncher.hideSoftInput(activity);
		setVisibility(View.VISIBLE);
		StatReporter.onEvent(activity, "360sdk_login_manual_login_ui_show");
		StatReporter.onEvent(activity, "360sdk_login_onekey_login_ui_show");
	}

	@Override
	public void hide() {
		// Hiding the panel also hides any attached progress, so the tips cannot remain visible
		// over a hidden panel.
		setVisibility(View.GONE);
		if (loginProgress != null) {
			loginProgress.hide();
		}
	}
 
	/**
	 * Shows a message dialog for each register result: 0 and 1037 as successes, 5010 and 5011 with
	 * a fixed error detail, and any other code with the code itself as detail. For example, errno
	 * 5011 gives a detail of errno: 5011 followed by its message. It only informs; the response
	 * callback routes the login afterwards.
	 */
	private void handleRegisterResult(int code) {
		switch (code) {
		case 0: // 注册成功
			MessageDialog.show(activity, "大手机号一键注册成功", false, "", false, true, true);
			break;
		case 1037: // 帐号已存在
			MessageDialog.show(activity, "大手机号一键注册帐号已存在成功", false, "", false, true, true);
			break;
		case 5010: // 需要验证码
			MessageDialog.show(activity, "大手机号一键注册失败", false, "errno："
					+ code + ",errmsg：需要验证码", false, true, true);
			break;
		case 5011: // 验证码错误
			MessageDialog.show(activity, "大手机号一键注册失败", false, "errno："
					+ code + ",errmsg：验证码错误", false, true, true);
			break;
		default: // 其他错误
			MessageDialog.show(activity, "大按钮手机号一键注册失败", true, ""
					+ code, false, true, true);
			break;
		}
	}

	/**
	 * waitToast decides whether the progress tips appear; the only caller passes true. While a
	 * request is pending, repeated taps return here without sending another.
	 */
	private void doOneKeyLoginBySms(boolean waitToast) {
		if (loginInProgress) {
			Logger.debug("OneKeyLoginDlg", new Object[]{"doOneKeyLoginBySms already clicked once!"});
			return;
		}

		if (waitToast)
			loginProgress.showProgressWithTips("正在验证手机号...");

		// Set before the callback is built and the request sent, so a tap arriving before the
		// response is ignored.
		loginInProgress = true;

		// Runs once per request with the response map; it hides the progress, shows the result
		// dialog, routes the login and finally clears the in-progress flag.
		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void onResponse(Map response) {
				// Hides the progress before parsing, so the progress also goes away when the
				// response is malformed. loginProgress must have been set through
				// setManualLoginProgress, otherwise this and the showProgressWithTips call above throw.
				loginProgress.hide();
				try {
					// The raw body is read from the result key. A missing key or non-JSON text
					// throws, lands in the catch below and skips all routing, but the flag is
					// still cleared.
					String responseString = (String) response.get("result");
					JSONObject responseJson = new JSONObject(responseString);
					int resultCode = responseJson.getInt("errno");
					Logger.debug("OneKeyLoginDlg", new Object[]{"reg result code: " + Integer.toString(resultCode)});
					handleRegisterResult(resultCode);

					// 0 and 1037 share the login path, and only 0 is reported to LoginReporter
					// under up_line_sms. Example: errno 1037 skips the report, reads tmptoken and
					// mobile, and forwards them with login_type 4 as a local phone account.
					switch (resultCode) {
					case 0: // 注册成功
					case 1037: // 帐号已存在
					{
						if (0 == resultCode) {
							LoginReporter.report(responseJson.toString(), "up_line_sms", activity);
						}
						// getString throws when either field is missing, which ends in the catch
						// without calling the listener.
						String token = responseJson.getString("tmptoken");
						String phone = responseJson.getString("mobile");

						Logger.log("jw", "phone login:" + phone);
						ActivityLauncher.hideSoftInput(activity);
						Map param = new HashMap();
						param.put("token_login_account", phone);
						param.put("token_login_token", token);
						param.put("login_type", "4");
						param.put("is_local_phone_account", "true");
						param.put("show_auto_login_progress", "true");
						loginListener.onAction(2, param);
					}
						break;
					// Any other code sends an error display request through the same action 2 with
					// one-key registration hidden. It then reports a login failure event with the
					// code, the server's errmsg (empty when absent), the last qid and the
					// certificate trust setting.
					default:
						Map param = new HashMap();
						param.put("show_error_msg", LoginStrings.get(StringKey.phone_check_failed));
						param.put("show_error_code", Integer.toString(resultCode));
						param.put("show_one_key_reg", "false");
						param.put("server_code", "a");

						loginListener.onAction(2, param);

                        HashMap<String, String> err_param = new HashMap<String, String>();
                        String errmsg = "";
                        try {
                            errmsg = responseJson.optString("errmsg", "");
                        } catch (Exception e) {
                        }
                        err_param.put("login_error_no", "" + resultCode);
                        err_param.put("login_error_msg", errmsg);
                        err_param.put("login_account_type", "phone");
                        err_param.put("login_is_auto", "false");
                        err_param.put("lastqid", AccountInfo.getLastQid(activity));
                        err_param.put("trustAllCer", CertConfig.isTrustAll() ? "true" : "false");
                        StatReporter.onEventWithParams(activity, "360sdk_login_failed",
                                err_param);
						break;
					}
				} catch (Exception e) {

					Logger.error("OneKeyLoginDlg", "onekey login res error!", e);
				}

				// Reached after success, after error routing or after a caught exception, so the
				// next tap can send a new request.
				loginInProgress = false;
			}
		};

		// A start notice is shown before the request is sent.
		MessageDialog.show(activity, "大按钮手机号一键注册开始", false, "", false, true, true);

		// The request gets the activity, the launching intent and the callback;
		// OneKeyRegisterRequest decides when the callback runs.
		OneKeyRegisterRequest request = new OneKeyRegisterRequest();
		request.execute(activity, intent, responseCallback);

	}

	@Override
	public void show() {
		// Only changes visibility; unlike showWithParams it reports no events and leaves the
		// keyboard alone.
		this.setVisibility(View.VISIBLE);

	}
}
