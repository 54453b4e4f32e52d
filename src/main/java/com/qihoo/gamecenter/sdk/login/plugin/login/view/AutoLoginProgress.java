/*
 * Shows a full-size, horizontally centered panel while automatic login runs. The panel holds a
 * message row, a rotating spinner beside a status label and, unless the launch intent turns it
 * off, a switch-account button. The constructor builds all views once and picks the text size from
 * the screen orientation. Callers then drive the panel through updateProgress, which rewrites the
 * message, makes the panel visible and restarts the spinner, and through hide, which hides it and
 * stops the animation. A switch-account click checks the controller's CertConfig and then reports
 * onAction(2, null) back to the controller.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.skin.SkinManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.net.CertConfig;

import java.util.Map;

/**
 * 自动登录进度条
 */
public class AutoLoginProgress extends RelativeLayout implements LoginView {

	/**
	 * Vertical column that every row builder appends to, so it must exist before buildMessageRow,
	 * buildSpinnerRow and buildSwitchAccountButton run.
	 */
	private LinearLayout contentLayout;

	/**
	 * Gets its style and rotation in startSpinner; hide clears its animation.
	 */
	private ImageView loadingIcon;
	/**
	 * Added to the same FrameLayout after loadingIcon, so it is drawn on top of the rotating icon
	 * and does not rotate itself.
	 */
	private ImageView secondaryIcon;

	private TextView messageView;

	private SkinManager skinManager;

	private LoginActionListener loginController;

	private Intent launchIntent;

	/**
	 * Read only by the switch-account click, for canStop and isLoggedIn.
	 */
	private CertConfig loginSession;

	private String tag;

	/**
	 * Visible only after updateProgress receives a non-empty message or user name.
	 */
	private LinearLayout messageRow;

	/**
	 * Must be set before setupLayout runs, because both row builders read it.
	 */
	private float textSize;

	private TextView loginOngoingView;

	public AutoLoginProgress(Context context, Intent factors, String tag,
			LoginActionListener mainDialog) {
		super(context);

		this.tag = tag;
		launchIntent = factors;
		loginController = mainDialog;
		skinManager = SkinManager.getInstance(context);
		// mainDialog must be non-null, because getCertConfig is called on it here.
		loginSession = loginController.getCertConfig();

		RelativeLayout.LayoutParams rls = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rls.addRule(RelativeLayout.CENTER_HORIZONTAL);
		setLayoutParams(rls);

		if (ActivityLauncher.isLandscape(context)) {
			textSize = TextSizes.textSizeLarge;
		} else {
			textSize = TextSizes.textSizeNormal;
		}

		// The two rows are added here, so a switch button added next ends up at the bottom of the
		// column.
		setupLayout(context);
		// The extra defaults to true, so the button is omitted only when the intent explicitly
		// passes false.
		if (launchIntent.getBooleanExtra("show_autologin_switch", true)) {
			buildSwitchAccountButton(context);
		}
	}

	/**
	 * An explicit login_progress_msg takes priority. Otherwise an HTML line is built from a fixed
	 * label and login_progress_username. renewUI becomes true only when one of those two values
	 * holds text, and it decides whether the message row is shown and which label text is used.
	 */
	public void updateProgress(Map params) {

		String message = null;
		boolean renewUI = false;
		if (params != null) {
			if (!TextUtils.isEmpty((String) params
					.get("login_progress_msg"))) {
				message = (String) params.get("login_progress_msg");
				renewUI = true;
			} else {
				String userName = (String) params
						.get("login_progress_username");
				if (!TextUtils.isEmpty(userName)) {
					renewUI = true;
					// Long names are cut to 15 characters plus "...", so a 20-character name
					// becomes 18 characters.
					if (userName.length() > 15) {
						userName = userName.substring(0, 15) + "...";
					}
				}
				message = "<font color='#666666'>"
						+ LoginStrings.getString(StringKey.user360)
						+ "</font>&nbsp;<font color='#ff7f16'>" + userName
						+ "</font>";
			}
		}

		// With null params, message stays null and the text is cleared. The message row is then
		// hidden further down.
		messageView.setText(message == null ? "" : Html.fromHtml(message));
		// Every call shows the panel again and builds a fresh spinner animation, even if one is
		// already running.
		this.setVisibility(View.VISIBLE);
		startSpinner(loadingIcon);
		if (null != messageRow) {
			if (renewUI) {
				messageRow.setVisibility(View.VISIBLE);
			} else {
				messageRow.setVisibility(View.GONE);
			}
		}

		// The label shows the login_ongoing string when a message was shown, and otherwise a fixed
		// literal.
		if (null != loginOngoingView) {
			if (renewUI) {
				loginOngoingView.setText(LoginStrings
						.getString(StringKey.login_ongoing));
			} else {
				loginOngoingView.setText("正在进入...");
			}
		}
	}

	@Override
	public void hide() {
		this.setVisibility(GONE);
		// 隐藏时停止动画
		loadingIcon.clearAnimation();
	}

	/**
	 * The column is 300dp wide, 70dp below the top and centered. The message row is added before
	 * the spinner row, so it sits above it.
	 */
	private void setupLayout(Context context) {
		LayoutParams rls = new LayoutParams(
				ActivityLauncher.dpToPx(context, 300),
				LayoutParams.WRAP_CONTENT);
		rls.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rls.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rls.topMargin = ActivityLauncher.dpToPx(context, 70);
		contentLayout = new LinearLayout(context);
		contentLayout.setLayoutParams(rls);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		skinManager.applyStyle(contentLayout, -1073741806);

		addView(contentLayout);

		buildMessageRow(context);
		buildSpinnerRow(context);
	}

	private void buildMessageRow(Context context) {
		LinearLayout row = new LinearLayout(context);
		LinearLayout.LayoutParams rls = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rls.topMargin = ActivityLauncher.dpToPx(context, 13);
		row.setLayoutParams(rls);
		row.setGravity(Gravity.CENTER);
		messageView = new TextView(context);
		LinearLayout.LayoutParams messageLayour = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		messageView.setLayoutParams(messageLayour);

		messageView.setGravity(Gravity.CENTER_VERTICAL);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		messageView.setSingleLine();
		row.addView(messageView);
		contentLayout.addView(row);
		messageRow = row;
	}

	/**
	 * The 8dp right margin on the frame separates the icons from the label. The label's initial
	 * text is replaced later by updateProgress through loginOngoingView.
	 */
	private void buildSpinnerRow(Context context) {

		LinearLayout row = new LinearLayout(context);
		LinearLayout.LayoutParams rls = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rls.topMargin = ActivityLauncher.dpToPx(context, 13);
		rls.bottomMargin = ActivityLauncher.dpToPx(context, 13);
		row.setLayoutParams(rls);
		row.setGravity(Gravity.CENTER);

		FrameLayout frame = new FrameLayout(context);
		LinearLayout.LayoutParams frls = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		frls.rightMargin = ActivityLauncher.dpToPx(context, 8);
		frame.setLayoutParams(frls);

		loadingIcon = new ImageView(context);
		FrameLayout.LayoutParams ils = new FrameLayout.LayoutParams(
				ActivityLauncher.dpToPx(context, 25),
				ActivityLauncher.dpToPx(context, 25));
		loadingIcon.setLayoutParams(ils);

		secondaryIcon = new ImageView(context);
		FrameLayout.LayoutParams ils2 = new FrameLayout.LayoutParams(
				ActivityLauncher.dpToPx(context, 25),
				ActivityLauncher.dpToPx(context, 25));
		secondaryIcon.setLayoutParams(ils2);

		// Only the overlay icon is styled here; loadingIcon is styled in startSpinner, on the
		// first updateProgress call.
		skinManager.applyStyle(secondaryIcon, 1073741874);

		frame.addView(loadingIcon);
		frame.addView(secondaryIcon);

		row.addView(frame);

		TextView loginOngoing = new TextView(context);
		LinearLayout.LayoutParams splayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		loginOngoing.setLayoutParams(splayout);
		loginOngoing.setTextColor(0xff4c4c4c);
		loginOngoing.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		loginOngoing.setText(LoginStrings.getString(StringKey.login_ongoing));
		row.addView(loginOngoing);
		loginOngoingView = loginOngoing;

		contentLayout.addView(row);
	}

	private void buildSwitchAccountButton(final Context context) {
		RelativeLayout container = new RelativeLayout(context);
		LinearLayout.LayoutParams rls = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rls.bottomMargin = ActivityLauncher.dpToPx(context, 10);
		skinManager.applyStyle(container, -1073741813);
		container.setLayoutParams(rls);

		LayoutParams bls;

		bls = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		TextView buttonText = new TextView(context);
		buttonText.setLayoutParams(bls);
		buttonText.setText(LoginStrings
				.getString(StringKey.switch_account));
		buttonText.setTextColor(0xffff8000);
		buttonText.setGravity(Gravity.CENTER);
		buttonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.textSizeSmall);
		buttonText.setPadding(ActivityLauncher.dpToPx(context, 10),
				ActivityLauncher.dpToPx(context, 5),
				ActivityLauncher.dpToPx(context, 10),
				ActivityLauncher.dpToPx(context, 5));
		// Clicks are handled on the whole container, not only on the text.
		container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.log(
						"AutoLoginProgress",
						new Object[] { "switch account btn click entry!" });
				// While the session cannot be stopped, the click is only logged; no action or stat
				// event follows.
				if (!loginSession.canStop()) {
					Logger.log(
							"AutoLoginProgress",
							new Object[] { "login can not stop return!" });
					return;
				}
				String statEvent = "360sdk_login_switch_account_click_before";
				// The stat event records whether the click came before or after the session was
				// logged in.
				if (loginSession.isLoggedIn()) {
					statEvent = "360sdk_login_switch_account_click_after";
				}
				// The controller is told first, then stored account info is cleared, then the two
				// stat events are sent.
				loginController.onAction(2, null);
				AccountInfo.clear();
				StatReporter.onEvent(context, statEvent);
				StatReporter.onEvent(context,
						"360sdk_login_switch_account_login_click");
			}
		});
		container.addView(buttonText);
		contentLayout.addView(container);
		// Sent once per construction, only when the button is built.
		StatReporter.onEvent(context, "360sdk_login_switch_account_login_show");
	}

	/**
	 * Rotates 0 to 360 degrees around the view's center in 1000 ms with a linear interpolator and
	 * infinite repeat, so the icon turns once per second at constant speed.
	 */
	private void startSpinner(ImageView view) {

		// the cast selects the View overload of applyStyle
		skinManager.applyStyle((View) view, 1073741873);

		RotateAnimation ra = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		ra.setRepeatCount(RotateAnimation.INFINITE);
		ra.setDuration(1000);
		LinearInterpolator interpolator = new LinearInterpolator();

		ra.setInterpolator(interpolator);
		view.setAnimation(ra);
	}

	/**
	 * Only changes visibility; the spinner is started only through updateProgress.
	 */
	@Override
	public void show() {
		this.setVisibility(VISIBLE);
	}
}
