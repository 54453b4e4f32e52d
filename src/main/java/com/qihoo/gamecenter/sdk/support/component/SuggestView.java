/*
 * Builds a panel with a tip title, a one-pixel line and a list of suggestion strings. Tapping an
 * item copies its text into the target TextView and hides the panel. The list reads from an
 * ArrayList wrapped by a TextListAdapter. The panel starts GONE, and this class itself only ever
 * hides it.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.adapter.TextListAdapter;
import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;

import java.util.ArrayList;
import java.util.List;

public class SuggestView extends LinearLayout {

	private DrawableLoader skinManager;

	private TextView targetView;
	/**
	 * The adapter is built over this same list instance.
	 */
	private List suggestions;
	private TextListAdapter adapter;

	public SuggestView(Context context, TextView targetView) {
		super(context);

		// Loads the skin and builds every child immediately, so the view is complete once the
		// constructor returns.
		setTargetView(targetView);
	}

	private void setTargetView(TextView targetView) {
		this.targetView = targetView;
		this.skinManager = DrawableLoader.getInstance(getContext());
		initView();
	}

	@SuppressWarnings("unchecked")
	private void initView() {
		setOrientation(VERTICAL);
		setBackgroundDrawable(this.skinManager
				.getDrawable(-1073741762));
		setVisibility(View.GONE);

		// An empty click listener makes the panel consume taps, so they do not fall through to
		// views beneath it.
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		TextView titleView = new TextView(getContext());
		titleView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(getContext(), 25)));
		titleView.setText(StringResources
				.getString(StringResources.StringKey.suggest_name_tips));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(getContext(), 13.7F));
		titleView.setPadding(DisplayUtil.dpToPx(getContext(), 15), 0, 0, 0);
		titleView.setBackgroundColor(-24);
		titleView.setTextColor(-1810350);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		addView(titleView);

		View line = new View(getContext());
		line.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1));
		line.setBackgroundColor(-4737097);
		addView(line);

		ListView list = new ListView(getContext());
		list.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Created once here and handed to the adapter. Later changes to the suggestions go through
		// this reference.
		this.suggestions = new ArrayList();
		this.adapter = new TextListAdapter(getContext(), this.suggestions);
		list.setAdapter(this.adapter);
		list.setDivider(new ColorDrawable(-4737097));
		list.setDividerHeight(1);
		// Header and footer dividers are turned off, so only the 1px lines between items are
		// drawn.
		list.setHeaderDividersEnabled(false);
		list.setFooterDividersEnabled(false);
		list.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				// Reads the text of the tapped row through the adapter, writes it into the target
				// if there is one, then hides the panel.
				String name = SuggestView.this.adapter
						.getItemText(position);
				if (SuggestView.this.targetView != null) {
					SuggestView.this.targetView.setText(name);
				}
				SuggestView.this.setVisibility(View.GONE);
			}
		});
		addView(list);
	}
}
