package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The amounts to pick from (fen), in rows of a number of columns, each shown in yuan with the unit.
 * A tap picks the amount and tells the listener.
 */
public class PayAmountSelectorGrid extends LinearLayout {
	public interface OnAmountSelectedListener {
		void onAmountSelected(String value);
	}

	private final Activity activity;
	private String unit = "";
	private String selectedValue;
	private OnAmountSelectedListener listener;

	public PayAmountSelectorGrid(Activity activity) {
		super(activity);
		this.activity = activity;
		setOrientation(VERTICAL);
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setOnAmountSelectedListener(OnAmountSelectedListener listener) {
		this.listener = listener;
	}

	/** The amounts, the one picked at first, and the columns of a row. */
	public void setDataArray(String[] values, String defaultValue, int columns) {
		removeAllViews();
		// The default counts as picked even when no value matches it.
		selectedValue = defaultValue;
		LinearLayout row = null;
		for (int i = 0; values != null && i < values.length; i++) {
			// A new row starts every `columns` buttons: 5 values in 3 columns make rows of 3 and
			// 2.
			if (i % columns == 0) {
				row = new LinearLayout(activity);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			final String value = values[i];
			Button button = new Button(activity);
			// Values are fen, shown in whole yuan: "5000" with unit "元" shows "50元". Every value
			// must parse as a long.
			button.setText(Long.parseLong(value) / 100 + unit);
			button.setSelected(value.equals(defaultValue));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedValue = value;
					// Every button in every row is cleared except the tapped one, so only one
					// stays picked across rows.
					for (int r = 0; r < getChildCount(); r++) {
						LinearLayout each = (LinearLayout) getChildAt(r);
						for (int c = 0; c < each.getChildCount(); c++) {
							each.getChildAt(c).setSelected(each.getChildAt(c) == v);
						}
					}
					if (listener != null) {
						listener.onAmountSelected(value);
					}
				}
			});
			// Weight 1 on zero width makes a row's buttons share its width evenly, so a short last
			// row has wider buttons.
			row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
	}

	public String getSelectedValue() {
		return selectedValue;
	}
}
