package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.AccountNameView;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdManageView;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.view.BindALiPayContentView;
import com.zentero.qcoinpay.QcoinUtil;

/**
 * The pay account settings (1028): the account's name over a menu of the Alipay agreement
 * ("zfbdk"), the pay password ("paypwd") and the coin recharge (1029); the intent's
 * "checked_menu" opens one at once, or the coin-pay module's page binding the account's phone
 * ("phone"). The tree has no page for "record" and "bank".
 */
public class PayEntryModule implements ActionDispatcher.ActivityModule {
	private Activity activity;
	private Intent intent;
	private FrameLayout content;

	@Override
	public void run(ActivityControl control, Intent intent) {
		this.activity = (Activity) control;
		this.intent = intent;
		try {
			((ActivityCallback) activity).setActivityControl(new EntryControl(control));
		} catch (Throwable e) {
			PayLogger.error("PayEntryModule", "error on set control", e.getLocalizedMessage());
		}
	}

	/**
	 * Keys compare ignoring case. A null or unknown key opens nothing, so the content area stays
	 * empty.
	 */
	private void open(String key) {
		if ("zfbdk".equalsIgnoreCase(key)) {
			// Only the two in-place pages replace the content. Recharge and phone open other
			// screens and leave the content as it was.
			content.removeAllViews();
			content.addView(new BindALiPayContentView(activity, intent));
		} else if ("paypwd".equalsIgnoreCase(key)) {
			content.removeAllViews();
			content.addView(new PayPwdManageView(activity, intent));
		} else if ("recharge".equalsIgnoreCase(key)) {
			// This copies the incoming intent, so the recharge screen gets all its extras, plus
			// function code 1029 and is_in_sdk_call.
			Intent recharge = new Intent(intent);
			recharge.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
			recharge.putExtra("function_code", 1029);
			recharge.putExtra("is_in_sdk_call", true);
			activity.startActivity(recharge);
		} else if ("phone".equalsIgnoreCase(key)) {
			// Each entry drops its two-character name, and an entry of two characters or fewer
			// goes as null. ForgetPwdFlow passes "" instead and keeps a two-character entry.
			String[] qt = AccountInfo.getPhoneNumbers();
			QcoinUtil.bindPhoneNunmber(activity, AccountInfo.getQid(), qt[0].length() > 2 ? qt[0].substring(2) : null,
					qt[1].length() > 2 ? qt[1].substring(2) : null, "mg_is_caller",
					"绑定手机号可以找到更多好友，还能用于找回密码哦~", "绑定手机号需要短信确认，验证码已下发至", null);
		}
	}

	private class EntryControl extends BaseActivityControl {
		EntryControl(ActivityControl control) {
			super(control);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			LinearLayout root = new LinearLayout(activity);
			root.setOrientation(LinearLayout.VERTICAL);
			root.addView(new AccountNameView(activity));
			LinearLayout menu = new LinearLayout(activity);
			// Each row holds a key and the button's text. The key is what open takes and what the
			// button's tag holds. "phone" has no button and opens only through checked_menu.
			String[][] items = { { "zfbdk", StringResources.getString(StringResources.StringKey.manage_zfb_dk) },
					{ "paypwd", "手机支付密码" }, { "recharge", StringResources.getString(StringResources.StringKey.recharge_center) } };
			for (final String[] item : items) {
				Button button = new Button(activity);
				button.setText(item[1]);
				button.setTag(item[0]);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						open(item[0]);
					}
				});
				// Width 0 with weight 1 gives each button an equal share of the row.
				menu.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			root.addView(menu);
			// content must exist before the open call below, which fills it.
			content = new FrameLayout(activity);
			root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			activity.setContentView(root);
			open(intent.getStringExtra("checked_menu"));
		}
	}
}
