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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * The pay screens' dialog, over the whole screen: a panel in its middle with a title, a divider, a
 * message or a view of the caller's, and a bar of up to two buttons (negative left, positive right).
 * A subclass builds its own panel after initialize(int) and hands it to setDialogView. The one
 * showing is getCurrent().
 */
public class PayDialog extends Dialog {
	/**
	 * The last dialog that showed successfully. Only that dialog's own dismiss clears it.
	 */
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
	private int layoutMode;
	private int titleBackground;
	private int closeIcon;
	private boolean confirmed;
	private TextView tickView;

	public PayDialog(Context context) {
		// A translucent theme with no title bar. The dim root made in buildDefault covers the
		// whole window.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialogContext = context;
		dialogLayout = new LinearLayout(context);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.setBackgroundColor(Color.WHITE);
		// 16dp, for example 48px at density 3.0.
		spacing = DisplayUtil.dip2px(context, 16);
		buttonBar = new ButtonBar(context);
	}

	public static PayDialog getCurrent() {
		return current;
	}

	/** Makes the title's divider; viewType is the panel's style. */
	protected void initialize(int viewType) {
		titleDivider = new View(dialogContext);
		// The divider exists only after initialize. Without it, buildDefault adds no divider.
		titleDivider.setBackgroundColor(0xffdddddd);
	}

	/** The title, and whether its close control shows. */
	public void setTitle(String title, boolean showClose) {
		// A new TextView is made on every call, and buildDefault adds the latest one.
		titleView = new TextView(dialogContext);
		titleView.setText(title);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleView.setGravity(Gravity.CENTER);
		// Every title overload also sets whether the close control shows.
		closeEnabled = showClose;
	}

	@Override
	public void setTitle(CharSequence title) {
		// Keeps the current close setting. A null title becomes the text "null".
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
		// Unlike setShowClose, this also sets whether the back key closes the dialog.
		setCancelable(enabled);
	}

	/** The art ids (normal, pressed) of the button's background may follow. */
	public void setPositiveButton(CharSequence label, View.OnClickListener listener, final int... extras) {
		// Index 1 is positive and index 0 negative. refresh() lays them out by index, so negative
		// sits on the left.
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

	public void setDialogBackground(Drawable drawable) {
		setContentBackground(drawable);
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
		// With a custom view, show() skips buildDefault, and the title, body and button setters
		// have no effect.
		setContentView(view, params);
	}

	private void buildDefault() {
		// The layout is rebuilt from the fields on every show, so setters called before show take
		// effect. Each reused view is detached first because a view may have only one parent.
		dialogLayout.removeAllViews();
		// Half the spacing goes above and below, for example 16px at the sides and 8px at top and
		// bottom.
		dialogLayout.setPadding(spacing, spacing / 2, spacing, spacing / 2);
		if (titleView != null && titleVisibility == View.VISIBLE) {
			LinearLayout header = new LinearLayout(dialogContext);
			header.setGravity(Gravity.CENTER_VERTICAL);
			PayResources.getInstance(dialogContext).setBackground(header, titleBackground);
			if (titleView.getParent() != null) {
				((ViewGroup) titleView.getParent()).removeView(titleView);
			}
			header.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			if (closeEnabled) {
				TextView close = new TextView(dialogContext);
				close.setText("\u00d7");
				close.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				PayResources.getInstance(dialogContext).setBackground(close, closeIcon);
				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Goes through Dialog's cancel path, so a cancel listener hears it; the
						// dismiss that follows clears current.
						cancel();
					}
				});
				header.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
			dialogLayout.addView(header, -1, -2);
			if (showDivider && titleDivider != null) {
				// The divider is 1px tall.
				dialogLayout.addView(titleDivider, -1, 1);
			}
		}
		if (bodyView != null) {
			if (bodyView.getParent() != null) {
				((ViewGroup) bodyView.getParent()).removeView(bodyView);
			}
			// Without params the body spans the width and wraps its height.
			dialogLayout.addView(bodyView, bodyParams == null ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) : bodyParams);
		}
		if (tickView != null) {
			dialogLayout.addView(tickView, -1, -2);
		}
		if (buttonBar.hasButtons()) {
			buttonBar.refresh();
			dialogLayout.addView(buttonBar, -1, -2);
		}
		if (dialogLayout.getParent() != null) {
			((ViewGroup) dialogLayout.getParent()).removeView(dialogLayout);
		}
		FrameLayout root = new FrameLayout(dialogContext);
		root.setBackgroundColor(0x80000000);
		// The panel is 310dp wide and centred. The root's alpha 0x80 (128 of 255) dims the screen
		// behind it by about half.
		root.addView(dialogLayout, new FrameLayout.LayoutParams(DisplayUtil.dip2px(dialogContext, 310), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(root);
	}

	/** The screen's mode (65281 landscape, 65282 portrait) or the panel's style: laid out alike. */
	public void setLayoutMode(int mode) {
		// The value is only stored; buildDefault lays every mode out the same.
		layoutMode = mode;
	}

	public void setOrientationMode(int mode) {
		setLayoutMode(mode);
	}

	public void setScreenOrientation(int mode) {
		setLayoutMode(mode);
	}

	public void setOrientation(int mode) {
		setLayoutMode(mode);
	}

	public void setMode(int mode) {
		setLayoutMode(mode);
	}

	public void setDialogStyle(int style) {
		setLayoutMode(style);
	}

	public void setHeader(String title, boolean showClose, boolean showDivider) {
		setTitle(title, showClose);
		this.showDivider = showDivider;
	}

	public void setHeaderWithClose(String title, boolean showClose) {
		setTitle(title, showClose);
	}

	public void setTitleText(String title, boolean showClose) {
		setTitle(title, showClose);
	}

	public void setShowTitle(boolean show) {
		setTitleBarVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setTitleVisible(boolean show) {
		setShowTitle(show);
	}

	public void setTitleBackground(int id) {
		titleBackground = id;
	}

	public void setCloseIcon(int id) {
		closeIcon = id;
	}

	public void setShowClose(boolean show) {
		closeEnabled = show;
	}

	public void setCloseVisible(boolean show) {
		setShowClose(show);
	}

	public void setCloseButtonVisible(boolean show) {
		setShowClose(show);
	}

	public void setDialogId(int id) {
		setContentBackground(id);
	}

	public void setLeftButton(CharSequence label, View.OnClickListener listener, int... extras) {
		setNegativeButton(label, listener, extras);
	}

	public void setRightButton(CharSequence label, View.OnClickListener listener, int... extras) {
		setPositiveButton(label, listener, extras);
	}

	public void setButton(CharSequence label, View.OnClickListener listener, int... extras) {
		setPositiveButton(label, listener, extras);
	}

	/** One button that only closes the dialog, its text in the colour given. */
	public void setSingleButton(String label, int textColor) {
		setPositiveButton(label, null);
		// With no listener the button only closes the dialog. Each call replaces the earlier
		// positive button.
		buttonBar.buttons[1].setTextColor(textColor);
	}

	public void setButton(String label, int textColor) {
		setSingleButton(label, textColor);
	}

	public void setPositiveEnabled(boolean enabled) {
		if (buttonBar.buttons[1] != null) {
			buttonBar.buttons[1].setEnabled(enabled);
		}
	}

	/** While a request runs its buttons are off. */
	public void setProcessing(boolean processing) {
		setButtonsEnabled(!processing);
	}

	public void setAutoDismiss(boolean dismiss) {
		setDismissOnClick(dismiss);
	}

	/** Whether the positive button was pressed. */
	public boolean isConfirmed() {
		return confirmed;
	}

	public boolean isHostFinishing() {
		return dialogContext instanceof Activity && ((Activity) dialogContext).isFinishing();
	}

	/** The caller's view as the body, sized width x height. */
	public void setBody(View view, int width, int height) {
		bodyView = view;
		bodyParams = new LinearLayout.LayoutParams(width, height);
	}

	public void setContent(View view, int width, int height) {
		setBody(view, width, height);
	}

	public void setContentArea(View view, int width, int height) {
		setBody(view, width, height);
	}

	public void setDialogContent(View view, int width, int height) {
		setBody(view, width, height);
	}

	public void setContentText(String text, ViewGroup.LayoutParams params) {
		setMessage(text, params);
	}

	public void setContentPadding(int left, int top, int right, int bottom) {
		dialogLayout.setPadding(left, top, right, bottom);
	}

	/** The SMS countdown shown under the body. */
	public void setTickText(String text) {
		if (tickView == null) {
			tickView = new TextView(dialogContext);
			tickView.setGravity(Gravity.RIGHT);
		}
		tickView.setText(text);
	}

	public ViewGroup createMessageView(CharSequence message, int gravity) {
		return createMessageView(message, gravity, null);
	}

	/** A message, with a smaller tip line under it when there is one. */
	public ViewGroup createMessageView(CharSequence message, int gravity, String tip) {
		LinearLayout layout = new LinearLayout(dialogContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(spacing, spacing, spacing, spacing);
		TextView text = new TextView(dialogContext);
		text.setText(message);
		text.setTextColor(Color.DKGRAY);
		text.setGravity(gravity);
		layout.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		if (tip != null && tip.length() > 0) {
			TextView tipView = new TextView(dialogContext);
			tipView.setText(tip);
			tipView.setTextColor(Color.GRAY);
			tipView.setGravity(gravity);
			layout.addView(tipView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		return layout;
	}

	/** A message with its help text as a link line under it. */
	public ViewGroup createLinkedMessageView(CharSequence message, int gravity, String helpText) {
		ViewGroup layout = createMessageView(message, gravity, helpText);
		// Child 1 exists only when helpText is non-empty.
		if (layout.getChildCount() > 1) {
			((TextView) layout.getChildAt(1)).setTextColor(0xff3377cc);
		}
		return layout;
	}

	/** Not shown when its activity is finishing or gone: isShowFailed() then says so. */
	@Override
	public void show() {
		// When the activity is finishing, nothing is shown and current is left as it was.
		if (dialogContext instanceof Activity && ((Activity) dialogContext).isFinishing()) {
			showFailed = true;
			return;
		}
		if (!customView) {
			buildDefault();
		}
		try {
			super.show();
			// current is set only after super.show() returns without throwing.
			current = this;
		} catch (RuntimeException e) {
			// A window that cannot be added throws a RuntimeException here, such as
			// WindowManager.BadTokenException. The failure is recorded instead of crashing.
			showFailed = true;
		}
	}

	@Override
	public void dismiss() {
		// A dialog that is not current leaves current alone.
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
		final Button[] buttons = new Button[2];

		ButtonBar(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
		}

		void setButton(final int index, CharSequence label, final View.OnClickListener listener, int... extras) {
			Button button = new Button(getContext());
			button.setText(label);
			// With fewer than two ids the default background stays. A missing third id falls back
			// to the first.
			if (extras != null && extras.length >= 2) {
				PayResources.getInstance(getContext()).setStateBackground(button, extras[0], extras[1], extras.length > 2 ? extras[2] : extras[0]);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This is reset before every listener, so only a setDismissOnClick(false) made
					// inside the listener keeps the dialog open for that click.
					dismissOnClick = true;
					// Set before the listener runs, so the listener can read isConfirmed(). Only
					// the positive button makes it true.
					confirmed = index == 1;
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
			// Re-adding the buttons on each show picks up one set or replaced since the last show.
			removeAllViews();
			for (Button button : buttons) {
				if (button != null) {
					if (button.getParent() != null) {
						((ViewGroup) button.getParent()).removeView(button);
					}
					addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
				}
			}
		}
	}
}
