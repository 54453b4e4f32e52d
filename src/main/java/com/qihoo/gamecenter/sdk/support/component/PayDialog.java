/*
 * Builds a dialog whose body is one vertical LinearLayout made of an optional header, a divider, a
 * caller-supplied content view and a button bar. initialize(int) must run first: it creates the
 * divider and button bar, and the title, button and content setters throw without them.
 * setContentView rebuilds the whole column on every call, in the order header, divider, content,
 * buttons, and then passes the column to Dialog. A static reference holds the last dialog shown.
 * Showing a new dialog dismisses the previous one, and dismissing or detaching clears the
 * reference.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

public class PayDialog extends Dialog {

	protected Context context;
	protected DrawableLoader skinManager;
	protected LinearLayout contentLayout;
	protected View contentView;

	/**
	 * Base spacing in pixels, set to 15dp in the constructor. Header, divider, content and button
	 * bar insets all derive from it, usually as half of it vertically.
	 */
	protected int padding;

	protected PayDialogHeader header;
	protected View divider;
	protected PayDialogButton buttonBar;
	
	/**
	 * When true, the header gets padding/2 above and below and the divider is placed under it.
	 * When false, setContentView leaves out both.
	 */
	protected boolean spacingEnabled = true;
	
	/**
	 * Read by the second button's click handler. While true, a click dismisses the dialog if the
	 * bar is visible. While false, that one click skips the dismiss and resets the flag to true.
	 */
	private boolean suppressDismiss = true;

	/**
	 * Shared by all instances. Set only after a successful show(), and cleared by dismiss() and
	 * onDetachedFromWindow().
	 */
	private static PayDialog currentDialog = null;

	public PayDialog(Context context) {
		super(context);

		this.context = context;

		// A transparent window background means only the content column's own background is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Window.requestFeature must run before any content is set, so the title bar is removed
		// here in the constructor.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		skinManager = DrawableLoader.getInstance(context);

		setCancelable(true);
		setCanceledOnTouchOutside(true);

		padding = DisplayUtil.dpToPx(context, 15);
		
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		// Applies the default minimum size and the default skin background. Both can be replaced
		// later through the public setters.
		setDefaultSize(true);
		setBackgroundRes(-1073741768);
	}

	/**
	 * true gives the content column a minimum of 310 by 190 dp; false removes the minimum by
	 * setting 0 by 0.
	 */
	public void setDefaultSize(boolean useDefaultSize) {
		if (useDefaultSize) {
			setContentMinSize(DisplayUtil.dpToPx(context, 310),
					DisplayUtil.dpToPx(context, 190));
		} else {
			setContentMinSize(0, 0);
		}
	}
	
	/**
	 * Set by show(): true when Dialog.show threw, so callers can tell that the dialog never
	 * appeared.
	 */
	private boolean showFailed = false;
	
	public boolean isShowFailed() {
		return showFailed;
	}

	@Override
	public void show() {
		// Dismisses the previously shown dialog so only one tracked dialog is up at a time. A
		// failure there is only logged, so the new dialog is still shown.
		try {
			if (null != currentDialog && currentDialog.isShowing()) {
				currentDialog.dismiss();
			}
		} catch (Exception e) {
			SupportLog.error("PayDialog", e.toString());
		}
		
		// Exceptions from super.show are logged and recorded in showFailed instead of reaching the
		// caller. currentDialog changes only on success.
		try {
			super.show();
			showFailed = false;
			currentDialog = this;
		} catch (Exception e) {
			showFailed = true;
			SupportLog.error("PayDialog", e.toString());
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears the shared reference even when the window goes away without dismiss() being
		// called.
		currentDialog = null;
	}

	@Override
	public void dismiss() {
		// Exceptions from Dialog.dismiss are logged and swallowed, and the shared reference is
		// cleared either way.
		try {
			super.dismiss();
		} catch (Exception e) {
			SupportLog.error("PayDialog", e.toString());
		}
		currentDialog = null;
	}
	
	public void setContentMinSize(int minWidth, int minHeight) {
		contentLayout.setMinimumWidth(minWidth);
		contentLayout.setMinimumHeight(minHeight);
	}

	/**
	 * The id is looked up through the DrawableLoader skin, and the drawable it returns becomes the
	 * content column background.
	 */
	public void setBackgroundRes(int resId) {
		setContentBackground(skinManager.getDrawable(resId));
	}

	public void setBackgroundColor(int color) {
		contentLayout.setBackgroundColor(color);
	}

	public void setContentBackground(Drawable backgroundDrawable) {
		contentLayout.setBackgroundDrawable(backgroundDrawable);
	}

	@Deprecated
	public void setTitle(int resId) {
		// Always throws, so a title can only be set from a CharSequence.
		throw new IllegalArgumentException("@PayDialog: 该方法禁止使用，请用 setTitle(CharSequence)");
	}

	public void setTitle(CharSequence title) {
		setTitleWithFlags(title, false, false);
	}

	public void setTitleWithFlags(CharSequence title, boolean showBack,
			boolean showClose) {
		// Delegates with icon id 0.
		setTitleInternal(title, 0, showBack, showClose);
	}

	public void setTitleInternal(CharSequence title, int iconResId,
			boolean showBack, boolean showClose) {

		// divider is non-null only after initialize(int), so it serves as the check that
		// initialization ran.
		if (null == divider) {
			throw new IllegalArgumentException("@PayDialog: 在设置标题之前，必须先调用 initialize(int) 方法!");

		}

		// The first call creates the header, inserts it at index 0 of the column and shows the
		// divider. Later calls clear the header's children instead, so the title can be changed
		// any number of times.
		boolean headerExists = header != null;
		if (!headerExists) {
			header = new PayDialogHeader(context);
			contentLayout.addView(header, 0, createFixedLayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			divider.setVisibility(View.VISIBLE);
		} else {
			header.removeAllViews();
		}

		// initViews recreates the back area, title and close icon on every call, which is why the
		// old children are removed first.
		this.header.initViews();
		this.header.setTitleText(title, iconResId);
		this.header.setButtonsVisible(showBack, showClose);

	}

	public void setFirstButton(CharSequence text,
			final View.OnClickListener listener, int... backgroundRes) {

		// Empty or null text returns before the initialize check and leaves any existing first
		// button untouched.
		if (TextUtils.isEmpty(text)) {
			return;
		}

		if (null == buttonBar) {
			throw new IllegalArgumentException("@PayDialog: 在设置按钮之前，必须先调用 initialize(int) 方法!");

		}
		buttonBar.setVisibility(View.VISIBLE);
		buttonBar.setFirstButton(text, listener, backgroundRes);
	}
	
	/**
	 * Replaces the first button with one showing the text in the given color and a fixed skin
	 * background. It gets no caller listener, so a click only dismisses the dialog.
	 */
	public void setButtonTextColor(CharSequence text, int color) {
		if (TextUtils.isEmpty(text)) {
			return;
		}

		if (null == buttonBar) {
			throw new IllegalArgumentException("@PayDialog: 在设置按钮之前，必须先调用 initialize(int) 方法!");
		}
		buttonBar.setVisibility(View.VISIBLE);
		buttonBar.setFirstButtonTextColor(text, color);
	}

	public void setSecondButton(CharSequence text,
			final View.OnClickListener listener, int... backgroundRes) {
		// There is no empty-text check here. Empty text reaches the bar, which removes the second
		// button and returns, yet the bar is still made visible.
		if (null == buttonBar) {
			throw new IllegalArgumentException("@PayDialog: 在设置按钮之前，必须先调用 initialize(int) 方法!");
		}
		buttonBar.setVisibility(View.VISIBLE);
		buttonBar.setSecondButton(text, listener, backgroundRes);
	}

	public void setTextContent(CharSequence message,
			ViewGroup.LayoutParams contentLayoutParams) {
		setTextContentWithGravity(message, Gravity.LEFT | Gravity.TOP,
				contentLayoutParams);
	}

	public void setTextContentWithGravity(CharSequence message, int gravity,
			ViewGroup.LayoutParams contentLayoutParams) {
		// With no params, the column is sized wrap_content wide and match_parent tall inside the
		// window.
		if (contentLayoutParams == null) {
			contentLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}

		setContentView(createMessageView(message, gravity),
				contentLayoutParams);
	}

	/**
	 * Wraps the message in a ScrollView so long text scrolls. The TextView keeps at least 84dp of
	 * height, 20dp side padding and 4dp of extra line spacing.
	 */
	public View createMessageView(CharSequence title, int gravity) {
		TextView tv = new TextView(context);

		tv.setPadding(DisplayUtil.dpToPx(context, 20), 0, DisplayUtil.dpToPx(context, 20), 0);
		tv.setText(title);
		tv.setGravity(gravity);
		tv.setMinimumHeight(DisplayUtil.dpToPx(context, 84));
		tv.setTextColor(0xFF333333);
		tv.setLineSpacing(DisplayUtil.dpToPx(context, 4), 1.0F);
		tv.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 14));
		ScrollView cfv = new ScrollView(context);
		cfv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		cfv.addView(tv);

		return cfv;
	}

	/**
	 * Creates the divider and the button bar, both GONE. The two Button objects are built here but
	 * are added to the bar only once text is set for them.
	 */
	public void initialize(int viewType) {
		divider = new View(context);
		skinManager.setBackgroundResource(divider, -1073741764);
		divider.setVisibility(View.GONE);
		this.buttonBar = new PayDialogButton(context);
		buttonBar.setVisibility(View.GONE);
		buttonBar.initButtons();
	}

	public void setContentView(View contentView) {
		// Null params make the overload below fall back to match_parent by wrap_content for the
		// column.
		setContentView(contentView, (ViewGroup.LayoutParams) null);
	}

	public void setContentViewSized(View contentView, int width, int height) {
		// width and height size the whole content column inside the window, not contentView
		// itself.
		setContentView(contentView, new ViewGroup.LayoutParams(width, height));
	}

	@Deprecated
	public void addContentView(View contentView, ViewGroup.LayoutParams params) {
		// Always throws; all content must go through setContentView, which owns the column layout.
		throw new IllegalArgumentException("@PayDialog: 该方法禁止使用，请用setContentView方法设置内容");
	}

	@Override
	public void setContentView(View contentView,
			android.view.ViewGroup.LayoutParams params) {
		// Detaches everything so the header, divider and button bar can be re-added in a fixed
		// order. Repeated calls therefore never duplicate children.
		this.contentLayout.removeAllViews();
		boolean hasHeader = this.header != null;
		if (hasHeader) {
			// For example, if padding is 45px, the header gets 45px on each side and 22px at the
			// top and bottom when spacing is on, or 0 when it is off.
			this.header.setPadding(padding, spacingEnabled ? padding / 2
					: 0, padding, spacingEnabled ? padding / 2 : 0);
			this.contentLayout.addView(this.header, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		if (null == divider) {
			throw new IllegalArgumentException("@PayDialog: 在设置内容之前，必须先调用 initialize(int) 方法!");
		}
		// The divider is 1px tall, inset by padding on both sides and placed padding/2 below the
		// header. With spacing off it is left out, even after setTitleInternal made it visible.
		if (hasHeader && spacingEnabled) {
			LinearLayout.LayoutParams dividerParams = createFixedLayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1);
			
			dividerParams.topMargin = padding / 2;
			dividerParams.leftMargin = dividerParams.rightMargin = padding;
			
			divider.setVisibility(View.VISIBLE);
			this.contentLayout.addView(divider, dividerParams);
		}
		if (params == null) {
			params = createFixedLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Content is padded only when there is a header or a visible button bar, and vertical
		// padding is added only with a header. buttonBar exists here because initialize(int)
		// creates it together with the divider checked above.
		if (hasHeader || buttonBar.isButtonVisible()) {
			contentView.setPadding(padding, hasHeader ? padding / 2 : 0,
					padding, hasHeader ? padding / 2 : 0);
		}

		this.contentView = contentView;

		// Weight 1 lets the content take the column's spare height, which keeps the button bar at
		// the bottom when the minimum height applies.
		this.contentLayout.addView(contentView, createWeightedLayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));

		this.contentLayout.addView(this.buttonBar,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// params sizes the column within the dialog window.
		super.setContentView(this.contentLayout, params);
	}

	/**
	 * A horizontal bar holding up to two 45dp-tall buttons. Each button is created once and then
	 * added or removed as its text is set, and updateLayout restyles the bar according to how many
	 * buttons are attached.
	 */
	protected class PayDialogButton extends LinearLayout {
		private Button firstButton;
		private Button secondButton;
		private LinearLayout.LayoutParams firstParams;
		private LinearLayout.LayoutParams secondParams;

		private PayDialogButton(Context context) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER);
			setPadding(0, 0, 0, 0);
		}

		private void initButtons() {
			firstParams = createFixedLayoutParams(
					LayoutParams.MATCH_PARENT,
					DisplayUtil.dpToPx(context, 45));
			firstButton = new Button(context);
			firstButton.setSingleLine();
			firstButton.setGravity(Gravity.CENTER);
			firstButton.setPadding(0, 0, 0, 0);
			firstButton.setLayoutParams(firstParams);
			firstButton.setTextColor(0xFF333333);
			firstButton.setTextSize(
					TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 14));

			secondParams = createFixedLayoutParams(
					LayoutParams.MATCH_PARENT,
					DisplayUtil.dpToPx(context, 45));
			secondButton = new Button(context);
			secondButton.setSingleLine();
			secondButton.setGravity(Gravity.CENTER);
			secondButton.setPadding(0, 0, 0, 0);
			secondButton.setLayoutParams(secondParams);
			secondButton.setTextColor(0xFF333333);
			secondButton.setTextSize(
					TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 14));
		}

		/**
		 * With two buttons attached, they split the width at weight 1 each and the bar has no
		 * padding. With one, the bar gets side padding and a bottom inset of two thirds of padding
		 * (45px gives 30px), and the second button's text turns white.
		 */
		private void updateLayout() {

			if (getChildCount() >= 2) {
				setPadding(0, 0, 0, 0);
				firstParams.weight = 1.0F;
				secondParams.weight = 1.0F;

				firstButton.setTextColor(0xFF333333);
				secondButton.setTextColor(0xFF333333);

			} else {
				setPadding(padding, 0, padding, padding * 2 / 3);
				firstParams.rightMargin = 0;
				firstParams.leftMargin = 0;
				secondParams.leftMargin = 0;
				secondParams.rightMargin = 0;
				firstButton.setTextColor(0xFF333333);
				secondButton.setTextColor(0xFFFFFFFF);
			}
			// updateViewLayout throws for a view that is not a child, so only attached buttons are
			// updated.
			if ((firstButton != null)
					&& (firstButton.getParent() == this)) {
				this.updateViewLayout(firstButton, firstParams);
			}
			if ((secondButton != null)
					&& (secondButton.getParent() == this)) {
				this.updateViewLayout(secondButton, secondParams);
			}

		}

		private void setFirstButton(CharSequence text,
				final View.OnClickListener listener, int... backgroundRes) {

			// Removing the button first means a repeat call replaces it; empty text leaves it
			// removed.
			removeView(firstButton);

			if (TextUtils.isEmpty(text)) {
				return;
			}

			// Weight is reset to 0 before the button is re-added, and updateLayout recomputes it
			// once the child count is known.
			firstParams.weight = 0.0F;
			addView(firstButton, firstParams);
			firstButton.setText(text);

			firstButton
					.setOnClickListener(new View.OnClickListener() {
						// Runs the caller's listener first, then dismisses the dialog if the bar
						// is visible.
						public void onClick(View view) {
							if (listener != null)
								listener.onClick(view);
							if (isButtonVisible()) {
								dismiss();
							}
						}
					});

			// One id is used for all three states. Two ids fill the first two states and reuse the
			// first for the third, so {a, b} gives (a, b, a). Three ids fill all states. With
			// none, fixed default skin ids are used.
			int length = backgroundRes.length;
			if (backgroundRes != null && length > 0) {
				skinManager
						.setStateBackgroundResources(
								firstButton,
								backgroundRes[0],
								backgroundRes[(length >= 2 ? 1
										: 0)],
								backgroundRes[(length >= 3 ? 2
										: 0)]);
			} else {
				skinManager
						.setStateBackgroundResources(
								firstButton,
								-1073741805,
								-1073741804,
								-1073741805);
			}

			updateLayout();

		}
		
		private void setFirstButtonTextColor(CharSequence text, int color) {
			// Runs first because the updateLayout call inside setFirstButton would otherwise
			// overwrite the padding and text color set below.
			setFirstButton(text, null);
			setPadding(0, 0, 0, 0);
			firstButton.setTextColor(color);
			skinManager.setStateBackgroundResources(firstButton, -1073741803,
					-1073741802, -1073741803);
			this.updateViewLayout(firstButton, secondParams);
		}

		protected boolean isButtonVisible() {
			// VISIBLE is 0, so this is true only while the bar is shown. The click handlers use it
			// to decide whether to dismiss.
			return getVisibility() == 0;
		}

		private void setSecondButton(CharSequence text,
				final View.OnClickListener listener, int... backgroundRes) {

			removeView(secondButton);

			if (TextUtils.isEmpty(text)) {
				return;
			}

			secondParams.weight = 0.0F;
			addView(secondButton, secondParams);
			secondButton.setText(text);

			secondButton
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							if (listener != null)
								listener.onClick(view);
							
							// The dismiss decision depends on suppressDismiss: see the field.
							if (suppressDismiss) {
									if (isButtonVisible()) {
										dismiss();
									}
							} else {
								suppressDismiss = true;
							}
						}
					});
			// Same id selection as for the first button, with a different default set.
			int length = backgroundRes.length;
			if (backgroundRes != null && length > 0) {
				skinManager
						.setStateBackgroundResources(
								secondButton,
								backgroundRes[0],
								backgroundRes[(length >= 2 ? 1
										: 0)],
								backgroundRes[(length >= 3 ? 2
										: 0)]);
			} else {
				skinManager
						.setStateBackgroundResources(
								secondButton,
								-1073741803,
								-1073741802,
								-1073741803);
			}
			updateLayout();

		}

	}

	/**
	 * Title row with a back area at the left, a centered title and a close icon at the right.
	 * initViews rebuilds its children on every setTitleInternal call.
	 */
	protected class PayDialogHeader extends RelativeLayout {

		private LinearLayout backContainer;

		private ImageView backIcon;
		private PayImgTextView titleView;
		private ImageView closeIcon;
		
		private PayDialogHeader(Context context) {
			super(context);
		}

		private void initViews() {

			// A 30 by 20 dp clickable area holds the back icon and is vertically centered at the
			// left edge.
			RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
					DisplayUtil.dpToPx(context, 30),
					DisplayUtil.dpToPx(context, 20));
			backParams.addRule(ALIGN_PARENT_LEFT, TRUE);
			backParams.addRule(CENTER_VERTICAL, TRUE);

			this.backContainer = new LinearLayout(context);
			this.backContainer.setLayoutParams(backParams);
			this.backContainer
					.setGravity(Gravity.CENTER_VERTICAL);
			this.backContainer
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							// Back and close both call cancel rather than dismiss, so any cancel
							// listener runs before the dialog closes.
							PayDialog.this.cancel();
						}
					});

			this.backIcon = new ImageView(context);
			this.backIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			
			skinManager
					.setStateBackgroundResources((View) this.backIcon,
							1073741839, 1073741840, 0);
			this.backContainer.addView(this.backIcon);
			addView(this.backContainer);

			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			
			titleParams.addRule(CENTER_HORIZONTAL, TRUE);
			titleParams.addRule(CENTER_VERTICAL, TRUE);

			this.titleView = new PayImgTextView(context);
			// Mode 65282 keeps image and text side by side, image first, with a 5dp gap after the
			// image. This call also creates the inner TextView, so the text styling below must
			// come after it.
			this.titleView.setLayoutMode(65282);
			this.titleView.setLayoutParams(titleParams);
			this.titleView.setEnabled(false);
			this.titleView.setTextColor(0xFF000000);
			this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					DisplayUtil.scaleTextSize(context, 17));
			this.titleView.setSingleLine();
			addView(this.titleView);

			RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
					DisplayUtil.dpToPx(context, 10), DisplayUtil.dpToPx(context, 10));
			closeParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
			closeParams.addRule(CENTER_VERTICAL, TRUE);
			
			this.closeIcon = new ImageView(context);
			this.closeIcon.setLayoutParams(closeParams);
			skinManager
					.setStateBackgroundResources((View) this.closeIcon,
							1073741829, 1073741830, 0);
			this.closeIcon
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							PayDialog.this.cancel();
						}
					});
			addView(this.closeIcon);
		}

		private void setTitleText(CharSequence title, int iconResId) {
			// Guarded because titleView exists only after initViews.
			if (this.titleView != null) {
				this.titleView.setText(title);
				this.titleView.setImageRes(iconResId);
				this.titleView.requestLayout();
			}
		}

		/**
		 * Showing either the back area or the close icon turns off cancel-on-outside-touch. Hiding
		 * them does not turn it back on.
		 */
		private void setButtonsVisible(boolean showBack, boolean showClose) {
			if (showBack) {
				this.backContainer.setVisibility(View.VISIBLE);
				PayDialog.this.setCanceledOnTouchOutside(false);
			} else {
				this.backContainer.setVisibility(View.GONE);
			}

			if (showClose) {
				this.closeIcon.setVisibility(View.VISIBLE);
				PayDialog.this.setCanceledOnTouchOutside(false);
			} else {
				this.closeIcon.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Weight 0, so the child keeps its own size in the column instead of sharing spare space.
	 */
	protected LinearLayout.LayoutParams createFixedLayoutParams(int width,
			int height) {
		return createWeightedLayoutParams(width, height, 0.0F);
	}

	protected LinearLayout.LayoutParams createWeightedLayoutParams(int width,
			int height, float weight) {
		return new LinearLayout.LayoutParams(width, height, weight);
	}

}
