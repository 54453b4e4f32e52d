/*
 * Shows a password dialog for payments with two layouts chosen by mode. Mode 0 has a title,
 * divider, the secure keypad field and a cancel/confirm button bar. Mode 1 shows the amount, the
 * keypad field and a forget-password link, and submits as soon as the field is full. The
 * constructor wires all handlers, fixes the two buttons through the superclass and calls
 * buildLayout. setAmount later switches to mode 1 and rebuilds. The text watcher keeps the
 * password field in step with the keypad, and every event goes to the PasswordListener, which may
 * be null.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;

public class PwdPayDialog extends PayDialog {
	
	/**
	 * Only ever 0 or 1. The constructor and switchMode map any other value to 0.
	 */
	private int mode;
	/**
	 * Held in hundredths. setAmount shows amount / 100, so 1999 shows as 19.
	 */
	private int amount;
	/**
	 * Holds "" until all digits are typed. It is set to null after confirm is pressed.
	 */
	private String password;
	
	private FrameLayout rootLayout;
	private LinearLayout contentLayout;
	private TextView forgetView;
	private TextView amountView;
	private MobileKeyBoardEditView keyboard;
	private PasswordListener listener;
	private Context context;
	
	public static interface PasswordListener {
		public void onSubmit(String password);
		
		public void onCancel();
		
		public void onForgetPassword();
	}
	
	/**
	 * 构建密码支付对话框
	 * @param context 上下文
	 * @param mode 模式0：手机支付认证模式；模式1：360手机支付模式
	 */
	public PwdPayDialog(Context context, final int mode) {
		super(context);
		this.context = context;
		// The resource path is set before the keyboard view is constructed a few lines below.
		QcoinUtil.setResFullPath("360sdk_res/res_"+ SDKVersion.SDK_NEW_VERSION_CODE + "_7.dat");//设置加密资源的路径
		rootLayout = new FrameLayout(context);
		contentLayout = new LinearLayout(context);
		// These two labels are built with dialogContext from the superclass. The layouts and
		// keyboard use the constructor's context.
		forgetView = new TextView(dialogContext);
		amountView = new TextView(dialogContext);
		keyboard = new MobileKeyBoardEditView(context);
		// Must run before buildLayout, which throws if the title divider it creates is still null.
		initialize(0);
		forgetView.setText("忘记密码");
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		keyboard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the field starts over: the typed digits are cleared and the buttons stay
				// off until the field is full again.
				clearPassword();
				setButtonsEnabled(false);
				int top = contentLayout.getHeight();
				int bottom =  keyboard.getBottom();
			}
		});
		
		// The password is the keyboard's digits once all are typed: they enable the buttons, and
		// mode 1, which has none, submits them at once.
		keyboard.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				boolean complete = s.length() == MobileKeyBoardEditView.PASSWORD_LENGTH;
				password = complete ? s.toString() : "";
				setButtonsEnabled(complete);
				if (complete && mode == 1 && listener != null)
					listener.onSubmit(password);
			}
		});
		
		forgetView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.onForgetPassword(); 
			}
		});
		
		// Both modes make the dialog non-cancelable, and only the title text and its flag differ.
		if (mode == 1){
			this.mode = 1;
			setTitle("请输入360手机支付密码",true);
			setCancelable(false);
		}else{
			this.mode = 0;
			setTitle("请输入360手机支付密码以验证身份",false);
			setCancelable(false);
		}

		// Called through super because this class's own setNegativeButton and setPositiveButton do
		// nothing.
		super.setNegativeButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onCancel();

			}
		});
		
		super.setPositiveButton("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onSubmit(password);
				
				// After a submit the field is null until new digits arrive, so a second tap sends
				// null.
				password = null;
			}
		});
		
		// The buttons stay disabled until the text watcher sees a full password.
		setButtonsEnabled(false);
		setContentBackground(0xc00000ab);
		buildLayout();		
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	private void buildLayout() {
		// All three containers are emptied first, so switchMode can run this again without adding
		// a view twice.
		dialogLayout.removeAllViews();
		rootLayout.removeAllViews();
		contentLayout.removeAllViews();
		
		boolean hasTitle = (this.titleView != null);
		if (hasTitle) {
			contentLayout.addView(this.titleView, -1, -2);
		}
		if (hasTitle || buttonBar.hasButtons()) {
			// For example, with spacing 20 and a title, the padding is 20, 10, 20, 10. With
			// buttons but no title it is 20, 0, 20, 0.
			contentLayout.setPadding(spacing, (hasTitle) ? (spacing / 2) : 0, 
					spacing, (hasTitle) ? (spacing / 2) : 0);
		}
		
		if (titleDivider == null) {
			throw new IllegalArgumentException("@PayDialog: 在设置内容之前，必须先调用 initialize(int) 方法!");
		} else {
			LinearLayout.LayoutParams llp = null;
			if (hasTitle && showDivider) {
				llp = createLinearParams(-1, 1);
				llp.topMargin = spacing / 2;
				llp.leftMargin = spacing;
				llp.rightMargin = spacing;
				titleDivider.setVisibility(View.VISIBLE);
				contentLayout.addView(titleDivider, llp);
			}
		}
		if (mode == 1){
			amountView.setText(amount+"");
			LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    llp1.gravity = Gravity.CENTER_HORIZONTAL;
		    llp1.topMargin = spacing;
		    contentLayout.addView(amountView, llp1);
		}		 

		// The keypad field is a fixed 260 by 46 dp.
		LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(dialogContext, 260), DisplayUtil.dpToPx(dialogContext, 46));

	    llp2.topMargin = spacing;
	    contentLayout.addView(keyboard, llp2);
	    
	    // Mode 1 adds no button bar. Only the text watcher's auto-submit and the forget link act
	    // there.
	    if (mode == 1){
	    	LinearLayout.LayoutParams left_top = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			left_top.gravity = Gravity.RIGHT;
			left_top.topMargin = spacing / 2;
			contentLayout.addView(forgetView, left_top);
	    }else{
	    	LinearLayout.LayoutParams left_top = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			left_top.topMargin = spacing;
			// The bar is refreshed before it is added back.
			buttonBar.refresh();
			contentLayout.addView(buttonBar, left_top);
	    }
	    
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER_HORIZONTAL;
		
		rootLayout.addView(contentLayout, flp);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.gravity = Gravity.CENTER;
		dialogLayout.addView(rootLayout, llp);
		// The dialog view is sized to the default display's full pixel width and height, with the
		// content centred.
		DisplayMetrics metric = new DisplayMetrics();
		((WindowManager)dialogContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素） 
		int height = metric.heightPixels;
		
		LinearLayout.LayoutParams llps = new LinearLayout.LayoutParams(width, height);
		
		dialogLayout.setGravity(Gravity.CENTER);
		setDialogView(dialogLayout, llps);
	}
	
	public void setAmount(int amount){
		// setAmount always rebuilds through switchMode when the mode was 0. A later call with mode
		// already 1 only updates the text.
		this.amount = amount;
		amountView.setText(amount / 100 + "元");
		amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(context, 14));
		amountView.setTextColor(Color.BLACK);
		switchMode(1);
	}
	
	private void switchMode(int mode) {
		// The layout is rebuilt only when the mode actually changes.
		if (this.mode != mode) {
			if (mode == 1)
				this.mode = 1;
			else
				this.mode = 0;
			
			buildLayout();
		}
	}

	
	public void clearPassword() {
		if (keyboard != null) {
			// Clearing the keyboard also runs the text watcher if the text changes, which disables
			// the buttons.
			keyboard.clear();
		}
		password = "";
	}
	
	
	@Override
	public void setContentBackground(Drawable drawable) {
		// Does nothing until contentLayout exists.
		if (contentLayout != null) {
			contentLayout.setBackgroundDrawable(drawable);
		}
	}
	
	/**
	 * 刷新键盘，使键盘总是显示在输入框下面。
	 */
	public void refreshKeyboard() {
		if (keyboard != null) {
			keyboard.refreshView();			
		}
	}
	
	/**
	 * 打开键盘
	 */
	public void openKeyboard() {
		if (keyboard != null) {
	        // The Handler posts to the calling thread's looper. After 200ms the click reaches the
	        // keyboard listener above, which also clears any digits typed so far.
	        new Handler().postDelayed(new Runnable(){    
	            public void run() {    
	            	 keyboard.performClick();
	            }    
	         }, 200);
		}
	}
	
	// 按钮已在构造方法中设置，之后的设置被忽略
	@Override
	public void setNegativeButton(CharSequence label, View.OnClickListener listener, final int... extras) {
	}

	@Override
	public void setPositiveButton(CharSequence label, View.OnClickListener listener, final int... extras) {
	}
	
	/**
	 * Setting null silences every callback. Each handler checks for null before calling.
	 */
	public void setListener(PasswordListener listener) {
		this.listener = listener;
	}
}
