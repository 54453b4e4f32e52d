/*
 * Provides the row view for the wallet list and the key-label pair each row shows: a 45dp title on
 * the left and a style-driven icon pinned to the right edge. Rows carry AbsListView layout params
 * so that a list can host them. bind only changes the title, so one row can be reused for any
 * Item.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class WalletItemView extends RelativeLayout{

	private Context context;
	private TextView titleView;
	private ImageView iconView;
	private PayResources resourceHelper;
	
	public WalletItemView(Context context) {
		super(context);
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		setPadding(0,0,DisplayUtil.dpToPx(context, 10),0);
		setGravity(Gravity.CENTER_VERTICAL);
		this.context = context;
		this.resourceHelper = PayResources.getInstance(this.context);
		titleView = new TextView(this.context);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, 45));
		titleView.setLayoutParams(textParams);
		titleView.setTextColor(0xff333333);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(this.context, 16));
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		addView(titleView);
		
		// The icon is aligned right and centred vertically, 10dp in from the right edge on top of
		// the row's own 10dp right padding.
		LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		iconParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
		iconParams.addRule(CENTER_VERTICAL,TRUE);
		iconParams.rightMargin = DisplayUtil.dpToPx(this.context, 10);
		
		iconView = new ImageView(this.context);
		iconView.setLayoutParams(iconParams);
		resourceHelper.applyStyle((View) iconView, 1073742009);
		addView(iconView);
	}
	
	public void bind(Item item){
		titleView.setText(item.getLabel());
	}
	
	
	/**
	 * Immutable pair: the key decides what a click opens in QihooWalletWindow, and the label is
	 * the text shown.
	 */
	public static class Item{
		private String key;
		private String label;
		
		public Item(String key,String label){
			this.key = key;
			this.label = label;
		}
		
		public String getKey() {
			return key;
		}

		public String getLabel() {
			return label;
		}
		
	}
	
}
