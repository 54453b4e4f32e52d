/*
 * Shows and removes a single HorseLampFloatUi as an overlay window, added through the system
 * WindowManager near the top-left of the screen. The singleton keeps the current WindowManager and
 * view between calls. show first calls hide, which removes any strip on screen and clears both
 * fields, then fetches the service again and builds a fresh view. Taps on the strip hide it first
 * and then notify the HorseLampListener, which must be set before show is called.
 */
package com.qihoo.gamecenter.sdk.support.horselamp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.IndividualHorselampManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

public class HorseLampWindowManager {
	/**
	 * Static so that getInstance can store the newest activity before the private constructor
	 * reads it; each getInstance call overwrites it.
	 */
	protected static Activity activity = null;
	private WindowManager windowManager = null;
	private HorseLampFloatUi floatUi = null;
	private Handler handler = new Handler();
	private static HorseLampWindowManager instance = null;
	
	public interface HorseLampListener {
		public void onContentClick();
		public void onClose();
	}
	
	private HorseLampListener listener;
	
	public void setListener(HorseLampListener listener) {
		this.listener = listener;
	}
	
	private HorseLampWindowManager() {
		initWindowManager(activity);
	}

	public static HorseLampWindowManager getInstance(Activity activity) {
		HorseLampWindowManager.activity = activity;
		if (null == instance) {
			instance = new HorseLampWindowManager();
		}
		return instance;
	}
	
	public void show(final Context context, String type, String imurl, String content, boolean noClick) {
		this.hide();
		// hide normally clears floatUi, so the check below usually builds a new view carrying the
		// new content instead of reusing the old one.
		initWindowManager(context);
		if (null == floatUi) {
			floatUi = new HorseLampFloatUi(context, imurl, content, noClick);
			floatUi.setViewOnclikListen(new HorseLampFloatUi.OnLampClickListener() {
				
				@Override
				public void onCloseClick() {
					hide();
					listener.onClose();
				}
				
				@Override
				public void onContentClick() {
					hide();
					listener.onContentClick();
				}
			});
		}
		// Removes any pending hideTask so that a delayed hide cannot remove the strip that is
		// about to be added.
		handler.removeCallbacks(hideTask);
		WindowManager.LayoutParams param = createLayoutParams(context);
		param.height = DisplayUtil.dip2px(context, 43f);
		param.gravity = Gravity.LEFT | Gravity.TOP;
		param.x = DisplayUtil.dip2px(context, 20f);
		// type must not be null. The "lamp" type sits 30dp from the top and reports itself to
		// IndividualHorselampManager; any other type sits lower, at 80dp.
		if (type.equals("lamp")) {
			IndividualHorselampManager.getInstance().onHorselampShown();
			param.y = DisplayUtil.dip2px(context, 30f);
		} else {
			param.y = DisplayUtil.dip2px(context, 80f);
		}
		
		try {
			// Adding a window needs the activity's decor view to hold a window token; until then,
			// and for any context that is not an Activity, a toast is shown instead.
			if (context != null && context instanceof Activity && ((Activity) context).getWindow().getDecorView().getWindowToken() != null) {
				windowManager.addView(floatUi, param);
			} else {
				ToastUtil.showToast(context, "由于activity初始化未完成，导致浮窗无法显示");
			}
		} catch (Throwable t) {
			SupportLog.error("HorseLampWindowManager", t);
		}
	}
	
	private Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};
	
	public void close() {
		try { 
			if (null != floatUi && null != windowManager) {
				windowManager.removeView(floatUi);
				floatUi = null;
				windowManager = null;
			}
		} catch (Exception e) {
			SupportLog.error("HorseLampWindowManager", e);
		} catch (Throwable e) {
			SupportLog.error("HorseLampWindowManager", e);
		}
	}
	
	public void hide() {
		// Does nothing when no WindowManager is held; the view is removed only if it still has a
		// parent, and both fields are then cleared so the next show starts fresh.
		if (null == windowManager) {
			return;
		}
		try {
			if (floatUi != null && floatUi.getParent() != null) {
				SupportLog.error("HorseLampWindowManager", "do remove at  hideMessage(). ");
				windowManager.removeView(floatUi);
			}
			floatUi = null;
			windowManager = null;
		} catch (Exception e) {
			SupportLog.error("HorseLampWindowManager", e.toString());
		}
	}

	private void initWindowManager(Context context) {
		if (null == windowManager) {
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
	}

	private WindowManager.LayoutParams createLayoutParams(Context context) {
		// The width is the screen width minus 20dp on each side, which matches the 20dp x offset
		// in show; for example, if dip2px turns 20dp into 60px, a 1080px screen gives 960px.
		int windowWidth = context.getResources().getDisplayMetrics().widthPixels;
		int padding = DisplayUtil.dip2px(context, 20f);
		windowWidth -= padding * 2;

		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				windowWidth, WindowManager.LayoutParams.WRAP_CONTENT, 1000, 552,
				PixelFormat.TRANSPARENT);
		// Replaces the TRANSPARENT format that was passed to the constructor.
		params.format = PixelFormat.RGBA_8888;
		return params;
	}

}
