/*
 * Resolves integer drawable ids into Drawables through BackgroundDrawables and applies them to
 * views. It can set them one at a time or combine them into StateListDrawables for the pressed,
 * focused, enabled and remaining states. It also hands remote image loading to ImageLoaderManager,
 * passing the resolved drawables as display options. One shared instance holds the application
 * context that every lookup uses, so getInstance must first succeed with a non-null context. Every
 * view setter except setBackground catches exceptions and logs them through SupportLog instead of
 * throwing.
 */
package com.qihoo.gamecenter.sdk.support.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.res.BackgroundDrawables;
import com.qihoo.gamecenter.sdk.imageloader.ImageLoaderManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

public class DrawableLoader {
	
	/**
	 * Captured only on the first successful getInstance call; later calls with a different context
	 * do not replace it.
	 */
	private static Context context;
	private static DrawableLoader instance = null;
	
	private DrawableLoader() {
	}
	
	/**
	 * A null context returns null without creating the instance; otherwise the singleton is
	 * created on first use and reused after that.
	 */
	public static DrawableLoader getInstance(Context context) {
		if (context == null) {
			return null;
		}
		if (instance == null) {
			instance = new DrawableLoader();
			DrawableLoader.context = context.getApplicationContext();
		}
		return instance;
	}

	public void setImageResource(ImageView imageview, int drawableID) {
		try {
			imageview.setImageDrawable(getDrawable(drawableID));
		} catch (Exception e) {
			SupportLog.error("LoadResource",
					e.toString());
		}
	}
	
	public void setBackgroundResource(View view, int drawableID) {
		try {
			setBackground(view, getDrawable(drawableID));
		} catch (Exception e) {
			SupportLog.error("LoadResource",
					e.toString());
		}
	}
	
	public Drawable getDrawable(int drawableID) {
		// Id 0 means "no drawable" and yields null, which callers then pass on as a null image,
		// background or state entry.
		if (drawableID == 0) {
			return null;
		} else {
			return BackgroundDrawables.getDrawable(context, "", drawableID);
		}
	}
	
	/** The art's picture, or null when the id has none. */
	public Bitmap getBitmap(int drawableID) {
		Drawable drawable = getDrawable(drawableID);
		// A null drawable or a non-bitmap one, such as a StateListDrawable, gives null instead of
		// a cast failure.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	public void setStateBackgroundResources(View view, int default_dr,
			int press_dr, int disabled_dr) {
		try {
			
			Drawable normalDrawable = getDrawable(default_dr);
			Drawable pressDrawable = getDrawable(press_dr);
			Drawable disabledDrawable = getDrawable(disabled_dr);
			
			// State sets are matched in insertion order and the first match wins, so the pressed
			// and focused entries must come before the plain enabled one. For example, a view that
			// is enabled but neither pressed nor focused skips the first two entries and gets
			// normalDrawable. The empty set goes last because it matches every state still left,
			// which here means disabled and not focused.
			StateListDrawable statelist = new StateListDrawable();
			statelist.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_enabled }, pressDrawable);
			statelist.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_focused }, pressDrawable);
			statelist.addState(new int[] { android.R.attr.state_enabled },
					normalDrawable);
			statelist.addState(new int[] { android.R.attr.state_focused },
					pressDrawable);
			statelist.addState(new int[] {}, disabledDrawable);
			
			setBackground(view, statelist);
		} catch (Exception e) {
			SupportLog.error("LoadResource",
					e.toString());
		}
	}
	
	/**
	 * Uses the same state order as setStateBackgroundResources but takes drawables that are
	 * already resolved; null entries are added as given.
	 */
	public void setStateBackground(View view, Drawable normal_dr,
			Drawable press_dr, Drawable disabled_dr) {
		try {
			
			Drawable normalDrawable = normal_dr;
			Drawable pressDrawable = press_dr;
			Drawable disabledDrawable = disabled_dr;
			
			StateListDrawable statelist = new StateListDrawable();
			statelist.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_enabled }, pressDrawable);
			statelist.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_focused }, pressDrawable);
			statelist.addState(new int[] { android.R.attr.state_enabled },
					normalDrawable);
			statelist.addState(new int[] { android.R.attr.state_focused },
					pressDrawable);
			statelist.addState(new int[] {}, disabledDrawable);
			
			setBackground(view, statelist);
		} catch (Exception e) {
			SupportLog.error("LoadResource",
					e.toString());
		}
	}

	public void setBackground(View view, Drawable bg) {
		// Clears the background when bg is null; unlike the other setters this does not catch, so
		// a null view throws to the caller.
		view.setBackgroundDrawable(bg);
	}
	
	/**
	 * Builds the same state list as the background variants but installs it as the image content,
	 * and logs failures with the exception object itself.
	 */
	public void setStateImageResources(ImageView ImageView, int normal,
			int press, int disable) {
		try {
			Drawable normalDrawable = getDrawable(normal);
			Drawable pressDrawable = getDrawable(press);
			Drawable disabledDrawable = getDrawable(disable);
			StateListDrawable statelist = new StateListDrawable();
			statelist.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_enabled }, pressDrawable);
			statelist.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_focused }, pressDrawable);
			statelist.addState(new int[] { android.R.attr.state_enabled },
					normalDrawable);
			statelist.addState(new int[] { android.R.attr.state_focused },
					pressDrawable);
			statelist.addState(new int[] {}, disabledDrawable);
			ImageView.setImageDrawable(statelist);
		} catch (Exception e) {
			SupportLog.error("LoadResource", "", e);
		}
	}
	
	public void loadImage(ImageView imageview, String imgUrl, int default_dr,
			int press_dr, int disabled_dr) {
		// A null ImageView returns silently; the three ids are resolved and passed to
		// buildDisplayOptions in default, pressed, disabled order before displayImage loads
		// imgUrl.
		if (null == imageview) {
			return;
		}
		
		try {
			ImageLoaderManager.displayImage(imgUrl, imageview,
					ImageLoaderManager.buildDisplayOptions(getDrawable(default_dr), getDrawable(press_dr), getDrawable(disabled_dr)));
		} catch (Exception e) {
			SupportLog.error("LoadResource", "", e);
		}
	}
}
