/*
 * Shows a raw List of strings as single-line TextView rows in a ListView, building each row in
 * code rather than inflating a layout. Rows are recycled through convertView, and only their text
 * is reset. getItem and getView both go through getItemText, which returns null for an
 * out-of-range position instead of throwing.
 */
package com.qihoo.gamecenter.sdk.support.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

import java.util.List;

public class TextListAdapter extends BaseAdapter {
	private Context context;
	private List items;
	
	public TextListAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}
		
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return null != items ? items.size() : 0;
	}

	public String getItemText(int position) {
		String text = null;
		if (null != items) {
			int size = items.size();
			if (size > 0 && position >= 0 && position < size) {
				// The cast assumes String elements; any other element type throws
				// ClassCastException here.
				text = (String)items.get(position);
			}
		}
		
		return text;
	}
	
	public Object getItem(int position) {
		return getItemText(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = null;
		
		if (null == convertView) {
			view = (TextView)createItemView();
		} else {
			// A recycled view is assumed to come from createItemView, so it keeps its styling and
			// only its text changes.
			view = (TextView)convertView;
		}
		
		view.setText(getItemText(position));
			
		return view;
	}
	
	private View createItemView() {
		 TextView view = new TextView(context);
		 view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				 DisplayUtil.dip2px(context, 43)));  		  
		 view.setSingleLine(true);  //设置单行
		 view.setTextColor(0xFF333333);  //设置文字颜色为深黑色 
		 view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 13.7f));               	 
		 view.setPadding(DisplayUtil.dip2px(context, 15), 0, DisplayUtil.dip2px(context, 15), 0); 
		 // Long text is cut in the middle, keeping its start and end visible.
		 view.setEllipsize(TextUtils.TruncateAt.MIDDLE);  
		 view.setGravity(Gravity.CENTER_VERTICAL);
		
		return view;
	}
}
