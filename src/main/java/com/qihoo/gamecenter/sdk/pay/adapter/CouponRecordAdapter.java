package com.qihoo.gamecenter.sdk.pay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.Coupon;

import java.util.ArrayList;

/**
 * The rows of a coupon list: amount, name and the order amount it needs (yuan), its expiry; in pay
 * mode (the coupon picker) a check box shows whether it is the one chosen.
 */
public class CouponRecordAdapter extends BaseAdapter {
	private final Context context;
	private final boolean payMode;
	/**
	 * Holds Coupon items; getView casts each one.
	 */
	private ArrayList data = new ArrayList();

	public CouponRecordAdapter(Context context, boolean payMode) {
		this.context = context;
		this.payMode = payMode;
	}

	public void setData(ArrayList data) {
		// Null becomes an empty list, so getCount still works.
		this.data = data == null ? new ArrayList() : data;
		notifyDataSetChanged();
	}

	public ArrayList getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Whole yuan, with the fen part dropped: "1999" gives "19". Null or a non-number gives "0".
	 */
	private static String yuan(String fen) {
		try {
			return String.valueOf(Long.parseLong(fen) / 100);
		} catch (NumberFormatException e) {
			return "0";
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Coupon coupon = (Coupon) data.get(position);
		// A new row is built on every call; convertView is not reused.
		LinearLayout row = new LinearLayout(context);
		row.setPadding(16, 16, 16, 16);
		TextView amount = new TextView(context);
		amount.setText(yuan(coupon.getAmount()) + "元");
		amount.setTextColor(Color.RED);
		row.addView(amount, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView text = new TextView(context);
		text.setText(coupon.getName() + " 满" + yuan(coupon.getLimit()) + "元可用 " + coupon.getExpireTime());
		text.setTextColor(Color.DKGRAY);
		text.setPadding(16, 0, 0, 0);
		row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		if (payMode) {
			CheckBox check = new CheckBox(context);
			check.setChecked(coupon.isChecked());
			// Neither clickable nor focusable, so taps reach the list item instead of toggling the
			// box; the box only mirrors isChecked.
			check.setClickable(false);
			check.setFocusable(false);
			row.addView(check, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		return row;
	}
}
