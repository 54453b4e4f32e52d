/*
 * Builds a vertical cell with a 50dp icon above a small grey label, both centred horizontally. The
 * child views exist from construction, so callers can fill them through the getters, but they are
 * added only when buildLayout runs. buildLayout must therefore run only once, because Android
 * rejects adding a view that already has a parent. Weight 1 on the cell lets equal cells share a
 * horizontal row.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

public class WalletLinear extends LinearLayout {
	private Context context;
	private ImageView iconView;
	private TextView labelView;
	public WalletLinear(Context context) {
		super(context);
		this.context = context;
		iconView = new ImageView(this.context);
		labelView = new TextView(this.context);
	}
	
	public void buildLayout(int which){
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1.0f);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(params);
		
		LayoutParams iconParams = new LayoutParams(DisplayUtil.dpToPx(context, 50),DisplayUtil.dpToPx(context, 50));
		iconParams.gravity = Gravity.CENTER_HORIZONTAL;
		iconView.setLayoutParams(iconParams);
		addView(iconView);
		
		LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelParams.topMargin = DisplayUtil.dpToPx(context, 5);
		labelParams.gravity = Gravity.CENTER_HORIZONTAL;
		labelView.setLayoutParams(labelParams);
		labelView.setTextColor(0xff666666);
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(context, 12));
		addView(labelView);
	}
	
	public ImageView getIconView() {
		return iconView;
	}

	public TextView getLabelView() {
		return labelView;
	}
}
