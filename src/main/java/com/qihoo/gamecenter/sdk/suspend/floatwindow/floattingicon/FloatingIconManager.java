/*
 * Shows a draggable floating icon in its own window above an Activity, plus two lazily created
 * menu windows, all added through the WindowManager. Touch events on the icon and a 30 ms timer
 * tick drive one state machine kept in aniType: the icon docks to a side, fades and hides into the
 * edge after idle time, pops back out, is dragged, or opens and closes the menus. Timer ticks are
 * posted to uiHandler, whose handler runs the per-state steps in a fixed order. show builds
 * everything and destroyAndHide removes it, saving the icon position that the next show reads
 * back. Menu clicks and state changes go out to the caller's listener as numeric actions.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.stats.StatEventKeys;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.suspend.core.AppCheckManager;
import com.qihoo.gamecenter.sdk.suspend.common.EventReporter;
import com.qihoo.gamecenter.sdk.suspend.common.FloatLogger;
import com.qihoo.gamecenter.sdk.suspend.common.util.ListUtil;
import com.qihoo.gamecenter.sdk.suspend.data.BbsLauncher;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.layout.GameunionFloatingIconLayout;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.layout.GameunionFloatingIconMenu;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.layout.GameunionFloatingIconMoreMenu;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.info.FloatInfo;
import com.qihoo.gamecenter.sdk.suspend.menu.model.MenuData;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as the touch listener of the icon view in show; every gesture on the icon enters
 * through onTouch.
 */
@SuppressLint("HandlerLeak")
public class FloatingIconManager implements View.OnTouchListener {

	// #################################################################
	// ############################# 部分单例 ############################
	// #################################################################
	private volatile static FloatingIconManager instance = null;

	/**
	 * Synchronized on the class, the same lock that show and destroyAndHide take. A null context
	 * returns null. The first non-null call builds the instance with visibleTop left at 0. Later
	 * calls with a windowed Activity refresh visibleTop from the decor view's visible frame and
	 * switch the context. A call whose Activity has no window returns the existing instance
	 * unchanged.
	 */
	public static synchronized FloatingIconManager getInstance(Activity context) {
		if (instance == null || null == context || null == context.getWindow()) {
			if (null == context) {
				return null;
			}
			if (instance == null) {
				instance = new FloatingIconManager(context);
			}
		} else {
			Rect windowFrame = new Rect();
			context.getWindow().getDecorView().getWindowVisibleDisplayFrame(windowFrame);
			instance.visibleTop = windowFrame.top;
			instance.context = context;
		}
		return instance;
	}

	// #################################################################
	// ############################# 运行参数 ############################
	// #################################################################
	private Context context = null;
	/**
	 * Top of the visible display frame. It lowers the topmost allowed y in moveIconTo and the
	 * default y in initLayout.
	 */
	private int visibleTop = 0;
	private WindowManager windowManager = null;
	/**
	 * Screen width and height in pixels, filled by initLayout. It is nulled by destroyAndHide, so
	 * every user checks it for null.
	 */
	private Point screenSize = new Point();
	/**
	 * Half the icon size. Docked positions sit this far past the screen edge: with an icon size of
	 * 100, the left dock is x = -50 and the right dock is screenWidth - layoutWidth + 50.
	 */
	private int edgeInset = 0;
	/**
	 * Menu entries given to show. hasMenu tests it for emptiness, and both menu managers receive
	 * it.
	 */
	private List menuList = null;
	private FloatingIconListener callback = null;
	/**
	 * Gives the icon URL to the click and red point stats and to isShowFlash, and is passed to the
	 * icon layout.
	 */
	FloatInfo floatInfo;

	/**
	 * In-memory copy of the last saved position. destroyAndHide does not clear it, so it outranks
	 * the stored coordinates on the next show.
	 */
	private Point savedPosition = null;

	/**
	 * Raw screen coordinates of a touch. Two instances are reused for every gesture and zeroed
	 * after it ends.
	 */
	public static class TouchPoint {
		public float rawX = 0f;
		public float rawY = 0f;
	}

	public FloatingIconManager(Context context) {
		this.context = context;
	}

	/**
	 * A gesture counts as a click while it is at most 200 ms old and has moved at most 10 px on
	 * each axis. Example: down at (100,100), then at 150 ms at (106,95) is a click. The same point
	 * at 250 ms is not. On ACTION_MOVE the age is measured against now, so a finger held still
	 * past 200 ms stops counting as a click.
	 */
	private boolean isClick(long touchDownTime, TouchPoint touchDown, TouchPoint touchCurrent) {
		long cutTime = System.currentTimeMillis() - touchDownTime;
		float cutX = Math.abs(touchCurrent.rawX - touchDown.rawX);
		float cutY = Math.abs(touchCurrent.rawY - touchDown.rawY);
		FloatLogger.log("FloatSdkFloatingIconMgrV2", "cutTime=" + String.valueOf(cutTime) + " cutX=" + String.valueOf(cutX) + " cutY"
				+ String.valueOf(cutY));

		if (cutTime <= 200 && cutX <= 10 && cutY <= 10) {// 判定点击
			FloatLogger.log("FloatSdkFloatingIconMgrV2", "mMoveAction = ACTION_CLICK");
			return true;
		}
		return false;
	}

	// #################################################################
	// ############################# 状态变量 ############################
	// #################################################################

	// 动画状态: 11/12 停靠左/右侧, 21/22 半透明并藏入左/右边缘, 31/32 从左/右边缘弹出,
	// 40 拖动中, 51/52 菜单向右/左展开, 61/62 菜单收起
	private int aniType = 11;
	/**
	 * Start of the current idle period on a docked icon. Zero means unset and is filled on the
	 * first tick.
	 */
	private long lastActionTime = 0;
	/**
	 * Start of the current open-menu period, used for the 10 s auto-close. Zero means unset.
	 */
	private long lastMenuTime = 0;
	/**
	 * Alpha last requested from setIconAlpha. It is the start value of the next fade and lets
	 * repeated requests for the same value do nothing.
	 */
	private float iconAlpha = 1f;
	private long lastTapTime = 0;
	/**
	 * Blocks animateEdgeReveal from restarting its hide animation on every tick. It is cleared
	 * whenever a hide state is entered.
	 */
	private boolean animating = false;
	/**
	 * False once the icon has slid into the edge. closeEdgeAnimation only starts its pop-out while
	 * this is false.
	 */
	private boolean iconVisible = true;

	/**
	 * Time of ACTION_DOWN for the current gesture. It is reset to 0 after UP or CANCEL.
	 */
	private long touchDownTime = 0;
	private final TouchPoint touchDown = new TouchPoint();
	private final TouchPoint touchCurrent = new TouchPoint();

	/**
	 * Timer and task that post tick messages to uiHandler. destroyAndHide cancels and nulls both.
	 */
	private Timer timer = null;
	private TimerTask timerTask = null;

	private FloatingIconListener.MenuItem menuItemListener = null;
	/**
	 * Passed to both menu managers. A menu item click starts the close animation and forwards the
	 * click to the caller, with at most one forwarded click per second.
	 */
	private final FloatingIconListener iconListener = new FloatingIconListener() {

		@Override
		public void onMenuClick(FloatingIconListener.MenuItem menuItem) {
			// Moving from open (51/52) to closing (61/62) lets updateMenuState step the menu shut
			// on the following ticks.
			if (aniType == 51) {
				aniType = 61;
			} else if (aniType == 52) {
				aniType = 62;
			}
			// menuClickLock is -1 when unlocked. Every click sets it to 1 for 1000 ms, so a second
			// click inside that second still closes the menu but is not forwarded. Example: clicks
			// at 0 ms and 400 ms reach the callback once.
			if (callback != null && menuClickLock == -1) {
				callback.onMenuClick(menuItem);
			}
			FloatLogger.log("FloatSdkFloatingIconMgrV2", "onMenuClick" + " ts:" + System.currentTimeMillis() + "----------name:" + menuItem.name);
			menuClickLock = 1;
			// The unlock runs on uiHandler's thread, the same thread as the tick processing.
			uiHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					menuClickLock = -1;
				}
			}, 1000);
			if (null != menuItem.data && menuItem.data instanceof MenuData) {
				MenuData info = (MenuData) menuItem.data;
				// For these two keys the tips and red point are hidden as well.
				if ("float_personal".equals(info.getKey()) || "float_live".equals(info.getKey())) {
					hideMenus();
				}
			}
		}

		@Override
		public void onAction(int action) {
			FloatLogger.log("FloatSdkFloatingIconMgrV2", "onIconAction" + " ts:" + System.currentTimeMillis());
			if (callback != null) {
				callback.onAction(action);
			}
		}
	};
	/**
	 * Click lock shared by iconListener and its delayed unlock: -1 unlocked, 1 locked.
	 */
	int menuClickLock = -1;
	/**
	 * Runs one animation step per tick message (what == 1). The order matters: timeouts first move
	 * docked states to hide or menus to closing, then the hide and pop-out animations start, the
	 * drag spinner turns, the edge slide moves 20 px, the menu opens and a closing menu steps.
	 * Because doEdgeAnimation runs before openMenu, openMenu sees the current tick's edgeAnimating
	 * value. Work runs on the looper of the thread that constructed the manager.
	 */
	private final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 再次判断现在是否还显示，否则什么都不干
				if (null == floatLayout || floatLayout.getVisibility() != View.VISIBLE) {
					return;
				}
				updateAnimationState();
				animateEdgeReveal();
				closeEdgeAnimation();
				// While dragging (state 40) the spinner is advanced on every tick, about 33 times
				// a second.
				if (null != rotateIcon && aniType == 40) {
					rotateIcon.rotate();
				}
				doEdgeAnimation();
				openMenu();
				updateMenuState();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * True while doEdgeAnimation is still sliding the icon toward a side. Clicks and menu opening
	 * are ignored meanwhile.
	 */
	private boolean edgeAnimating = false;

	/**
	 * Runs only when a drag ends (state 40). It picks the side nearer the icon by comparing its
	 * left gap x with its right gap. Example: screen 1080, width 100, x = 600 gives dRight = 380,
	 * and 600 > 380 selects right (12). doEdgeAnimation then moves the window on later ticks.
	 */
	private void snapToEdge() {
		if (null == baseParams || null == floatLayout || null == screenSize || aniType != 40) {
			return;
		}
		final int iconWidth = floatLayout.getWidth();
		final int rightBound = screenSize.x;
		final int edgeLeft = 0 - edgeInset;
		final int edgeRight = rightBound - iconWidth + edgeInset;
		if (baseParams.x == edgeLeft) {// 左侧
			aniType = 11;
		} else if (baseParams.x == edgeRight) {// 右侧
			aniType = 12;
		} else {
			int dRight = rightBound - baseParams.x - iconWidth;
			aniType = 11;
			if (baseParams.x > dRight) {
				aniType = 12;
			}
		}
	}

	/**
	 * 更新动画状态机
	 */
	private void updateAnimationState() {
		// Lazy start of the timestamps, so the first tick does not measure elapsed time from 0 and
		// hide at once.
		if (0 == lastActionTime) {
			lastActionTime = System.currentTimeMillis();
		}
		if (0 == lastMenuTime) {
			lastMenuTime = System.currentTimeMillis();
		}
		if (0 == lastTapTime) {
			lastTapTime = System.currentTimeMillis();
		}
		// {{ 半透明并回边，然后滑入滑出
		if (aniType == 11 || aniType == 12) {// 此时需要半透明

			long time = System.currentTimeMillis();
			// lastActionTime is not refreshed while docked, so this counts time since the icon
			// last left another state. After 15 s idle the state becomes hide (21/22), and
			// clearing animating lets animateEdgeReveal start on this same tick.
			if (time - lastActionTime >= 15000) { // 进入半透明并回边动画
				animating = false;
				// 记录此状态
				if (aniType == 11) {
					aniType = 21;
				} else if (aniType == 12) {
					aniType = 22;
				}
			}

			// Fading starts at 2 s, before hiding. setIconAlpha ignores the repeat calls that
			// every later tick makes with 0.5.
			if (time - lastActionTime >= 2000) {// 开始半透明,不等回边结束就可以半透明了
				setIconAlpha(0.5f);
			}

		} else {
			// Any non-docked state keeps restarting the idle count. Example: the menu closes at t
			// = 0, the icon turns half transparent at 2 s and hides at 15 s.
			lastActionTime = System.currentTimeMillis();
			// 设置alpha的拖动事件在onTouchMove中
			lastTapTime = System.currentTimeMillis();
		}
		// }} 半透明并回边，然后滑入滑出

		// {{ 判断menu是否该淡然
		if ((aniType == 51 || aniType == 52) && hasMenu()) {
			long time = System.currentTimeMillis();
			// An open menu closes by itself after 10 s without a refresh, reporting action 3.
			// openMoreMenu also refreshes lastMenuTime.
			if (time - lastMenuTime >= 10000) {// 当前的状态是展开menu，撤销这个
				if (aniType == 51) {
					aniType = 61;
					notifyAction(3);
				} else if (aniType == 52) {
					aniType = 62;
					notifyAction(3);
				}
			}
		} else {
			lastMenuTime = System.currentTimeMillis();
		}
		// }} 判断menu是否该淡然
	}

	// #################################################################
	// ############################# 核心变量 ############################
	// #################################################################
	private View floatLayout;

	/**
	 * Window parameters of the icon layout. x and y are the icon's screen position and are changed
	 * by drag, edge slide, hide, pop-out and position restore.
	 */
	private WindowManager.LayoutParams baseParams;

	/**
	 * The child that view animations move inside the icon window.
	 */
	private View iconView;

	/**
	 * Spinner shown only while dragging.
	 */
	private RotateIconView rotateIcon;

	/**
	 * 实际显示在屏幕上的图标
	 */
	private ImageView iconImage;

	/**
	 * 小红点
	 */
	private ImageView redPointImage;

	private ImageView hintImage;

	/**
	 * Menu window, its params and its manager. initMenu creates them on the first menu opening.
	 */
	private View menuView;

	private WindowManager.LayoutParams menuParams;

	private MenuIconManager menuManager;

	/**
	 * Second menu window, created by initMoreMenu when the more entry is clicked. Its size follows
	 * the main menu's params.
	 */
	private View moreMenuView;

	private WindowManager.LayoutParams moreMenuParams;

	private MoreMenuIconManager moreMenuManager;

	// #################################################################
	// ############################# 函数实现 ############################
	// #################################################################

	/**
	 * 回边后将图标滑入边缘
	 */
	private void animateEdgeSlide() {
		// Runs after the hide animation has pushed the icon's margin one width outward. This
		// translation brings it back into its window with an overshoot. The end listener then
		// makes a zero margin permanent and clears the animation, so the icon stays put without
		// fillAfter and is marked hidden.
		iconView.clearAnimation();
		int width = iconView.getWidth();
		int toX;
		// State 21 hides at the left: the margin was -width, so the icon translates +width. State
		// 22 mirrors this.
		if (aniType == 21) {
			toX = width;
		} else {
			toX = 0 - width;
		}
		TranslateAnimation edgeAnimation = new TranslateAnimation(0, toX, 0, 0);
		edgeAnimation.setInterpolator(new OvershootInterpolator());
		edgeAnimation.setDuration(300);
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(edgeAnimation);
		set.setFillAfter(true);
		set.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationEnd(Animation anim) {
				if (iconView == null) {
					return;
				}
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconView.getWidth(), iconView.getHeight());
				params.gravity = Gravity.TOP | Gravity.LEFT;
				params.leftMargin = 0;
				iconView.setLayoutParams(params);
				iconView.clearAnimation();
				iconVisible = false;
			}

			public void onAnimationRepeat(Animation anim) {
			}

			public void onAnimationStart(Animation anim) {
			}
		});
		iconView.startAnimation(set);
	}

	/**
	 * A full-size panel that is not focusable and not touch modal, so touches outside its views
	 * reach the game. FLAG_LAYOUT_NO_LIMITS allows the negative x used to overhang the screen
	 * edge. Callers set width and height themselves.
	 */
	private WindowManager.LayoutParams createLayoutParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSPARENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 0;
		params.format = PixelFormat.RGBA_8888;
		return params;
	}

	/**
	 * Does nothing while apkPluginIsWork reports true. The position is saved first because
	 * baseParams is nulled below.
	 */
	public void destroyAndHide() {
		if(ApkPluggingManager.apkPluginIsWork())
			return;
		FloatLogger.log("FloatSdkFloatingIconMgrV2", "destroyAndHide");
		synchronized (FloatingIconManager.class) {
			saveIconPosition();
			// A cancelled Timer cannot be scheduled again, so it is nulled below and startTimer
			// builds a fresh one.
			if (timer != null) {
				timer.cancel();
			}
			try {
				if (null != rotateIcon) {
					rotateIcon.release();
				}
				// Windows are removed more menu first, then menu, then icon. An exception is
				// logged and the field reset below still runs.
				if (moreMenuView != null) {
					windowManager.removeView(moreMenuView);
				}
				if (menuView != null) {
					windowManager.removeView(menuView);
				}
				if (floatLayout != null && windowManager != null) {
					windowManager.removeView(floatLayout);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				FloatLogger.logError("FloatSdkFloatingIconMgrV2", e);
			}
			// Resets all window state so the next show starts fresh. savedPosition, aniType,
			// menuList and callback are kept.
			menuView = null;
			floatLayout = null;
			floatLayout = null;
			iconView = null;
			rotateIcon = null;
			menuManager = null;
			baseParams = null;
			menuParams = null;
			windowManager = null;
			screenSize = null;
			timer = null;
			timerTask = null;
			animating = false;
			iconVisible = true;
			lastActionTime = 0;
			lastMenuTime = 0;
			lastTapTime = 0;
			menuItemListener = null;
			moreMenuView = null;
			moreMenuManager = null;
			moreMenuParams = null;
		}
	}

	/**
	 * Starts at -1 so the first click always passes the 500 ms check.
	 */
	private long lastClickTime = -1;

	/**
	 * 更新菜单状态机
	 */
	private void updateMenuState() {
		if (aniType == 61 || aniType == 62) {
			if (!hasMenu()) {
				return;
			}
			if (null != menuManager && menuManager.getVisibility() == View.VISIBLE && null != menuView) {
				menuManager.stepClose();
				if (aniType == 61) {
					if (menuManager.isClosedLeft()) {
						menuManager.onClosed();
						menuView.setVisibility(View.GONE);
						aniType = 11;
						if (moreMenuManager != null) {
							moreMenuManager.onClosed();
						}
						if (moreMenuView != null) {
							moreMenuView.setVisibility(View.GONE);
						}
					}
				} else {
					if (menuManager.isClosedRight()) {
						menuManager.onClosed();
						menuView.setVisibility(View.GONE);
						aniType = 12;
						if (moreMenuManager != null) {
							moreMenuManager.onClosed();
						}
						if (moreMenuView != null) {
							moreMenuView.setVisibility(View.GONE);
						}
					}
				}
			}
			if (null != moreMenuManager && moreMenuManager.getVisibility() == View.VISIBLE && null != moreMenuView) {
				moreMenuManager.stepClose();
				if (aniType == 61) {
					if (moreMenuManager.isClosedLeft()) {
						moreMenuManager.onClosed();
						moreMenuView.setVisibility(View.GONE);
					}
				} else {
					if (moreMenuManager.isClosedRight()) {
						moreMenuManager.onClosed();
						moreMenuView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Public way to collapse an open menu. It reports action 2 like a tap on an open menu, and
	 * does nothing in any other state.
	 */
	public void restoreMenu() {
		if(ApkPluggingManager.apkPluginIsWork())
			return;
		if (hasMenu() && aniType == 51) {// 当前的状态是展开menu，撤销这个
			aniType = 61;
			notifyAction(2);
		} else if (hasMenu() && aniType == 52) {
			aniType = 62;
			notifyAction(2);
		}
	}

	/**
	 * Each tick while docked moves the window 20 px toward its side and clamps at the edge
	 * position. Example: x = 300 with edgeLeft = -50 takes 18 ticks, about 540 ms, and the last
	 * step is clamped to -50. Once x equals an edge value, edgeAnimating turns false.
	 */
	private void doEdgeAnimation() {
		if (aniType == 11 || aniType == 12) {
			if (null == baseParams || null == screenSize || null == windowManager || null == floatLayout) {
				edgeAnimating = false;
				return;
			}
			final int iconWidth = floatLayout.getWidth();
			final int rightBound = screenSize.x;
			final int edgeLeft = 0 - edgeInset;
			final int edgeRight = rightBound - iconWidth + edgeInset;
			// Exact equality with an edge value means the icon is already docked.
			if (baseParams.x == edgeLeft) {// 已左侧, 不再处理
				edgeAnimating = false;
				return;
			} else if (baseParams.x == edgeRight) { // 已右侧, 不再处理
				edgeAnimating = false;
				return;
			} else {// {{ 非贴边状态，处理贴边
				edgeAnimating = true;
				FloatLogger.log("FloatSdkFloatingIconMgrV2", "doEdgeAnimation");
				switch (aniType) {
				case 11:
					baseParams.x -= 20;
					if (baseParams.x < edgeLeft) {// already touch left
						baseParams.x = edgeLeft;
					}
					break;
				case 12:
					baseParams.x += 20;
					if (baseParams.x > edgeRight) {
						baseParams.x = edgeRight;
					}
					break;
				default:
					break;
				}
				windowManager.updateViewLayout(floatLayout, baseParams);
			}
		} else {
			edgeAnimating = false;
		}
	}

	/**
	 * 滑入滑出
	 */
	private void animateEdgeReveal() {
		if (aniType != 21 && aniType != 22) {
			return;
		}
		if (animating || iconView == null || null == baseParams || null == screenSize || null == this.windowManager || null == floatLayout) {
			return;
		}
		setIconAlpha(1);
		animating = true;
		iconView.clearAnimation();

		float fromDegrees = 0f;
		float toDegrees = 720f;
		int fromX = 0;
		int toX = 0;
		if (aniType == 21) {
			fromX = 0;
			toX = 0 - iconView.getWidth();
			fromDegrees = 0f;
			toDegrees = -720f;
		} else {
			fromX = 0;
			toX = iconView.getWidth();
			fromDegrees = 0f;
			toDegrees = 720f;
		}
		int fromY = 0;
		int toY = 0;
		Animation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(400);

		TranslateAnimation edgeAnimation = new TranslateAnimation(fromX, toX, fromY, toY);

		edgeAnimation.setInterpolator(new DecelerateInterpolator());

		edgeAnimation.setDuration(400);

		AnimationSet set = new AnimationSet(false);

		set.addAnimation(rotateAnimation);
		set.addAnimation(edgeAnimation);
		set.setFillAfter(true);
		set.setAnimationListener(new Animation.AnimationListener() {

			// After the spin, the window itself moves so only a slice stays on screen. Example:
			// iconWidth 140 gives a visible size of 60, so left x = -80, or right x = screenWidth
			// - 60. The icon margin goes one width outward and animateEdgeSlide brings it back
			// into the slice.
			public void onAnimationEnd(Animation anim) {
				if (floatLayout == null || iconView == null || null == screenSize || null == baseParams || null == windowManager) {
					return;
				}
				int iconWidth = floatLayout.getWidth();
				int rightBound = screenSize.x;
				int iconVisibleSize = (int) (iconWidth * 0.42857143F);
				setIconAlpha(0.5f);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconView.getWidth(), iconView.getHeight());
				params.gravity = Gravity.TOP | Gravity.LEFT;
				if (aniType == 21) {
					baseParams.x = 0 - (iconWidth - iconVisibleSize);
					params.leftMargin = 0 - iconWidth;
				} else {
					baseParams.x = rightBound - iconVisibleSize;
					params.leftMargin = iconWidth;
				}
				iconView.setLayoutParams(params);
				windowManager.updateViewLayout(floatLayout, baseParams); // 实现基本界面固定
				animateEdgeSlide();
			}

			public void onAnimationRepeat(Animation anim) {
			}

			public void onAnimationStart(Animation anim) {
			}
		});
		iconView.startAnimation(set);
	}

	/**
	 * 设置ICON的Alpha
	 * 
	 * @param alpha
	 *            范围[0~1] 1完全显示，0完全透明
	 */
	private void setIconAlpha(float alpha) {
		if (null == iconImage) {
			return;
		}
		if (iconAlpha == alpha) {
			return;
		}
		iconImage.clearAnimation();
		AlphaAnimation alphaAnimation = new AlphaAnimation(iconAlpha, alpha);
		iconAlpha = alpha;
		alphaAnimation.setDuration(300);
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(alphaAnimation);
		set.setFillAfter(true);
		set.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation anim) {
			}

			public void onAnimationRepeat(Animation anim) {
			}

			public void onAnimationStart(Animation anim) {
			}
		});
		iconImage.startAnimation(set);
	}

	/**
	 * Clicks within 500 ms of the previous one are dropped. A click during the edge slide still
	 * updates lastClickTime. Hidden (21/22) goes to pop-out (31/32). Docked (11/12) opens the menu
	 * with action 1. An open, visible menu closes with action 2. Other states such as 31, 40 or 61
	 * stay unchanged. Example: clicks at 0, 300 and 700 ms open, are ignored, then close.
	 */
	private void onIconClick() {
		FloatLogger.log("FloatSdkFloatingIconMgrV2", "doIconClick mAniType: " + aniType + " mDoEdgeAni: " + edgeAnimating + " has menu: " + hasMenu());

		long currTime = System.currentTimeMillis();
		if(currTime - lastClickTime < 500){
			SupportLog.info("FloatSdkFloatingIconMgrV2", "doIconClick click too frequently, return!");
			return;
		}
		lastClickTime = currTime;
		if (edgeAnimating) {
			return;
		}
		EventReporter.report("360FloatSdk_click_view", AppCheckManager.getInstance().getPackageName(), context);
		Map<String, Object> params = new HashMap<String, Object>();
		String iconUrl = "";
		if (floatInfo != null) {
			iconUrl = floatInfo.iconUrl;
		}
		params.put("iconurl", iconUrl);
		// 悬浮球点击统计
		StatReporter.onEventWithParams(context, "360sdk_support_base_floaticon_click", params);

		StatReporter.onEventWithParams(context, StatEventKeys.hostFloatIconClickKey, params);
		if (aniType == 21) {// 藏在边缘的悬浮球弹出
			aniType = 31;
			setIconAlpha(1);
		} else if (aniType == 22) {
			aniType = 32;
			setIconAlpha(1);
		} else if (hasMenu() && aniType == 11) {
			aniType = 51;
			notifyAction(1);
		} else if (hasMenu() && aniType == 12) {
			aniType = 52;
			notifyAction(1);
		} else if (hasMenu() && aniType == 51 && isMenuVisible()) {
			aniType = 61;
			notifyAction(2);
		} else if (hasMenu() && aniType == 52 && isMenuVisible()) {
			aniType = 62;
			notifyAction(2);
		}
		FloatLogger.log("FloatSdkFloatingIconMgrV2", "after icon click mAniType: " + aniType);
	}

	/**
	 * startRotateAnimation switches to drag state 40, which pauses the docked, menu and hide logic
	 * until snapToEdge picks a side.
	 */
	private void onTouchMove() {
		setIconAlpha(1);
		startRotateAnimation();
		moveIconTo((int) touchCurrent.rawX, (int) touchCurrent.rawY);
	}

	/**
	 * Called every tick but does work only once per opening, since it returns while the menu is
	 * already visible. Opening to the right aligns the menu's right end edgeInset past the screen
	 * edge: screen 1080, menu width 400 and inset 50 give x = 730. The menu sits 7 dp below the
	 * icon. Opening reports action 5 and clears the stored red point flag.
	 */
	private void openMenu() {

		if (edgeAnimating) {
			return;
		}

		if (aniType != 51 && aniType != 52) {
			return;
		}
		if (!hasMenu()) {
			return;
		}

		if (null == baseParams || null == windowManager || null == iconView || null == screenSize) {
			return;
		}

		initMenu();
		if (null == menuManager || menuManager.getVisibility() == View.VISIBLE) {
			return;
		}

		SupportLog.info("FloatSdkFloatingIconMgrV2", "begin open menu animation!");
		notifyAction(5);

		setIconAlpha(1f);
		if (aniType == 51) {
			menuParams.x = baseParams.x;
		} else {
			menuParams.x = screenSize.x - menuParams.width + edgeInset;
		}
		int padding = 0;
		if (null != context) {
			padding = DisplayUtil.dip2px(context, 7f);
		}
		menuParams.y = baseParams.y + padding;
		menuView.setVisibility(View.VISIBLE);
		windowManager.updateViewLayout(menuView, menuParams);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.leftMargin = 0;
		params.topMargin = 0;
		menuManager.setLayoutParams(params);
		// The animation type goes to the manager before it opens in that direction.
		menuManager.setAniType(aniType);

		// show menu
		if (aniType == 51) {
			menuManager.openLeft();
		} else {
			menuManager.openRight();
		}

		try {
			BbsLauncher.setRedPointFlag(context, AppCheckManager.getInstance().getPackageName(), false);
		} catch (RemoteException e1) {
			FloatLogger.logError("FloatSdkFloatingIconMgrV2", e1);
		}
		hideMenus();
		return;
	}

	/**
	 * Pops the icon back out from the hidden state (31/32). It runs once because iconVisible
	 * becomes true. The window returns to the docked x, and the icon margin is shifted so it still
	 * appears where the slice was, then it translates back with rotation over 500 ms. Example:
	 * iconWidth 140 gives a visible size of 40, a left margin of -100 and a translation of 0 to
	 * 100.
	 */
	private void closeEdgeAnimation() {
		if (aniType != 31 && aniType != 32) {
			return;
		}
		if (iconVisible) {
			return;
		}
		setIconAlpha(1f);
		iconVisible = true;
		iconView.clearAnimation();

		int fromDegrees = 0;
		int toDegrees = 0;
		int fromX = 0;
		int toX = 0;
		int fromY = 0;
		int toY = 0;
		int iconWidth = floatLayout.getWidth();
		int rightBound = screenSize.x;
		int iconVisibleSize = (int) (iconWidth * 0.2857143F);
		if (aniType == 31) {
			baseParams.x = 0 - edgeInset;
		} else {
			baseParams.x = rightBound - iconWidth + edgeInset;
		}

		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconView.getWidth(), iconView.getHeight());
		params.gravity = Gravity.TOP | Gravity.LEFT;
		if (aniType == 31) {
			params.leftMargin = 0 - (iconWidth - iconVisibleSize);
		} else {
			params.leftMargin = iconWidth - iconVisibleSize;
		}
		iconView.setLayoutParams(params);
		windowManager.updateViewLayout(floatLayout, baseParams); // 实现基本界面固定

		if (aniType == 31) {
			fromDegrees = 180;
			toDegrees = 360;
			fromX = 0;
			toX = iconWidth - iconVisibleSize;
		} else {
			fromDegrees = -180;
			toDegrees = -360;
			fromX = 0;
			toX = 0 - (iconWidth - iconVisibleSize);
		}
		Animation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(500);

		TranslateAnimation edgeAnimation = new TranslateAnimation(fromX, toX, fromY, toY);

		edgeAnimation.setInterpolator(new OvershootInterpolator());

		edgeAnimation.setDuration(500);

		AnimationSet set = new AnimationSet(false);

		set.addAnimation(rotateAnimation);
		set.addAnimation(edgeAnimation);
		set.setFillAfter(true);
		set.setAnimationListener(new Animation.AnimationListener() {

			// If the state is still pop-out, it becomes menu open (51/52), so the next tick's
			// openMenu shows the menu. If the state already went back to docked, the margin is
			// left untouched.
			public void onAnimationEnd(Animation anim) {
				if (iconView == null) {
					return;
				}
				if (aniType != 12 && aniType != 11) {
					// 弹出完成后进入菜单展开状态
					if (aniType == 31) {
						aniType = 51;
					} else if (aniType == 32) {
						aniType = 52;
					}
					iconView.clearAnimation();
					params.leftMargin = 0;
					iconView.setLayoutParams(params);
				}
			}

			public void onAnimationRepeat(Animation anim) {
			}

			public void onAnimationStart(Animation anim) {
			}

		});
		iconView.startAnimation(set);
	}

	private boolean hasMenu() {
		return !ListUtil.isEmpty(menuList);
	}

	/**
	 * 隐藏悬浮小图标
	 */
	public void hideMenus() {
		if(ApkPluggingManager.apkPluginIsWork())
			return;
		if (null != menuManager) {
			menuManager.hideTips();
		}
		if (null != moreMenuManager) {
			moreMenuManager.hideTips();
		}
		if (null != redPointImage) {
			redPointImage.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Tears down any current icon, then rebuilds it. An empty menu list returns after that
	 * teardown and leaves nothing shown. initLayout must run before the side choice and addView,
	 * because it sets windowManager, screenSize and baseParams and starts the timer.
	 */
	public void show(List menuItems, FloatingIconListener.MenuItem menuItemListener, FloatingIconListener callback, FloatInfo floatInfo) {
		if(ApkPluggingManager.apkPluginIsWork())
			return;
		SupportLog.info("FloatSdkFloatingIconMgrV2", "init show float icon entry!");
		this.floatInfo = floatInfo;
		if (floatLayout != null) {
			destroyAndHide();
		}
		synchronized (FloatingIconManager.class) {
			if (ListUtil.isEmpty(menuItems)) {
				return;
			}
			reset();
			FloatLogger.log("FloatSdkFloatingIconMgrV2", "menu size=" + menuItems.size());
			menuList = menuItems;
			this.callback = callback;
			this.menuItemListener = menuItemListener;
			initLayout();

			if (null == screenSize) {
				screenSize = new Point();
			}

			if (null == baseParams) {
				baseParams = createLayoutParams();
			}

			// The docked side follows the starting x. Example: width 1080 and x = 1030 gives right
			// (12).
			if (baseParams.x <= (screenSize.x / 2)) {
				aniType = 11;
			} else {
				aniType = 12;
			}

			// addView needs the Activity window to be attached. Otherwise the layout stays GONE
			// and ticks skip it.
			if (context != null && context instanceof Activity && null != ((Activity) context).getWindow().getDecorView().getWindowToken()) {
				windowManager.addView(floatLayout, baseParams);
			} else {
				ToastUtil.show(context, "由于activity初始化未完成，导致浮窗无法显示");
				floatLayout.setVisibility(View.GONE);
			}

			if (null != iconView) {
				iconView.setOnTouchListener(this);
			}
			FloatLogger.log("FloatSdkFloatingIconMgrV2", "float show finished. mAniType: " + aniType);
		}
	}

	/**
	 * Builds the icon layout and finds its children. The spinner is bound to this manager and
	 * starts hidden.
	 */
	private void initViews() {
		floatLayout = new GameunionFloatingIconLayout(context, floatInfo);
		iconView = floatLayout.findViewById(ViewIds.ICON_VIEW);
		rotateIcon = (RotateIconView) floatLayout.findViewById(ViewIds.ROTATE_ICON);
		rotateIcon.bind(this);
		stopRotateAnimation();
		if (null != floatLayout) {
			iconImage = (ImageView) floatLayout.findViewById(ViewIds.ICON_IMAGE);
			redPointImage = (ImageView) floatLayout.findViewById(ViewIds.RED_POINT);
			hintImage = (ImageView) floatLayout.findViewById(ViewIds.HINT_IMAGE);
		}
	}

	private void reset() {
	}

	/**
	 * The first call creates the menu window, hidden through its manager, sized to the measured
	 * menu width plus the icon width and to the icon height. Later calls only make an existing
	 * window visible again.
	 */
	private void initMenu() {
		if (null != iconView && null == menuParams && null == menuView) {
			menuParams = createLayoutParams();
			menuView = new GameunionFloatingIconMenu(context);
			menuManager = (MenuIconManager) menuView.findViewById(ViewIds.MENU_MANAGER);
			menuManager.setVisibility(View.GONE);
			menuManager.init(this, menuList, menuItemListener, iconListener, moreMenuListener);
			int dW = menuManager.measureWidth(iconView.getHeight(), iconView.getWidth());
			menuParams.width = dW + iconView.getWidth();
			menuParams.height = iconView.getHeight();
			windowManager.addView(menuView, menuParams);
		} else if (null != menuView) {
			menuView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Needs the main menu params, since the more menu copies its size. It is created once per show
	 * and resized in openMoreMenu.
	 */
	private void initMoreMenu() {
		if (iconView == null) {
			return;
		}
		if (null == moreMenuParams && null == moreMenuView && null != menuParams && null != iconView) {
			moreMenuParams = createLayoutParams();
			moreMenuView = new GameunionFloatingIconMoreMenu(context);
			moreMenuManager = (MoreMenuIconManager) moreMenuView.findViewById(ViewIds.MENU_MANAGER);
			moreMenuManager.setVisibility(View.GONE);
			moreMenuManager.init(this, menuList, iconListener);
			moreMenuParams.width = menuParams.width;
			moreMenuParams.height = menuParams.height;
			windowManager.addView(moreMenuView, moreMenuParams);
		}
	}

	/**
	 * Posts tick message 1 every 30 ms after a 1 s delay. The TimerTask runs on the Timer's thread
	 * and only sends the message, so all state changes happen in uiHandler.
	 */
	private void startTimer() {
		if (null == timerTask) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					uiHandler.sendEmptyMessage(1);
				}
			};
		}
		if (null == timer) {
			timer = new Timer();
			timer.schedule(timerTask, 1000, 30);
		}
	}

	/**
	 * Start position: a position saved in this session wins. Otherwise the stored coordinates are
	 * used. If both stored values are 0 or less, the icon takes the corner the game set through
	 * Matrix.setFloatWindowPosition: it docks left or right, 80 dp below the visible top or 80 dp
	 * above the bottom; with none set, left and 80 dp below the top.
	 */
	private void initLayout() {
		// edgeInset comes first, because the position defaults and clamps below depend on it.
		edgeInset = IconSizeUtil.getIconSize(context) / 2;

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		if (null == screenSize) {
			screenSize = new Point();
		}
		screenSize.x = metrics.widthPixels;
		screenSize.y = metrics.heightPixels;

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		baseParams = createLayoutParams();
		baseParams.width = baseParams.height = IconSizeUtil.getLayoutSize(context);
		// Example: visibleTop 60 and inset 50 give baseY = 10, so a top default is 10 + 80 dp.
		int baseY = 0 - edgeInset + visibleTop;
		if (null == savedPosition) {
			int x = BbsLauncher.getIconX(context);
			int y = BbsLauncher.getIconY(context);
			// Stored values count as set when either one is positive. A saved left dock of x =
			// -50, y = 300 passes on its y.
			if (x > 0 || y > 0) {
				baseParams.x = x;
				baseParams.y = y;
			} else {
				// the corner the game set (Matrix.FLOAT_WND_POSITION_*: 3 and 4 right, 2 and 4 bottom)
				int corner = ApkPluggingManager.getFloatWindowPosition();
				// Example: a right corner on a 1080 screen with layout width 120 and inset 50
				// gives x = 1010.
				baseParams.x = corner >= 3 ? screenSize.x - baseParams.width + edgeInset : 0 - edgeInset;
				baseParams.y = corner == 2 || corner == 4 ? screenSize.y - baseParams.height - DisplayUtil.dip2px(context, 80f) : baseY + DisplayUtil.dip2px(context, 80f);
			}
		} else {
			baseParams.x = savedPosition.x;
			baseParams.y = savedPosition.y;
		}

		// A position off this screen falls back to the top left dock. Example: x = 2000 saved in
		// landscape becomes -50 on a 1080 wide screen. The y fallback does not add visibleTop.
		if (baseParams.x < 0 - edgeInset || baseParams.x > screenSize.x) {
			baseParams.x = 0 - edgeInset;
		}

		if (baseParams.y < 0 - edgeInset || baseParams.y > screenSize.y) {
			baseParams.y = 0 - edgeInset;
		}
		// The timer starts before the views exist. That works because the first tick comes a
		// second later, and showRedPoint needs redPointImage, so it runs last.
		startTimer();
		initViews();
		showRedPoint(AppCheckManager.getInstance().getPackageName());
	}

	/**
	 * In the hide states, further movement toward the edge returns true so the gesture is
	 * consumed. When docked, a swipe of at least 10 px toward the icon's own side within 700 ms
	 * hides it (21/22). Example: docked left, down at x = 200, at x = 180 after 300 ms. It is
	 * checked on MOVE and UP, so a qualifying swipe hides mid-gesture instead of dragging.
	 */
	private boolean checkEdgeHide(long downTime, TouchPoint leftTouch, TouchPoint currentTouch) {
		if (aniType == 21 || aniType == 22) {// 已藏入边缘
			if (aniType == 21) {
				if (currentTouch.rawX < leftTouch.rawX) {
					return true;
				}
			} else {
				if (currentTouch.rawX > leftTouch.rawX) {
					return true;
				}
			}
			return false;
		}

		if (aniType != 11 && aniType != 12) {
			return false;
		}

		// 判定向边缘快速划动，藏起悬浮球
		long cutTime = System.currentTimeMillis() - downTime;
		float cutX = Math.abs(currentTouch.rawX - leftTouch.rawX);
		if (cutX < 10) {
			return false;
		}

		if (aniType == 11) {
			if (currentTouch.rawX >= leftTouch.rawX) {
				return false;
			}
		} else {
			if (currentTouch.rawX <= leftTouch.rawX) {
				return false;
			}
		}

		if (cutTime > 700) {
			return false;
		}

		animating = false;

		// 记录此状态
		if (aniType == 11) {
			aniType = 21;
		} else {
			aniType = 22;
		}
		FloatLogger.log("FloatSdkFloatingIconMgrV2", "cutTime=" + String.valueOf(cutTime) + " cutX=" + String.valueOf(cutX));
		return true;
	}

	/**
	 * While the menu is visible, moves do not drag the icon.
	 */
	private boolean isMenuVisible(){
		if(menuManager == null){
			return false;
		}
		
	    return (menuManager.getVisibility() == View.VISIBLE);
	}
	/**
	 * In a hide state, any horizontal movement away from the edge starts the pop-out (31/32).
	 * During pop-out it keeps returning true so the rest of the gesture does not drag. Example:
	 * hidden left, down at x = 5, move to x = 16 gives 31. A move of 10 px or less within 200 ms
	 * is taken as a click first.
	 */
	private boolean checkEdgeShow(long downTime, TouchPoint leftTouch, TouchPoint currentTouch) {
		if (aniType == 31 || aniType == 32) {// 已经弹出
			return true;
		}
		if (aniType != 21 && aniType != 22) {
			return false;
		}

		if (aniType == 21) {
			if (currentTouch.rawX <= leftTouch.rawX) {
				return false;
			}
		} else {
			if (currentTouch.rawX >= leftTouch.rawX) {
				return false;
			}
		}

		// 弹出
		if (aniType == 21) {
			aniType = 31;
		} else {
			aniType = 32;
		}
		return true;
	}

	/**
	 * The window is centred on the finger horizontally, with the finger 80% down its height.
	 * Example: width 100 and finger x = 20 give -30, clamped to 0. Height 100 and finger y = 500
	 * give 420. The x clamp keeps the window inside the screen, so reaching the overhanging dock
	 * is left to doEdgeAnimation. Nothing happens before the layout is measured.
	 */
	private void moveIconTo(int x, int y) {
		if (null == floatLayout || null == screenSize) {
			return;
		}
		if (floatLayout.getHeight() <= 0 || floatLayout.getWidth() <= 0) {
			return;
		}

		int maxX = screenSize.x - floatLayout.getWidth();

		baseParams.x = x - (floatLayout.getWidth() / 2);// 折中的位置，显示完整
		baseParams.y = y - (int) (floatLayout.getHeight() * 0.8f);

		if (baseParams.x > maxX) {
			baseParams.x = maxX;
		} else if (baseParams.x < 0) {
			baseParams.x = 0;
		}
		int maxY = screenSize.y;
		// The top limit follows the visible frame, so the icon cannot go under the area above it
		// beyond edgeInset.
		int minY = 0 - edgeInset + visibleTop;
		if (baseParams.y > maxY) {
			baseParams.y = maxY;
		} else if (baseParams.y < minY) {
			baseParams.y = minY;
		}

		FloatLogger.log("FloatSdkFloatingIconMgrV2", "mBaseParams.x=" + baseParams.x + " mBaseParams.y=" + baseParams.y);
		windowManager.updateViewLayout(floatLayout, baseParams);
	}

	/**
	 * Codes passed here: 1 menu opened by a tap, 2 menu closed by a tap or restoreMenu, 3
	 * auto-close after 10 s, 5 menu open animation begins. Code 4 for the more entry goes through
	 * moreMenuListener.
	 */
	private void notifyAction(int action) {
		SupportLog.info("FloatSdkFloatingIconMgrV2", "action: ", action, " mCallback is null: ", (null == callback));
		if (callback != null) {
			callback.onAction(action);
		}
	}

	/**
	 * Returns false, so the event is not consumed and still reaches the view's own handling.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if(ApkPluggingManager.apkPluginIsWork())
			return false;
		// Masking drops the pointer index bits, so multi-touch variants map to the base actions.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL is handled as UP, so a short cancelled touch can still count as a click.
			// Final coordinates are recorded before onTouchUp and cleared afterwards.
			touchCurrent.rawX = event.getRawX();
			touchCurrent.rawY = event.getRawY();
			onTouchUp();
			touchDownTime = 0;
			touchDown.rawY = touchDown.rawX = 0f;
			touchCurrent.rawX = touchCurrent.rawY = 0f;
			break;

		case MotionEvent.ACTION_DOWN:
			touchDownTime = System.currentTimeMillis();
			touchDown.rawX = event.getRawX();
			touchDown.rawY = event.getRawY();
			touchCurrent.rawX = event.getRawX();
			touchCurrent.rawY = event.getRawY();
			break;

		case MotionEvent.ACTION_MOVE:
			touchCurrent.rawX = event.getRawX();
			touchCurrent.rawY = event.getRawY();
			// A move becomes a drag only when it is not click-like, no menu is open and neither
			// swipe check applies. The swipe checks change the state as a side effect.
			if (isClick(touchDownTime, touchDown, touchCurrent) || isMenuVisible() || checkEdgeHide(touchDownTime, touchDown, touchCurrent)
					|| checkEdgeShow(touchDownTime, touchDown, touchCurrent)) {
				break;
			}
			onTouchMove();
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Hides the spinner, then handles the gesture in priority order: click, hide swipe, show
	 * swipe, and finally snapping after a drag. Other endings change nothing.
	 */
	private void onTouchUp() {// 结束动画
		stopRotateAnimation();
		FloatLogger.log("FloatSdkFloatingIconMgrV2", "onTouchUp");
		if (isClick(touchDownTime, touchDown, touchCurrent)) {
			FloatLogger.log("FloatSdkFloatingIconMgrV2", "mMoveAction = ACTION_CLICK");
			onIconClick();
			return;
		}
		if (checkEdgeHide(touchDownTime, touchDown, touchCurrent)) {
			FloatLogger.log("FloatSdkFloatingIconMgrV2", "mMoveAction = ANI_HIDE_EDGE_LEFT ANI_HIDE_EDGE_RIGHT");
			return;
		}
		if (checkEdgeShow(touchDownTime, touchDown, touchCurrent)) {
			FloatLogger.log("FloatSdkFloatingIconMgrV2", "mMoveAction = ANI_SHOW_EDGE_LEFT ANI_SHOW_EDGE_RIGHT");
			return;
		}

		if (aniType == 40) {
			FloatLogger.log("FloatSdkFloatingIconMgrV2", "mAniType == ANI_MOVE");
			snapToEdge();
			return;
		}
	}

	/**
	 * Refreshes lastMenuTime, restarting the 10 s auto-close. It needs the main menu open, since
	 * it places itself from menuParams.
	 */
	private void openMoreMenu() {
		lastMenuTime = System.currentTimeMillis();
		if (null == windowManager || null == screenSize || null == menuParams) {
			return;
		}
		initMoreMenu();
		if (null == moreMenuManager || moreMenuManager.getVisibility() == View.VISIBLE) {
			return;
		}

		int dW = moreMenuManager.measureWidth(iconView.getHeight(), iconView.getWidth());
		moreMenuParams.width = dW + iconView.getWidth();
		moreMenuParams.x = menuParams.x;
		// 超过底部，则移到上方
		if ((menuParams.y + (menuParams.height * 2)) > screenSize.y) {
			moreMenuParams.y = menuParams.y - menuParams.height;
		} else {
			moreMenuParams.y = menuParams.y + menuParams.height;
		}

		// 右侧时靠右对齐
		if (aniType == 52 || aniType == 12) {
			// On the right side its right end lines up with the docked icon's overhang, like the
			// main menu.
			moreMenuParams.x = screenSize.x - moreMenuParams.width + edgeInset;
		}

		moreMenuView.setVisibility(View.VISIBLE);
		windowManager.updateViewLayout(moreMenuView, moreMenuParams);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.leftMargin = 0;
		params.topMargin = 0;
		moreMenuManager.setLayoutParams(params);
		moreMenuManager.setAniType(aniType);

		if (aniType == 51) {
			moreMenuManager.openLeft();
		} else {
			moreMenuManager.openRight();
		}
	}

	/**
	 * Listener of the main menu's more entry. A click opens the second menu and reports action 4,
	 * without the one-second click lock used by iconListener.
	 */
	private final FloatingIconListener moreMenuListener = new FloatingIconListener() {

		@Override
		public void onAction(int action) {
			if (null != callback) {
				callback.onAction(action);
			}
		}

		@Override
		public void onMenuClick(FloatingIconListener.MenuItem menuItem) {
			openMoreMenu();
			onAction(4);
			EventReporter.report("360FloatSdk_click_more", AppCheckManager.getInstance().getPackageName(), context);
		}
	};

	/**
	 * Keeps the position in memory for this process and persists it through BbsLauncher for later
	 * sessions. Nothing is saved when baseParams is already null.
	 */
	private void saveIconPosition() {
		if (null == baseParams) {
			return;
		}
		if (null == savedPosition) {
			savedPosition = new Point();
		}
		savedPosition.x = baseParams.x;
		savedPosition.y = baseParams.y;

		BbsLauncher.saveIconX(context, baseParams.x);
		BbsLauncher.saveIconY(context, baseParams.y);
	}

	/**
	 * 是否显示闪光效果的逻辑
	 * 
	 * @return true:闪光。false：无
	 */
	protected boolean isShowFlash() {
		if (context == null) {
			return false;
		}

		int flash = BbsLauncher.getFlashCount(context);
		FloatLogger.log("FloatSdkFloatingIconMgrV2", "[isShowFlash] flash=" + flash);
		if (flash <= 0) {
			// 闪光不是大于0，则直接不再显示闪光
			return false;
		}

		if (floatInfo != null && !TextUtils.isEmpty(floatInfo.iconUrl)) {
			// 图标地址不为空时，不显示闪光效果
			FloatLogger.log("FloatSdkFloatingIconMgrV2", "[isShowFlash] mFloatIconUrl=" + floatInfo.iconUrl);
			return false;
		} else {
			if (floatInfo != null) {
				FloatLogger.log("FloatSdkFloatingIconMgrV2", "[isShowFlash] TextUtils.isEmpty(mFloatInfos.mFloatIconUrl)==true");
			} else {
				FloatLogger.log("FloatSdkFloatingIconMgrV2", "[isShowFlash] mFloatIconUrl==null");
			}
		}
		return true;
	}

	/**
	 * Refreshes the red points in both menus. With a menu open, the stored flag is cleared.
	 * Otherwise a stored flag for the package shows the dot and reports stats. A RemoteException
	 * from these calls is logged and skipped.
	 */
	public void showRedPoint(String packageName) {
		if(ApkPluggingManager.apkPluginIsWork())
			return;
		if (null != menuManager) {
			menuManager.refreshRedPoint();
		}
		if (null != moreMenuManager) {
			moreMenuManager.refreshRedPoint();
		}

		try {
			if (aniType == 51 || aniType == 52) {
				BbsLauncher.setRedPointFlag(context, packageName, false);
			} else if (!TextUtils.isEmpty(packageName) && BbsLauncher.hasRedPoint(context, packageName)) {
				if (null != redPointImage) {
					redPointImage.setVisibility(View.VISIBLE);
				}
				if (context != null) {
					Map<String, Object> params = new HashMap<String, Object>();
					String iconUrl = "";
					if (floatInfo != null) {
						iconUrl = floatInfo.iconUrl;
					}
					params.put("iconurl", iconUrl);
					// 新消息提示统计
					StatReporter.onEventWithParams(context, "360sdk_support_floaticon_red_point", params);
					StatReporter.onEventWithParams(context, "360sdk_support_floaticon_red_point_total", params);
				}

				// 显示红点时判断是否需要闪光
				boolean show = isShowFlash();
				FloatLogger.log("FloatSdkFloatingIconMgrV2", "[showRedPoint] flash=" + show);

			}
		} catch (RemoteException e1) {
			FloatLogger.logError("FloatSdkFloatingIconMgrV2", e1);
		}

	}

	/**
	 * Entering drag state 40 here is what onTouchUp later tests to snap the icon to a side. The
	 * tick loop spins the now visible spinner.
	 */
	private void startRotateAnimation() {
		FloatLogger.log("FloatSdkFloatingIconMgrV2", "startRotateAnimation");
		if (null == rotateIcon) {
			return;
		}
		aniType = 40;
		rotateIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * Only hides the spinner and leaves aniType unchanged, so snapToEdge can still see state 40.
	 */
	private void stopRotateAnimation() {
		FloatLogger.log("FloatSdkFloatingIconMgrV2", "stopRotateAnimation");
		if (null == rotateIcon) {
			return;
		}
		rotateIcon.setVisibility(View.GONE);
	}

}
