/*
 * Backs a list view of system messages with rows built in code, where at most one row at a time is
 * expanded to show its content and an action link. A message counts as read if its key is in
 * readKeys, its own isRead flag is set, or SystemMessageManager reports it read, and getView
 * copies that result into the message object. Tapping a row toggles the selection and marks the
 * message read, and the listener hears about reads and action clicks. The add, clear and set
 * methods do not refresh the list, so callers must call notifyDataSetChanged afterwards.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MessageAdapter  extends BaseAdapter {
	final private Context context;
	final private MessageActionListener listener;

	/**
	 * Row order follows insertion order, and getView indexes straight into this list.
	 */
	private List<SystemMessage> messages = new ArrayList<SystemMessage>();
	/**
	 * Key of the single expanded row, or null when every row is collapsed.
	 */
	private String selectedKey;
	/**
	 * Keys marked read while this adapter has been in use; getView checks this set before asking
	 * SystemMessageManager.
	 */
	private HashSet readKeys = new HashSet();

	public MessageAdapter(Context context, MessageActionListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Appends to the current list without refreshing the view.
	 */
	public void addMessages(List msgs) {
		messages.addAll(msgs);
	}

	public void clearMessages() {
		messages.clear();
	}

	/**
	 * Selecting a key also counts it as read, but no onMessageRead callback is sent and the list
	 * is not refreshed.
	 */
	public void setSelectedKey(String key) {
		selectedKey = key;
		readKeys.add(selectedKey);
	}

	public String getSelectedKey() {
		return selectedKey;
	}

	/**
	 * Only adds keys to readKeys. Each message's isRead flag changes on its next bind in getView,
	 * and no onMessageRead callbacks are sent.
	 */
	public void markAllAsRead() {
		for (SystemMessage m : messages) {
			if (!m.isRead) {
				readKeys.add(m.key);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live set, so changes made by the caller affect how rows are shown.
	 */
	public HashSet getReadKeys() {
		return readKeys;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * The position doubles as the id, so ids shift when messages are added or cleared.
	 */
	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		MessageAdapter.ViewHolder holder;
		// A recycled row already holds its ViewHolder in its tag, so the child lookups run once
		// per created row.
		if (null == convertView) {
			holder = new MessageAdapter.ViewHolder();
			convertView = createItemView(context);
			holder.bindViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MessageAdapter.ViewHolder) convertView.getTag();
		}

		// Resolves read state in order: readKeys first, then SystemMessageManager. Once isRead is
		// true it stays true on that message object.
		final String key = messages.get(index).key;
		if (readKeys.contains(key)) {
			messages.get(index).isRead = true;
		} else {
			if (SystemMessageManager.getInstance(context).isRead(key)) {
				messages.get(index).isRead = true;
			}
		}

		boolean isRead = messages.get(index).isRead;

		// The expanded row shows the content and an underlined action label. A detail URL takes
		// priority over a share_id extra, and with neither the label is hidden.
		if (key.equals(selectedKey)) {
			holder.titleView.setTextColor(0xFFEA6400);
			holder.timeView.setTextColor(0xFFFF6C00);
			holder.contentView.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(messages.get(index).detailUrl)) {
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView.setText(Html.fromHtml("<u>查看详情</u>"));
			} else if (!TextUtils.isEmpty(messages.get(index).getExtra("share_id"))) {
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView.setText(Html.fromHtml("<u>立即分享</u>"));
			} else {
				holder.actionView.setVisibility(View.GONE);
			}
			holder.contentView.setText(messages.get(index).content);
			// 0x19FF6C00 is the same orange at low alpha, which tints the expanded row. Collapsed
			// rows are set to fully transparent and so drop the white drawable set in
			// createItemView.
			holder.rootView.setBackgroundColor(0x19FF6C00);
		} else {
			// Collapsed rows use the title color to tell messages apart: darker for unread,
			// lighter grey for read.
			holder.timeView.setTextColor(0xFFCCCCCC);

			if (isRead) {
				holder.titleView.setTextColor(0xFF999999);
			} else {
				holder.titleView.setTextColor(0xFF333333);
			}
			holder.contentView.setVisibility(View.GONE);
			holder.actionView.setVisibility(View.GONE);
			holder.rootView.setBackgroundColor(0x0);
		}

		holder.titleView.setText(messages.get(index).title);
		holder.timeView.setText(messages.get(index).time);

		// The listener is set again on every bind because recycled rows would otherwise keep a
		// handler for another index. It uses the same detail-then-share priority as the label.
		holder.actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SystemMessage msg = messages.get(index);
				if (!TextUtils.isEmpty(msg.detailUrl)) {
					if (listener != null) {
						listener.onDetailClick(msg.detailUrl);
					}
					QHStatDo.event(context, "360sdk_system_message_detail_button_click", null);
				} else if (!TextUtils.isEmpty(msg.getExtra("share_id"))) {
					if (listener != null) {
						String shareId = msg.getExtra("share_id");
						String slot = msg.getExtra("slot");
						listener.onShareClick(shareId, slot);
					}
					QHStatDo.event(context, "360sdk_system_message_share_button_click", null);
				}
			}
		});

		// Row tap toggles selection. Example: tapping unread message A sets selectedKey to A, adds
		// A to readKeys and sends onMessageRead("A"). Tapping A again sets selectedKey to null and
		// sends no callback.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean needNotifyCallback = false;
				SystemMessage msg = messages.get(index);

				if (!TextUtils.isEmpty(selectedKey) && selectedKey.equals(key)) {
					selectedKey = null;
				} else {
					selectedKey = key;
					// The callback fires only the first time a message becomes read. A message
					// already read per isRead or readKeys produces no event.
					if (!readKeys.contains(key) && !msg.isRead) {
						needNotifyCallback = true;
						readKeys.add(key);
					}
					if (!TextUtils.isEmpty(msg.detailUrl)) {
						QHStatDo.event(context, "360sdk_system_message_detail_button_show", null);
					} else if (!TextUtils.isEmpty(msg.getExtra("share_id"))) {
						QHStatDo.event(context, "360sdk_system_message_share_button_show", null);
					}
				}

				// Refreshes the rows before onMessageRead runs, so the new selection and read
				// colors are shown.
				notifyDataSetChanged();

				if (needNotifyCallback && listener != null) {
					listener.onMessageRead(key);
				}
			}
		});
		return convertView;
	}

	/**
	 * Holds the five child views of one row, so getView does not need to search the tree on every
	 * bind.
	 */
	private class ViewHolder {
		public TextView titleView;
		public TextView contentView;
		public TextView timeView;
		public LinearLayout rootView;
		public TextView actionView;

		/**
		 * These ids must match the setId values in createItemView. Id 1000004 is the row root
		 * itself, which findViewById returns when it is called on that view.
		 */
		public void bindViews(View v) {
			titleView = (TextView)v.findViewById(1000001);
			contentView = (TextView)v.findViewById(1000002);
			timeView = (TextView)v.findViewById(1000003);
			rootView = (LinearLayout)v.findViewById(1000004);
			actionView = (TextView)v.findViewById(1000005);
		}
	}

	public static abstract interface MessageActionListener {
		public abstract void onMessageRead(String key);

		public abstract void onDetailClick(String url);

		public abstract void onShareClick(String shareId, String slot);
	}

	/**
	 * Builds one row: a vertical root holding a header line (title and time), a content text, an
	 * action text and a one-pixel divider.
	 */
	private View createItemView(Context context) {
		LinearLayout rootView = new LinearLayout(context);
		rootView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setId(1000004);
		rootView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		int p = DisplayUtil.dpToPx(context, 15.0F);
		// The bottom padding is zero, so the divider's top margin sets the spacing at the bottom
		// of the row.
		rootView.setPadding(p, p, p, 0);

		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llLayoutParams.bottomMargin = DisplayUtil.dpToPx(context, 10.5F);
		ll.setLayoutParams(llLayoutParams);
		ll.setOrientation(LinearLayout.HORIZONTAL);

		TextView tv = new TextView(context);
		tv.setId(1000001);
		// Zero width with weight 1 lets the title take whatever width the time text leaves, and
		// ellipsize long titles at the end.
		LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 0.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
		tvLayoutParams.weight = 1.0f;
		tvLayoutParams.gravity = 19;
		tv.setLayoutParams(tvLayoutParams);

		tv.setIncludeFontPadding(false);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.context, 16.0F));
		tv.setTextColor(0xFF333333);

		ll.addView(tv);

		tv = new TextView(context);
		tv.setId(1000003);
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvParams.gravity = 21;
		tvParams.rightMargin = DisplayUtil.dpToPx(context, 10.0F);
		tv.setLayoutParams(tvParams);
		tv.setIncludeFontPadding(false);
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.context, 12.0F));
		tv.setTextColor(0xFFCCCCCC);

		ll.addView(tv);
		rootView.addView(ll);

		tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tv = new TextView(context);
		tv.setId(1000002);
		tv.setLayoutParams(tvParams);
		tv.setIncludeFontPadding(false);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.context, 14.0F));
		tv.setTextColor(0xFFFF6C00);

		rootView.addView(tv);
		TextView contentView = tv;

		tv = new TextView(context);
		tv.setId(1000005);
		// Gives the action text separate background drawables per state; only the middle one is a
		// visible grey tint.
		DrawableLoader.getInstance(context)
				.setStateBackground(tv, new ColorDrawable(0x0), new ColorDrawable(0x19999999), new ColorDrawable(0x0));
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnParams.gravity = 5;
		btnParams.rightMargin = DisplayUtil.dpToPx(context, 14.0F);
		tv.setLayoutParams(btnParams);

		int ph = DisplayUtil.dpToPx(context, 10.0F);
		int pv = DisplayUtil.dpToPx(context, 3.0F);
		contentView.setIncludeFontPadding(false);
		tv.setPadding(ph, pv, ph, pv);
		tv.setTextColor(0xFFFF6C00);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 12.0F));
		tv.setText(Html.fromHtml("<u>查看详情</u>"));
		rootView.addView(tv);

		ImageView divider = new ImageView(context);
		// The divider is a fixed one pixel high, not scaled by density.
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		dividerParams.topMargin = DisplayUtil.dpToPx(context, 4.5F);
		divider.setLayoutParams(dividerParams);
		divider.setScaleType(ImageView.ScaleType.FIT_XY);
		divider.setImageDrawable(new ColorDrawable(0xFFE6E6E6));
		rootView.addView(divider);
		return rootView;
	}
}
