/*
 * A verification-code entry panel that shows a prompt, a six-digit code field with a clear icon
 * and a resend button, and a confirm button stacked vertically inside an inner RelativeLayout. The
 * confirm button and the keyboard's done action both go through submit(), which validates the
 * typed code and reports success to the VerifyCallback. The resend button requests a new SMS code
 * and, on success, starts a 120-second countdown that keeps the button disabled and re-posts
 * itself each second through the shared Handler. An error tip is created on demand above the input
 * row and is removed whenever the user edits, clears or resubmits. The smsCode field is shared by
 * the focus listener, the clear button, the resend response and submit().
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.helper.AccountBindHelper;
import com.qihoo.gamecenter.sdk.login.plugin.skin.SkinManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.EditBoxBackground;
import com.qihoo.gamecenter.sdk.login.plugin.net.ResponseListener;
import com.qihoo.gamecenter.sdk.login.plugin.net.SmsCodeRequest;

import java.util.ArrayList;

import org.json.JSONObject;

public class VerifySMSCodeDialog extends RelativeLayout {
	
	protected Activity activity;
	protected Intent intent;
	protected String title;
	protected TextView messageView;
	protected CustEditText codeInput;
	protected CustButton refreshButton;	//重新获取
	protected ImageView clearButton; // 清空编辑框
	private CustButton actionButton;
	private String phoneNumber;
	protected String smsCode;	// 用户输入的验证码
	
	protected SkinManager skinManager; // 皮肤管理器
	private VerifyCallback callback;
	private Handler handler = new Handler();
	private int countdown = 120; // 重新获取验证码的倒计时
	
	private VerifyProgress verifyProgress;
	private boolean initialized = false;
	private boolean isCountingDown = false;

	/**
	 * Every field is assigned before buildLayout runs because the builders read intent, activity
	 * and skinManager while they create the child views.
	 */
	public VerifySMSCodeDialog(Activity activity, String title, Intent intent, VerifyCallback callback) {
		super(activity);
		this.activity = activity;
		this.title = title;
		this.intent = intent;
		this.callback = callback;
		skinManager = SkinManager.getInstance(this.activity);
		buildLayout(activity);
	}
	
	
	/**
	 * 设置等待中的显示界面
	 * @param verifyProgress
	 */
	public void setVerifyProgress(VerifyProgress verifyProgress) {
		this.verifyProgress = verifyProgress;
	}
	
	/**
	 * The children are chained with RelativeLayout BELOW rules keyed on VerifyViewId ordinals: the
	 * message sits below the title id, the input row below the message, and the action row below
	 * the input row. Each builder therefore has to set its own id for the next rule to resolve.
	 */
	private void buildLayout(Context context) {
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		rootLayout = new RelativeLayout(context);
		rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(rootLayout);
		rootLayout.addView(createMessageView(context));
		rootLayout.addView(createInputRow(context));
		rootLayout.addView(createActionRow(context));
	}

	
	/**
	 * 验证码发送到的手机号，及文本内容
	 */
	protected TextView createMessageView(Context context) {
		messageView = new CustomTextView(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = ActivityLauncher.dpToPx(context, 18);
		lp.bottomMargin = ActivityLauncher.dpToPx(context, 18);
		lp.addRule(RelativeLayout.BELOW, VerifyViewId.VERIFY_SMS_CODE_TITLE_ID.ordinal());
		messageView.setLayoutParams(lp);
		messageView.setId(VerifyViewId.VERIFY_SMS_CODE_MESSAGE_ID.ordinal());
		messageView.setGravity(Gravity.CENTER_VERTICAL);
		String checkMessage = intent.getStringExtra("check_message");
		float textSize = TextSizes.messageSize;
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		if(TextUtils.isEmpty(checkMessage)) {
			messageView.setText(LoginStrings.get(LoginStrings.StringKey.verify_sms_code_message));
		} else {
			messageView.setText(checkMessage);
		}
		messageView.setTextColor(Color.BLACK);
		return messageView;
	}
	
	
	/**
	 * Builds a 47dp-high row. On the left is a weighted box holding the label, the code field
	 * (width 0, weight 1, so it absorbs the spare width) and a 20dp clear icon. On the right is an
	 * 80dp resend button.
	 */
	protected LinearLayout createInputRow(Context context) {
		
		RelativeLayout.LayoutParams reLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ActivityLauncher.dpToPx(context, 47));
		reLayoutParams.addRule(RelativeLayout.BELOW, VerifyViewId.VERIFY_SMS_CODE_MESSAGE_ID.ordinal());
		LinearLayout inputRow = new LinearLayout(context);
		inputRow.setLayoutParams(reLayoutParams);
		inputRow.setId(VerifyViewId.VERIFY_SMS_CODE_INPUT_ID.ordinal());
		inputRow.setGravity(Gravity.CENTER_VERTICAL);
		inputRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams n1LayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		n1LayoutParams.weight = 1;
		n1LayoutParams.rightMargin = ActivityLauncher.dpToPx(context, 6);
		LinearLayout n1 = new LinearLayout(context);
		n1.setLayoutParams(n1LayoutParams);
		
		LinearLayout.LayoutParams n2LayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		n2LayoutParams.weight = 1;
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		n1.setOrientation(LinearLayout.HORIZONTAL);
		n1.setBackgroundDrawable(EditBoxBackground.create(activity));
		n1.setPadding(ActivityLauncher.dpToPx(context, 6), 0, ActivityLauncher.dpToPx(context, 6), 0);
		n1.setGravity(Gravity.CENTER_VERTICAL);
		TextView codeText = new TextView(context);
		codeText.setTextColor(Color.BLACK);
		codeText.setText(LoginStrings.get(LoginStrings.StringKey.sms_code));
		codeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.labelSize);
		n1.addView(codeText, textLayoutParams);
		
		codeInput = new CustEditText(context);
		codeInput.setTextColor(Color.BLACK);
		codeInput.setSingleLine(true);
		codeInput.setHint(LoginStrings.get(LoginStrings.StringKey.verify_sms_code_hint));
		// The length filter caps input at six characters, so the later length check in submit()
		// only rejects codes that are shorter than six.
		codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)}); // 验证码只能是6位
		codeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.labelSize);
		codeInput.setBackgroundColor(Color.TRANSPARENT);
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeInput.setPadding(0, 0, 0, 0);
		codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		codeInput.prepareEditorActionListener();
		codeInput.checkEditorActionListener();
		codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				
				// A hardware Enter key reports a key event for each of down and up, so the down
				// event is consumed without action and submit runs only on the up event. A
				// soft-keyboard action arrives with a null event and submits directly. An empty
				// field is consumed silently instead of showing an error.
				if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					
					if(null != event) {
						if(event.getAction()!=KeyEvent.ACTION_UP){
							return true;
						}
					} 
					String code = codeInput.getText().toString();
					if(!TextUtils.isEmpty(code)) {
						submit();
					}
					return true;
				}
				return false;
			}
		});
		
		codeInput.prepareFocusListener();
		codeInput.checkFocusListener();
		
		codeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When focus returns, any remembered smsCode is written back into the field with
				// the cursor at its end and the clear icon shown. With no stored code, the cursor
				// goes to the start and the icon is hidden. After that, the soft keyboard is
				// requested.
				if(hasFocus) {
					activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			    	if(TextUtils.isEmpty(smsCode)){
			    		codeInput.setSelection(0);
			    		clearButton.setVisibility(View.GONE);
			    	} else {
			    		codeInput.setText(smsCode);
			    		codeInput.setSelection(smsCode.length());
			    		clearButton.setVisibility(View.VISIBLE);
			    	}
			        if(inputManager != null){
			        	inputManager.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
			        }
			    }
			}
		});
		

		clearButton = new ImageView(context);
		skinManager.applyBackground(clearButton,1073741841);
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
				// Clearing also resets smsCode, so a later focus change does not restore the old
				// code.
				hideError();
				codeInput.setText("");
				smsCode="";
            }
		});
		
		codeInput.prepareTextWatcher();
		codeInput.checkTextWatcher();
		codeInput.addTextChangedListener(new TextWatcher() {
			
			// Keeps the clear icon visible exactly while the field holds text. This includes text
			// set programmatically by the focus listener or by the resend response.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					clearButton.setVisibility(View.VISIBLE);
				}else{
					clearButton.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
			        int after) {
			}
			
			public void afterTextChanged(Editable s) {		
				// Typing, or a code prefilled from the server, removes any error tip that is
				// showing.
				if (!TextUtils.isEmpty(s)) {
					hideError();
				}
			}

		});
		
		n1.addView(codeInput, n2LayoutParams);
		n1.addView(clearButton, new LinearLayout.LayoutParams(ActivityLauncher.dpToPx(context, 20), ActivityLauncher.dpToPx(context, 20)));
		inputRow.addView(n1);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ActivityLauncher.dpToPx(context, 80), LayoutParams.MATCH_PARENT);
		refreshButton = new CustButton(context);
		refreshButton.setLayoutParams(layoutParams);
		refreshButton.setGravity(Gravity.CENTER);
		refreshButton.setTextColor(Color.parseColor("#BBB7B3"));
		refreshButton.setText("重新获取");
		refreshButton.prepareClickListener();
		refreshButton.checkClickListener();
		refreshButton.setOnClickListener(clickListener);
		refreshButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.smallSize);
		refreshButton.setId(VerifyViewId.VERIFY_SMS_CODE_REFRESH_ID.ordinal());
		skinManager.applyButtonStyle(refreshButton, -1073741815, -1073741814, -1073741816);
		inputRow.addView(refreshButton);
		return inputRow;
		
	}
	
	
	private LinearLayout createActionRow(Context context) {
		
		RelativeLayout.LayoutParams reLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		reLayoutParams.addRule(RelativeLayout.BELOW, VerifyViewId.VERIFY_SMS_CODE_INPUT_ID.ordinal());
		reLayoutParams.topMargin = ActivityLauncher.dpToPx(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(reLayoutParams);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		layout.setId(VerifyViewId.VERIFY_SMS_CODE_ACTION_ID.ordinal());
		actionButton = new CustButton(context);
		LinearLayout.LayoutParams actionLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ActivityLauncher.dpToPx(activity, 47));
		actionButton.setLayoutParams(actionLayoutParams);
		actionButton.setGravity(Gravity.CENTER);
		actionButton.setTextColor(Color.WHITE);
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.buttonSize);
		actionButton.setText(LoginStrings.get(LoginStrings.StringKey.verify_sms_code_action));
		actionButton.prepareClickListener();
		actionButton.checkClickListener();
		actionButton.setOnClickListener(clickListener);
		skinManager.applyButtonStyle(actionButton, -1073741778, -1073741777, -1073741777);
		layout.addView(actionButton);
		return layout;

	}
	
	
	/**
	 * One listener serves both buttons and dispatches by comparing the clicked view's identity
	 * against actionButton and refreshButton.
	 */
	protected View.OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (actionButton == v) {
				submit();
			} else if(refreshButton == v) { //重新获取 
				
				AccountBindHelper.setProgressVisible(activity, false);
				// If checkNetwork reports no connection, the resend is abandoned before any
				// request is built.
				boolean flag = ActivityLauncher.checkNetwork(activity, LoginStrings.get(LoginStrings.StringKey.network_not_connected), title);
				if(!flag){
					return;
				}
				// 请求重新发送验证码，成功后开启倒计时
				new SmsCodeRequest(getContext(), null).send(5,
						phoneNumber, SmsCodeRequest.SendMode.AccountNotExist, new ResponseListener() {

							@Override
							public void onResponse(String result) {
								
								// An empty response body is treated as a failure and shows the
								// generic wrong-number message.
								if(TextUtils.isEmpty(result)) {
									String message = LoginStrings.get(LoginStrings.StringKey.verify_phone_number_wrong);
									showError(message);
									return;
								}
								
								try {
									
									JSONObject jsonObj = new JSONObject(result);
									int errno = jsonObj.getInt("errno");
									// errno 0 means the code was sent. If the response also
									// carries a non-empty "smscode", it is stored and filled into
									// the field, which in turn shows the clear icon and hides any
									// error.
									if(0 == errno) {
										
										String smsCodeTemp = jsonObj.optString("smscode", "");
										if(!TextUtils.isEmpty(smsCodeTemp)) {
											smsCode = smsCodeTemp;
											codeInput.setText(smsCode);
										}
										startCountdown();
									} else {
										
										// getString throws when "errmsg" is absent, and the catch
										// below then shows the generic message. A present but
										// empty errmsg falls back to that same message.
										String errorMsg = jsonObj.getString("errmsg");
										if(TextUtils.isEmpty(errorMsg)) {
											errorMsg = LoginStrings.get(LoginStrings.StringKey.verify_phone_number_wrong);
										}
										showError(errorMsg);
									}
									
								} catch (Exception e) {
									Logger.error("VerifySMSCodeDialog", "on click error!", e);
									String message = LoginStrings.get(LoginStrings.StringKey.verify_phone_number_wrong);
									showError(message);
								}
								
							}
				});
			}
		}
	};

	private View errorTip;
	private RelativeLayout rootLayout;
	
	
	/**
	 * Only one tip exists at a time. If one is already showing, its text (looked up by id 10001)
	 * is replaced in place. Otherwise a new layout is anchored ABOVE the input row inside
	 * rootLayout.
	 */
	private void showError(String text) {
		if (errorTip != null) {
			TextView tipText = (TextView)errorTip.findViewById(10001);
			tipText.setText(text);
			return;
		}
		RelativeLayout layout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ABOVE , VerifyViewId.VERIFY_SMS_CODE_INPUT_ID.ordinal());
		rootLayout.addView(layout, lp);
		
		TextView tipText = new TextView(activity);
		tipText.setId(10001);
		tipText.setText(text);
		tipText.setTextColor(Color.parseColor("#e46052"));
		skinManager.applyTextColor(tipText, -1073741760);
		tipText.setPadding(4, 0, 4, 0);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.smallSize);
		layout.addView(tipText, new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		// The tip starts invisible and is shown by a Runnable posted to the view's message queue,
		// so it appears after the pending layout pass rather than immediately.
		tipText.setVisibility(View.INVISIBLE);
		tipText.post(new Runnable() {
			@Override
			public void run() {
				tipText.setVisibility(View.VISIBLE);
			}
		});
		errorTip = layout;
	}

	/**
	 * Removing the tip and nulling errorTip makes the next showError build a fresh view instead of
	 * reusing a detached one.
	 */
	protected void hideError() {
		if (errorTip != null) {
			rootLayout.removeView(errorTip);
			errorTip = null;
		}
	}
	
	/**
	 * 提交信息
	 */
	protected void submit() {
		AccountBindHelper.setProgressVisible(activity, false);
		hideError();
		
		// The field text is copied into smsCode before validation, so a rejected code is still
		// restored by the focus listener later.
		smsCode = codeInput.getText().toString();
		Logger.debug("VerifySMSCodeDialog", "phone number is " + phoneNumber);
		Logger.debug("VerifySMSCodeDialog", "sms code length is " + smsCode.length());
		boolean flag = ActivityLauncher.checkNetwork(activity, LoginStrings.get(LoginStrings.StringKey.network_not_connected), title);
		if(!flag){
			return;
		}
		if(TextUtils.isEmpty(smsCode)) {
			showError(LoginStrings.get(LoginStrings.StringKey.error_empty_sms_code));
			return;
		} else if(!ActivityLauncher.isDigits(smsCode)) {
			showError(LoginStrings.get(LoginStrings.StringKey.error_invaid_sms_code));
			return;
		} else if(smsCode.length() != 6) {
			showError(LoginStrings.get(LoginStrings.StringKey.error_invaid_sms_code_len));
			return;
		}
		
		callback.onResult(5, Activity.RESULT_OK, null);
	}
	
	
	/**
	 * 开启120秒的计时器
	 */
	private void startCountdown() {

		// Guards against a call arriving before the input row has created the button.
		if(null == refreshButton) {
			return;
		}
		refreshButton.setEnabled(false);	//重新获得按钮置灰
		countdown = 120;
		tickCountdown();
	}
	
	private void tickCountdown() {
		
		// Once the counter reaches zero, the button is re-enabled and its label returns to the
		// plain resend text.
		if (countdown <= 0) {
			// 恢复发送验证码按钮
			isCountingDown = false;
			refreshButton.setEnabled(true);
			refreshButton.setText(LoginStrings.get(LoginStrings.StringKey.verify_sms_code_refresh));
		} else {
			// 更新计时器显示，然后在一秒之后开始更新
			isCountingDown = true;
			
			// The post-decrement shows the current value and then lowers it. Starting from 120,
			// the labels read 120s down to 1s across 120 ticks one second apart, and the following
			// tick sees 0 and restores the button.
			String strTmp = LoginStrings.get(LoginStrings.StringKey.verify_sms_code_refresh) + "\n(" + Integer.toString(countdown--) + "s)";
			refreshButton.setText(strTmp);
			// Each tick posts the next one to the Handler created with this view, so the countdown
			// keeps going until it reaches zero, with one update per second.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					tickCountdown();
				}
			}, 1000);
		}
	}

	private ArrayList items = new ArrayList<>();

}
