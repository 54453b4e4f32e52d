package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.skin.SkinManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;

/**
 * A white confirm dialog on a dark shade that covers its parent and takes its touches. The owner
 * fills the dialog through getDialogView() and hides the whole view when the listener hears a
 * button or Back.
 */
public class WhiteDialogViewWithShade extends FrameLayout {

	private final DialogView dialogView;

	public WhiteDialogViewWithShade(Context context) {
		super(context);
		// Translucent black shade, alpha 0x99, over the whole parent.
		setBackgroundColor(0x99000000);
		// Clickable, so touches on the shade stop here and do not reach the screens underneath.
		setClickable(true);
		dialogView = new DialogView(context);
		// 280dp wide and centred; the height follows the message.
		addView(dialogView, new LayoutParams(ActivityLauncher.dpToPx(context, 280),
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public DialogView getDialogView() {
		return dialogView;
	}

	/** Back while the dialog is up dismisses it. */
	public void handleBack() {
		// Expects a listener from setListener; it is read without a check.
		dialogView.listener.onDismiss();
	}

	public static class DialogView extends LinearLayout implements View.OnClickListener {

		private final TextView message;
		private final Button leftButton;
		private final Button rightButton;
		private DialogListener listener;

		DialogView(Context context) {
			super(context);
			SkinManager skin = SkinManager.getInstance(context);
			setOrientation(VERTICAL);
			skin.applySkin(this, 0xC0000028);
			// 16dp padding, reused below as the gap above the buttons.
			int padding = ActivityLauncher.dpToPx(context, 16);
			setPadding(padding, padding, padding, padding);

			message = new TextView(context);
			message.setTextColor(Color.BLACK);
			message.setGravity(Gravity.CENTER);
			addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			LinearLayout buttons = new LinearLayout(context);
			LayoutParams buttonsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			buttonsParams.topMargin = padding;
			addView(buttons, buttonsParams);
			leftButton = addButton(buttons, StringKey.cancel, Color.BLACK);
			skin.applySkin(leftButton, 0xC0000025, 0xC0000026, 0);
			rightButton = addButton(buttons, StringKey.confirm, Color.WHITE);
			skin.applySkin(rightButton, 0xC000001E, 0xC000001F, 0);
		}

		private Button addButton(LinearLayout row, StringKey label, int textColor) {
			Button button = new Button(getContext());
			button.setText(LoginStrings.get(label));
			button.setTextColor(textColor);
			button.setOnClickListener(this);
			LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			// 4dp on each side leaves 8dp between the two buttons.
			params.leftMargin = params.rightMargin = ActivityLauncher.dpToPx(getContext(), 4);
			row.addView(button, params);
			return button;
		}

		public void setText(String text) {
			message.setText(text);
		}

		/** Empty text keeps the default label, as for the right button. */
		public void setLeftButtonText(String text) {
			leftButton.setText(TextUtils.isEmpty(text) ? LoginStrings.get(StringKey.cancel) : text);
		}

		public void setRightButtonText(String text) {
			rightButton.setText(TextUtils.isEmpty(text) ? LoginStrings.get(StringKey.confirm) : text);
		}

		public void setListener(DialogListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			// Only the two buttons have this listener, so any click other than the right button's
			// counts as cancel.
			if (v == rightButton) {
				listener.onConfirm();
			} else {
				listener.onCancel();
			}
		}
	}
}
