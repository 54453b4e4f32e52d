package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;

/** The account settings' header row: the logged-in account's name. */
public class AccountNameView extends TextView {
	public AccountNameView(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		setTextColor(Color.DKGRAY);
		// The name is read once, when the view is built; a later account change shows only in a
		// new view.
		setText(AccountInfo.getAccountName());
	}
}
