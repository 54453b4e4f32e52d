package com.qihoo.gamecenter.sdk.login.plugin.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.BackgroundDrawables;

/**
 * The login screens' art by skin id, read through BackgroundDrawables. The screens call the
 * same few jobs under many names: a background, a background with states, an image, an image
 * with states, and the drawables around a text.
 */
public class SkinManager {

	private final Context context;

	private SkinManager(Context context) {
		this.context = context;
	}

	/** Holds only the context, so each screen gets its own. */
	public static SkinManager getInstance(Context context) {
		// A new instance on every call; nothing is cached or shared between screens.
		return new SkinManager(context);
	}

	/** Id 0 means no art. */
	public Drawable getDrawable(int id) {
		// Because id 0 gives null, applySkin with 0 clears the background and applyDrawable leaves
		// that side of the text empty.
		return id == 0 ? null : BackgroundDrawables.getDrawable(context, "", id);
	}

	public void applySkin(View view, int id) {
		// setBackgroundDrawable is the older name of setBackground and still works on later
		// Android versions.
		view.setBackgroundDrawable(getDrawable(id));
	}

	/**
	 * This name and the single-id names below only forward to applySkin(view, id), so a change
	 * there reaches them all.
	 */
	public void setBackground(View view, int id) {
		applySkin(view, id);
	}

	public void applyBackground(View view, int id) {
		applySkin(view, id);
	}

	public void applyStyle(View view, int id) {
		applySkin(view, id);
	}

	public void setSkin(View view, int id) {
		applySkin(view, id);
	}

	public void setDrawable(View view, int id) {
		applySkin(view, id);
	}

	public void setViewDrawable(View view, int id) {
		applySkin(view, id);
	}

	/** Called with the error-tip bubble: the bubble goes behind the text. */
	public void applyTextColor(TextView view, int id) {
		applySkin(view, id);
	}

	/** Background that shows pressed while pressed, normal while enabled, else disabled. */
	public void applySkin(View view, int normal, int pressed, int disabled) {
		BackgroundDrawables.setButtonDrawables(context, view, normal, pressed, disabled);
	}

	/**
	 * The state names below all forward to applySkin(view, normal, pressed, disabled).
	 */
	public void applyButtonStyle(View view, int normal, int pressed, int disabled) {
		applySkin(view, normal, pressed, disabled);
	}

	public void applyStateSkin(View view, int normal, int pressed, int disabled) {
		applySkin(view, normal, pressed, disabled);
	}

	public void setStateSkin(View view, int normal, int pressed, int disabled) {
		applySkin(view, normal, pressed, disabled);
	}

	public void setStateBackground(View view, int normal, int pressed, int disabled) {
		applySkin(view, normal, pressed, disabled);
	}

	public void setStateDrawable(View view, int normal, int pressed, int disabled) {
		applySkin(view, normal, pressed, disabled);
	}

	public void applyStyle(View view, int normal, int pressed, int disabled) {
		applySkin(view, normal, pressed, disabled);
	}

	public void applyImage(ImageView view, int id) {
		view.setImageDrawable(getDrawable(id));
	}

	public void applyImage(ImageView view, int normal, int pressed, int disabled) {
		// Unlike the single-id applyImage, these ids go to getStateDrawable as they are, 0
		// included.
		view.setImageDrawable(BackgroundDrawables.getStateDrawable(context, normal, pressed, disabled));
	}

	/** The drawables left of, above, right of and below the text. */
	public void applyDrawable(TextView view, int left, int top, int right, int bottom) {
		view.setCompoundDrawablesWithIntrinsicBounds(getDrawable(left), getDrawable(top),
				getDrawable(right), getDrawable(bottom));
	}

	public void applyStyle(TextView view, int left, int top, int right, int bottom) {
		applyDrawable(view, left, top, right, bottom);
	}

	public void applyStateDrawables(View view, Drawable normal, Drawable pressed, Drawable focused) {
		// The order of addState matters. A StateListDrawable uses the first state set that
		// matches, so pressed wins over focused when both hold. The empty set matches every state,
		// so it must stay last or it hides the other two.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[] { android.R.attr.state_focused }, focused);
		states.addState(new int[] {}, normal);
		view.setBackgroundDrawable(states);
	}
}
