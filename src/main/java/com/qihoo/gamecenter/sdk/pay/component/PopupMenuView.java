/*
 * Builds a menu of payment-account actions that rises from the bottom of a full-size dimmed
 * overlay and reports which row was tapped. The constructor runs initView, which makes the list
 * container and fills it with one row per entry from buildMenuItems. Each row carries its
 * MenuItem2 as a tag, so one shared click listener can read its key. Tapping the dim area or any
 * row hides the menu and notifies the close listener, and a row tap then goes to the item listener
 * with a badge count. show() refreshes the customer-service badge from SystemMessageManager before
 * the menu becomes visible.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.res.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayCheckUtils;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.support.config.PageUrlProvider;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 从底部弹出选择列表
 */
public class PopupMenuView extends LinearLayout {
	/**
	 * Receives row taps. While it is null a row tap only hides the menu, and none of the service
	 * or statistics side effects run.
	 */
	private OnItemClickListener itemClickListener;
	private OnCloseListener closeListener;
	private Intent menuIntent;
	private Context context;
	private PayResources resources;
	/**
	 * Created only in createItemView for the service row, so it stays null when that row is not in
	 * the list. Its tag holds the Integer count read on click.
	 */
	private TextView badgeView;
	/**
	 * Chooses 45dp rows instead of 50dp in populateItems.
	 */
	private boolean compact = false; // 紧凑模式
	private LinearLayout container;
	
	private PopupMenuView(Context context) {
		super(context);
	}
	
	/**
	 * 创建菜单
	 */
	public PopupMenuView(Context context, Intent menuIntent, boolean compactMode) {
		this(context);
		this.menuIntent = menuIntent;
		this.context = context;
		this.resources = PayResources.getInstance(context);
		this.compact = compactMode;
		// Must run last, because initView and the rows it builds read context and resources.
		initView();
	}	

	private void initView() {
		setClickable(true);
		setGravity(Gravity.BOTTOM);
		setBackgroundColor(0x40000000);
		// The menu starts hidden and only appears through show().
		setVisibility(View.GONE);
		
		// Taps on the overlay outside the list land here and close the menu.
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		
		container = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(lp);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);
		container.setBackgroundColor(0xfff4f4f4);
		// Being clickable, the container takes taps that fall on it between rows, so they do not
		// reach the overlay listener and close the menu.
		container.setClickable(true);
		addView(container);
		
		populateItems();
	}
	
	/**
	 * 创建菜单项视图
	 */
	private View createItemView(MenuItem2 it) {
		// The frame's gray background shows only through a 1px padding strip, which acts as a
		// separator line. It sits above the cancel row and below every other row.
		RelativeLayout frame = new RelativeLayout(context);
		frame.setBackgroundColor(Color.LTGRAY);
		frame.setOnClickListener(clickListener);
		// MenuItemClickListener reads this tag to learn which row was tapped.
		frame.setTag(it);
		if (it.key.equalsIgnoreCase("cancel")){
			frame.setPadding(0, 1, 0, 0);
		}else{
			frame.setPadding(0, 0, 0, 1);
		}
		
		RelativeLayout.LayoutParams lpLabel = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		lpLabel.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		TextView tv = new TextView(context);
		tv.setText(it.getLabel());
		tv.setLayoutParams(lpLabel);
		
		tv.setTextColor(0xff333333);
		this.resources.applyStateBackground(tv, 0xfff8f8f8, Color.LTGRAY, Color.LTGRAY);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(context, 16));
		tv.setGravity(Gravity.CENTER);
		frame.addView(tv);
		
		// Only the service row gets a badge, and badgeView points to the last one made.
		if (MenuItem2.SERVICE.equalsIgnoreCase(it.getKey())) { // client服务
			// 添加数字徽章提示
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					DisplayUtil.dpToPx(context, 18), DisplayUtil.dpToPx(context, 18));
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			lp.rightMargin = DisplayUtil.dpToPx(context, 15);
			badgeView = new TextView(context);
			badgeView.setLayoutParams(lp);
			badgeView.setGravity(Gravity.CENTER);
			badgeView.setTextColor(Color.WHITE);
			badgeView.setVisibility(View.GONE);
			// The count starts at 0. Only updateBadge raises it.
			badgeView.setTag(0);
			badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(context, 8));
			this.resources.applyBackground(badgeView, 0x40000055);	
			frame.addView(badgeView);
		}
		
		return frame;
	}
	
	private void populateItems() {
		List items = buildMenuItems();
		// A null or empty list leaves the container's current rows in place.
		if (items != null && !items.isEmpty()) {
			container.removeAllViews();
			
			// For example, with compact true each row is dpToPx(45) tall, and both the normal and
			// cancel params get that height.
			int itemHeight = (this.compact) ? 45 : 50;
			LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					DisplayUtil.dpToPx(context, itemHeight));
			LayoutParams lpCancel = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					DisplayUtil.dpToPx(context, itemHeight));
			// The cancel row gets a 10dp gap above it, which sets it apart from the action rows.
			lpCancel.topMargin = DisplayUtil.dpToPx(context, 10);
			for (MenuItem2 item : (List<MenuItem2>) items) {
				if (item == null) continue;
				// One LayoutParams object is shared by every non-cancel row.
				LayoutParams lpItem = lp;
				if (item.key.equalsIgnoreCase("cancel")){
					lpItem = lpCancel;
				}
				View view = createItemView(item);
				container.addView(view, lpItem);
			}
		}
	}

	/**
	 * 菜单项点击监听器
	 */
	private MenuItemClickListener clickListener = new MenuItemClickListener();
	
	private class MenuItemClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Hiding comes first, so the close listener always fires before onItemClick.
			hide();
			MenuItem2 key = (MenuItem2) v.getTag();
			
			if (itemClickListener != null) {
				String mkey = null;
				if (key != null) {
					mkey = key.getKey();
					// Tapping the service row hides the badge, broadcasts the no-new-message
					// action with this package name, and clears the manager's flag. The next
					// show() then keeps the badge hidden.
					if(mkey.equalsIgnoreCase(MenuItem2.SERVICE)) {
						badgeView.setVisibility(View.GONE);
						Intent intent  = new Intent("action_no_new_service_message");
						intent.putExtra("packagename", context.getPackageName());
						context.sendBroadcast(intent);
						SystemMessageManager.getInstance(context).setHasNewMessage(false);
					}	
				}
				
				// The count is the tag updateBadge last set: 0 until a new message has been seen,
				// 1 after. The service tap above hides the badge but leaves this tag alone.
				int badgeNo = 0;
				if (badgeView != null) {
					badgeNo = (Integer) badgeView.getTag();
				}
				itemClickListener.onItemClick(mkey, badgeNo);
				// The statistics event for this row is sent after the item listener has run.
				if(MenuItem2.ZFBDK.equalsIgnoreCase(mkey)){
					StatReporter.onEvent(context, "360sdk_pay_alipay_daikou_popupmenu_click");
				}
			}
		}	
	}
	
	/**
	 * @param listener 设置菜单项监听器
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}
	
	public void setOnCloseListener(OnCloseListener listener) {
		this.closeListener = listener;
	}
	
	/**
	 * The close listener is called on every hide, even when the menu is already hidden.
	 */
	public void hide() {
		if (closeListener != null)
			closeListener.onClose();
		setVisibility(View.GONE);
	}
	
	public void show() {
		// The badge is refreshed before each appearance, so it follows the manager's current flag.
		updateBadge();
		setVisibility(View.VISIBLE);
	}
	
	public interface OnItemClickListener {
		public void onItemClick(String key, int badgeNo);
	}
	
	public interface OnCloseListener {
		public void onClose();
	}
	
	/**
	 * Returns a new list on each call. Bank and alipay rows come first. The phone row appears only
	 * while no phone is bound, and the pay-password row also needs the password feature enabled.
	 * The record row always appears, the service row only when its page is enabled, and cancel is
	 * always last.
	 */
	public List buildMenuItems() {
		List items = new ArrayList();
		
		items.add(new MenuItem2(MenuItem2.ZFBDK, StringResources.getString(StringKey.manage_zfb_dk)));
		items.add(new MenuItem2(MenuItem2.BANK, StringResources.getString(StringKey.manage_bind_bank_card)));
		if (!AccountInfo.isPhoneBound()) {
			items.add(new MenuItem2(MenuItem2.PHONE, StringResources.getString(StringKey.manage_bind_phone_num)));
			if (PayCheckUtils.isPayPasswordEnabled()) {
				items.add(new MenuItem2(MenuItem2.PAYPWD, "手机支付密码"));
			}
		}
        items.add(new MenuItem2(MenuItem2.RECORD, "交易记录"));
        
        if (PageUrlProvider.isServiceEnabled(context))
			items.add(new MenuItem2(MenuItem2.SERVICE, "客户服务"));
        
		items.add(new MenuItem2(MenuItem2.CANCEL, "取消"));
		
		return items;
	}
	
	public static class MenuItem2 {
		public static final String ZFBDK = "zfbdk";
		public static final String RECORD = "record";
		public static final String BANK = "bank";
		public static final String SERVICE = "service";
		public static final String PAYPWD = "paypwd";
		public static final String PHONE = "phone";
		public static final String CANCEL = "cancel";
		/**
		 * Keys are matched against the constants above, always ignoring case.
		 */
		private String key;
		private String label;
		
		public MenuItem2(String key, String label) {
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
	
	private void updateBadge() {
		// 未添加客户服务项时没有徽章
		if (badgeView == null) {
			return;
		}
		// When a new message exists the badge shows as an empty-text dot and the count becomes 1.
		// Otherwise the badge is only hidden and the count keeps its value.
		if (SystemMessageManager.getInstance(context).hasNewMessage()) {
			badgeView.setTag(1);
			badgeView.setText("");
			badgeView.setVisibility(View.VISIBLE);
		} else {
			badgeView.setVisibility(View.GONE);
		}
	}
}
