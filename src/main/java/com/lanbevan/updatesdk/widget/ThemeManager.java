/*
 * Holds one shared theme color and builds state-dependent backgrounds and icons from it. Each
 * styling method packs per-corner radii into the eight-value form that Android's rounded shapes
 * expect. It builds a StateListDrawable whose pressed and focused entries come first and use a
 * darker shade, then installs it through setBackgroundCompat. dpToPx converts sizes using display
 * metrics that are fetched once from ContextHolder and then cached. The theme color is read only
 * when a drawable is built, so changing it later leaves existing views unchanged.
 */
package com.lanbevan.updatesdk.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbevan.utils.ContextHolder;

public class ThemeManager {
	
	/**
	 * Created eagerly when the class loads; every caller shares this instance and its themeColor.
	 */
	private static ThemeManager instance = new ThemeManager();
	
	public static ThemeManager getInstance() {
		return instance;
	}
	
	public int themeColor = Color.parseColor("#0A93DB");
	
	
	/**
	 * A color of -1 leaves the current theme color in place; because -1 is also the int value of
	 * opaque white, white cannot be set through this method.
	 */
	public void setThemeColor(Context context, int color) {
		if (color != -1) {
			themeColor = color;
		}
	}
	
	public void setCornerBackground(
			View view,
			float topLeftRadius,
			float topRightRadius,
			float bottomLeftRadius,
			float bottomRightRadius) {
		// Radii go in x/y pairs clockwise from top-left, so bottom-right comes before bottom-left;
		// for example, corners (5,5,0,0) become 5,5,5,5,0,0,0,0, which rounds only the top.
		float outterRadiusf[];
	    outterRadiusf = new float[] {
	    		topLeftRadius, topLeftRadius,
	    		topRightRadius, topRightRadius,
	    		bottomRightRadius, bottomRightRadius, 
	    		bottomLeftRadius, bottomLeftRadius }; 
		StateListDrawable stateDrawable = new StateListDrawable();

		RoundRectShape rrs = new RoundRectShape(outterRadiusf, null, null);
		
		rrs = new RoundRectShape(outterRadiusf, null, null);
		GradientDrawable shapeDrawableWrapper = new GradientDrawable();
		shapeDrawableWrapper.setColor(themeColor);
		// The normal state uses a fixed 8px corner radius; only the darker pressed and focused
		// shape follows the radii passed in.
		shapeDrawableWrapper.setCornerRadius(8);
		shapeDrawableWrapper.setStroke(dpToPx(1), themeColor);
		// darker shape for the focused and pressed states
		ShapeDrawable drawable = new ShapeDrawable(rrs);
		drawable.getPaint().setColor(darken(themeColor));
		
		// StateListDrawable picks the first entry whose states all match, so the pressed and
		// focused entries must come before the enabled-only entry and the empty catch-all, which
		// matches any state.
		stateDrawable.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_focused},
				drawable);
		stateDrawable.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled},
				drawable);
		stateDrawable
		.addState(new int[] {android.R.attr.state_focused}, drawable);

		stateDrawable.addState(new int[] {android.R.attr.state_pressed}, drawable);
		stateDrawable.addState(new int[] {android.R.attr.state_enabled}, shapeDrawableWrapper);
		stateDrawable.addState(new int[] {}, shapeDrawableWrapper);
		setBackgroundCompat(view, stateDrawable);
	}
	
	public void setButtonStyle(
			Button button,
			float topLeftRadius,
			float topRightRadius,
			float bottomLeftRadius,
			float bottomRightRadius) {
		float outterRadiusf[];
	    outterRadiusf = new float[] {
	    		topLeftRadius, topLeftRadius,
	    		topRightRadius, topRightRadius,
	    		bottomRightRadius, bottomRightRadius, 
	    		bottomLeftRadius, bottomLeftRadius }; 
		StateListDrawable stateDrawable = new StateListDrawable();

		
		RoundRectShape rrs = new RoundRectShape(outterRadiusf, null, null);
		
		
		rrs = new RoundRectShape(outterRadiusf, null, null);
		// When not pressed, the button is white with a 1dp border in the theme color, and its text
		// also takes the theme color.
		GradientDrawable roundDrawable = new GradientDrawable();
		roundDrawable.setColor(Color.WHITE);
		roundDrawable.setCornerRadius(8);
		roundDrawable.setStroke(dpToPx(1), themeColor);
		
		
		GradientDrawable roundDrawablePressed = new GradientDrawable();
		// Darkening white drops its HSV value from 1.0 to 0.8, giving the light grey 0xCCCCCC for
		// the pressed state.
		int pressedColor = darken(Color.WHITE);
		roundDrawablePressed.setColor(pressedColor);
		roundDrawablePressed.setCornerRadius(8);
		roundDrawablePressed.setStroke(dpToPx(1), themeColor);
		
		stateDrawable.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_focused},
				roundDrawablePressed);
		stateDrawable.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled},
				roundDrawablePressed);
		stateDrawable
		.addState(new int[] {android.R.attr.state_focused}, roundDrawablePressed);
		stateDrawable.addState(new int[] {android.R.attr.state_pressed}, roundDrawablePressed);
		
		stateDrawable.addState(new int[] {android.R.attr.state_enabled}, roundDrawable);
		stateDrawable.addState(new int[] {}, roundDrawable);
		
		setBackgroundCompat(button, stateDrawable);
		button.setTextColor(themeColor);
	}
	
	

	public void setRoundBackground(
			View view, int bgColor,
			float topLeftRadius,
			float topRightRadius,
			float bottomLeftRadius,
			float bottomRightRadius) {
		float outterRadiusf[];
	    outterRadiusf = new float[] {
	    		topLeftRadius, topLeftRadius,
	    		topRightRadius, topRightRadius,
	    		bottomRightRadius, bottomRightRadius, 
	    		bottomLeftRadius, bottomLeftRadius }; 
		StateListDrawable stateDrawable = new StateListDrawable();

		GradientDrawable roundDrawable = new GradientDrawable();
		roundDrawable.setColor(bgColor);
		roundDrawable.setCornerRadii(outterRadiusf);
		// The single entry requires no states, so the same rounded fill shows in every state.
		stateDrawable.addState(new int[] {}, roundDrawable);
		
		setBackgroundCompat(view, stateDrawable);
	}
	
	public void setIconColor(ImageView closeIcon, int iconColor) {
		StateListDrawable stateDrawable = new StateListDrawable();

		CrossDrawable iconDrawable = new CrossDrawable();
		iconDrawable.setColor(iconColor);
		
		CrossDrawable iconDrawablePressed = new CrossDrawable();
		// Pressed and focused states swap in a second cross drawn with the darkened color.
		iconDrawablePressed.setColor(darken(iconColor));
		
		stateDrawable.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_focused},
				iconDrawablePressed);
		stateDrawable.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled},
				iconDrawablePressed);
		stateDrawable
		.addState(new int[] {android.R.attr.state_focused}, iconDrawablePressed);

		stateDrawable.addState(new int[] {android.R.attr.state_pressed}, iconDrawablePressed);
		stateDrawable.addState(new int[] {android.R.attr.state_enabled}, iconDrawable);
		stateDrawable.addState(new int[] {}, iconDrawable);
		
		closeIcon.setImageDrawable(stateDrawable);
	}
	
	
	public void applyTextColor(TextView button) {
		button.setTextColor(themeColor);
	}
	
	public void applyLighterTextColor(TextView button) {
		// Works from the text color the view currently shows, not from themeColor.
		button.setTextColor(lighten(button.getCurrentTextColor()));
	}
	
	@TargetApi(16)
	public static void setBackgroundCompat(View view, Drawable drawable) {
		int sdk = android.os.Build.VERSION.SDK_INT;
		// View.setBackground exists only from API 16; older devices take the setBackgroundDrawable
		// path, and @TargetApi stops lint from flagging the newer call.
		if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}
	
	/**
	 * Lowers the HSV value by 0.2 and keeps hue and saturation; HSVToColor without an alpha
	 * argument returns a fully opaque color, so any alpha in the input is dropped.
	 */
	public int darken(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] -= 0.2F;
		int trgColor = Color.HSVToColor(hsv);
		return trgColor;
	}
	
	/**
	 * The mirror of darken: it raises the HSV value by 0.2, and alpha is dropped in the same way.
	 */
	public int lighten(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] += 0.2F;
		int trgColor = Color.HSVToColor(hsv);
		return trgColor;
	}
	
	public int dpToPx(float theDp)
	{
	    // Adding 0.5 before truncating rounds to the nearest pixel: 5dp at density 2.75 is 13.75,
	    // which becomes 14.25 and then 14px.
	    return (int)(theDp*getDisplayMetrics2().density + 0.5f);
	}
	/**
	 * Filled on the first dpToPx call from ContextHolder's context, which must be set by then, and
	 * never refreshed afterwards.
	 */
	public static DisplayMetrics displayMetrics = null;
	public DisplayMetrics getDisplayMetrics2() {
	    if (displayMetrics == null) {
	        displayMetrics = ContextHolder.getContext().getResources().getDisplayMetrics();
	    }
	    return displayMetrics;
	}
	public boolean isPortrait(Context context) {
		Configuration configuration = context.getResources().getConfiguration();
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

}
