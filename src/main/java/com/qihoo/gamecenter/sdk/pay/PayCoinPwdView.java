/*
 * Builds a full-screen payment-password screen: a centered card with a title, a close icon and an
 * input field, with a secure TokenKeyboardView below it. Keystrokes go to keyboardListener. It
 * mirrors the entered digit count in the input field and, once entry completes, asks the keyboard
 * for a token using the user id and phone numbers. responseHandler then dismisses the loading
 * dialog and reports the outcome through PayCallback2 with code 65315. Callers construct the view
 * and call buildLayout, and must set the callback with setPayAction before the user finishes
 * typing.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogHolder;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.res.ViewFactory;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback2;
import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.common.LoadLib;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入手机支付密码并获取支付令牌的界面
 */
public class PayCoinPwdView extends LinearLayout {
    private Context context;
    /**
     * Holds 1 or 2 after construction; buildLayout hands it to KeyboardInfo.newStandardInstance.
     */
    private int payMode;
    private PayCallback2 payCallback;
    private LinearLayout outerLayout;
    private LinearLayout contentLayout;
    private RelativeLayout titleLayout;
    private TextView titleText;
    private View titleDivider;
    private MobileKeyBoardEditView passwordInput;
    private TokenKeyboardView keyboardView;
    private PayResources resources;
    /**
     * Read at click time by the close icon, so it may be assigned before or after buildLayout;
     * when it is null the close icon does nothing.
     */
    public OnClickListener closeClickListener;
    
    public PayCoinPwdView(Context context, int paymode) {
    	super(context);
    	this.context = context;
    	this.payMode = paymode;
    	resources = PayResources.getInstance(context);
    	this.setOrientation(VERTICAL);
    	this.setLayoutParams(createLinearParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    	this.setBackgroundColor(1073741824);	
		// Every mode other than 65281 becomes 2.
		if (paymode == 65281) {
			this.payMode = 1;
		} else {
			this.payMode = 2;
		}
    }
    
    /**
     * 根据支付方式构建支付密码输入界面
     */
    public void buildLayout() {
    	// The library load and resource path come first, before any keyboard object below is
    	// created; the path inserts SDK_NEW_VERSION_CODE into 360sdk_res/res_<code>_7.dat.
    	LoadLib.loadlib(context);
    	QcoinUtil.setResFullPath("360sdk_res/res_" + SDKVersion.SDK_NEW_VERSION_CODE + "_" + "7" + ".dat");
    	LayoutParams params;
    	
    	params = this.createLinearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	outerLayout = new LinearLayout(context);
    	// Weight 1 lets this layout share the height left after the wrap-content keyboard, which
    	// is added last and so stays at the bottom.
    	outerLayout.setLayoutParams(new LinearLayout.LayoutParams(
		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
    	outerLayout.setGravity(Gravity.CENTER);
    	
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(VERTICAL);
		// Fixed 320dp card width, centered by the gravity of outerLayout.
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
				DisplayUtil.dip2px(context, 320), LayoutParams.WRAP_CONTENT));
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setBackgroundDrawable(resources.getDrawable(-1073741792));
		
		titleLayout = new RelativeLayout(context);
		int padding = DisplayUtil.dip2px(context, 16);
		titleLayout.setPadding(padding, padding, padding, padding);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		RelativeLayout.LayoutParams relativeParams = this
				.createRelativeParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
		
		relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		titleText = ViewFactory.createTextView(context, relativeParams);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(getContext(), 18.0f));
		titleText.setText("请输入手机支付密码");
		
		ImageView closeView = new ImageView(context);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 14), DisplayUtil.dip2px(context, 14));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeView.setLayoutParams(closeParams);
		resources.setStateBackground(closeView, 1073741859, 1073741860, 1073741859);
		closeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (closeClickListener != null) {
					closeClickListener.onClick(v);
				}
			}
		});
		
		titleLayout.addView(titleText);
		titleLayout.addView(closeView);
		
		titleDivider = new View(context);
		titleDivider.setBackgroundColor(0xffDDDDDD);
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 1));
		titleDivider.setLayoutParams(viewParams);
		
		LinearLayout.LayoutParams passwordParams = this
				.createLinearParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getContext(), 40));
		passwordParams.leftMargin = DisplayUtil.dip2px(getContext(), 26);
		passwordParams.rightMargin = DisplayUtil.dip2px(getContext(), 26);
		passwordParams.topMargin = DisplayUtil.dip2px(getContext(), 40);
		passwordParams.bottomMargin = DisplayUtil.dip2px(getContext(), 40);
		
		passwordInput = new MobileKeyBoardEditView(getContext());
		passwordInput.setLayoutParams(passwordParams);
		passwordInput.setVisibility(View.VISIBLE);
		passwordInput.refreshView();
		
		LinearLayout.LayoutParams verifyParams = this
				.createLinearParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getContext(), 40));
		verifyParams.bottomMargin = DisplayUtil.dip2px(getContext(), 12);
		verifyParams.leftMargin = DisplayUtil.dip2px(getContext(), 10);
		verifyParams.rightMargin = DisplayUtil.dip2px(getContext(), 10);
		
		contentLayout.addView(titleLayout);
		contentLayout.addView(titleDivider, LayoutParams.MATCH_PARENT, 1);
		contentLayout.addView(passwordInput);
		
		// 创建键盘
		KeyboardInfo info = KeyboardInfo.newStandardInstance(context, payMode);
		// The keyboard layout follows payMode, so the constructor's 1-or-2 mapping decides which
		// standard keyboard is built.
		Keyboard keyboard = new Keyboard(context, info);
		keyboardView = new TokenKeyboardView(context);
		keyboardView.setLayoutParams(createLinearParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		keyboardView.setPadding(0, 1, 0, 0);
		keyboardView.setEnabled(true);
		keyboardView.setKeyboard(keyboard);
		keyboardView.setVisibility(View.VISIBLE);
		// keyboardListener is a field initializer, so it is already set when buildLayout runs.
		keyboardView.setOnKeyboardLegalActionListener(keyboardListener);
		
		// Only the card scrolls; the keyboard stays outside the ScrollView as the last child of
		// this view.
		ScrollView scrollView = new ScrollView(context);
	    scrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	    scrollView.addView(contentLayout);
	    outerLayout.addView(scrollView);
	    this.addView(outerLayout);
	    this.addView(keyboardView);
    }
    
    /**
	 * 隐藏或显示标题栏
	 */
	public void setTitleEnable(boolean isEnable) {
		// Does nothing before buildLayout; titleDivider is created together with titleLayout, so
		// checking one covers both.
		if (titleLayout != null) {
			titleLayout.setVisibility(isEnable ? View.VISIBLE : View.GONE);
			titleDivider.setVisibility(isEnable ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * 设置背景颜色
	 */
	public void setBackGroundColor(int color) {
		this.setBackgroundColor(color);
		// contentLayout is used without a null check, so this must follow buildLayout.
		contentLayout.setBackgroundColor(color);
	}
	
	/**
	 * 隐藏或显示键盘和密码框
	 */
	public void setPwdEnable(boolean paramBoolean) {
		// Each view is checked separately, so a call before buildLayout does nothing.
		if (keyboardView != null) {
			keyboardView.setVisibility(paramBoolean ? View.VISIBLE : View.GONE);
		}
		if (passwordInput != null) {
			passwordInput.setVisibility(paramBoolean ? View.VISIBLE : View.GONE);
		}
	}
	
	
    /**
     * Must be set before entry completes, because every responseHandler branch calls payCallback
     * without a null check.
     */
    public void setPayAction(PayCallback2 payCallback) {
    	this.payCallback = payCallback;
    }
    
    /**
	 * 创建LinearLayout LayoutParams
	 */
	private LinearLayout.LayoutParams createLinearParams(int w, int h) {
		return new LinearLayout.LayoutParams(w, h);
	}

	/**
	 * 创建RelativeLayout LayoutParams
	 */
	private RelativeLayout.LayoutParams createRelativeParams(int w, int h) {
		return new RelativeLayout.LayoutParams(w, h);
	}
    
    
    private KeyboardView.OnKeyboardLegalActionListener keyboardListener = new KeyboardView.OnKeyboardLegalActionListener() {
		@Override
		public void onCompleted() {
			verifyPassword();
		}
		@Override
		public void onChanged(int count) {
			// The input field receives only the digit count from the keyboard, never the digits
			// themselves.
			passwordInput.setLength(count);
		}
		@Override
		public void onError(int errorCode) {
			String errorMsg = null;
			// 200 maps to the repeated-digits message, 300 and 400 both to the consecutive-digits
			// message, and any other code to a generic format error; each is shown as a toast.
			switch (errorCode) {
			case 200:
				errorMsg = "密码不能为重复数字";
				break;
			case 300:
				errorMsg = "密码不能为连续数字";
				break;
			case 400:
				errorMsg = "密码不能为连续数字";
				break;
			default:
				errorMsg = "输入的密码格式错误";
			}
			
			ToastUtil.show(context, errorMsg);
		}
	};

	/**
	 * 验证支付密码
	 */
	private void verifyPassword() {
		String payPhone = "";
    	String payPhone2= "";
    	// Indexes 0 and 1 are read, so the array needs at least two entries. Each non-empty entry
    	// loses its first two characters, e.g. "ab123" becomes "123", and an empty entry stays "".
    	String[] num = AccountInfo.getPhoneNumbers();
    	if (!TextUtils.isEmpty(num[0])) {
    		payPhone = num[0].substring(2);
    	}
    	if (!TextUtils.isEmpty(num[1])) {
    		payPhone2 = num[1].substring(2);
    	}
		// onSuccessed, onNetWorkError and onFailed each dismiss this dialog before reporting.
		LoadingDialogHolder.INSTANCE.show(context, "正在验证支付密码...");
		keyboardView.getToken(context, responseHandler, "mixpay", AccountInfo.getUserId(), payPhone, payPhone2);
	}
	
	private QcoinBaseResponseHandler responseHandler = new QcoinBaseResponseHandler() {
		@Override
		public void onSuccessed(JSONObject jsonObject) {
			LoadingDialogHolder.INSTANCE.dismiss();
			String pwd = null;
			try {
				// pwd first holds the raw token; if that string parses as JSON, it is replaced by
				// its balancePay. Example: token {"balancePay":"abc"} yields "abc", token "xyz"
				// hits JSONException and stays "xyz", and a missing token key leaves pwd null.
				String tokenjson = jsonObject.getString("token");
				pwd = tokenjson;
				JSONObject json = new JSONObject(tokenjson);
				pwd = json.getString("balancePay");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Success reports result 0; every branch passes keyboardView as the view argument.
			payCallback.onCallback(65315, keyboardView, 0, pwd);
		}
		
		// 网络错误
		@Override
		public void onNetWorkError(int statusCode, String errorMsg) {
			LoadingDialogHolder.INSTANCE.dismiss();
			// statusCode is passed through unchanged as the result code.
			payCallback.onCallback(65315, keyboardView, statusCode, errorMsg);
		}

		// 验证失败
		@Override
		public void onFailed(String code, String packageName, String errorMsg) {
			LoadingDialogHolder.INSTANCE.dismiss();
			// An empty code becomes 9999; a present code must be numeric because Integer.parseInt
			// is applied to it.
			int errorCode = TextUtils.isEmpty(code) ?  9999 : Integer.parseInt(code);
			payCallback.onCallback(65315, keyboardView, errorCode, errorMsg);
		}

		@Override
		public void onSuccess(Header[] arg0, Object arg1) {
			// The raw response is cast to JSONObject before reaching the base handler, so the
			// response is expected to be a JSONObject.
			super.onSuccess(arg0, (JSONObject)arg1);
		}
	};
}
