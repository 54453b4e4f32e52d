/*
 * Wraps another ActivityControl and forwards nearly every lifecycle, input, menu and window
 * callback to it unchanged, adding background handling around creation and destruction. After the
 * wrapped onCreateControl runs, an Activity wrapped this way gets a window background chosen from
 * Intent extras: an assets picture first, then a picture file, then a default image, and finally a
 * built-in drawable or a translucent color. The loaded picture's key is kept in backgroundPicture
 * so that onDestroyControl can release it through BitmapHelper. onCreateDialogControl does not
 * forward and returns null, and onBackPressedControl logs anything the wrapped control throws and
 * does not rethrow it.
 */
package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.res.BackgroundDrawables;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.BitmapHelper;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class BaseActivityControl implements ActivityControl {
	/**
	 * The wrapped control must be non-null, because every forwarding method dereferences it. When
	 * it is also an Activity, it is the one whose window background gets set.
	 */
	private ActivityControl control;

	public BaseActivityControl(ActivityControl control) {
		this.control = control;
	}

	@Override
	public void onRestoreInstanceStateControl(Bundle savedInstanceState) {
		control.onRestoreInstanceStateControl(savedInstanceState);
	}

	@Override
	public void onPostCreateControl(Bundle savedInstanceState) {
		control.onPostCreateControl(savedInstanceState);
	}

	@Override
	public void onCreateControl(Bundle savedInstanceState) {
		// The wrapped control is created first; the background is then applied only when that
		// control is an Activity that has an intent.
		control.onCreateControl(savedInstanceState);
		Activity activity = null;
		if (control instanceof Activity) {
			activity = (Activity) control;
		}
		if (activity != null) {
			Intent intent = activity.getIntent();
			if (intent != null)
				applyBackground(intent);
		}
	}

	@Override
	public void onStartControl() {
		control.onStartControl();
	}

	@Override
	public void onRestartControl() {
		control.onRestartControl();
	}

	@Override
	public void onResumeControl() {
		control.onResumeControl();
	}

	@Override
	public void onPostResumeControl() {
		control.onPostResumeControl();
	}

	@Override
	public void onNewIntentControl(Intent intent) {
		control.onNewIntentControl(intent);
	}

	@Override
	public void onSaveInstanceStateControl(Bundle outState) {
		control.onSaveInstanceStateControl(outState);
	}

	@Override
	public void onPauseControl() {
		control.onPauseControl();
	}

	@Override
	public void onUserLeaveHintControl() {
		control.onUserLeaveHintControl();
	}

	@Override
	public void onStopControl() {
		control.onStopControl();
	}

	@Override
	public void onLowMemoryControl() {
		control.onLowMemoryControl();
	}

	@Override
	public boolean onKeyLongPressControl(int keyCode, KeyEvent event) {
		return control.onKeyLongPressControl(keyCode, event);
	}

	@Override
	public boolean onKeyUpControl(int keyCode, KeyEvent event) {
		return control.onKeyUpControl(keyCode, event);
	}

	@Override
	public boolean onKeyMultipleControl(int keyCode, int repeatCount, KeyEvent event) {
		return control.onKeyMultipleControl(keyCode, repeatCount, event);
	}

	@Override
	public boolean onTouchEventControl(MotionEvent event) {
		return control.onTouchEventControl(event);
	}

	@Override
	public boolean onTrackballEventControl(MotionEvent event) {
		return control.onTrackballEventControl(event);
	}

	@Override
	public void onUserInteractionControl() {
		control.onUserInteractionControl();
	}

	@Override
	public void onWindowFocusChangedControl(boolean hasFocus) {
		control.onWindowFocusChangedControl(hasFocus);
	}

	@Override
	public void onPrepareDialogControl(int id, Dialog dialog) {
		control.onPrepareDialogControl(id, dialog);
	}

	/**
	 * Key of the picture loaded as the background: a file path, or "assets:" plus the asset name.
	 * It is null when no picture was accepted, and onDestroyControl uses it to decide whether to
	 * release a cached bitmap.
	 */
	private String backgroundPicture = null;

	@Override
	public void onDestroyControl() {
		control.onDestroyControl();
		
		// The bitmap is released under the same key it was loaded with, so an assets-prefixed key
		// matches too.
		if(!TextUtils.isEmpty(backgroundPicture)){
			BitmapHelper.releaseBitmap(backgroundPicture);
		}
	}

	@Override
	public boolean onKeyDownControl(int keyCode, KeyEvent event) {
		return control.onKeyDownControl(keyCode, event);
	}

	@Override
	public void onContentChangedControl() {
		control.onContentChangedControl();
	}

	@Override
	public void onDetachedFromWindowControl() {
		control.onDetachedFromWindowControl();
	}

	@Override
	public View onCreatePanelViewControl(int featureId) {
		return control.onCreatePanelViewControl(featureId);
	}

	@Override
	public boolean onCreatePanelMenuControl(int featureId, Menu menu) {
		return control.onCreatePanelMenuControl(featureId, menu);
	}

	@Override
	public boolean onCreateOptionsMenuControl(Menu menu) {
		return control.onCreateOptionsMenuControl(menu);
	}

	@Override
	public void onCreateContextMenuControl(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		control.onCreateContextMenuControl(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelectedControl(MenuItem item) {
		return control.onContextItemSelectedControl(item);
	}

	@Override
	public void onContextMenuClosedControl(Menu menu) {
		control.onContextMenuClosedControl(menu);
	}

	@Override
	public Dialog onCreateDialogControl(int id) {
		// Returns null without consulting the wrapped control, so that control's
		// onCreateDialogControl is never reached through this wrapper.
		return null;
	}

	@Override
	public void onConfigurationChangedControl(Configuration newConfig) {
		control.onConfigurationChangedControl(newConfig);
	}

	@Override
	public void onBackPressedControl() {
		// A failure in the wrapped back handling is logged and printed rather than propagated to
		// the caller.
		try {
			control.onBackPressedControl();
		} catch (Throwable e) {
			Logger.debug("BaseActivityControl", "onBackPressedControl error! ", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void onAttachedToWindowControl() {
		control.onAttachedToWindowControl();
	}

	@Override
	public void onApplyThemeResourceControl(Resources.Theme theme, int resid, boolean first) {
		control.onApplyThemeResourceControl(theme, resid, first);
	}

	@Override
	public void onTitleChangedControl(CharSequence title, int color) {
		control.onTitleChangedControl(title, color);
	}

	@Override
	public void onChildTitleChangedControl(Activity childActivity, CharSequence title) {
		control.onChildTitleChangedControl(childActivity, title);
	}

	@Override
	public View onCreateViewControl(String name, Context context, AttributeSet attrs) {
		return control.onCreateViewControl(name, context, attrs);
	}

	@Override
	public boolean onCreateThumbnailControl(Bitmap outBitmap, Canvas canvas) {
		return control.onCreateThumbnailControl(outBitmap, canvas);
	}

	@Override
	public CharSequence onCreateDescriptionControl() {
		return control.onCreateDescriptionControl();
	}

	@Override
	public Object onRetainNonConfigurationInstanceControl() {
		return control.onRetainNonConfigurationInstanceControl();
	}

	@Override
	public void onWindowAttributesChangedControl(WindowManager.LayoutParams params) {
		control.onWindowAttributesChangedControl(params);
	}

	@Override
	public boolean onPreparePanelControl(int featureId, View view, Menu menu) {
		return control.onPreparePanelControl(featureId, view, menu);
	}

	@Override
	public boolean onMenuOpenedControl(int featureId, Menu menu) {
		return control.onMenuOpenedControl(featureId, menu);
	}

	@Override
	public boolean onMenuItemSelectedControl(int featureId, MenuItem item) {
		return control.onMenuItemSelectedControl(featureId, item);
	}

	@Override
	public void onPanelClosedControl(int featureId, Menu menu) {
		control.onPanelClosedControl(featureId, menu);
	}

	@Override
	public boolean onPrepareOptionsMenuControl(Menu menu) {
		return control.onPrepareOptionsMenuControl(menu);
	}

	@Override
	public boolean onOptionsItemSelectedControl(MenuItem item) {
		return control.onOptionsItemSelectedControl(item);
	}

	@Override
	public void onOptionsMenuClosedControl(Menu menu) {
		control.onOptionsMenuClosedControl(menu);
	}

	@Override
	public boolean onSearchRequestedControl() {
		return control.onSearchRequestedControl();
	}

	@Override
	public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
		control.onActivityResultControl(requestCode, resultCode, data);
	}

	@Override
	public void overridePendingTransitionControl(int enterAnim, int exitAnim) {
		control.overridePendingTransitionControl(enterAnim, exitAnim);
	}

	@Override
	public boolean dispatchKeyEventControl(KeyEvent event) {
		return control.dispatchKeyEventControl(event);
	}

	@Override
	public boolean dispatchTouchEventControl(MotionEvent ev) {
		return control.dispatchTouchEventControl(ev);
	}

	@Override
	public int getRequestedOrientationControl() {
		return control.getRequestedOrientationControl();
	}

	@Override
	public boolean hasWindowFocusControl() {
		return control.hasWindowFocusControl();
	}
	
	/**
	 * 加载完整的界面背景
	 * @param intent
	 */
	private  void applyBackground(Intent intent) {
		// An asset picture that is accepted ends the method here. Otherwise the file path extra is
		// tried, and after that the default and built-in backgrounds.
		if (null == intent)
			return;
		// 获取主activity
		Activity activity = null;
		if (control instanceof Activity) {
			activity = (Activity) control;
		}
		if (null == activity) {
			return;
		}
		// Assets目录下背景设置
		if (applyAssetsBackground(activity, intent))
			return;
		// File目录下背景设置
		backgroundPicture = intent.getStringExtra("ui_background_pictrue");
		// A path that fails the name, existence, size or resolution check is dropped, and the
		// intent is flagged with ui_bg_invalid.
		if (!TextUtils.isEmpty(backgroundPicture)) {
			if (!applyFileBackground(activity, backgroundPicture)) {
				backgroundPicture = null;
				intent.putExtra("ui_bg_invalid", true);
			}
		}
		
		Drawable drawable = null;
		if(!TextUtils.isEmpty(backgroundPicture)){
			// A path that passed the checks can still fail to decode; a toast is then shown and
			// the intent is flagged in the same way.
			Bitmap bitmap = BitmapHelper.loadBitmap(backgroundPicture);
			if(bitmap!=null)
				drawable = new BitmapDrawable(bitmap);
			else {
				ToastUtil.show(activity, "");
				intent.putExtra("ui_bg_invalid", true);
			}
		}
		
		// Function codes 257 and 258 skip the default background image. When nothing else was
		// found, code 260 gets a translucent black color and every other code gets a built-in
		// drawable picked by the screen_orientation extra, which defaults to true.
		final int functionCode = intent.getIntExtra("function_code", 0);
		if (null == drawable) {
			if (functionCode != 257 && functionCode != 258) {
				Bitmap bitmap =BitmapHelper.loadBitmap(BitmapHelper.getDefaultBackgroundPath());
				if(bitmap != null)
					drawable = new BitmapDrawable(bitmap);
			}
		}
		if (null == drawable){
			if (functionCode == 260)
				drawable = new ColorDrawable(0x4C000000);
			else
				drawable = BackgroundDrawables.getDrawable(activity, "", intent
								.getBooleanExtra("screen_orientation", true) ? // 获取屏幕方向
								-1073741817 : -1073741816);
		}
		if (drawable != null) {
			// Codes 271 and 272 get a fully transparent window background in place of whatever
			// drawable was chosen, even a loaded picture whose key stays in backgroundPicture for
			// release.
			if (functionCode == 271 || functionCode == 272) {
				activity.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
			} else {
				activity.getWindow().setBackgroundDrawable(drawable);
			}
		}

	}

	/**
	 * 加载Assets里面的背景图片
	 * 
	 * @return 是否已从Assets设置背景
	 */
	private boolean applyAssetsBackground(Activity activity, Intent intent) {
		if (null == intent) {
			return false;
		}
		// Returns false, which lets the caller try the file path, when the extra is missing or any
		// check fails; failed checks other than a missing extra also show a toast.
		String assetsBgPic = intent.getStringExtra("ui_background_picture_in_assets");
		if (TextUtils.isEmpty(assetsBgPic)){
			return false;
		}
		
		if (!isValidPicName(assetsBgPic)) {
			ToastUtil.show(activity, "Assets\u4e2d\u754c\u9762\u80cc\u666f\u56fe\u7247\u540d\u79f0\u4e0d\u5408\u6cd5");
			return false;
		}
		
		AssetManager assetManager = activity.getAssets();

		InputStream is = null;
		// FileNotFoundException stops here with a toast; any other open error is only printed and
		// leaves is null, which the next check catches.
		try {
			try{
				is = assetManager.open(assetsBgPic);
			} catch (FileNotFoundException e) {
				ToastUtil.show(activity, "Asstes\u4e2d\u6307\u5b9a\u7684\u80cc\u666f\u6587\u4ef6\u4e0d\u5b58\u5728");
				return false;
			}catch(Throwable e){
				e.printStackTrace();
			}
			
			if(null == is){
				ToastUtil.show(activity, "\u8bfb\u53d6Assets\u4e2d\u7684\u80cc\u666f\u56fe\u7247\u6587\u4ef6\u5931\u8d25");
				return false;
			}
			
			// The stream's available() count is compared as the size; 5242880 bytes is 5 × 1024 ×
			// 1024, so a picture over 5 MiB is rejected.
			if(is.available()>5242880L){
				ToastUtil.show(activity, "Assets\u4e2d\u6307\u5b9a\u7684\u56fe\u7247\u6587\u4ef6\u8fc7\u5927");
				return false;
			}
			
			// A picture with too many pixels returns false here, and the finally block still
			// closes the stream.
			if(!checkAssetResolution(activity,is))return false;
			// the size check read the stream: decode the picture from a new one
			is.close();
			is = assetManager.open(assetsBgPic);
			
			BitmapDrawable drawable = null;
			
			// The key passed to BitmapHelper is the same one stored in backgroundPicture, which
			// onDestroyControl later releases.
			Bitmap bitmap = BitmapHelper.decodeBitmap("assets:"+assetsBgPic, is);
			if(bitmap!=null)
				drawable = new BitmapDrawable(bitmap);
			
			// If the decode fails, the window background is left as it was, yet the method still
			// returns true, so the caller falls back to neither the file background nor the
			// default background.
			if (drawable != null) {
				activity.getWindow().setBackgroundDrawable(drawable);
			}
			
			// The assets key is also written into the intent under the file-path extra name,
			// ui_background_pictrue.
			backgroundPicture = "assets:"+assetsBgPic;
			intent.putExtra("ui_background_pictrue",backgroundPicture);
			
			return true;
		} catch (Throwable e) {
			Logger.error("BaseActivityControl", "init from bg error!", e);
			e.printStackTrace();
			return false;
		}finally{
			// Closes whichever stream is open, the first one or the reopened one, on every return
			// path.
			if(is!=null){
				try {
					is.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				is = null;
			}
		}
	}

	/**
	 * Checks the path in order: picture extension, an existing file that is not a directory, a
	 * size of at most 5242880 bytes, then the pixel count. It only validates; applyBackground
	 * loads the picture afterwards.
	 */
	private boolean applyFileBackground(Activity activity, String picPath) {
		try {
			if (!isValidPicName(picPath)) {
				ToastUtil.show(activity, "\u754c\u9762\u80cc\u666f\u56fe\u7247\u540d\u79f0\u4e0d\u5408\u6cd5");
				return false;
			}
			File file = new File(picPath);
			if (!file.exists() || file.isDirectory()) {
				ToastUtil.show(activity, "\u754c\u9762\u80cc\u666f\u56fe\u7247\u4e0d\u5b58\u5728");
				return false;
			}
			if (file.length() > 5242880L) {
				ToastUtil.show(activity, "\u754c\u9762\u80cc\u666f\u56fe\u7247\u6587\u4ef6\u592a\u5927");
				return false;
			}
			if (!checkPicResolution(activity,picPath)) {
				return false;
			} else {
				return true;
			}
		} catch (Throwable e) {
			Logger.error("BaseActivityControl", "checkPicPath Error!", e);
			return false;
		}
	}

	/**
	 * 检测文件名字的合法性
	 * 
	 * @param picPath
	 * @return 是否为jpeg、jpg或png文件
	 */
	private boolean isValidPicName(String picPath) {
		// Everything from the last dot is compared, ignoring case: "bg.PNG" passes, while
		// "bg.png.bak" and "bg" fail.
		int lastindex = picPath.lastIndexOf(".");
		if (lastindex < 0)
			return false;
		String type = picPath.substring(lastindex);
		if (".jpeg".equalsIgnoreCase(type) || ".jpg".equalsIgnoreCase(type)) {
			return true;
		} else if (".png".equalsIgnoreCase(type)){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 检测背景图片的分辨率
	 * 
	 * @param activity
	 * @param picPath
	 * @return 分辨率是否在允许范围内
	 */
	private boolean checkPicResolution(Activity activity, String picPath) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;// 设置为true,解析Bitmap对象，该对象不占内存
			BitmapFactory.decodeFile(picPath, options);
			// The width-times-height pixel count must not exceed 921600: a 1280 × 720 picture has
			// exactly 921600 pixels and passes, while a 1920 × 1080 picture has 2073600 and fails
			// with a toast showing both sides.
			if (options.outHeight * options.outWidth <= 921600L) {
				return true;
			} else {
				ToastUtil.show(activity,
						"\u80cc\u666f\u56fe\u7247\u5c3a\u5bf8\u8fc7\u5927 width = " + options.outWidth+" height = " + options.outHeight);
			}
		} catch (Throwable e) {
			ToastUtil.show(activity, "");
			Logger.error("BaseActivityControl", "checkPicResolution error!", e);
		}
		return false;
	}
	
	/**
	 * Reads only the bounds from the stream it is given and applies the same 921600-pixel limit as
	 * checkPicResolution; any exception shows a toast and returns false.
	 */
	private boolean checkAssetResolution(Activity activity,InputStream is){
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;// 设置为true,解析Bitmap对象，该对象不占内存
			BitmapFactory.decodeStream(is, null, options);
			if (options.outHeight * options.outWidth <= 921600L) {
				return true;
			} else {
				ToastUtil.show(activity,
						"Assest\u4e2d\u6307\u5b9a\u7684\u80cc\u666f\u56fe\u7247\u5c3a\u5bf8\u8fc7\u5927 width = " + options.outWidth+" height = " + options.outHeight);
			}
		} catch (Throwable e) {
			ToastUtil.show(activity, "\u89e3\u6790Assest\u4e2d\u6307\u5b9a\u7684\u80cc\u666f\u56fe\u7247\u5bbd\u9ad8\u5931\u8d25");
			Logger.error("BaseActivityControl", "checkPicResolution error!", e);
			e.printStackTrace();
		}
		return false;
	}

}
