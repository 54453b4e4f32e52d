/*
 * Wallet list backed by WalletAdapter over the given items, with 2px light grey dividers and a
 * 10dp left margin.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

import java.util.ArrayList;

public class WalletListView extends ListView {
	
	private Context context;
	private ArrayList items;
	
	public WalletListView(Context context,ArrayList items) {
		super(context);
		this.context = context;
		this.items = items;
		setupList();
	}

	private void setupList() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		params.leftMargin = DisplayUtil.dpToPx(context, 10);
		setLayoutParams(params);
		setScrollingCacheEnabled(false);
		setCacheColorHint(0x000000);
		setDivider(new ColorDrawable(0xffdddddd));
		setDividerHeight(2);
		setAdapter(new WalletAdapter(context,items));
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measuring with AT_MOST and the largest size a MeasureSpec can hold makes the list as
		// tall as all its rows, so it shows every item instead of scrolling inside a parent scroll
		// view.
		super.onMeasure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
