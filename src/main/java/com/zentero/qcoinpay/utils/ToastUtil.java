/*
 * Shows short text messages in a Toast whose view is a styled TextView. One Toast is remembered
 * through a weak static reference, so a new message replaces the text of the last one instead of
 * stacking a new toast. Every show method funnels into showToastCore with a duration and a
 * gravity, and cancelToast hides the remembered toast. The dp helpers scale by a factor that is
 * worked out once from screen size and density and cached in a static field.
 */
package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.zentero.qcoinpay.resource.DrawableProvider;

import java.lang.ref.WeakReference;

public class ToastUtil {

	/**
	 * Held weakly so the toast and its context can be collected, after which the next call builds
	 * a fresh one.
	 */
	private static WeakReference lastToast;
	
	private ToastUtil(){}
	
	public static void showToastCore(Context context, String resLabel, int toastLen, int gravity){
		// A null context or empty text shows nothing.
		if(context != null && !TextUtils.isEmpty(resLabel)) {
			Toast toast = null;
			if(lastToast != null){
				toast = (Toast)lastToast.get();
				// A remembered toast that has lost its view is not reused.
				if(toast != null && toast.getView() == null)
					toast = null;
			}
			if(toast == null) {
				DrawableProvider drawableProvider = DrawableProvider.getInstance(context);
				int padding10 = DisplayUtils.dpToPx(context, 10.0F);
				TextView tv = new TextView(context);
				tv.setTextColor(0xFFFB6A00);
				tv.setBackgroundDrawable(drawableProvider.getDrawable(-1073741797));
				tv.setPadding( padding10, padding10, padding10, padding10);
				// The 13.3 size is first scaled by getScaleFactor and then given in dip units, so
				// a factor of 1.0 gives 13.3 dip.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpToPx(context, 13.3F));
				toast = new Toast(context);
				toast.setView(tv);
				lastToast = new WeakReference(toast);
				
			}
			if(toast != null){
				int displacement = 0;
				// TOP sits 80 dp down. BOTTOM sits a fifth of the screen height up, for example
				// 384 px on a screen 1920 px tall. Other gravities get no offset.
				if(gravity == Gravity.TOP){
					displacement = DisplayUtils.dpToPx(context, 80.0F);
				}else if(gravity == Gravity.BOTTOM){
					displacement = context.getResources().getDisplayMetrics().heightPixels / 5;
				}
				toast.setGravity(gravity, 0, displacement);
				if(toast.getView() != null)
					((TextView)toast.getView()).setText(resLabel);
				toast.setDuration(toastLen);
				toast.show();
			}
		}
	}
	
	public static void showToast(Context context, String msg){
	    showToastBottom(context, msg, Toast.LENGTH_SHORT);
	}
	
	public static void showToastBottom(Context context, String msg, int duration){
		showToastCore(context, msg, duration, Gravity.BOTTOM);
	}
	public static void showToastTop(Context context, String msg, int duration){
		showToastCore(context, msg, duration, Gravity.TOP);
	}

	public static void showToastWithGravity(Context context, String msg, int gravity){
		showToastCore(context, msg, Toast.LENGTH_SHORT, gravity);
	}
	
	public static void cancelToast(){
		Toast toast = null;
		if(lastToast != null) {
			toast = (Toast)lastToast.get();
			if(toast != null)
				toast.cancel();
		}
	}
	
	private static float scaleFactor = 0.0f;
	public static float dpToPx(Context context, float dp) {
		return dp * getScaleFactor(context);
	}
	
	public static int dpToPixels(Context context, float dp) {
		// Applies the factor and then converts dip to pixels, truncating the result: a factor of
		// 1.0, density 2.0 and 10 dp give 20 px.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp * getScaleFactor(context), 
		      context.getResources().getDisplayMetrics()));
	}
	
	private static float getScaleFactor(Context context) {
		// Computed lazily on first use. Only computeScaleFactor writes it, so the value then stays
		// for the life of the process.
		if (0.0f >= scaleFactor) {
		  computeScaleFactor(context);
		}
		return scaleFactor;
	}

	/**
	 * Works in dp, and in landscape it uses two thirds of the width. For example, 800x1280 dp at
	 * density 1.0 gives width 800 and base 2.25, so the factor is 2.25. At density 3.0 with width
	 * 360, the base is 1.0 and the factor is 1.0. A density below 1 also gives 1.0.
	 */
	private static void computeScaleFactor(Context context) {
		int[] mScreenSize = getScreenSize(context);
		int width = -1;

		if (mScreenSize[0] > mScreenSize[1]){
		      width = 2 * mScreenSize[0] / 3;
		}else {
		      width = mScreenSize[0];
		}

		float baseFactor = 0.0f;
		if (480 > width){
		      baseFactor = 1.0f;
		}else if (600 > width){
		      baseFactor = 1.5f;
		}else if (720 > width){
		      baseFactor = 1.875f;
		}else {
		      baseFactor = 2.25f;
		}
		float scale = context.getResources().getDisplayMetrics().density;
		if ((1.0f > scale) || (baseFactor <= scale)){
			scaleFactor = 1.0f;
		}else{
			scaleFactor = baseFactor / scale;
		}
	}
	
	private static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float density = dm.density;
		// The sizes are returned in dp and truncated: 1080x1920 px at density 3.0 gives 360x640.
		return new int[] { (int) (screenWidth / density), (int) (screenHeight / density) };
	}
}
