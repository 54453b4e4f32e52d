/*
 * Shows a registration step that waits for the SMS code sent to a phone number and then logs in
 * with that code. showWithParams takes the phone number from the caller's map, masks it into the
 * prompt and starts a 120-second countdown that keeps the resend button disabled; a successful
 * resend restarts it. Submitting fills the host's CertConfig with the phone number and code and
 * starts it; success saves the result, hands it to the hosting activity and finishes it, while
 * failure shows text in an error bar above the input. The countdown state, error bar and progress
 * view are shared fields that hide partly resets.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.MessageDialog;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.skin.SkinManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginConfigHelper;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginModule;
import com.qihoo.gamecenter.sdk.login.plugin.net.CertConfig;
import com.qihoo.gamecenter.sdk.login.plugin.net.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.net.LoginCallback;
import com.qihoo.gamecenter.sdk.login.plugin.net.ResponseListener;
import com.qihoo.gamecenter.sdk.login.plugin.net.SmsCodeRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A LoginView whose host supplies the CertConfig used for login and receives back-press and
 * success notices through onAction.
 */
public class RegWaitSmsCodeDialog extends RelativeLayout implements LoginView {
	
	private Activity activity = null;
	private RelativeLayout contentLayout = null;
	/**
	 * Captured once in the constructor and used by onLoginSuccess to save the result, while
	 * submitCode asks the host for its CertConfig again on each submit.
	 */
	private CertConfig loginTask = null;
	private Intent intent = null;
	private String accountName;
	private LoginActionListener host;
	private CustEditText smsCodeInput = null;
	private CustButton registerButton;
	private CustButton resendButton;
	/**
	 * Stays null until showWithParams sets it; while it is null, submitCode returns without
	 * sending anything.
	 */
	private String phoneNumber = null;
	private int countdownSeconds = 120; // 重新获取短信验证码的倒计时，单位是秒
	private ImageView backButton = null;
	private SkinManager skinManager = null;
	/**
	 * Must be set through setManualLoginProgress before any submit, because submitCode and its
	 * callback call it without a null check; only hide checks for null.
	 */
	private ManualLoginProgress progress = null;
	
	public RegWaitSmsCodeDialog(final Activity activity, String aName, Intent intent, LoginActionListener callback) {
		super(activity);
		this.activity = activity;
		this.accountName = aName;
		this.intent = intent;
		this.host = callback;
		// host must be non-null here, since getCertConfig is called on it directly.
		this.loginTask = host.getCertConfig();
		
		skinManager = SkinManager.getInstance(this.activity);
		
		// Runs after skinManager is assigned, because the builders read skin drawables from it.
		initialize();
	}
	
	public void setManualLoginProgress(ManualLoginProgress p) {
		progress = p;
	}
	
	private void initialize() {
		setBackgroundDrawable(skinManager.getDrawable(-1073741784));
		setLayoutParams(new LayoutParams(
				ActivityLauncher.dipToPx(activity, 320), LayoutParams.WRAP_CONTENT
		));
		setGravity(Gravity.CENTER);
		
		buildLayout(activity);
	}
	
	/**
	 * The content children are chained with BELOW rules on ids set by earlier builders (title,
	 * then wait text, then input row, then register button), so this add order has to match those
	 * ids. The back button goes into the outer layout instead, so it overlays the top-left corner
	 * and stays out of the chain.
	 */
	private void buildLayout(Context context) {
		int margin = ActivityLauncher.dipToPx(context, 16);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = margin;
		params.rightMargin = margin;
		params.topMargin = margin;
		params.bottomMargin = margin;
		
		contentLayout = new RelativeLayout(context);
		contentLayout.setLayoutParams(params);
		addView(contentLayout);
		
		contentLayout.addView(buildTitle(context));
		contentLayout.addView(buildWaitText(context));
		contentLayout.addView(buildCodeInput(context));
		contentLayout.addView(buildRegisterButton(context));
		
		addView(buildBackButton(context));
	}
	
	
	private View buildBackButton(Context context) {
		LayoutParams params = new LayoutParams(
				ActivityLauncher.dipToPx(context, 20), ActivityLauncher.dipToPx(context, 28)
		);
		params.addRule(ALIGN_LEFT, RelativeLayout.TRUE);
		params.leftMargin = ActivityLauncher.dipToPx(context, 12);
		params.topMargin = ActivityLauncher.dipToPx(context, 14);
		
		backButton = new ImageView(context);
		backButton.setLayoutParams(params);
		backButton.setOnClickListener(clickListener);
		int padding = ActivityLauncher.dipToPx(context, 4);
		backButton.setPadding(padding, padding, padding, padding);
		backButton.setScaleType(ImageView.ScaleType.FIT_XY);
		skinManager.applyStateSkin(backButton, 1073741882,
				1073741883, 1073741883);
		
		return backButton;
	}
	
	private TextView buildTitle(Context context) {
		TextView textView = new TextView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
		);
		params.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.topMargin = ActivityLauncher.dipToPx(context, 6);
		params.bottomMargin = ActivityLauncher.dipToPx(context, 18);
		textView.setLayoutParams(params);
		// The enum ordinal is the id that buildWaitText's BELOW rule anchors to.
		textView.setId(LoginViewId.REG_WAIT_SMSCODE_TITLE_ID.ordinal());
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(0xff333333);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.CONTENT);
		textView.getPaint().setFakeBoldText(true);
		textView.setText(LoginStrings.get(LoginStrings.StringKey.checkphone_dlg_title));
		return textView;
	}
	
	/**
	 * Filled by buildWaitText and written only by showPhoneHint, so it stays empty until
	 * showWithParams runs with a map.
	 */
	private TextView waitText = null;
	
	private TextView buildWaitText(Context context) {
		TextView textView = new TextView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT
		);
		params.addRule(BELOW, LoginViewId.REG_WAIT_SMSCODE_TITLE_ID.ordinal());
		textView.setLayoutParams(params);
		textView.setId(LoginViewId.REG_WAIT_SMSCODE_SMS_WAIT_TXT_ID.ordinal());
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(0xff000000);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.CONTENT);
		
		waitText = textView;
		return textView;
	}
	
	/**
	 * Builds one horizontal row: a weighted, boxed wrapper holding the label and the code field
	 * takes the free width, and the resend button keeps a fixed 80dp. The row's id anchors both
	 * the register button and the error bar.
	 */
	private LinearLayout buildCodeInput(Context context) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			LayoutParams.FILL_PARENT, ActivityLauncher.dipToPx(context, 47)
		);
		params.addRule(BELOW, LoginViewId.REG_WAIT_SMSCODE_SMS_WAIT_TXT_ID.ordinal());
		params.topMargin = ActivityLauncher.dipToPx(context, 20);
		
		final LinearLayout inputFrame = new LinearLayout(context);
		inputFrame.setLayoutParams(params);
		inputFrame.setId(LoginViewId.REG_WAIT_SMSCODE_CHECKCODE_INPUT_ID.ordinal());
		inputFrame.setGravity(Gravity.CENTER_VERTICAL);
		inputFrame.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams pWeight = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		pWeight.weight = 1.0f;
		pWeight.rightMargin = ActivityLauncher.dipToPx(context, 8);
		LinearLayout smsCodeWarpper = new LinearLayout(context);
		smsCodeWarpper.setLayoutParams(pWeight);
		
		// A zero width with weight 1 lets the edit text take whatever the label leaves in the
		// wrapper.
		LinearLayout.LayoutParams fullpWeight = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		fullpWeight.weight = 1.0f;
		
		LinearLayout.LayoutParams fpWeight = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
		);
		
		smsCodeWarpper.setOrientation(LinearLayout.HORIZONTAL);
		
		smsCodeWarpper.setBackgroundDrawable(EditBoxBackground.create(activity));
		smsCodeWarpper.setPadding(ActivityLauncher.dipToPx(context, 5), 0, ActivityLauncher.dipToPx(context, 8), 0);
		smsCodeWarpper.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView accountLabel = new TextView(context);
		accountLabel.setTextColor(Color.BLACK);
		accountLabel.setText(LoginStrings.get(LoginStrings.StringKey.reg_wait_sms_edit_code_txt));
		accountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.CONTENT);
		smsCodeWarpper.addView(accountLabel, fpWeight);
		
		
		smsCodeInput = new CustEditText(context);
		smsCodeInput.setTextColor(Color.BLACK);
		smsCodeInput.setSingleLine();
		smsCodeInput.setHintTextColor(Color.LTGRAY);
		smsCodeInput.setHint(LoginStrings.get(LoginStrings.StringKey.reset_pwd_sms_code_input_hint));
		smsCodeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.CONTENT);
		smsCodeInput.setBackgroundColor(Color.TRANSPARENT);
		smsCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		smsCodeInput.setPadding(ActivityLauncher.dipToPx(activity, 10), 0, 0, 0);
		smsCodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		smsCodeInput.initEditorAction();
		smsCodeInput.bindEditorAction();
		// Done and IME_NULL (the enter key) both submit. When a key event is present, only
		// ACTION_UP submits, so one hardware enter press sends a single request. Both actions are
		// consumed even when the field is empty, and in that case nothing happens, whereas the
		// register button shows an empty-code error.
		smsCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
					if (null == event || event.getAction() == KeyEvent.ACTION_UP) {
						String n = smsCodeInput.getText().toString();
						if (!TextUtils.isEmpty(n))
							submitCode();
					}
					
					return true;
				}
				
				return false;
			}

		});
		smsCodeInput.initFocusChange();
		smsCodeInput.bindFocusChange();
		smsCodeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {   
					// Gaining focus asks the window to keep the soft keyboard visible and then
					// requests it for this field.
					activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(smsCodeInput, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			}
		});
		smsCodeInput.initTextChange();
		smsCodeInput.bindTextChange();
		smsCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Typing any character removes the error bar; clearing the field leaves it in
				// place.
				if (!TextUtils.isEmpty(s)) {
					hideError();
				}
			}
		});
		
		smsCodeWarpper.addView(smsCodeInput, fullpWeight);
		inputFrame.addView(smsCodeWarpper);

		
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
			ActivityLauncher.dipToPx(context, 80), LayoutParams.FILL_PARENT
		);
		resendButton = new CustButton(context);
		resendButton.setLayoutParams(buttonParams);
		resendButton.setGravity(Gravity.CENTER);
		resendButton.setTextColor(0xffbbb7b3);
		// Placeholder label; the countdown replaces it as soon as showWithParams or a resend
		// starts.
		resendButton.setText("重新获取");
		resendButton.initClick();
		resendButton.bindClick();
		resendButton.setOnClickListener(clickListener);
		resendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BUTTON);
		skinManager.applyStateSkin(resendButton, -1073741778, -1073741778, -1073741816);
		inputFrame.addView(resendButton);
		
		return inputFrame;
	}
	
	private LinearLayout buildRegisterButton(Context context) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT
		);
		params.addRule(BELOW, LoginViewId.REG_WAIT_SMSCODE_CHECKCODE_INPUT_ID.ordinal());
		params.topMargin = ActivityLauncher.dipToPx(context, 16);

		LinearLayout btnLayout = new LinearLayout(context);
		btnLayout.setLayoutParams(params);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER);
		btnLayout.setId(LoginViewId.REG_WAIT_SMSCODE_REGISTER_ID.ordinal());
		
		registerButton = new CustButton(context);
		// 47dp tall, matching the height of the input row above.
		LinearLayout.LayoutParams pWeight = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, ActivityLauncher.dipToPx(activity, 47));
		registerButton.setLayoutParams(pWeight);
		registerButton.setGravity(Gravity.CENTER);
		registerButton.setTextColor(0xffffffff);
		registerButton.setText(LoginStrings.get(LoginStrings.StringKey.reg_wait_sms_btn_txt));
		registerButton.initClick();
		registerButton.bindClick();
		registerButton.setOnClickListener(clickListener);
		registerButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BUTTON);
		
		skinManager.applyStateSkin(registerButton, -1073741778, -1073741777, -1073741777);
		
		btnLayout.addView(registerButton);
		btnLayout.setPadding(0, 0, 0, ActivityLauncher.dipToPx(context, 10));
		return btnLayout;
	}
	
	/**
	 * One listener is shared by the register, resend and back buttons and tells them apart by
	 * identity.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (registerButton == v) {
				submitCode();
			} else if (resendButton == v) {
				SmsCodeRequest smsCodeRequest = new SmsCodeRequest(activity, accountName);
				// Requests a new code for phoneNumber in AlwaysSend mode. errno 0 restarts the
				// countdown, any other errno shows the server's errmsg, and a response that fails
				// to parse is only logged, so the button stays enabled.
				smsCodeRequest.send(0, phoneNumber, SmsCodeRequest.SendMode.AlwaysSend, new ResponseListener() {
					@Override
					public void onResponse(String jsonResponse) {
						try {
							JSONObject jsonObj = new JSONObject(jsonResponse);
							int errno = jsonObj.getInt("errno");
							if (0 == errno) {
								startCountdown();
							} else {
								String errmsg = jsonObj.getString("errmsg");
								showError(errmsg);
							}
						} catch (Exception e) {
							Logger.error("RegWaitSmsCodeDialog", "on sms code fethced error!", e);
						}
					}
				});
			} else if (backButton == v && null != host) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("from_back_press", "true");
				host.onAction(7, params);
			}
		}
	};
	
	
	/**
	 * Null whenever no error is shown; showError creates it lazily and hideError drops it.
	 */
	private View errorBar = null;
	
	private void showError(String msg) {
		// An existing bar is reused: only its text, found through the id set below, is replaced.
		if (null != errorBar) {
			TextView txt = (TextView) errorBar.findViewById(10001);
			txt.setText(msg);
			return;
		}
		
		errorBar = new RelativeLayout(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ABOVE, LoginViewId.REG_WAIT_SMSCODE_CHECKCODE_INPUT_ID.ordinal());
		// The -20dp bottom margin offsets the input row's 20dp top margin, so the bar sits in that
		// gap rather than over the wait text.
		params.bottomMargin = ActivityLauncher.dipToPx(activity, -20);
		contentLayout.addView(errorBar, params);
		
		final TextView errorText = new TextView(activity);
		errorText.setId(10001);
		errorText.setText(msg);
		errorText.setTextColor(Color.parseColor("#e46052"));
		skinManager.applySkin(errorText,
				-1073741760);
		
		errorText.setPadding(4, 0, 4, 0);
		errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TIP);
		LayoutParams errorTxtParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		((RelativeLayout) errorBar).addView(errorText, errorTxtParams);
		
		// The text starts invisible and is shown from a runnable posted to the view, so it turns
		// visible on a later pass of the UI thread, not in the same call that added it.
		errorText.setVisibility(View.INVISIBLE);
		errorText.post(new Runnable() {
			@Override
			public void run() {
				errorText.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Resetting the field makes the next showError build a fresh bar.
	 */
	private void hideError() {
		if (null != errorBar) {
			contentLayout.removeView(errorBar);
			errorBar = null;
		}
	}
	
	/**
	 * A null map or one containing "go_on" only makes the view visible, keeping the phone number,
	 * countdown and typed code. Any other map replaces phoneNumber (a missing key yields null, and
	 * a non-String value fails the cast), restarts the countdown, clears the field and rewrites
	 * the prompt.
	 */
	public void showWithParams(Map p) {
		setVisibility(View.VISIBLE);
		
		Map params = p;
		if (null != params && !params.containsKey("go_on")) {
			phoneNumber = (String)params.get("phone_number");
			startCountdown();
			
			smsCodeInput.setText("");
			showPhoneHint(phoneNumber);
		}
	}
	
	@Override
	public void hide() {
		// Removing the error bar keeps a stale message from showing next time; the countdown is
		// not cancelled, so it keeps ticking while hidden.
		setVisibility(RelativeLayout.GONE);
		if (progress != null) {
			progress.hide();
		}
		
		hideError();
	}
	
	private void submitCode() {
		MessageDialog.show(activity, "下行短信输入验证码开始登录", false, "", false, false, true);
		String smsCode = smsCodeInput.getText().toString();
		// An empty code shows the empty-code message and sends no request.
		if (TextUtils.isEmpty(smsCode)) {
			showError(LoginStrings.get(LoginStrings.StringKey.serverret_smscode_empty));
			return;
		}
		
		if (null == phoneNumber) return;
		
		ActivityLauncher.hideSoftInput(activity);
		progress.showProgressWithTips("正在验证...");
		
		// reset clears whatever an earlier attempt left in the host's task before the phone
		// number, code and method type 5 are set.
		CertConfig loginTask = host.getCertConfig();
		loginTask.reset();
		loginTask.setUserName(phoneNumber);
		loginTask.setSmsCode(smsCode);
		loginTask.setLoginMethodType(5);
		loginTask.start(new LoginCallback() {
			@Override
			public void onResult(JSONObject result) {
				// The progress view is hidden first on every outcome; any exception in the
				// handling below is only logged, so no error text appears for it.
				progress.hide();
				try {
					int errno = result.optInt("errno", -1);
					if (0 == errno) { // 登录成功
						MessageDialog.show(activity, "下行短信验证码登录成功", true, "", false, false, true);
						onLoginSuccess(result);
						// onLoginSuccess runs first and may finish the activity through
						// finishWithResult. onAction(0) is still called afterwards.
						host.onAction(0, null);						
					} else {
						// ErrorMessages maps errno to local text, which also replaces errmsg
						// inside result; when it returns an empty string, the server's original
						// errmsg is shown unchanged.
						String originalText = result.optString("errmsg", "");
						String mappedText = ErrorMessages.getMessage(errno, originalText);
						if (!TextUtils.isEmpty(mappedText)) {
							result.put("errmsg", mappedText);
						}
						String dialogText = result != null ? result.toString()
								: "{\"data\":{\"state\":\"test_state111\",\"access_token\":\"\", \"qt\":\"\"},\"errno\":0}";
						if (TextUtils.isEmpty(mappedText))
							showError(originalText);
						else
							showError(mappedText);
						String dText = result != null ? result.toString()
								: "{\"data\":{\"state\":\"test_state111\",\"access_token\":\"\", \"qt\":\"\"},\"errno\":0}";
						Logger.debug("RegWaitSmsCodeDialog", "final result = ", dText);
						MessageDialog.show(activity, "下行短信验证码登录失败", true, dText, false, false, true);
					}
				} catch (Exception e) {	//on response invalid
					Logger.error("RegWaitSmsCodeDialog", "onLoginRes error!", e);
				}
				
			}
		});
	}
	
	/**
	 * Saves the result under the current user id through the task captured in the constructor,
	 * then returns the result and shows a toast.
	 */
	private void onLoginSuccess(JSONObject result) {
		loginTask.saveLoginResult(result, loginTask.getCurrentUserId(), "", false);
		String msg = "";
		String locType = "pay";
		// With locType fixed to "pay", this test is false, so the result goes back through
		// finishWithResult and the toast text is built from the current user id.
		if ("SOCIAL_PAY".equalsIgnoreCase(locType)) {
			LoginModule loginModule = (LoginModule)host;
			loginModule.handleLoginResult(activity, result.toString());
			msg = LoginConfigHelper.formatLoginSuccessTips(activity, loginTask.getCurrentUserId());
		} else {
			finishWithResult(result);
			msg = LoginConfigHelper.formatLoginSuccessTips(activity, loginTask.getCurrentUserId());
		}
		ToastUtil.show(activity, msg);
	}

	/**
	 * The activity must implement ActivityCallback, or this cast throws; the result's JSON string
	 * is passed to it before the activity is finished.
	 */
	private void finishWithResult(JSONObject result) {
		ActivityCallback callback = (ActivityCallback) activity;
		Logger.debug("RegWaitSmsCodeDialog", new Object[]{"setFinish"});

		callback.execCallback(result.toString());
		activity.finish();
	}
	
	/**
	 * Created on the constructing thread, which is the UI thread that builds the view, so each
	 * countdown tick runs where the button may be updated.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Returns while resendButton is null. Removing any queued tick first keeps a restart during a
	 * running count from starting a second chain that would decrement twice per second.
	 */
	private void startCountdown() {
		if (null == resendButton) return;
		
		handler.removeCallbacks(countdownTick);
		resendButton.setEnabled(false);
		countdownSeconds = 120;
		tickCountdown();
	}
	
	/**
	 * Each tick shows the value before decrementing it and posts itself again after 1000 ms.
	 * Starting from 120, the label reads 120s, then 119s and so on down to 1s; the next tick finds
	 * 0, enables the button and shows the plain label, so the button stays disabled for about 120
	 * seconds.
	 */
	private void tickCountdown() {
		if (countdownSeconds <= 0) {
			resendButton.setEnabled(true);
			resendButton.setText(LoginStrings.get(LoginStrings.StringKey.reg_wait_sms_refetch_btn_txt));
			resendButton.setTextColor(0xffffffff);
		} else {
			String newText = LoginStrings.get(LoginStrings.StringKey.reg_wait_sms_refetch_btn_txt) + "\n(" + Integer.toString(countdownSeconds--) + "s)";
			resendButton.setText(newText);
			resendButton.setTextColor(0xffbbb7b3);
			handler.postDelayed(countdownTick, 1000);
		}
	}
	
	/**
	 * A single instance lets startCountdown remove pending ticks with removeCallbacks.
	 */
	private Runnable countdownTick = new Runnable() {

		@Override
		public void run() {
			tickCountdown();
		}
	};
	
	/**
	 * Only changes visibility; unlike showWithParams, it does not restart the countdown or change
	 * the prompt.
	 */
	@Override
	public void show() {
		setVisibility(View.VISIBLE);
	}
	
	private void showPhoneHint(String phone) {
		if (null == phone) phone = "";
		if (!TextUtils.isEmpty(phone)) {
			// Longer numbers keep only their last 11 characters, so the 13-character
			// "0012345678901" becomes "12345678901" and then "123****8901". A non-empty value
			// shorter than 7 characters makes the substring calls below throw.
			if (phone.length() > 11) {
				int offset = phone.length() - 11;
				phone = phone.substring(offset);
			}
			
			// keep the first three and the last four digits visible
			phone = phone.substring(0, 3) + "****" + phone.substring(7);
		}
		
		// The masked number sits inside a colored font tag that Html.fromHtml renders; a null or
		// empty phone leaves the slot blank.
		String format = "已向手机<font color='#ff7f16'>%s</font>发送短信验证码";
		String text = String.format(format, phone);
		waitText.setText(Html.fromHtml(text));
	}

}
