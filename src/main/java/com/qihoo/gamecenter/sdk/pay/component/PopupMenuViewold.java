/*
 * Builds a 200dp-wide vertical list of payment-account actions in the top-left corner of a
 * transparent, full-size clickable layer. Dividers separate the rows. The constructor runs
 * initView, which makes the panel and fills it once from buildMenuItems. Each row tags itself with
 * its MenuItem2, and one shared listener uses that tag to hide the menu and pass the row key to
 * the item listener. Tapping the layer outside the panel also hides it, and hide notifies the
 * close listener first. Nothing in this class makes the menu visible again after initView hides
 * it.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.res.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayCheckUtils;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuViewold extends LinearLayout {
	private OnItemClickListener itemClickListener;
	private OnCloseListener closeListener;
	private Intent menuIntent;
	private Context context;
	private PayResources resources;
	/**
	 * Never assigned in this class, so it stays null and every reported badge count is 0.
	 */
	private TextView badgeView;
	private LinearLayout container;
	
	private PopupMenuViewold(Context context) {
		super(context);
	}
	
	public PopupMenuViewold(Context context, Intent menuIntent) {
		this(context);
		this.menuIntent = menuIntent;
		this.context = context;
		this.resources = PayResources.getInstance(context);
		// Runs after the fields are set, because the rows use context and resources.
		initView();
	}	

	private void initView() {
		setClickable(true);
		setGravity(Gravity.LEFT | Gravity.TOP);
		setBackgroundColor(0x00000000);
		setVisibility(View.GONE);
		
		// Taps on the transparent layer outside the panel close the menu.
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		
		container = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(DisplayUtil.dpToPx(context, 200), ViewGroup.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(lp);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);
		this.resources.applyBackground(container, 0xc00000a7);
		addView(container);
		
		populateItems();
	}
	
	/**
	 * 创建菜单项视图
	 */
	private View createItemView(MenuItem2 it, RelativeLayout.LayoutParams lpLabel) {
		// The state background changes the row's look when pressed. The row's tag is what the
		// click listener reads back.
		RelativeLayout frame = new RelativeLayout(context);
		frame.setOnClickListener(clickListener);
		frame.setTag(it);
		this.resources.applyStateBackground(frame, 0, 
				0x1a000000, 
				0x1a000000);
		
		TextView tv = new TextView(context);
		tv.setText(it.getLabel());
		// Every label gets the same LayoutParams instance, which populateItems creates once.
		tv.setLayoutParams(lpLabel);	
		tv.setTextColor(0xff333333);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(context, 16));
		tv.setGravity(Gravity.CENTER);
		frame.addView(tv);
			
		return frame;
	}

	private void populateItems() {
		List items = buildMenuItems();
		// A null or empty list leaves the panel's current children in place.
		if (items != null && !items.isEmpty()) {
			container.removeAllViews();
			
			// All rows share one 45dp-high LayoutParams.
			LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					DisplayUtil.dpToPx(context, 45));
			RelativeLayout.LayoutParams lpLabel = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			lpLabel.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			
			for (MenuItem2 item : (List<MenuItem2>) items) {
				if (item == null) continue;
				View view = createItemView(item, lpLabel);
				container.addView(view, lp);
				// The BANK row gets no divider below it. BANK is the last entry buildMenuItems
				// adds, so no divider ever trails the list. The match is case-sensitive.
				if (!item.key.equals(PopupMenuViewold.MenuItem2.BANK)) {
					container.addView(createDivider());
				}
			}
		}
	}
	
	private View createDivider() {
		ImageView imageView = new ImageView(context);
		// The divider is a full-width view 1dp high.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 1));
		imageView.setLayoutParams(lp);
		this.resources.applyBackground((View) imageView, 0x400000a6);
		return imageView;
	}

	/**
	 * 菜单项点击监听器
	 */
	private MenuItemClickListener clickListener = new MenuItemClickListener();
	
	private class MenuItemClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The menu hides first, so the close listener runs before onItemClick.
			hide();
			MenuItem2 key = (MenuItem2) v.getTag();
			
			if (itemClickListener != null) {
				String mkey = null;
				if (key != null) {
					mkey = key.getKey();
					if(mkey.equalsIgnoreCase(MenuItem2.SERVICE)) {
						badgeView.setVisibility(View.GONE);
						Intent intent  = new Intent("action_no_new_service_message");
						intent.putExtra("packagename", context.getPackageName());
						context.sendBroadcast(intent);
						SystemMessageManager.getInstance(context).setHasNewMessage(false);
					}
						
				}
				
				// badgeView is null in this class, so this stays 0.
				int badgeNo = 0;
				if (badgeView != null) {
					badgeNo = (Integer) badgeView.getTag();
				}
				itemClickListener.onItemClick(mkey, badgeNo);
			}
		}
		
	}
	
	/**
	 * 设置菜单项监听器
	 * @param listener
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}
	
	public void setOnCloseListener(OnCloseListener listener) {
		this.closeListener = listener;
	}
	
	public void hide() {
		// The close listener is notified on every call, even when the menu is already hidden.
		if (closeListener != null)
			closeListener.onClose();
		setVisibility(View.GONE);
	}

	public interface OnItemClickListener {
		public void onItemClick(String key, int badgeNo);
	}
	
	public interface OnCloseListener {
		public void onClose();
	}
	
	/**
	 * The order is alipay, record, then phone and pay-password only while no phone is bound, and
	 * bank last. The pay-password row also needs the feature enabled.
	 */
	public List buildMenuItems() {
		List items = new ArrayList();
		
		items.add(new MenuItem2(MenuItem2.ZFBDK, StringResources.getString(StringKey.manage_zfb_dk)));
		items.add(new MenuItem2(MenuItem2.RECORD, "交易记录"));
		if(!AccountInfo.isPhoneBound()) {
			items.add(new MenuItem2(MenuItem2.PHONE, StringResources.getString(StringKey.manage_bind_phone_num)));
			if(PayCheckUtils.isPayPasswordEnabled())
				items.add(new MenuItem2(MenuItem2.PAYPWD, "手机支付密码管理"));
		}

		items.add(new MenuItem2(MenuItem2.BANK, StringResources.getString(StringKey.manage_bind_bank_card)));
		
		return items;
	}
	
	public static class MenuItem2 {
		public static final String ZFBDK = "zfbdk";
		public static final String RECORD = "record";
		public static final String BANK = "bank";
		public static final String SERVICE = "service";
		public static final String PAYPWD = "paypwd";
		public static final String PHONE = "phone";
		
		/**
		 * Keys are the constants above. Row handling compares them to SERVICE ignoring case and to
		 * BANK exactly.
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

}
