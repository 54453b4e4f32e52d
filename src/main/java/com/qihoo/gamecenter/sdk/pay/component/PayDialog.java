package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * The pay screens' dialog: a panel with a title, a divider, a message or a view of the caller's,
 * and a bar of up to two buttons (negative left, positive right). A subclass builds its own panel
 * after initialize(int) and hands it to setDialogView. The one showing is getCurrent().
 */
public class PayDialog extends Dialog {
	private static PayDialog current;

	protected Context dialogContext;
	protected LinearLayout dialogLayout;
	protected TextView titleView;
	protected View titleDivider;
	protected ButtonBar buttonBar;
	protected int spacing;
	protected boolean showDivider = true;

	private View bodyView;
	private ViewGroup.LayoutParams bodyParams;
	private boolean customView;
	private boolean showFailed;
	private boolean closeEnabled = true;
	private boolean dismissOnClick = true;
	private int titleVisibility = View.VISIBLE;

	public PayDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialogContext = context;
		dialogLayout = new LinearLayout(context);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.setBackgroundColor(Color.WHITE);
		spacing = DisplayUtil.dip2px(context, 16);
		buttonBar = new ButtonBar(context);
	}

	public static PayDialog getCurrent() {
		return current;
	}

	/** Makes the title's divider; viewType is the panel's style. */
	protected void initialize(int viewType) {
		titleDivider = new View(dialogContext);
		titleDivider.setBackgroundColor(0xffdddddd);
	}

	/** The title, and whether its close control shows. */
	public void setTitle(String title, boolean showClose) {
		titleView = new TextView(dialogContext);
		titleView.setText(title);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleView.setGravity(Gravity.CENTER);
		closeEnabled = showClose;
	}

	@Override
	public void setTitle(CharSequence title) {
		setTitle(String.valueOf(title), closeEnabled);
	}

	public void setTitleBarVisibility(int visibility) {
		titleVisibility = visibility;
	}

	/** Whether a tap outside or the back key closes it. */
	public void setDismissible(boolean dismissible) {
		setCancelable(dismissible);
		setCanceledOnTouchOutside(dismissible);
	}

	/** Whether a button closes it after its listener ran (on by default). */
	public void setDismissOnClick(boolean dismiss) {
		dismissOnClick = dismiss;
	}

	public void setCloseEnabled(boolean enabled) {
		closeEnabled = enabled;
		setCancelable(enabled);
	}

	/** The art ids (normal, pressed) of the button's background may follow. */
	public void setPositiveButton(CharSequence label, View.OnClickListener listener, final int... extras) {
		buttonBar.setButton(1, label, listener, extras);
	}

	public void setNegativeButton(CharSequence label, View.OnClickListener listener, final int... extras) {
		buttonBar.setButton(0, label, listener, extras);
	}

	protected void setButtonsEnabled(boolean enabled) {
		buttonBar.setButtonsEnabled(enabled);
	}

	public void setMessage(CharSequence message, ViewGroup.LayoutParams params) {
		setMessage(message, Gravity.CENTER, params);
	}

	public void setMessage(CharSequence message, int gravity, ViewGroup.LayoutParams params) {
		TextView text = new TextView(dialogContext);
		text.setText(message);
		text.setTextColor(Color.DKGRAY);
		text.setGravity(gravity);
		text.setPadding(spacing, spacing, spacing, spacing);
		bodyView = text;
		bodyParams = params;
	}

	public void setBackgroundDrawableId(int id) {
		setContentBackground(id);
	}

	public void setBackgroundRes(int id) {
		setContentBackground(id);
	}

	public void setContentBackground(int id) {
		setContentBackground(PayResources.getInstance(dialogContext).getDrawable(id));
	}

	public void setContentBackground(Drawable drawable) {
		dialogLayout.setBackgroundDrawable(drawable);
	}

	protected LinearLayout.LayoutParams createLinearParams(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}

	/** The subclass's own panel, in place of the title, message and buttons. */
	protected void setDialogView(View view, ViewGroup.LayoutParams params) {
		customView = true;
		setContentView(view, params);
	}

	private void buildDefault() {
		dialogLayout.removeAllViews();
		dialogLayout.setPadding(spacing, spacing / 2, spacing, spacing / 2);
		if (titleView != null && titleVisibility == View.VISIBLE) {
			dialogLayout.addView(titleView, -1, -2);
			if (showDivider && titleDivider != null) {
				dialogLayout.addView(titleDivider, -1, 1);
			}
		}
		if (bodyView != null) {
			dialogLayout.addView(bodyView, bodyParams == null ? new LinearLayout.LayoutParams(-1, -2) : bodyParams);
		}
		if (buttonBar.hasButtons()) {
			buttonBar.refresh();
			dialogLayout.addView(buttonBar, -1, -2);
		}
		setContentView(dialogLayout, new ViewGroup.LayoutParams(DisplayUtil.dip2px(dialogContext, 310), -2));
	}

	/** Not shown when its activity is finishing or gone: isShowFailed() then says so. */
	@Override
	public void show() {
		if (dialogContext instanceof Activity && ((Activity) dialogContext).isFinishing()) {
			showFailed = true;
			return;
		}
		if (!customView) {
			buildDefault();
		}
		try {
			super.show();
			current = this;
		} catch (RuntimeException e) {
			showFailed = true;
		}
	}

	@Override
	public void dismiss() {
		if (current == this) {
			current = null;
		}
		super.dismiss();
	}

	public boolean isShowFailed() {
		return showFailed;
	}

	/** The negative and positive buttons, side by side. */
	protected class ButtonBar extends LinearLayout {
		private final Button[] buttons = new Button[2];

		ButtonBar(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
		}

		void setButton(int index, CharSequence label, final View.OnClickListener listener, int... extras) {
			Button button = new Button(getContext());
			button.setText(label);
			if (extras != null && extras.length >= 2) {
				PayResources.getInstance(getContext()).setStateBackground(button, extras[0], extras[1], extras.length > 2 ? extras[2] : extras[0]);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissOnClick = true;
					if (listener != null) {
						listener.onClick(v);
					}
					if (dismissOnClick) {
						dismiss();
					}
				}
			});
			buttons[index] = button;
		}

		public boolean hasButtons() {
			return buttons[0] != null || buttons[1] != null;
		}

		void setButtonsEnabled(boolean enabled) {
			for (Button button : buttons) {
				if (button != null) {
					button.setEnabled(enabled);
				}
			}
		}

		/** Lays the buttons out again. */
		public void refresh() {
			removeAllViews();
			for (Button button : buttons) {
				if (button != null) {
					if (button.getParent() != null) {
						((ViewGroup) button.getParent()).removeView(button);
					}
					addView(button, new LinearLayout.LayoutParams(0, -2, 1f));
				}
			}
		}
	}
}
