/*
 * Builds a horizontal, centered row that holds an image followed by a text label, and passes image
 * and text settings on to those two child views. The constructor creates and adds both children,
 * so every setter can reach them. The image setters rebuild the image's layout params through
 * updateViewLayout, while the text setters pass straight through to the TextView.
 */
package com.qihoo.gamecenter.sdk.login.plugin.component;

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
import com.qihoo.gamecenter.sdk.login.plugin.skin.SkinManager;

/**
 * 提供带图片的文本框
 */
public class PayImgTextView extends LinearLayout {

	/**
	 * Skin resource loader, fetched in the constructor; setImageRes resolves resource ids through
	 * it rather than through the context's own resources.
	 */
	protected SkinManager resLoader = null;

	private ImageView imageView; // 图片

	private TextView textView;// 文字

	private int imageAlign;// 图片的方向

	public PayImgTextView(Context context) {
		super(context);
		resLoader = SkinManager.getInstance(context);

		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER);
		imageView = new ImageView(context);
		textView = new TextView(context);
		// Children are added image first and text second, so the image sits to the left of the
		// label.
		addView(imageView);
		addView(textView);
	}

	public void setImageRes(int resId) {
		// The id is resolved through resLoader, and the result then takes the wrap-content path of
		// setImageDrawable.
		setImageDrawable(resLoader.getDrawable(resId));
	}

	/**
	 * 设置图片
	 * 
	 */
	public void setImageDrawable(Drawable imgDrawable) {
		setImageDrawable(imgDrawable, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 设置图片及布局参数
	 * 
	 */
	public void setImageDrawable(Drawable imgDrawable, int imgWidth,
			int imgHeight) {
		// A null drawable hides the image with GONE, so it takes no space and the text alone is
		// centered; a later non-null drawable makes it visible again.
		if (null != imageView && null != imgDrawable) {

			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(imgDrawable);

			LinearLayout.LayoutParams imgLayoutParam = null;
			// 在imageView创建之后，设置imageView的LayoutParams
			imgLayoutParam = new LinearLayout.LayoutParams(imgWidth, imgHeight);

			// The fresh params replace any earlier ones, so a margin set by setImageMargin is lost
			// on each call. Only when imageAlign equals the checked value does a 5dp right margin,
			// converted to pixels, separate the image from the text.
			if (65282 == imageAlign) {
				imgLayoutParam.rightMargin = DisplayUtil.dipToPx(getContext(), 5.0F);
				updateViewLayout(imageView, imgLayoutParam);
			}

			else{
				updateViewLayout(imageView, imgLayoutParam);
			}
		} else {
			if (null != imageView) {
				imageView.setVisibility(View.GONE);
			}
		}
	}

	public void setImgScaleType(ImageView.ScaleType scaleType) {
		if (null != imageView) {
			imageView.setScaleType(scaleType);
		}
	}

	/**
	 * 调整图片右边距大小
	 */
	public void setImageMargin(int rightMargin, int... margins) {
		if (null != imageView) {
			// The cast holds because the image was added to this LinearLayout; only the right
			// margin is changed, and the size and other margins stay as they were.
			LayoutParams imgLayoutParam = (LayoutParams) imageView
					.getLayoutParams();
			imgLayoutParam.rightMargin = rightMargin;
			updateViewLayout(imageView, imgLayoutParam);
		}
	}

	public void setSingleLine() {
		if (null != textView) {
			textView.setSingleLine();
		}
	}

	public void setSingleLine(boolean singleLine) {
		if (null != textView) {
			textView.setSingleLine(singleLine);
		}
	}

	/**
	 * 设置文字
	 */
	public void setText(CharSequence text) {
		if (null != textView) {
			textView.setText(text);
		}
	}

	public void setEllipsize(TextUtils.TruncateAt where) {
		if (null != textView) {
			textView.setEllipsize(where);
		}
	}

	public void setTextColor(int color) {
		if (null != textView) {
			textView.setTextColor(color);
		}
	}

	public void setTextColor(ColorStateList colors) {
		if (null != textView) {
			textView.setTextColor(colors);
		}
	}

	/**
	 * Uses TextView's default unit, scaled pixels; the two-argument form below takes an explicit
	 * TypedValue unit.
	 */
	public void setTextSize(float size) {
		if (null != textView) {
			textView.setTextSize(size);
		}
	}

	public void setTextSize(int unit, float size) {
		if (null != textView) {
			textView.setTextSize(unit, size);
		}
	}

}
