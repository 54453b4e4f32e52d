package com.qihoo.gamecenter.sdk.pay.res;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.BackgroundDrawables;

/**
 * The pay screens' art by numeric id, read through {@link BackgroundDrawables}. A single id sets an
 * ImageView's image and any other view's background; three ids are the normal, pressed and
 * disabled states.
 */
public class PayResources {
	private static PayResources instance;
	private final Context context;

	private PayResources(Context context) {
		// Keeps the application context, so the static instance holds no activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * The first caller's context is kept; contexts passed later are ignored.
	 */
	public static synchronized PayResources getInstance(Context context) {
		if (instance == null) {
			instance = new PayResources(context);
		}
		return instance;
	}

	/** An art id as the pay views name it: the id itself. */
	public static int resolve(int id) {
		return id;
	}

	public Drawable getDrawable(int id) {
		// Id 0 gives null, so passing 0 to the setters below clears the image or background.
		return id == 0 ? null : BackgroundDrawables.getDrawable(context, "", id);
	}

	/**
	 * An ImageView takes the drawable as its image; any other view takes it as its background.
	 */
	private void apply(View view, Drawable drawable) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Always the background, even on an ImageView; setDrawable picks by view type.
	 */
	public void setBackground(View view, int id) {
		view.setBackgroundDrawable(getDrawable(id));
	}

	/**
	 * This and the next two are the same call as setBackground.
	 */
	public void setViewBackground(View view, int id) {
		setBackground(view, id);
	}

	public void applyBackground(View view, int id) {
		setBackground(view, id);
	}

	public void applyStyle(View view, int id) {
		setBackground(view, id);
	}

	public void setDrawable(View view, int id) {
		apply(view, getDrawable(id));
	}

	/**
	 * This, loadImage and the single-id setViewDrawable are the same call as setDrawable.
	 */
	public void setImage(View view, int id) {
		setDrawable(view, id);
	}

	public void loadImage(View view, int id) {
		setDrawable(view, id);
	}

	public void setViewDrawable(View view, int id) {
		setDrawable(view, id);
	}

	/**
	 * Always sets the background; setStateDrawable uses the image on an ImageView.
	 */
	public void setStateBackground(View view, int normal, int pressed, int disabled) {
		view.setBackgroundDrawable(BackgroundDrawables.getStateDrawable(context, normal, pressed, disabled));
	}

	public void setStateDrawable(View view, int normal, int pressed, int disabled) {
		apply(view, BackgroundDrawables.getStateDrawable(context, normal, pressed, disabled));
	}

	/**
	 * This, the three-id setViewDrawable and applyButtonStyle are the same call as
	 * setStateDrawable.
	 */
	public void setSelector(View view, int normal, int pressed, int disabled) {
		setStateDrawable(view, normal, pressed, disabled);
	}

	public void setViewDrawable(View view, int normal, int pressed, int disabled) {
		setStateDrawable(view, normal, pressed, disabled);
	}

	public void applyButtonStyle(View view, int normal, int pressed, int disabled) {
		setStateDrawable(view, normal, pressed, disabled);
	}

	/** Colours (ARGB) of the normal, pressed and disabled states. */
	public void applyStateBackground(View view, int normal, int pressed, int disabled) {
		// StateListDrawable uses the first entry whose states all match, so order matters. A
		// pressed, enabled view gets `pressed`; an enabled one gets `normal`. The empty set
		// matches everything else, which means disabled, including disabled while pressed. Put the
		// empty set first and every state would show `disabled`.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, new ColorDrawable(pressed));
		states.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(normal));
		states.addState(new int[] {}, new ColorDrawable(disabled));
		view.setBackgroundDrawable(states);
	}

	/** A fill colour inside a one-pixel border (its colour, and its colour when pressed). */
	public void setBorderBackground(View view, int fill, int border, int pressedBorder) {
		// The stroke width is 1 px. Fill is the same in both states; only the border colour
		// changes.
		GradientDrawable normal = new GradientDrawable();
		normal.setColor(fill);
		normal.setStroke(1, border);
		GradientDrawable pressed = new GradientDrawable();
		pressed.setColor(fill);
		pressed.setStroke(1, pressedBorder);
		StateListDrawable states = new StateListDrawable();
		// Pressed must come before the empty set, which matches every state.
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[] {}, normal);
		view.setBackgroundDrawable(states);
	}

	public void setCompoundDrawables(TextView view, int left, int top, int right, int bottom) {
		// An id of 0 leaves that side without a drawable.
		view.setCompoundDrawablesWithIntrinsicBounds(getDrawable(left), getDrawable(top), getDrawable(right), getDrawable(bottom));
	}

	public void setDrawables(TextView view, int left, int top, int right, int bottom) {
		setCompoundDrawables(view, left, top, right, bottom);
	}
}
