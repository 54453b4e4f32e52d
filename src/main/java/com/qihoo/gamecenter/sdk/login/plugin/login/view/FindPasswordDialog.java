/*
 * Builds a 320dp-wide panel that explains password recovery. It holds a title, two tip lines each
 * followed by a tappable link (a web page and a support email), an acknowledge button and a close
 * icon. The inner views are stacked in a RelativeLayout by chaining BELOW rules to ids taken from
 * LoginViewIds ordinals, so each builder relies on the id set by the one before it. The
 * acknowledge button and the close icon both send onAction(2, null) through the shared
 * clickListener, while link taps go to ColorLinkSpan. showAndAdjustInput saves the window's
 * soft-input mode, and hide restores it.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.skin.SkinManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

public class FindPasswordDialog extends RelativeLayout implements LoginView {

	private RelativeLayout contentLayout;
	private ImageView closeButton;
	private Activity activity;
	private CustButton knowButton;
	private Intent launchIntent;
	private String loginTag;
	private LoginActionListener loginController;
	private TextView emailLink;
	private TextView httpLink;
	private SkinManager skinManager;
	/**
	 * Written by showAndAdjustInput and restored by hide. If only show() was used, hide applies
	 * this initial value instead.
	 */
	private int savedSoftInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;

	public FindPasswordDialog(Activity activity, String tag, Intent factors,
			LoginActionListener loginController) {
		super(activity);
		this.activity = activity;
		this.loginTag = tag;
		this.launchIntent = factors;
		this.loginController = loginController;
		skinManager = SkinManager.getInstance(this.activity);
		// setupDialog reads activity and skinManager, so both are assigned before it is called.
		setupDialog();
	}

	private void setupDialog() {
		setBackgroundDrawable(skinManager.getDrawable(-1073741784));
		LayoutParams rels = new LayoutParams(
				ActivityLauncher.dpToPx(activity, 320),
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(rels);
		setGravity(Gravity.CENTER);
		// The width is fixed at 320dp and the height follows the content.
		buildContent(activity);
	}

	private void buildContent(Context context) {
		// The content is inset by twice this 8dp margin, 16dp on each side.
		int margin = ActivityLauncher.dpToPx(context, 8);

		LayoutParams rlsc = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		rlsc.leftMargin = margin * 2;
		rlsc.rightMargin = margin * 2;
		rlsc.topMargin = margin * 2;
		rlsc.bottomMargin = margin * 2;
		contentLayout = new RelativeLayout(context);
		contentLayout.setLayoutParams(rlsc);
		addView(contentLayout);

		// The add order matches the BELOW chain: title, tip, web link, second tip, email link,
		// button row.
		contentLayout.addView(buildTitle(context));

		contentLayout.addView(buildTipView(context));
		contentLayout.addView(buildHttpLink(context));
		contentLayout.addView(buildTip2View(context));
		contentLayout.addView(buildEmailLink(context));

		contentLayout.addView(buildKnowRow(context));
		// Added to the outer panel, not to contentLayout, so it is not affected by the content's
		// 16dp inset.
		this.addView(buildCloseButton(context));
	}

	private View buildCloseButton(Context context) {
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				ActivityLauncher.dpToPx(context, 20),
				ActivityLauncher.dpToPx(context, 28));
		rlp.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
		rlp.leftMargin = ActivityLauncher.dpToPx(context, 12);
		rlp.topMargin = ActivityLauncher.dpToPx(context, 16);
		closeButton = new ImageView(context);
		int cPadding = ActivityLauncher.dpToPx(context, 4);
		// The 4dp padding leaves the drawn icon smaller than the 20x28dp touch area.
		closeButton.setPadding(cPadding, cPadding, cPadding, cPadding);
		closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
		closeButton.setLayoutParams(rlp);
		closeButton.setOnClickListener(clickListener);
		closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
		skinManager
				.applyStyle(closeButton,
						1073741882,
						1073741883,
						1073741883);
		return closeButton;
	}

	private TextView buildTitle(Context context) {
		TextView view = new TextView(context);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		rlp.topMargin = ActivityLauncher.dpToPx(context, 6);
		rlp.bottomMargin = ActivityLauncher.dpToPx(context, 18);
		view.setLayoutParams(rlp);
		// This id is the anchor for the tip view's BELOW rule.
		view.setId(LoginViewIds.FIND_PWD_TITLE_ID.ordinal());
		view.setGravity(Gravity.CENTER);
		view.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP,
				TextSizes.textSizeMedium);
		view.setTextColor(0xff333333);
		view.getPaint().setFakeBoldText(true);
		view.setText(LoginStrings
				.getString(StringKey.findpwd_dlg_title));
		return view;
	}

	private TextView buildTipView(Context context) {
		TextView view = new TextView(context);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.bottomMargin = ActivityLauncher.dpToPx(context, 14);
		rlp.addRule(RelativeLayout.BELOW, LoginViewIds.FIND_PWD_TITLE_ID.ordinal());
		view.setLayoutParams(rlp);
		view.setId(LoginViewIds.FIND_PWD_TIP_VIEW_ID.ordinal());
		view.setTextColor(0xff000000);
		view.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP,
				TextSizes.textSizeMedium);
		view.setGravity(Gravity.CENTER_VERTICAL);
		skinManager.applyStyle(view, 1073741847, 0, 0, 0);
		view.setText(LoginStrings
				.getString(StringKey.find_pwd_tip_1));
		// Sets the gap between the text and any compound drawable the skin style attaches.
		view.setCompoundDrawablePadding(ActivityLauncher.dpToPx(context, 6));
		return view;

	}

	private TextView buildHttpLink(Context context) {
		LayoutParams rlp = new LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Anchored below the first tip and given a 16dp left indent under it.
		rlp.addRule(RelativeLayout.BELOW, LoginViewIds.FIND_PWD_TIP_VIEW_ID.ordinal());
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		rlp.leftMargin = ActivityLauncher.dpToPx(context, 16);
		rlp.bottomMargin = ActivityLauncher.dpToPx(context, 20);
		httpLink = new TextView(context);
		httpLink.setLayoutParams(rlp);
		httpLink.setId(LoginViewIds.FIND_PWD_HTTP_ID.ordinal());
		httpLink.setTextColor(Color.parseColor("#666666"));
		httpLink.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP,
				TextSizes.textSizeMedium);
		SpannableString webUrl = new SpannableString(
				LoginStrings
						.getString(StringKey.find_pwd_url));
		// Taps on the span are routed to ColorLinkSpan.onClick, which matches on httpLink to open
		// the web page.
		ActivityLauncher.setClickableSpan(
				httpLink,
				webUrl,
				new ColorLinkSpan(Color.parseColor("#666666"), 1,
						-1), 2, 10, 1, 11);
		return httpLink;
	}

	private TextView buildTip2View(Context context) {
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.bottomMargin = ActivityLauncher.dpToPx(context, 14);
		rlp.addRule(RelativeLayout.BELOW,
				LoginViewIds.FIND_PWD_HTTP_ID.ordinal());
		TextView view = new TextView(context);
		view.setId(LoginViewIds.FIND_PWD_TIP2_ID.ordinal());
		view.setLayoutParams(rlp);
		view.setTextColor(0xff000000);
		view.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP,
				TextSizes.textSizeMedium);
		view.setText(LoginStrings
				.getString(StringKey.find_pwd_tip_2));
		skinManager.applyStyle(view, 1073741847, 0, 0, 0);
		view.setCompoundDrawablePadding(ActivityLauncher.dpToPx(context, 6));
		return view;
	}

	private TextView buildEmailLink(Context context) {
		LayoutParams rlp = new LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Anchored below the second tip, like the web link below the first tip.
		rlp.addRule(RelativeLayout.BELOW, LoginViewIds.FIND_PWD_TIP2_ID.ordinal());
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		rlp.bottomMargin = ActivityLauncher.dpToPx(context, 20);
		rlp.leftMargin = ActivityLauncher.dpToPx(context, 16);
		emailLink = new TextView(context);
		emailLink.setLayoutParams(rlp);
		emailLink.setId(LoginViewIds.E_MAIL_TO_TIP_ID.ordinal());
		emailLink.setTextColor(Color.parseColor("#666666"));
		emailLink.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP,
				TextSizes.textSizeMedium);
		SpannableString emailStr = new SpannableString(
				LoginStrings
						.getString(StringKey.find_pwd_email));
		// Taps reach ColorLinkSpan.onClick, which matches on emailLink to start a mail chooser.
		ActivityLauncher.setClickableSpan(
				emailLink,
				emailStr,
				new ColorLinkSpan(Color.parseColor("#666666"), 1,
						0), 5, 18, 4, 18);
		return emailLink;
	}

	/**
	 * The row sits below the email link. The button fills its width at 47dp high; initStyle and
	 * initLayout run before the listener and skin styles are attached.
	 */
	private LinearLayout buildKnowRow(Context context) {
		RelativeLayout.LayoutParams rlsi = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlsi.addRule(RelativeLayout.BELOW, LoginViewIds.E_MAIL_TO_TIP_ID.ordinal());
		rlsi.bottomMargin = ActivityLauncher.dpToPx(context, 14);
		LinearLayout knowRow = new LinearLayout(context);
		knowRow.setLayoutParams(rlsi);
		knowRow.setOrientation(LinearLayout.HORIZONTAL);
		knowRow.setGravity(Gravity.CENTER);

		knowButton = new CustButton(context);
		knowButton.setId(LoginViewIds.I_KNOW_VIEW_ID.ordinal());
		LinearLayout.LayoutParams rls = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				ActivityLauncher.dpToPx(activity, 47));
		knowButton.setLayoutParams(rls);
		knowButton.setGravity(Gravity.CENTER);
		knowButton.setTextColor(Color.WHITE);
		knowButton.setText(LoginStrings
				.getString(StringKey.pay_iknow_btn));
		knowButton.initStyle();
		knowButton.initLayout();
		knowButton.setOnClickListener(clickListener);
		skinManager.applyStyle(knowButton,
				-1073741778,
				-1073741777,
				-1073741777);
		knowRow.addView(knowButton);

		return knowRow;
	}

	/**
	 * Dispatches by view identity. The acknowledge button and the close icon both send onAction(2,
	 * null); only the close branch checks the controller for null.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			if (knowButton == v) {
				loginController.onAction(2, null);
			} else if (emailLink == v) {
				Uri uri = Uri.parse("mailto:"
						+ LoginStrings
								.getString(StringKey.kefu_email));
				Intent i = new Intent(Intent.ACTION_SENDTO);
				i.setType("plain/text");
				i.setData(uri);
				activity.startActivity(Intent.createChooser(
						i,
						LoginStrings
								.getString(StringKey.mail_choice_title)));
			} else if (closeButton == v) {
				if (null != loginController)
					loginController.onAction(2, null);
			}

		}
	};

	/**
	 * The keyboard is hidden first, then the current soft-input mode is saved before ALWAYS_HIDDEN
	 * is forced, so hide can restore the earlier mode. Calling this twice without hide saves
	 * ALWAYS_HIDDEN, and the first mode is lost.
	 */
	public void showAndAdjustInput() {
		this.setVisibility(VISIBLE);

		ActivityLauncher.hideSoftInput(activity);

		savedSoftInputMode = activity.getWindow().getAttributes().softInputMode;
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	@Override
	public void hide() {
		this.setVisibility(GONE);
		activity.getWindow().setSoftInputMode(savedSoftInputMode);
	}

	/**
	 * Paints link text in a fixed color and handles taps for both links. style and
	 * user360PrefixLenth are passed unchanged to LinkSpan.
	 */
	private class ColorLinkSpan extends LinkSpan {
		private int linkColor = Color.BLACK;

		public ColorLinkSpan(int color, int style, int user360PrefixLenth) {
			super(style, user360PrefixLenth);
			linkColor = color;
		}

		public void onClick(View v) {
			// Opens the web page in a new task. If starting the activity throws, for example
			// because no app handles the intent, a no-browser toast is shown and the error is
			// logged.
			if (httpLink == v) {
				try {
					String url = "http://i.account.example";
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				} catch (Exception e) {
					ToastUtil.show(
							activity,
							LoginStrings
									.getString(StringKey.no_web_brower_tip));
					Logger.logError("FindPasswordDialog", "onClick error!", e);
				}
			} else if (emailLink == v) {
				// Offers a chooser of mail apps addressed to the support email from LoginStrings.
				// Any failure shows a no-mail-client toast and is logged.
				try {

					Uri uri = Uri.parse("mailto:"
							+ LoginStrings
									.getString(StringKey.kefu_email));
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setType("plain/text");
					intent.setData(uri);
					activity.startActivity(Intent.createChooser(
							intent,
							LoginStrings
									.getString(StringKey.mail_choice_title)));
				} catch (Exception e) {
					ToastUtil.show(
							activity,
							LoginStrings
									.getString(StringKey.no_mail_client_tip));
					Logger.logError("FindPasswordDialog", "onClick error!", e);
				}
			}
		}

		/**
		 * Uses the fixed color with no underline, and a bgColor of 0 leaves the link without a
		 * background fill.
		 */
		public void updateDrawState(TextPaint ds) {
			ds.setColor(linkColor);
			ds.setUnderlineText(false);
			ds.bgColor = 0;
		}
	}

	/**
	 * Only changes visibility. Unlike showAndAdjustInput it saves no soft-input mode, so a later
	 * hide restores whatever value the field already holds.
	 */
	@Override
	public void show() {
		this.setVisibility(VISIBLE);
	}
}
