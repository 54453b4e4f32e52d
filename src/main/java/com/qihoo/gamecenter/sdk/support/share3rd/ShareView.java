/*
 * Builds the share menu overlay: a dimmed full-size layer with a white bottom strip of share
 * buttons and a progress view on top, configured from the launching Intent's extras. Taps are
 * routed by view identity through one click listener to the MenuClickListener, with a tap on the
 * dimmed area reported as a background click. The constructor builds the views, binds clicks and
 * hides buttons by flag before the entry animation runs; dismiss slides the strip out and fades
 * the layer, and the animating flag stops overlapping dismisses.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;
import com.qihoo.gamecenter.sdk.support.share3rd.sharer.ShareParams;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

public class ShareView extends RelativeLayout {
	
	public interface DismissListener {
		void onDismiss();
	}
	
	public interface MenuClickListener {
		public void onMomentsClick();
		public void onWechatClick();
		public void onQqClick();
		public void onQzoneClick();
		public void onWeiboClick();
		public void onCopyClick();
		public void onBackgroundClick();
	}

	private View momentsButton;
	private View wechatButton;
	private View qqButton;
	private View qzoneButton;
	private View weiboButton;
	private View copyButton;
	private View menuView;
	
	private MenuClickListener menuListener;
	/**
	 * Set while a dismiss animation runs; dismiss returns at once while it is true.
	 */
	private boolean animating = false;
	/**
	 * True builds the portrait menu; read from the screen_orientation extra, which defaults to
	 * true.
	 */
	private boolean portrait = true;
	
	private ShareParams shareParams;
	/**
	 * Defaults to 255 when no Intent or extra gives it; 255 contains each of the values 1, 2, 4, 8
	 * and 16 that hideDisabledButtons passes to hasFlag as a bit.
	 */
	private int shareButtonFlags = 255;
	private String shareSlot;
	private String shareType;
	private boolean hasShareUrl;
	
	private Activity activity;
	
	private DrawableLoader shareAgent;
	
	/**
	 * One listener serves every button and the overlay; the branch is chosen by reference, so a
	 * click on menuView itself matches no branch and does nothing.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == momentsButton) {
				if (menuListener != null) {
					menuListener.onMomentsClick();
				}
			} else if (v == wechatButton) {
				if (menuListener != null) {
					menuListener.onWechatClick();
				}
			} else if (v == qqButton) {
				if (menuListener != null) {
					menuListener.onQqClick();
				}
			} else if (v == qzoneButton) {
				if (menuListener != null) {
					menuListener.onQzoneClick();
				}
			} else if (v == weiboButton) {
				if (menuListener != null) {
					menuListener.onWeiboClick();
				}
			} else if (v == copyButton) {
				if (menuListener != null) {
					menuListener.onCopyClick();
				}
			} else if (v == ShareView.this) {
				if (menuListener != null) {
					menuListener.onBackgroundClick();
				}
			}
		}
	};

	public ShareView(Context context, Intent intent, ShareParams params, MenuClickListener listener) {
		super(context);
		this.shareParams = params;
		// The context must be an Activity, since this cast fails otherwise and the landscape menu
		// reads the window metrics from it.
		this.activity = (Activity) context;
		this.shareAgent = DrawableLoader.getInstance(context);
		
		// Without an Intent the defaults stay: portrait, all button flags, no slot, type or URL.
		if (intent != null) {
			this.portrait = intent.getBooleanExtra("screen_orientation", true);
			this.shareButtonFlags = intent.getIntExtra("share_btn_flg", 255);
			this.shareSlot = intent.getStringExtra("share_slot");
			this.shareType = intent.getStringExtra("share_type");
			if (!TextUtils.isEmpty(intent.getStringExtra("share_url"))) {
				this.hasShareUrl = true;
			}
		}
		this.menuListener = listener;
		// Order matters: initUI creates the buttons and menu that bindEvents and showEntry then
		// use.
		initUI(context);
		bindEvents();
		// Only a share_type of "share_default" slides the button strip in; any other type, or
		// none, leaves it hidden under the dimmed layer.
		showEntry("share_default".equals(shareType));
	}
	
	public void dismiss(final DismissListener listener) {
		if (animating) {
			return;
		}
		animating = true;
		
		Animation animation = createSlideOutAnimation();
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (listener != null) {
					// animating is reset only when a listener was given, and before it runs, as
					// Back's listener dismisses again to finish. A dismiss with a null listener
					// blocks every later dismiss.
					animating = false;
					listener.onDismiss();
				}
			}
		});
		menuView.startAnimation(animation);
		// Android still draws a view while its animation runs, so the strip leaves the layout at
		// once yet is seen sliding out.
		menuView.setVisibility(View.GONE);
		
		this.startAnimation(createFadeOutAnimation());
		// Clears the dim that showEntry set.
		this.setBackgroundColor(0x00000000);
	}
	
	private ManualLoginProgress progressView;
	
	/**
	 * The progress view is created in initUI, so these calls work any time after construction.
	 */
	public void showProgress(String tip) {
		progressView.setVisibility(View.VISIBLE);
		progressView.showProgressWithTips(tip);
	}
	
	public void hideProgress() {
		progressView.setVisibility(View.GONE);
		progressView.hide();
	}
	
	public boolean isProgressShowing() {
		return this.progressView.isShowing();
	}
	
	/**
	 * 显示分享菜单
	 */
	private void showEntry(boolean isNativeShown) {
		SupportLog.info("ShareView", "show entry!");
		
		if (isNativeShown) {
			menuView.startAnimation(createSlideInAnimation());
			menuView.setVisibility(View.VISIBLE);
		}
		
		this.startAnimation(createFadeInAnimation());
		// 0x66000000 is black with alpha 0x66, about 40 percent, dimming what lies behind; it is
		// set even when the strip stays hidden.
		this.setBackgroundColor(0x66000000);
	}
	
	private void bindEvents() {
		SupportLog.info("ShareView", "initEvent entry!");
		
		momentsButton.setOnClickListener(clickListener);
		wechatButton.setOnClickListener(clickListener);
		qqButton.setOnClickListener(clickListener);
		qzoneButton.setOnClickListener(clickListener);
		weiboButton.setOnClickListener(clickListener);
		copyButton.setOnClickListener(clickListener);
		
		// Giving menuView a listener makes it clickable, so taps on its white area are consumed
		// there and never reach this view's background branch.
		menuView.setOnClickListener(clickListener);
		this.setOnClickListener(clickListener);

		initHook();
		hideDisabledButtons();
		
	}
	
	private void initHook() {}
	
	/**
	 * Each of moments, WeChat, QQ, Qzone and copy is hidden unless ActivityLauncher.hasFlag
	 * accepts its value 1, 2, 4, 8 or 16 against shareButtonFlags; the Weibo button is not checked
	 * here, as initButtons already hides it.
	 */
	private void hideDisabledButtons() {
		if (!ActivityLauncher.hasFlag(this.shareButtonFlags, 1)) {
			momentsButton.setVisibility(View.GONE);
		}
		if (!ActivityLauncher.hasFlag(this.shareButtonFlags, 2)) {
			wechatButton.setVisibility(View.GONE);
		}
		if (!ActivityLauncher.hasFlag(this.shareButtonFlags, 4)) {
			qqButton.setVisibility(View.GONE);
		}
		if (!ActivityLauncher.hasFlag(this.shareButtonFlags, 8)) {
			qzoneButton.setVisibility(View.GONE);
		}
		if (!ActivityLauncher.hasFlag(this.shareButtonFlags, 16)) {
			copyButton.setVisibility(View.GONE);
		}
	}
	
	private void initUI(Context context) {
		SupportLog.info("ShareView","initUI entry!");
		
		// Starts transparent; showEntry sets the dim.
		this.setBackgroundColor(0x00000000);
		
		menuView = createMenuView(context);
		// Hidden until showEntry decides whether to slide it in.
		menuView.setVisibility(View.GONE);
		this.addView(menuView);
		
		//进度条
		progressView = new ManualLoginProgress(activity, null);
		progressView.setVisibility(View.GONE);
		// Added after menuView, so it is drawn above the menu and covers the whole overlay when
		// shown.
		this.addView(progressView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private View createMenuView(Context context) {
		SupportLog.info("ShareView", "createMenuView entry!");
		return portrait ? createPortraitMenu(context) : createLandscapeMenu(context);
	}
	
	
	/**
	 * 横屏menu
	 */
	private View createLandscapeMenu(Context context) {
		LinearLayout rootView = new LinearLayout(context);
		// Both layouts use a 100 dp strip pinned to the bottom of the overlay.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(context, 100.0F));
		lp.addRule(ALIGN_PARENT_BOTTOM, TRUE);
		rootView.setLayoutParams(lp);
		rootView.setBackgroundColor(0xFFFFFFFF);
		rootView.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout buttonLayout = new LinearLayout(context);
		LinearLayout.LayoutParams t = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		t.gravity = Gravity.CENTER_HORIZONTAL;
		t.topMargin = ActivityLauncher.dipToPx(context, 26.0F);
		t.bottomMargin = ActivityLauncher.dipToPx(context, 22.0F);
		buttonLayout.setLayoutParams(t);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Each button gets a fifth of the screen width, e.g. 384 px on a 1920 px wide screen, so
		// the at most five visible buttons span it exactly.
		int w = metrics.widthPixels / 5;
		
		initButtons(context, w);
		
		buttonLayout.addView(momentsButton);
		buttonLayout.addView(wechatButton);
		buttonLayout.addView(qqButton);
		buttonLayout.addView(qzoneButton);
		buttonLayout.addView(weiboButton);
		buttonLayout.addView(copyButton);
		
		rootView.addView(buttonLayout);
		return rootView;
	}

	/**
	 * 竖屏menu
	 */
	private View createPortraitMenu(Context context) {
		LinearLayout rootView = new LinearLayout(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(context, 100.0F));
		lp.addRule(ALIGN_PARENT_BOTTOM, TRUE);
		rootView.setLayoutParams(lp);
		rootView.setBackgroundColor(0xFFFFFFFF);
		rootView.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout buttonLayout = new LinearLayout(context);
		LinearLayout.LayoutParams t = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		t.topMargin = ActivityLauncher.dipToPx(context, 26.0F);
		t.bottomMargin = ActivityLauncher.dipToPx(context, 22.0F);
		buttonLayout.setLayoutParams(t);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// Portrait buttons are a fixed 70 dp wide, and the Weibo button is not added to this row
		// at all.
		initButtons(context, ActivityLauncher.dipToPx(context, 70.0F));

		buttonLayout.addView(momentsButton);
		buttonLayout.addView(wechatButton);
		buttonLayout.addView(qqButton);
		buttonLayout.addView(qzoneButton);
		buttonLayout.addView(copyButton);
		
		rootView.addView(buttonLayout);
		
		return rootView;
	}
	
	/**
	 * Creates the buttons anew on each call; it must run before the menu layouts add them and
	 * before bindEvents uses them.
	 */
	private void initButtons(Context context, int w) {		
		momentsButton = createShareButton(context, 67109005, 67109006, "朋友圈", w);
		wechatButton = createShareButton(context, 67109003, 67109004, "微信好友", w);
		qqButton = createShareButton(context, 67108997, 67109000, "QQ好友", w);
		qzoneButton = createShareButton(context, 67108998, 67108999, "QQ空间", w);
		weiboButton = createShareButton(context, 67108997, 67109000, "微博", w);
		// Nothing in this class makes the Weibo button visible again.
		weiboButton.setVisibility(View.GONE);
		copyButton = createShareButton(context, 67109001, 67109002, "复制链接", w);
	}

	/**
	 * 按钮
	 */
	@SuppressWarnings("deprecation")
	private View createShareButton(Context context, int imageId1, int imageId2, String text, int w) {
		// Each button is a vertical column w pixels wide: a 32x28 dp icon over a 24 dp label
		// aligned to the bottom.
		LinearLayout buttonLayout = new LinearLayout(context);
		LinearLayout.LayoutParams t = new LinearLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
		buttonLayout.setLayoutParams(t);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView imageView = new ImageView(context);
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(ActivityLauncher.dipToPx(context, 32.0F), ActivityLauncher.dipToPx(context, 28.0F));
		imageView.setLayoutParams(p1);
		// The second id goes to both of the last two slots of setStateImageResources.
		this.shareAgent.setStateImageResources(imageView, imageId1, imageId2, imageId2);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		buttonLayout.addView(imageView);
		
		TextView textView = new TextView(context);
		LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ActivityLauncher.dipToPx(context, 24.0F));
		p3.bottomMargin = 0;
		p3.gravity = Gravity.BOTTOM;
		textView.setLayoutParams(p3);
		textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.shareItem);
		textView.setTextColor(Color.parseColor("#333333"));
		textView.setText(text);
		buttonLayout.addView(textView);
		
		return buttonLayout;
	}

	private Animation createSlideInAnimation() {
		// Moves the strip from one full own height below its place up to its place in 200 ms;
		// createSlideOutAnimation is the reverse.
		TranslateAnimation a = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
		a.setInterpolator(new DecelerateInterpolator());
		a.setDuration(200);
		return a;
	}
	
	private Animation createSlideOutAnimation() {
		TranslateAnimation a = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f);
		a.setInterpolator(new DecelerateInterpolator());
		a.setDuration(200);
		return a;
	}
	
	private Animation createFadeInAnimation() {
		AlphaAnimation a = new AlphaAnimation(0.0F, 102.0F);
		a.setInterpolator(new DecelerateInterpolator());
		a.setDuration(200);
		return a;
	}
	
	private Animation createFadeOutAnimation() {
		AlphaAnimation a = new AlphaAnimation(102.0F, 0.0F);
		a.setInterpolator(new DecelerateInterpolator());
		a.setDuration(200);
		return a;
	}
}
