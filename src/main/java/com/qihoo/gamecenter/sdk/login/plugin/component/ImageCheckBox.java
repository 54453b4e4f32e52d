package com.qihoo.gamecenter.sdk.login.plugin.component;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

/**
 * A check box drawn as a square: orange when checked, white with a grey border when not. A click
 * toggles it before the click listener runs, so the listener reads the new state.
 */
public class ImageCheckBox extends ImageView {

	private boolean checked;

	public ImageCheckBox(Context context) {
		super(context);
		setChecked(false);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		GradientDrawable box = new GradientDrawable();
		box.setColor(checked ? 0xffff8000 : 0xffffffff);
		// A 1 dp border in the fill colour when checked, so only the unchecked box shows grey.
		box.setStroke(DisplayUtil.dpToPx(getContext(), 1), checked ? 0xffff8000 : 0xff999999);
		setImageDrawable(box);
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	public boolean performClick() {
		// Toggles before super so the click listener reads the new state. setChecked alone never
		// calls the listener.
		setChecked(!checked);
		return super.performClick();
	}
}
