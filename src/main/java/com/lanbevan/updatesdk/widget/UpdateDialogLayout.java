/*
 * Builds the update prompt entirely in code. A transparent root centres a 300dp column in which a
 * white top banner and a white body form one rounded card, with a close cross pinned to the
 * banner's top-right corner. The body stacks a title, a fixed-height scrolling text area and a row
 * of two equal buttons. The second button is a group of labels that shows a struck-out old size
 * beside a new size. All styling goes through the ThemeManager singleton, so ContextHolder must be
 * ready before construction. Callers reach the inner views through getters. setDialogTopBanner
 * swaps in a banner image, and loadTipsIcon loads an icon whose callback appends a hint row under
 * the buttons.
 */
package com.lanbevan.updatesdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanbevan.updatesdk.util.image.ImageCallback;
import com.lanbevan.updatesdk.util.image.ImageLoadTask;
import com.lanbevan.utils.DisplayUtils;

public class UpdateDialogLayout extends RelativeLayout implements ImageCallback{
	private ImageView topBanner;
	private TextView titleText;
	private ScrollView scrollView;
	private TextView contentText;
	private RelativeLayout scrollContent;
	private RelativeLayout bodyLayout;
	private Button wifiButton;
	private LinearLayout upgradeButtonLayout;
	private LinearLayout buttonRow;
	private TextView upgradeLabel;
	private TextView oldSizeText;
	private TextView newSizeText;
	private TextView closeParenText;
	private ImageView closeIcon;
	private RelativeLayout rootLayout;
	private RelativeLayout contentLayout;

/**
 * Starts at 10 but is replaced with 5dp in initLayout; after that it serves as the corner radius
 * of the banner, the body and both buttons.
 */
private int padding=10;
	public UpdateDialogLayout(Context context) {
		super(context);
		initLayout(context);
	}

	public UpdateDialogLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public UpdateDialogLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	private void initLayout(final Context context) {
		padding=DisplayUtils.dpToPx(5);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The view itself is the root; its wrap-content size and transparent background leave only
		// the centred 300dp column visible.
		rootLayout = this;
		rootLayout.setLayoutParams(rllp);
		rootLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);

		int width = ThemeManager.getInstance().dpToPx(300);

		rllp = new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout = new RelativeLayout(context);
		rootLayout.addView(contentLayout, rllp);

		rllp = new RelativeLayout.LayoutParams(ThemeManager.getInstance().dpToPx(300), LayoutParams.WRAP_CONTENT);

		topBanner = new ImageView(context);
		// The RelativeLayout rules below refer to sibling views by id, so each anchored view gets
		// one, taken from its hash code.
		topBanner.setId(topBanner.hashCode());
		topBanner.setMinimumHeight(ThemeManager.getInstance().dpToPx(30));
		topBanner.setScaleType(ImageView.ScaleType.FIT_XY);
		// Only the top corners are rounded here; the body below rounds only its bottom ones, so
		// the two read as a single card.
		ThemeManager.getInstance().setRoundBackground(topBanner, Color.WHITE, padding, padding, 0, 0);
		contentLayout.addView(topBanner, rllp);
		
		rllp = new RelativeLayout.LayoutParams(ThemeManager.getInstance().dpToPx(26),
				ThemeManager.getInstance().dpToPx(26));
		rllp.addRule(RelativeLayout.ALIGN_RIGHT, topBanner.getId());
		rllp.addRule(RelativeLayout.ALIGN_TOP, topBanner.getId());
		// Keeps the 26dp close icon 3dp in from the banner's top and right edges.
		rllp.setMargins(0, ThemeManager.getInstance().dpToPx(3),
				ThemeManager.getInstance().dpToPx(3), 0);
		closeIcon = new ImageView(context);
		closeIcon.setId(closeIcon.hashCode());
		closeIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		// Starts in the theme color; setDialogTopBanner later redraws it white or grey.
		ThemeManager.getInstance().setIconColor(closeIcon, ThemeManager.getInstance().themeColor);
		contentLayout.addView(closeIcon, rllp);

		rllp = new RelativeLayout.LayoutParams(ThemeManager.getInstance().dpToPx(300), LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.BELOW, topBanner.getId());
		bodyLayout = new RelativeLayout(context);
		// The 15dp bottom padding keeps the last row away from the card's rounded bottom edge.
		bodyLayout.setPadding(0, 0, 0, ThemeManager.getInstance().dpToPx(15));
		ThemeManager.getInstance().setRoundBackground(bodyLayout, Color.WHITE, 0, 0, padding,
				padding);
		contentLayout.addView(bodyLayout, rllp);

		rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rllp.setMargins(0, ThemeManager.getInstance().dpToPx(7), 0, 0);
		rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleText = new TextView(context);
		titleText.setId(titleText.hashCode());
		titleText.setText("发现新版本啦");
		titleText.setTextColor(ThemeManager.getInstance().themeColor);
		titleText.setIncludeFontPadding(false);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		bodyLayout.addView(titleText, rllp);

		// A fixed 130dp height makes long release notes scroll instead of growing the dialog.
		rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ThemeManager.getInstance().dpToPx(130));
		rllp.addRule(RelativeLayout.BELOW, titleText.getId());
		rllp.setMargins(0, ThemeManager.getInstance().dpToPx(18), 0, 0);
		rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		scrollView = new ScrollView(context);
		scrollView.setId(scrollView.hashCode());
		scrollView.setPadding(ThemeManager.getInstance().dpToPx(24), 0,
				ThemeManager.getInstance().dpToPx(24), 0);
		bodyLayout.addView(scrollView, rllp);
		

		// setup scroll layout

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scrollContent = new RelativeLayout(context);
		scrollView.addView(scrollContent, llp);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentText = new TextView(context);

		contentText
				.setText("发现新版本啦\n发现新版本啦\n发现新版本啦\n发现新版本啦\n发现新版本啦\n发现新版本啦\n发现新版本啦\n");
		contentText.setTextColor(Color.BLACK);
		contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		contentText.setLineSpacing(ThemeManager.getInstance().dpToPx(4), 1.0f);
		scrollContent.addView(contentText, lp);

		rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.BELOW, scrollView.getId());
		rllp.setMargins(0, ThemeManager.getInstance().dpToPx(20), 0, ThemeManager.getInstance().dpToPx(8));

		buttonRow = new LinearLayout(context);
		buttonRow.setId(buttonRow.hashCode());
		buttonRow.setPadding(ThemeManager.getInstance().dpToPx(10), 0,
				ThemeManager.getInstance().dpToPx(10), 0);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		bodyLayout.addView(buttonRow, rllp);
		// buttons
		llp = new LinearLayout.LayoutParams(0, ThemeManager.getInstance().dpToPx(39));
		// Both buttons are added with this same params object: zero width plus weight 1 splits the
		// row evenly, with a 10dp margin on each side of each button.
		llp.weight = 1.0f;

		llp.setMargins(ThemeManager.getInstance().dpToPx(10), 0,
				ThemeManager.getInstance().dpToPx(10), 0);
		wifiButton = new Button(context);
		wifiButton.setText("WiFi下再下载");
		// This blue is replaced by the theme color when setButtonStyle runs below.
		wifiButton.setTextColor(Color.BLUE);
		wifiButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		wifiButton.setPadding(0, 0, 0, 0);
		

		// setup custom button
		upgradeButtonLayout = new LinearLayout(context);
		upgradeButtonLayout.setId(upgradeButtonLayout.hashCode());
		upgradeButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		upgradeButtonLayout.setGravity(Gravity.CENTER);
		addUpgradeLabels(context, upgradeButtonLayout);
		// Gives the label group a theme-colored fill that turns darker while pressed or focused,
		// so it behaves visually like a button.
		ThemeManager.getInstance().setCornerBackground(upgradeButtonLayout, padding, padding, padding, padding);
		ThemeManager.getInstance()
				.setButtonStyle(wifiButton, padding, padding, padding, padding);
		buttonRow.addView(wifiButton, llp);
		buttonRow.addView(upgradeButtonLayout, llp);

		rootLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the upgrade label as four TextViews in a row: label, old size, new size and closing
	 * bracket. Keeping them separate lets only the old size carry the strike line.
	 */
	private void addUpgradeLabels(Context context, LinearLayout parent) {
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		upgradeLabel = new TextView(context);
		upgradeLabel.setText("立即升级(");
		upgradeLabel.setTextColor(Color.WHITE);
		upgradeLabel.setIncludeFontPadding(false);
		upgradeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		upgradeLabel.setPadding(0, 0, 0, 0);
		parent.addView(upgradeLabel, rllp);

		rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// DeleteLineTextView draws the grey strike line over this old size.
		oldSizeText = new DeleteLineTextView(context);
		oldSizeText.setText("0.0M");
		oldSizeText.setTextColor(Color.WHITE);
		oldSizeText.setIncludeFontPadding(false);
		oldSizeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);

		oldSizeText.setPadding(0, 0, 0, 0);
		parent.addView(oldSizeText, rllp);

		rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		newSizeText = new TextView(context);
		// The leading space separates the new size from the struck-out old one.
		newSizeText.setText(" 1.0M");
		newSizeText.setTextColor(Color.WHITE);
		newSizeText.setIncludeFontPadding(false);
		newSizeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		newSizeText.setPadding(0, 0, 0, 0);
		parent.addView(newSizeText, rllp);

		rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeParenText = new TextView(context);
		closeParenText.setText(")");
		closeParenText.setTextColor(Color.WHITE);
		closeParenText.setIncludeFontPadding(false);
		closeParenText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		closeParenText.setPadding(0, 0, 0, 0);
		parent.addView(closeParenText, rllp);
	}

	public TextView getTitleText() {
		return titleText;
	}

	public TextView getContentText() {
		return contentText;
	}

	public Button getWifiButton() {
		return wifiButton;
	}

	public View getUpgradeButtonLayout() {
		return upgradeButtonLayout;
	}
	
	/**
	 * Only changes the text; parts hidden by setPositiveButtonAllText stay hidden.
	 */
	public void setSizeText(String oldSize, String newSize) {
		oldSizeText.setText(oldSize);
		newSizeText.setText(newSize);
	}
	
	/**
	 * Replaces the whole upgrade label with one message and hides the size and bracket parts;
	 * nothing in this class makes them visible again.
	 */
	public void setPositiveButtonAllText(CharSequence msg) {
		upgradeLabel.setText(msg);
		oldSizeText.setVisibility(GONE);
		newSizeText.setVisibility(GONE);
		closeParenText.setVisibility(GONE);
	}

	public View getBodyLayout() {
		return bodyLayout;
	}

	public ImageView getCloseIcon() {
		return closeIcon;
	}
	
	/**
	 * Uses the same corner anchoring as initLayout but no margin, so the icon sits flush over the
	 * banner image.
	 */
	private void updateCloseIconLayout() {
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ThemeManager.getInstance()
				.dpToPx(26), ThemeManager.getInstance().dpToPx(26));
		rllp.addRule(RelativeLayout.ALIGN_RIGHT, topBanner.getId());
		rllp.addRule(RelativeLayout.ALIGN_TOP, topBanner.getId());
		rllp.setMargins(0, 0, 0, 0);
		closeIcon.setLayoutParams(rllp);
	}

	/**
	 * With a bitmap, the banner drops its white rounded background, shows the image and gets a
	 * white cross. With null, it gets back its minimum height, its white top-rounded background
	 * and a grey cross, but keeps any layout params an earlier bitmap set.
	 */
	public void setDialogTopBanner(Bitmap bitmap) {
		if (bitmap != null) {
			int width = ThemeManager.getInstance().dpToPx(300);
			// Half the bitmap's pixel height, truncated, is treated as dp: a 240px bitmap becomes
			// 120dp, which is 240px again at density 2.
			int height = ThemeManager.getInstance().dpToPx(bitmap.getHeight() / 2);
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(width,
					height);
			topBanner.setLayoutParams(rllp);
			
			topBanner.setBackgroundColor(Color.TRANSPARENT);
			topBanner.setImageBitmap(bitmap);
			ThemeManager.getInstance().setIconColor(closeIcon, Color.WHITE);
			updateCloseIconLayout();
		} else {
			topBanner.setMinimumHeight(ThemeManager.getInstance().dpToPx(30));
			ThemeManager.getInstance().setRoundBackground(topBanner, Color.WHITE, padding, padding, 0, 0);
			ThemeManager.getInstance().setIconColor(closeIcon, Color.GRAY);
		}
	}
	
	public void loadTipsIcon() {
		String iconName = "qh_game_update/tips_flag.png";
		ImageLoadTask imageLoadTask = new ImageLoadTask(this);
		imageLoadTask.execute(iconName, iconName);
	}
	
	@Override
	public void onImageLoaded(String iconName, Bitmap bitmap) {
		// Each callback builds a new hint row instead of reusing an earlier one.
		addHintView(bitmap);
	}
	
	/**
	 * Point to the views of the most recently added hint row.
	 */
	private ImageView hintIcon;
	private TextView hintText;
	
	private void addHintView(Bitmap bitmap) {
		// 创建一个LinearLayout
		LinearLayout hintLayout = new LinearLayout(getContext());
		hintLayout.setOrientation(LinearLayout.HORIZONTAL);
		// 创建提醒img
		hintIcon = new ImageView(getContext());
		hintIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		hintIcon.setImageBitmap(bitmap);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ThemeManager.getInstance().dpToPx(10),
				ThemeManager.getInstance().dpToPx(10));
		hintLayout.addView(hintIcon, llp);
		
		// 创建提醒text
		hintText = new TextView(getContext());
		hintText.setText("将打开360手机助手下载更新哦~");
		hintText.setTextColor(Color.parseColor("#999999"));
		hintLayout.addView(hintText);
		
		// 设置HintLayout的参数
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Placed under the button row, inset 20dp on the left and 10dp on the right; the body's
		// 15dp bottom padding still sits below it.
		rllp.addRule(RelativeLayout.BELOW, buttonRow.getId());
		rllp.setMargins(ThemeManager.getInstance().dpToPx(20), 0, ThemeManager.getInstance().dpToPx(10), 0);
		
		// 添加HintLayout到bodyLayout
		bodyLayout.addView(hintLayout, rllp);
	}
}
