/*
 * Backs a single-choice list over a string array. Each row is built in code as a padded
 * RelativeLayout with a single-line label and a right-aligned square icon, and rows are recycled
 * through a ViewHolder kept in the row's tag. The icon drawable depends on whether the row matches
 * selectedIndex, which setSelectedIndex changes before asking the list to redraw.
 */
package com.zentero.qcoinpay.payview.choice;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.resource.DrawableProvider;
import com.zentero.qcoinpay.utils.DisplayUtils;

public class ChoiceAdapter extends BaseAdapter{
	private Activity activity;
	private String[] items;
	/**
	 * Starts at 0, so the first row shows the selected icon until setSelectedIndex is called; a
	 * value outside the list leaves every row unselected.
	 */
	private int selectedIndex;
	private DrawableProvider drawer;
	
	public ChoiceAdapter (Activity act,String[] list){
		activity =act;
		items = list;
		drawer = DrawableProvider.getInstance(activity);
	}
	
	@Override
	public int getCount() {
		// A null array is treated as empty, so the list shows no rows.
		return items == null? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setSelectedIndex(int position){
		this.selectedIndex = position;
		// The redraw is needed because the selection only affects which icon getView applies.
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null){
			RelativeLayout layout = new RelativeLayout(activity);
			int pad = DisplayUtils.dpToPx(activity,10);
			layout.setPadding(pad,pad,pad,pad);
			int imageWidth = DisplayUtils.dpToPx(activity, 18.5f);
			TextView textView = new TextView(activity);
			textView.setTextColor(0xff333333);
			textView.setSingleLine();
			textView.setTextSize(14);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The right margin equals the icon's 18.5dp width, so long labels stop short of the
			// icon instead of running under it.
			lp.rightMargin = imageWidth;
			lp.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			layout.addView(textView, lp);
			
			ImageView imgView = new ImageView(activity);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(imageWidth,imageWidth);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
			lp2.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			layout.addView(imgView, lp2);
			
			convertView = layout;

			holder = new ViewHolder();
			holder.label = textView;
			holder.icon = imgView;
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// This also runs for recycled rows, so a reused view always gets the icon for its current
		// position.
		if (position == selectedIndex){
			drawer.applyDrawable((View) holder.icon, 1073741838);
		}else{
			drawer.applyDrawable((View) holder.icon, 1073741837);
		}
		holder.label.setText(items[position]);
		return convertView;
	}
	
	private class ViewHolder {
		public ImageView icon;
		public TextView label;
	}

}
