/*
 * Pairs an image with a text label inside a LinearLayout, and setLayoutMode chooses their order
 * and direction. No children exist until setLayoutMode runs, and every text and image setter
 * checks for null, so before that call they do nothing. Image drawables come from the shared
 * DrawableLoader skin, and the image is hidden when the drawable is null.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;

public class PayImgTextView extends LinearLayout {

	private TextView textView;
	private ImageView imageView;

	protected DrawableLoader skinManager;

	/**
	 * Kept so setImageDrawable can add the 5dp gap after the image in mode 65282.
	 */
	private int layoutMode;

	public PayImgTextView(Context context) {
		super(context);

		skinManager = DrawableLoader.getInstance(context);

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Rebuilds the children. A mode of +/-65281 stacks image and text
	 * vertically; a negative mode places the image after the text.
	 */
	public void setLayoutMode(int layoutMode) {
		removeAllViews();
		this.layoutMode = layoutMode;

		// 1 is vertical and 0 horizontal. So 65281 and -65281 stack the pair, while 65282 stays
		// horizontal.
		setOrientation(Math.abs(layoutMode) == 65281 ? 1 : 0);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageView = new ImageView(getContext());
		imageView.setLayoutParams(iconParams);
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the text take the remaining space along the orientation.
		tvParams.weight = 1.0F;
		textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setLayoutParams(tvParams);
		// Zero or positive modes put the image first; negative modes put the text first.
		if (layoutMode >= 0) {
			addView(imageView);
			addView(textView);
		} else {
			addView(textView);
			addView(imageView);
		}
	}

	public void setImageRes(int iconResId) {
		setImageDrawable(skinManager.getDrawable(iconResId));
	}

	public void setImageDrawable(Drawable drawable) {
		setImageDrawable(drawable, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	public void setImageDrawable(Drawable drawable, int width, int height) {
		// A null drawable hides the image instead of clearing it. The new params replace any
		// margin set earlier through setImageMargin.
		if (imageView != null && drawable != null) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(drawable);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(width, height);

			if (this.layoutMode == 65282) {
				iconParams.rightMargin = DisplayUtil.dpToPx(getContext(), 5);
			}
			updateViewLayout(imageView, iconParams);
		} else if(imageView != null) {
			imageView.setVisibility(View.GONE);
		}
	}

	public void setImgScaleType(ImageView.ScaleType scaleType) {
		if (imageView != null)
			imageView.setScaleType(scaleType);
	}

	public void setImageMargin(int l, int... i) {
		if (imageView != null) {
			// Only l is applied, as the image's right margin.
			LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
			lp.rightMargin = l;

			updateViewLayout(imageView, lp);
		}

	}

	public void setSingleLine() {
		if (textView != null)
			textView.setSingleLine();
	}

	public void setSingleLine(boolean single) {
		if (textView != null)
			textView.setSingleLine(single);
	}

	public void setText(CharSequence text) {
		if (textView != null)
			textView.setText(text);
	}

	public void setEllipsize(TextUtils.TruncateAt where) {
		if (textView != null) {
			textView.setEllipsize(where);
		}
	}

	public void setTextColor(int color) {
		if (textView != null)
			textView.setTextColor(color);
	}

	public void setTextColor(ColorStateList color) {
		if (textView != null) {
			textView.setTextColor(color);
		}
	}

	public void setTextSize(float size) {
		if (textView != null) {
			textView.setTextSize(size);
		}
	}

	public void setTextSize(int unit, float size) {
		if (textView != null) {
			textView.setTextSize(unit, size);
		}
	}

}
