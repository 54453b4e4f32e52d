/*
 * Builds, entirely in code, a full-screen translucent overlay that holds two stacked panels, both
 * hidden until showPanels makes them visible. The constructor runs initPanel and then
 * initImagePanel, and that order matters because initPanel sets buttonSize, which the image
 * panel's height and right margin read. The content panel holds a list with loading and refresh
 * indicators layered over it, plus a close button pinned to its top-right corner. The image panel
 * holds a single floating image. Child views get ids from ViewIds so other code can look them up,
 * and isCompact swaps in a different set of margins for both panels.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;
import com.qihoo.gamecenter.sdk.suspend.personal.FloatingImageView;

public class ActivityPersonalLayout extends FrameLayout {

	Context context;
	String backgroundPath = "360sdk_res/360_personal_bg.png";
	String closePath = "360sdk_res/360_personal_close.png";
	private FrameLayout contentPanel;
	private FrameLayout imagePanel;
	/**
	 * Side length in pixels of the close button, zero until initPanel sets it from 28dp; it also
	 * drives the content inset and the image panel's size.
	 */
	private int buttonSize = 0;
	private boolean isCompact = false;
	
	public ActivityPersonalLayout(Context context,boolean isCompact) {
		this(context, null,isCompact);
	}

	public ActivityPersonalLayout(Context context, AttributeSet attrs,boolean isCompact) {
		super(context, attrs);
		// With a null context nothing is built, and both panel fields stay null.
		if (null == context) {
			return;
		}
		this.context = context;
		this.isCompact = isCompact;
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// 0x40000000 is black at alpha 0x40 (64 of 255), which dims whatever lies behind the
		// overlay.
		setBackgroundColor(0x40000000);
		
		initPanel();
		// Added after the content panel, so the image panel draws on top of it where they overlap.
		initImagePanel();
		
	}
	
	public void initPanel(){
		// Must be set before addContentViews and createCloseButton run, because both size their
		// views from it.
		buttonSize = DisplayUtil.dip2px(context, 28);
		FrameLayout root = new FrameLayout(context);
		root.setId(ViewIds.PERSONAL_PANEL);
		root.setLayoutParams(buildLayoutParams());
		addContentViews(root);
		// Added after the content, so the close button draws above the content's top-right corner.
		root.addView(createCloseButton());
		contentPanel = root;
		contentPanel.setVisibility(View.GONE);
		addView(root);
	}
	
	public void initImagePanel(){
		if(context == null){
			return;
		}
		
		FrameLayout.LayoutParams rootParams = buildLayoutParams();
		// Twice the distance from the overlay top to the content's top edge, plus 3dp; in
		// non-compact mode, if dip2px returns 45, 28 and 3, the height is (45 + 7 + 3) * 2 = 110.
		int height = (rootParams.topMargin + buttonSize/4+DisplayUtil.dip2px(context, 3))*2;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, height);
		layoutParams.leftMargin = 0;
		// Ending buttonSize short of the root's right margin puts the image panel's right edge
		// exactly at the close button's left edge, so the image does not cover the button.
		layoutParams.rightMargin = rootParams.rightMargin + buttonSize;
		
		FrameLayout root = new FrameLayout(context);
		root.setId(ViewIds.PERSONAL_IMAGE_PANEL);
		root.setLayoutParams(layoutParams);
		addContenImageViews(root);
		imagePanel = root;
		imagePanel.setVisibility(View.GONE);
		addView(root);
		
		
	}
	
	private LayoutParams buildLayoutParams() {
		// Root params
		LayoutParams rlayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rlayoutParams.leftMargin = DisplayUtil.dip2px(context, 5);
		rlayoutParams.rightMargin = DisplayUtil.dip2px(context, 5);
		rlayoutParams.topMargin = DisplayUtil.dip2px(context, 45);
		rlayoutParams.bottomMargin = DisplayUtil.dip2px(context, 45);
		// Compact mode overrides all four margins, giving 60 on the sides and 15 top and bottom
		// instead of 5 and 45.
		if (isCompact) {
			rlayoutParams.leftMargin = DisplayUtil.dip2px(context, 60);
			rlayoutParams.rightMargin = DisplayUtil.dip2px(context, 60);
			rlayoutParams.topMargin = DisplayUtil.dip2px(context, 15);
			rlayoutParams.bottomMargin = DisplayUtil.dip2px(context, 15);
		}
		return rlayoutParams;
	}

	private void addContentViews(FrameLayout root) {
		// dialog content.
		FrameLayout content = new FrameLayout(context);
		content.setId(ViewIds.PERSONAL_CONTENT);

		LayoutParams rllayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rllayoutParams.gravity = Gravity.TOP;
		// An inset of a quarter of the button on every side (7dp for a 28dp button) lets the close
		// button, pinned to the root's corner, overhang the content's corner by that amount.
		rllayoutParams.setMargins(buttonSize / 4, buttonSize / 4, buttonSize / 4, buttonSize / 4);
		content.setLayoutParams(rllayoutParams);
		DrawableLoader.getInstance(context).setBackgroundResource(content, 201326709);

		// FrameLayout draws later children on top, so the refresh view covers the loading view,
		// which covers the list; both overlays start GONE.
		content.addView(createListView());
		content.addView(createLoadingView());
		content.addView(createRefreshView());

		root.addView(content);

	}
	
	private void addContenImageViews(FrameLayout root){
		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		imageParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
		
		ImageView imageView = new FloatingImageView(context);
		imageView.setId(ViewIds.PERSONAL_FLOATING_IMAGE);
		imageView.setLayoutParams(imageParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		root.addView(imageView);
		
	}
	
	
	private View createCloseButton() {
		FrameLayout ret = new FrameLayout(context);
		ret.setId(ViewIds.PERSONAL_CLOSE);

		LayoutParams imgLayoutParams = new LayoutParams(buttonSize, buttonSize, Gravity.TOP | Gravity.RIGHT);

		ret.setLayoutParams(imgLayoutParams);

		// Image
		ImageView close = new ImageView(context);

		LayoutParams iconParams = new LayoutParams(buttonSize, buttonSize, Gravity.CENTER);
		close.setLayoutParams(iconParams);

		DrawableLoader.getInstance(context).setStateImageResources(close, 4194480, 4194481, 4194480);

		ret.addView(close);

		return ret;
	}

	private View createListView() {
		ListView ret = new ListView(context);
		ret.setId(ViewIds.PERSONAL_LIST);

		LayoutParams imageLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		imageLayoutParams.bottomMargin = DisplayUtil.dip2px(context, 6);
		imageLayoutParams.topMargin = DisplayUtil.dip2px(context, 6);
		imageLayoutParams.gravity = Gravity.TOP;
		ret.setLayoutParams(imageLayoutParams);

		// Zero divider height, together with a transparent selector, divider and cache colour
		// hint, leaves rows with no separators or press highlight over the content background.
		ret.setDividerHeight(0);
		ret.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
		ret.setDivider(new ColorDrawable(Color.parseColor("#00000000")));
		ret.setCacheColorHint(Color.parseColor("#00000000"));
		ret.setFooterDividersEnabled(false);
		return ret;
	}


	private View createLoadingView() {
		FrameLayout content = new FrameLayout(context);
		content.setId(ViewIds.PERSONAL_LOADING);
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		contentParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
		// The spinner sits 30dp above the bottom in compact mode and 60dp otherwise.
		contentParams.bottomMargin = isCompact ? DisplayUtil.dip2px(context, 30) : DisplayUtil.dip2px(context, 60);
		content.setLayoutParams(contentParams);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setId(ViewIds.PERSONAL_PROGRESS);
		FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(DisplayUtil.dip2px(context, 45),
				DisplayUtil.dip2px(context, 45));

		progressBar.setLayoutParams(progressLayoutParams);
		progressBar.setIndeterminate(true);
		progressBar.setIndeterminateDrawable(DrawableLoader.getInstance(context).getDrawable(67108976));

		content.addView(progressBar);
		content.setVisibility(View.GONE);
		// rotate animation
		RotateAnimation rotate = new RotateAnimation(360.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(500);
		rotate.setRepeatCount(-1);
		rotate.setRepeatMode(Animation.RESTART);
		rotate.setFillAfter(true);
		rotate.setInterpolator(new LinearInterpolator());
		progressBar.startAnimation(rotate);

		return content;
	}

	private View createRefreshView() {
		FrameLayout content = new FrameLayout(context);
		content.setId(ViewIds.PERSONAL_REFRESH);
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		contentParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
		// In either mode this sits 15dp lower than the loading view (15 against 30, or 45 against
		// 60).
		contentParams.bottomMargin = isCompact ? DisplayUtil.dip2px(context, 15) : DisplayUtil.dip2px(context, 45);
		content.setLayoutParams(contentParams);

		LinearLayout textArea = new LinearLayout(context);
		FrameLayout.LayoutParams textAreaParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		textArea.setLayoutParams(textAreaParams);
		// The vertical orientation stacks the 45dp icon above the text label.
		textArea.setOrientation(LinearLayout.VERTICAL);


		ImageView img = new ImageView(context);
		img.setId(ViewIds.PERSONAL_REFRESH_ICON);

		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 45),
				DisplayUtil.dip2px(context, 45), Gravity.CENTER);
		img.setLayoutParams(imgParams);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setImageDrawable(DrawableLoader.getInstance(context).getDrawable(67108988));

		TextView retry = new TextView(context);
		android.widget.LinearLayout.LayoutParams lParams = new android.widget.LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		retry.setLayoutParams(lParams);

		retry.setTextColor(0xff333333);
		retry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.adjustTextSize(context, 12));
		retry.setText("\u70B9\u51FB\u5237\u65B0");

		textArea.addView(img);
		textArea.addView(retry);
 
		content.addView(textArea);

		content.setVisibility(View.GONE);

		return content;
	}
	
	
	/**
	 * Relies on the constructor having built both panels; the loading and refresh views inside the
	 * content panel keep their own GONE state.
	 */
	public void showPanels(){
		contentPanel.setVisibility(View.VISIBLE);
		imagePanel.setVisibility(View.VISIBLE);
	}
	
	

}
