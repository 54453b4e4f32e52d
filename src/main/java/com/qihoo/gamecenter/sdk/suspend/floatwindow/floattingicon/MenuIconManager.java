package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;
import com.qihoo.gamecenter.sdk.suspend.menu.model.MenuData;

import java.util.ArrayList;
import java.util.List;

/**
 * The float menu's first row, beside the icon: the first ROW_SIZE items, then "more" when there
 * are others. It opens at once and closes one item per step, the one farthest from the icon first.
 */
public class MenuIconManager extends FrameLayout {
	/**
	 * MoreMenuIconManager starts at this index, so both rows must use the same value or items
	 * repeat or go missing.
	 */
	static final int ROW_SIZE = 4;
	static final int ITEM_ICON = 0x04000103;

	private final LinearLayout row;
	protected final List<View> itemViews = new ArrayList<View>();
	private int shown = 0;
	/**
	 * Stays 51, open to the right, until setAniType is called.
	 */
	private int aniType = 51;
	/**
	 * Stays 0 until measureWidth runs; opening before that leaves no room for the icon.
	 */
	private int iconWidth = 0;

	public MenuIconManager(Context context) {
		super(context);
		row = new LinearLayout(context);
		row.setBackgroundColor(0xcc333333);
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void init(FloatingIconManager manager, List menuItems, FloatingIconListener.MenuItem more,
			FloatingIconListener itemListener, FloatingIconListener moreListener) {
		for (int i = 0; i < menuItems.size() && i < ROW_SIZE; i++) {
			addItem((FloatingIconListener.MenuItem) menuItems.get(i), itemListener);
		}
		// "More" is shown only when a fifth item exists; with exactly four items there is none.
		if (menuItems.size() > ROW_SIZE && more != null) {
			addItem(more, moreListener);
		}
	}

	protected void addItem(final FloatingIconListener.MenuItem item, final FloatingIconListener listener) {
		LinearLayout view = new LinearLayout(getContext());
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER);
		ImageView icon = new ImageView(getContext());
		DrawableLoader loader = DrawableLoader.getInstance(getContext());
		// The default art is set first, so it shows while the URL loads or when there is no URL.
		loader.setImageResource(icon, ITEM_ICON);
		// getIconUrl gives "" when absent, never null, so a length check is enough.
		if (item.data instanceof MenuData && ((MenuData) item.data).getIconUrl().length() > 0) {
			loader.loadImage(icon, ((MenuData) item.data).getIconUrl(), ITEM_ICON, ITEM_ICON, ITEM_ICON);
		}
		// Zero height with weight 1, so the icon takes whatever height the title leaves.
		view.addView(icon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f));
		TextView title = new TextView(getContext());
		title.setText(item instanceof FloatingIconListener.MenuItem2 ? ((FloatingIconListener.MenuItem2) item).text : item.name);
		title.setTextColor(Color.WHITE);
		title.setTextSize(10);
		view.addView(title);
		// Only a MenuItem2 can be disabled; plain items are always enabled.
		view.setEnabled(!(item instanceof FloatingIconListener.MenuItem2) || ((FloatingIconListener.MenuItem2) item).enabled);
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onMenuClick(item);
			}
		});
		// itemViews keeps row order, which stepClose relies on to pick the farthest item.
		itemViews.add(view);
		row.addView(view);
	}

	/** The row's width for items as wide as the icon. */
	public int measureWidth(int iconHeight, int iconWidth) {
		this.iconWidth = iconWidth;
		for (View view : itemViews) {
			view.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconHeight));
		}
		// Example: 4 items plus "more" at 144 px each give 720 px. Call this before open() so the
		// padding knows the icon width.
		return itemViews.size() * iconWidth;
	}

	/** 51 the menu opens to the right of an icon docked left, 52 to the left of one docked right. */
	public void setAniType(int aniType) {
		this.aniType = aniType;
	}

	public void openLeft() {
		open();
	}

	public void openRight() {
		open();
	}

	private void open() {
		row.setGravity(aniType == 51 ? Gravity.LEFT : Gravity.RIGHT);
		// Leaves an icon-wide gap on the side the icon is docked, so the items start beside it.
		row.setPadding(aniType == 51 ? iconWidth : 0, 0, aniType == 51 ? 0 : iconWidth, 0);
		for (View view : itemViews) {
			view.setVisibility(View.VISIBLE);
		}
		// Every item becomes visible again, so a reopen during a close starts from full.
		shown = itemViews.size();
		setVisibility(View.VISIBLE);
	}

	public void stepClose() {
		// Extra steps after the row is closed do nothing.
		if (shown > 0) {
			shown--;
			// Type 51 hides from the last index, type 52 from index 0. Example: 5 items, type 52,
			// first step: shown 4, index 5-1-4 = 0.
			itemViews.get(aniType == 51 ? shown : itemViews.size() - 1 - shown).setVisibility(View.INVISIBLE);
		}
	}

	public boolean isClosedLeft() {
		// Both directions share the one counter.
		return shown == 0;
	}

	public boolean isClosedRight() {
		return shown == 0;
	}

	public void onClosed() {
		// Hidden items stay INVISIBLE and keep their width; only here does the whole row go.
		setVisibility(View.GONE);
	}

	/** The items have no tips or red points of their own. */
	public void hideTips() {
	}

	public void refreshRedPoint() {
	}
}
