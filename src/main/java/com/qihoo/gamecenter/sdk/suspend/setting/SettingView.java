/*
 * Builds a modal-style settings panel inside an Activity: a translucent backdrop, an inset root
 * frame, and inside it a column with a title, dividers, three toggle rows and a filler that takes
 * the remaining height. A close icon sits in the root frame's top-right corner and finishes the
 * activity. Each toggle starts from the value BbsLauncher reports; a click flips it, writes the
 * new value back through BbsLauncher and, only when it was switched off, sends an event through
 * EventReporter. Building depends on iconSize being set before the body and close button are
 * created.
 */
package com.qihoo.gamecenter.sdk.suspend.setting;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.suspend.data.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;
import com.qihoo.gamecenter.sdk.suspend.common.EventReporter;

public class SettingView extends FrameLayout {
	/**
	 * Chooses the tighter vertical margins and wider horizontal margins in createRootParams.
	 */
	private boolean compact = false;
	private Activity activity = null;
	/**
	 * Pixel size of the close icon, set in createRootLayout. The body's margins are derived from
	 * it, so it must be set before createBody runs.
	 */
	private int iconSize = 0;
	
	/**
	 * Held as fields so each click listener can read the box's new state after it toggles.
	 */
	private SettingCheckbox loginCheckbox = null;
	private SettingCheckbox redPacketCheckbox = null;
	private SettingCheckbox speedUpCheckbox = null;
	
	public SettingView(Context context) {
		super(context);
	}
	
	/**
	 * The only constructor that stores the activity and builds content. Every builder returns null
	 * while activity is null.
	 */
	public SettingView(Activity activity, boolean compact){
		super(activity);
		this.activity = activity;
		this.compact = compact;
		init();
	}
	
	protected void init() {
		setupContent();
		refresh();
	}
	
	protected void setupContent() {
		// 初始化
		setBackgroundColor(0x40000000);
		
		// 创建布局
		View root = createRootLayout();
		if (root == null) {
			return;
		}
		this.addView(root);
	}
	
	protected void refresh() {
		if (activity == null) {
			return;
		}
	}
	
	/**
	 * If activity is null this returns null and setupContent adds nothing to the panel.
	 */
	protected View createRootLayout() {
		if (activity == null) {
			return null;
		}
		
		// Computed first, before createBody and createCloseButton read it.
		iconSize = DisplayUtil.dipToPx(activity, 28);
		
		FrameLayout root = new FrameLayout(activity);
		root.setLayoutParams(createRootParams());
		root.addView(createBody());
		root.addView(createCloseButton());
		return root;
	}
	
	/**
	 * Placed after the body in the same frame, so it is drawn over the body's top-right corner.
	 */
	private View createCloseButton() {
		if (activity == null) {
			return null;
		}
		
		ImageView btn = new ImageView(activity);
		LayoutParams params = new LayoutParams(iconSize, iconSize, Gravity.RIGHT|Gravity.TOP);
		btn.setLayoutParams(params);		
		DrawableLoader.getInstance(activity).setStateBackgroundResources(btn, 4194480, 4194481, 4194480);
		// Closing the panel means finishing the host activity.
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity == null) {
					return;
				}
				activity.finish();
			}
		});
		
		return btn;
	}
	
	/**
	 * The default margins are 5dp at the sides and 45dp at top and bottom. Compact mode changes
	 * them to 60dp and 15dp.
	 */
	private LayoutParams createRootParams() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.leftMargin = DisplayUtil.dipToPx(activity, 5);
		params.rightMargin = DisplayUtil.dipToPx(activity, 5);
		params.topMargin = DisplayUtil.dipToPx(activity, 45);
		params.bottomMargin = DisplayUtil.dipToPx(activity, 45);
		if (compact)
		{
			params.leftMargin = DisplayUtil.dipToPx(activity, 60);
			params.rightMargin = DisplayUtil.dipToPx(activity, 60);
			params.topMargin = DisplayUtil.dipToPx(activity, 15);
			params.bottomMargin = DisplayUtil.dipToPx(activity, 15);
		}
		return params;
	}
	
	protected View createBody() {
		if (activity == null) {
			return null;
		}
		
		LinearLayout body = new LinearLayout(activity);
		body.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The body is inset by a quarter of the icon size on every side (integer division), so the
		// close icon overhangs the body's corner. For example, a 56px icon gives a 14px margin.
		int paddingSize = iconSize / 4;
		params.setMargins(paddingSize, paddingSize, paddingSize, paddingSize);
		body.setLayoutParams(params);
		com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader.getInstance(activity).setBackgroundResource(body, 201326709);
		
		body.addView(createTitleView());
		body.addView(createDivider(2, 0xffdddddd));
		body.addView(createDivider(DisplayUtil.dipToPx(activity, 10), 0xfff4f4f4));
		body.addView(createDivider(2, 0xffdddddd));
		
		body.addView(createSettingsList());
		
		body.addView(createDivider(2, 0xffdddddd));
		// The spacer has weight 1 and height 0, so it absorbs the leftover height and keeps the
		// list pinned under the title.
		body.addView(createSpacer());
		
		return body;
	}
	
	protected View createTitleView(){
		if (activity == null) {
			return null;
		}
		
		int heightSize = DisplayUtil.dipToPx(activity, 55);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightSize);
		params.gravity = Gravity.CENTER;
		
		TextView title = new TextView(activity);
		title.setGravity(Gravity.CENTER);
		title.setLayoutParams(params);
		
		title.setTextColor(0xff333333);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 18));
		title.setText("设置");
		return title;
	}
	
	protected View createDivider(int heightPx, int color) {
		if (activity == null) {
			return null;
		}
		
		View v = new View(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx);
		v.setLayoutParams(params);
		v.setBackgroundColor(color);
		return v;		
	}
	
	protected View createSpacer() {
		if (activity == null) {
			return null;
		}
		
		View v = new View(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		params.weight = 1;
		v.setLayoutParams(params);
		v.setBackgroundColor(0xfff4f4f4);
		return v;		
	}
	
	/**
	 * Each row follows the same pattern: create the checkbox with its listener, load the stored
	 * state with setCheck, add the row, then add a divider after every row except the last.
	 */
	protected View createSettingsList() {
		if (activity == null) {
			return null;
		}
		
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(0xffffffff);
		list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		list.setPadding(DisplayUtil.dipToPx(activity, 15), 0, 0, 0);
		
		// The listener reads the loginCheckbox field; this works because the field is assigned
		// before any click can fire.
		loginCheckbox = new SettingCheckbox(activity, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(activity == null){
					return;
				}
				// Runs after SettingCheckbox has already flipped its state, so isChecked() is the
				// new value being saved.
				BbsLauncher.setAutoLoginEnabled(activity, loginCheckbox.isChecked());
				if (!loginCheckbox.isChecked()) {
					EventReporter.report("360FloatSdk_setting_close_login", activity.getPackageName(), activity.getApplicationContext());
				}
			}
		});
		// setCheck only redraws and does not call the listener, so loading the saved value neither
		// writes it back nor reports an event.
		loginCheckbox.setCheck(BbsLauncher.isAutoLoginEnabled(activity));
		list.addView(createCheckboxRow("自动登录游戏", loginCheckbox));
		list.addView(createDivider(2, 0xffdddddd));
		
		redPacketCheckbox = new SettingCheckbox(activity, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(activity == null){
					return;
				}
				BbsLauncher.setRedPacketRemindEnabled(activity, redPacketCheckbox.isChecked());
				if (!redPacketCheckbox.isChecked()) {
					EventReporter.report("360FloatSdk_setting_close_hongbao", activity.getPackageName(), activity.getApplicationContext());
				}
			}
		});
		redPacketCheckbox.setCheck(BbsLauncher.isRedPacketRemindEnabled(activity));
		list.addView(createCheckboxRow("红包提醒", redPacketCheckbox));
		list.addView(createDivider(2, 0xffdddddd));
		
		speedUpCheckbox = new SettingCheckbox(activity, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(activity == null){
					return;
				}
				BbsLauncher.setAutoSpeedUpEnabled(activity, speedUpCheckbox.isChecked());
				if (!speedUpCheckbox.isChecked()) {
					EventReporter.report("360FloatSdk_setting_close_speedup", activity.getPackageName(), activity.getApplicationContext());
				}
			}
		});
		speedUpCheckbox.setCheck(BbsLauncher.isAutoSpeedUpEnabled(activity));
		list.addView(createCheckboxRow("自动加速", speedUpCheckbox));
		
		return list;			
	}
	
	/**
	 * Returns null when either argument is null.
	 */
	protected View createCheckboxRow(String labelText, SettingCheckbox checkbox) {
		if (activity == null || checkbox == null) {
			return null;
		}
		
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		row.setPadding(0, 0, DisplayUtil.dipToPx(activity, 15), 0);
		
		// A zero width with weight 1 lets the label fill the row and push the checkbox to the
		// right edge.
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.weight = 1;
		TextView label = new TextView(activity);
		label.setLayoutParams(textParams);
		label.setTextColor(0xff333333);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 16));
		label.setText(labelText);
		row.addView(label);
		
		// The checkbox is 70 by 25dp with 10dp above and below, which makes each row 45dp tall.
		LinearLayout.LayoutParams checkboxparams = new LinearLayout.LayoutParams(DisplayUtil.dipToPx(activity, 70), DisplayUtil.dipToPx(activity, 25));
		checkboxparams.topMargin = DisplayUtil.dipToPx(activity, 10);
		checkboxparams.bottomMargin = DisplayUtil.dipToPx(activity, 10);
		checkbox.setLayoutParams(checkboxparams);
		row.addView(checkbox);
		
		return row;
	}
	
	/**
	 * This is an inner class because refreshImage needs the enclosing panel's activity to load
	 * drawables.
	 */
	protected class SettingCheckbox extends ImageView {
		
		private boolean checked = false;
		private OnClickListener listener = null;
		
		public SettingCheckbox(Context context, OnClickListener listener) {
			super(context);
			this.listener = listener;
			bindClickListener();
		}
		
		public boolean isChecked() {
			return this.checked;
		}
		
		/**
		 * Sets the state without notifying the listener.
		 */
		public void setCheck(boolean checked) {
			this.checked = checked;
			refreshImage();
		}
		
		protected void bindClickListener() {
			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The state is flipped and redrawn before the outer listener runs, so that
					// listener always sees the new value.
					checked = !checked;
					refreshImage();
					if (listener != null) {
						listener.onClick(v);
					}
				}
			});
		}
		
		/**
		 * Does nothing while the enclosing activity is null. Otherwise it uses one drawable for
		 * unchecked and another for checked.
		 */
		protected void refreshImage() {
			if (activity == null) {
				return;
			}
			
			int drawableId = 67108991;
			if (checked) {
				drawableId = 67108992;
			}
			
			com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader.getInstance(activity).setBackgroundResource(this, drawableId);
		}
	}

}
