package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.skin.SkinManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

/** A row of the login screen's account list: the account's name and a button that deletes it. */
public class DropDownItemView extends LinearLayout {

	public interface OnDeleteListener {
		void onDelete(String userName);
	}

	private final TextView nameView;
	private String userName;

	public DropDownItemView(Context context, final OnDeleteListener listener) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight(getItemHeight(context));
		int padding = ActivityLauncher.dp2px(context, 10);
		setPadding(padding, 0, 0, 0);

		nameView = new TextView(context);
		nameView.setTextColor(0xff333333);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.textSizeNormal);
		nameView.setSingleLine();
		addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		ImageView delete = new ImageView(context);
		SkinManager.getInstance(context).applyImage(delete, 1073741841);
		delete.setPadding(padding, padding, padding, padding);
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads userName at click time, so it reports the name set last; before
				// setUserName it is null.
				listener.onDelete(userName);
			}
		});
		// A square delete button whose side is the row's 40dp minimum height.
		addView(delete, new LayoutParams(getItemHeight(context), getItemHeight(context)));
	}

	public void setUserName(String name) {
		userName = name;
		nameView.setText(name);
	}

	/**
	 * 40dp in pixels: the row's minimum height and the side of its delete button.
	 */
	public static int getItemHeight(Context context) {
		return ActivityLauncher.dp2px(context, 40);
	}
}
