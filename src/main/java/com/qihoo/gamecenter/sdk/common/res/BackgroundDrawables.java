package com.qihoo.gamecenter.sdk.common.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.io.InputStream;
import java.util.Locale;

/**
 * The SDK's art by numeric id. The art itself is not part of the project: each id has a plain
 * placeholder picture in the assets, placeholder/<id in 8 hex digits>.png. An id without one
 * gives null.
 */
public class BackgroundDrawables {
	private static final String TAG = "BackgroundDrawables";

	/** skin names a skin of the art; the placeholders have none. */
	public static Drawable getDrawable(Context context, String skin, int id) {
		if (context == null) {
			return null;
		}
		// For example, id 0x7f020001 gives placeholder/7f020001.png. Locale.US keeps the hex
		// digits ASCII.
		String name = String.format(Locale.US, "placeholder/%08x.png", id);
		InputStream in = null;
		try {
			in = context.getAssets().open(name);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// decodeStream gives null for a file that isn't an image, and that also yields null.
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
			Logger.error(TAG, "no art ", name, ": ", e);
			return null;
		} finally {
			IoUtils.close(in);
		}
	}

	/** A background that shows pressed while pressed, normal while enabled, else disabled. */
	public static void setButtonDrawables(Context context, View view, int normal, int pressed, int disabled) {
		view.setBackgroundDrawable(getStateDrawable(context, normal, pressed, disabled));
	}

	/** The art of a control's pressed, enabled and disabled states as one drawable. */
	public static StateListDrawable getStateDrawable(Context context, int normal, int pressed, int disabled) {
		StateListDrawable states = new StateListDrawable();
		// Pressed must come first: a StateListDrawable takes the first matching entry, and a
		// pressed button is also enabled.
		states.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
				getDrawable(context, "", pressed));
		states.addState(new int[] { android.R.attr.state_enabled }, getDrawable(context, "", normal));
		// An empty state set matches every state, so it must stay last or it hides the others.
		states.addState(new int[] {}, getDrawable(context, "", disabled));
		return states;
	}
}
