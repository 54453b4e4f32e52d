package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.login.plugin.skin.SkinManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

/**
 * The login screen's buttons: log in, and below it the ways to register (account and password,
 * the phone's number in one step when phone registration is allowed, a quick random account).
 * Each button carries its ButtonType as its tag.
 */
public class LoginInputDialogButtonsView extends LinearLayout {

	/**
	 * The click listener tells the buttons apart by view.getTag(), which holds one of these.
	 */
	public enum ButtonType {
		emLoginBtn, emNormalAccountPasswordRegisterBtn, emNormalOnekeyBtn, emNormalRapidRegisterBtn,
		emQikuOneKeyBtn, emQikuRapidRegisterBtn, emQikuSwitchBtn
	}

	public interface OnButtonClickListener {
		void onButtonClicked(View view);
	}

	private final LinearLayout registerRow;

	public LoginInputDialogButtonsView(Context context, boolean allowPhoneRegister, OnButtonClickListener listener) {
		super(context);
		setOrientation(VERTICAL);
		// Full width and 40dp tall; the pressed key also serves as the third state given to
		// applySkin.
		addView(button(context, "立即登录", ButtonType.emLoginBtn, 0xC000002E, 0xC000002F, listener),
				new LayoutParams(LayoutParams.MATCH_PARENT, ActivityLauncher.dp2px(context, 40)));

		registerRow = new LinearLayout(context);
		LayoutParams rowLp = new LayoutParams(LayoutParams.MATCH_PARENT, ActivityLauncher.dp2px(context, 36));
		rowLp.topMargin = ActivityLauncher.dp2px(context, 8);
		addView(registerRow, rowLp);
		// Added in this order, left to right; the phone button sits between the other two only
		// when allowed.
		addRegister(context, "帐号密码注册", ButtonType.emNormalAccountPasswordRegisterBtn, listener);
		if (allowPhoneRegister) {
			addRegister(context, "手机一键注册", ButtonType.emNormalOnekeyBtn, listener);
		}
		addRegister(context, "快速注册", ButtonType.emNormalRapidRegisterBtn, listener);
	}

	private void addRegister(Context context, String text, ButtonType type, OnButtonClickListener listener) {
		// Width 0 with weight 1: the two or three buttons split the row evenly.
		LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		// Only buttons after the first get a 6dp gap, so the row starts flush with the login
		// button.
		lp.leftMargin = registerRow.getChildCount() > 0 ? ActivityLauncher.dp2px(context, 6) : 0;
		Button button = button(context, text, type, 0xC000001E, 0xC000001F, listener);
		// Set after button() so it overrides the white text the login button keeps.
		button.setTextColor(0xff333333);
		registerRow.addView(button, lp);
	}

	private static Button button(Context context, String text, ButtonType type, int normal, int pressed,
			final OnButtonClickListener listener) {
		Button button = new Button(context);
		button.setText(text);
		button.setTag(type);
		button.setTextColor(0xffffffff);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.textSizeNormal);
		button.setPadding(0, 0, 0, 0);
		SkinManager.getInstance(context).applySkin(button, normal, pressed, pressed);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onButtonClicked(v);
			}
		});
		return button;
	}

	/** Without phone login only logging in stays. */
	public void hideRegisterButtons() {
		// GONE, not INVISIBLE, so the row's 36dp and its 8dp top margin leave the layout too.
		registerRow.setVisibility(GONE);
	}
}
