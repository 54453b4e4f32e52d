package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The user panel of the bulletin detail's bottom bar: loading (1), a failed fetch (2), the user's
 * words with sharing (3) or the need to log in (4). The bar acts on a click by the state. Texts
 * the first commit doesn't hold read as their own key.
 */
public class BottomBarUserInfoView extends TextView {

	/**
	 * The state is 0 until a show method runs, and the bar reads it on a click to pick its action.
	 */
	private int state = 0;
	private String score = "";
	private String invite = "";

	public BottomBarUserInfoView(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		setTextColor(0xFFFFFFFF);
	}

	public void showLoading() {
		show(1, "loading");
	}

	public void showFetchError() {
		show(2, "fetch_error");
	}

	public void showUserInfo() {
		// Score and invite are shown on two lines; words never set show as empty lines.
		show(3, score + "\n" + invite);
	}

	public void showNeedLogin() {
		show(4, "need_login");
	}

	/**
	 * This only stores the words; showUserInfo must run afterwards to display them.
	 */
	public void setUserWords(String score, String invite) {
		this.score = score;
		this.invite = invite;
	}

	public int getState() {
		return state;
	}

	private void show(int state, String text) {
		this.state = state;
		setText(text);
	}
}
