/*
 * Runs the SMS-code step of binding a phone number: it asks for a code, verifies it, and then
 * either opens the password page or finishes with a success toast. The hosting QcoinActivity
 * drives it through the ActView callbacks, and the page object calls back into clickRequestSMSCode
 * and clickVerifySMSCode. The if_uc_code extra picks one of two backends for both calls:
 * UserConnection, or Qcoin HTTP requests through HttpRequester. mMobile, mMessageLength and
 * mErrorModel are shared between the callbacks. While the screen lives, a registered SMS receiver
 * parses incoming messages and fills in the code automatically.
 */
package com.zentero.qcoinpay.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.zentero.framework.http.RequestManager;
import com.zentero.framework.http.RequestParams;
import com.zentero.framework.login.LoginInfo;
import com.zentero.framework.login.UserConnection;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.HttpRequester;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.callback.ExitCallback;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.common.LocalizedStrings.StringKey;
import com.zentero.qcoinpay.common.RequestUrls;
import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.main.BlankAct.ErrorSource;
import com.zentero.qcoinpay.payview.customview.ConfirmToastDialog;
import com.zentero.qcoinpay.payview.page.BindMobileSmsPage;
import com.zentero.qcoinpay.resource.DrawableProvider;
import com.zentero.qcoinpay.utils.ActivityResultNotifier;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号-短信验证码操作窗口
 */
public class BindMobileSmsAct implements ActView, ExitCallback {
	
	private static final String TAG = "BindMobileSmsAct";
	
	/**
	 * SMS_RECEIVED的BroadcastReceiver字符串表示
	 */
	public static final String RECEIVE_MESSAGE = "android.provider.Telephony.SMS_RECEIVED";
	
	/**
	 * 由容器注入
	 */
	private QcoinActivity mContainer;
	
	// 主界面
	private BindMobileSmsPage mMainPage;

	/**
	 * Holds "Y" when the UC backend should be used; any other value, including null, selects the
	 * Qcoin HTTP backend.
	 */
	private String mIfUCCode;
	
	private LoginInfo mInfo;

	// 为Y时退出只关闭当前页面
	private String ifCanBack;
	
	public String bindSmsLabel;
	
	private SetMPProcessModel mModel;
	
	private String mMobile;
	
	/**
	 * Filled in on failure, back press or cancel, and later handed to
	 * ActivityResultNotifier.notifyError in handleExit.
	 */
	private ErrorModel mErrorModel;

	/**
	 * Defaults to true when the extra is absent; it decides between the password page and the
	 * success toast after a UC bind, and between notifyError and notifyExit on exit.
	 */
	private boolean ifSetPassword;
	
	public boolean isReset = false; // 在这个BindMobileSmsAct中没有用到
	
	public BindMobileSmsAct(QcoinActivity act) {
		mContainer = act;
		mErrorModel = new ErrorModel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Bundle bundle = mContainer.getIntent().getExtras();
		// The intent must carry extras that include a set_mp_process_model parcel, because mModel
		// is dereferenced two lines below.
		mMobile = bundle.getString("phone_num");
		ifCanBack = bundle.getString("backto_bindmb");
		mIfUCCode = bundle.getString("if_uc_code");
		ifSetPassword = bundle.getBoolean("if_set_password", true);
		bindSmsLabel = bundle.getString("bind_mobile_sms_label");
		mModel = (SetMPProcessModel)bundle.getParcelable("set_mp_process_model");
		
		isReset = mModel.isReset();
		
		myRegitsterBroadcast();
		
		String maskedMobile = null;
		// Masks the middle four digits: 13812345678 becomes 138****5678. Numbers shorter than 11
		// characters, or null, leave maskedMobile null.
		if (mMobile != null && mMobile.length() >= 11) {
			maskedMobile = mMobile.substring(0, 3) + "****" + mMobile.substring(7);
		}
		mMainPage = new BindMobileSmsPage(mContainer, this, mMobile, maskedMobile);
		mContainer.setContentView(mMainPage.getRootView());
		mMainPage.initViews();
		
		mInfo = new LoginInfo();
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onDestroy() {
		// Cancels the pending success runnable so it cannot notify or finish after the screen is
		// gone.
		handler.removeCallbacks(dismissRunable);
		if (toastDialog != null) {
			toastDialog.dismiss();
		}
		myUnRegisterBroadcast();
		if(mMainPage != null){
			mMainPage.stopAnimation();
		}
	}

	@Override
	public void onFinish() {
		handler.removeCallbacks(dismissRunable);
		if (toastDialog != null) {
			toastDialog.dismiss();
		}
		if(mMainPage != null){
			mMainPage.stopAnimation();
		}
		// 关闭请求对话框
		if(mMainPage != null && mMainPage.isLoading()){
			mMainPage.hideLoading();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first BACK event is consumed. Repeats and other keys return false and fall
		// through to the container.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// While a request is loading, BACK cancels the container's HTTP requests and records
			// error 1300 but stays on the page. An open dialog is dismissed. Only otherwise does
			// BACK exit through goBack.
			if (mMainPage!=null && mMainPage.isLoading()) {
				mMainPage.hideLoading();
				RequestManager.cancelRequests(mContainer);
				mErrorModel.errorSource = ErrorSource.PC;
				mErrorModel.errorCode = Integer.toString(1300);
				mErrorModel.errorMessage = LocalizedStrings.get(StringKey.user_cancel_loading);
			} else if (mMainPage != null && mMainPage.isDialogShowing()) {
				mMainPage.dismissDialog();
			} else {
				goBack();
			}
			return true;
		}
		return false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mMainPage.onConfigurationChanged(newConfig);
	}
	

	@Override
	public void clickRequestSMSCode(String phoneNum) {
		if ("Y".equals(mIfUCCode)) {
			requestSMSCodeFromUC(phoneNum);
		} else {
			requestSMSCodeFromQCoin(phoneNum);
		}
	}

	@Override
	public void clickVerifySMSCode(String msgCode) {
		if(TextUtils.isEmpty(msgCode)) {  // 验证码为空
			ToastUtil.showToast(mContainer, LocalizedStrings.get(LocalizedStrings.StringKey.empty_set_identify));
			return;
		}
		
		if ("Y".equals(mIfUCCode)) {
			verifySMSCodeFromUC(msgCode);
		} else {
			verifySMSCodeFromQCoin(msgCode);
		}
	}

	private void requestSMSCodeFromQCoin(String phoneNum) {
		Logger.debug(TAG, "enter requestSMSCodeFromQCoin");
		
		handleStartRequestSMSCode();
		
		// Remembers the number the code was sent to; verifySMSCodeFromQCoin later posts this same
		// mMobile.
		mMobile = phoneNum;
		RequestParams params = new RequestParams();
		params.put("mobile", phoneNum);
		params.put("type", "setyaphonepwd");
		new HttpRequester(mContainer).request(RequestUrls.SEND_SMS_CODE_URL, params, new QcoinBaseResponseHandler() {
			
			@Override
			public void onSuccessed(JSONObject json) {
				int msgLength = 0;
				try {
					// If captcha_len is missing, msgLength stays 0 for the page, and
					// mMessageLength keeps its earlier value (-1 on the first request), which the
					// countdown and SMS parser then receive.
					msgLength = json.getInt("captcha_len");
					mMessageLength = msgLength;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mMainPage.setCodeLength(msgLength);
				Logger.debug(TAG, "短信申请成功");
				handleRequestSMSCodeSuccess();
			}
			
			@Override
			public void onNetWorkError(int statusCode, String strError) {
				handleRequestSMSCodeError();
				ToastUtil.showToast(mContainer, strError);
			}
			
			@Override
			public void onFailed(String statusCode, String titleInfo, String errInfo) {
				String error = LocalizedStrings.get(StringKey.request_sms_failed);
				if (!TextUtils.isEmpty(errInfo)) {
					error = errInfo;
				}
				
				handleRequestSMSCodeError();
				
				mErrorModel.errorSource = ErrorSource.PC;
				mErrorModel.errorMessage = error;
				mErrorModel.errorCode = statusCode;
				
				// Status "1008" selects error dialog type "3"; every other status uses type "2".
				if("1008".equals(statusCode)) {
					mMainPage.showErrorDialog(titleInfo, "3", error);
				} else {
					mMainPage.showErrorDialog(titleInfo, "2", error);
				}
			}
		});
	}
	
	/**
	 * 到Qcoin服务器进行验证
	 */
	private void verifySMSCodeFromQCoin(String msgCode) {
		Logger.debug(TAG, "enter verifySMSCodeFromQCoin");
		 // 1.显示等待对话框
		mMainPage.showLoading();
		DisplayUtils.hideKeyboard(mContainer);
		RequestParams params = new RequestParams();
		params.put("mobile", mMobile);
		params.put("type", "setyaphonepwd");
		params.put("captcha_code", msgCode);
		new HttpRequester(mContainer).request(RequestUrls.VERIFY_SMS_CODE_URL, params, new QcoinBaseResponseHandler() {
			
			@Override
			public void onSuccessed(JSONObject json) {
				// 2.验证成功，关闭等待对话框
				mMainPage.hideLoading();
				
				// 获取本次操作唯一标识，跳转到密码设置界面需要用
				String responseToken = null;
				try {
					// If the response has no token, responseToken stays null and the password page
					// is still opened with it.
					responseToken = json.getString("token");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// 3.下一步操作
				gotoSetMobilePwd(responseToken);
			}
			
			@Override
			public void onNetWorkError(int statusCode, String strError) {
				Logger.debug(TAG, "enter onNetWorkError");
				// 2.关闭等待对话框
				mMainPage.hideLoading();
				ToastUtil.showToast(mContainer, strError);
			}
			
			@Override
			public void onFailed(String statusCode, String titleInfo, String errInfo) {
				Logger.debug(TAG, "enter onFailed");
				// 2.关闭等待对话框，显示错误对话框
				mMainPage.hideLoading();
				
				String error = LocalizedStrings.get(StringKey.error_set_identify);
				if (!TextUtils.isEmpty(errInfo)) {
					error = errInfo;
				}
				
				mErrorModel.errorSource = ErrorSource.PC;
				mErrorModel.errorMessage = error;  // set up error message here
				mErrorModel.errorCode = statusCode;
				
				if("1008".equals(statusCode)) {
					// Same dialog mapping as the request path: "1008" gives type "3", all else
					// type "2".
					mMainPage.showErrorDialog(titleInfo, "3", error);
				} else {
					mMainPage.showErrorDialog(titleInfo, "2", error);
				}
			}
		});
	}
	
	private void requestSMSCodeFromUC(String phoneNum) {
		handleStartRequestSMSCode();
		new UserConnection(mContainer).sendSmsCode(phoneNum, new UserConnection.ResultCallBack() {
			@Override
			public void onSucess() {
				// The UC path always assumes a 6-digit code, for the page, the countdown and auto-fill.
				mMessageLength = 6;
				mMainPage.setCodeLength(mMessageLength);
				handleRequestSMSCodeSuccess();
			}
			
			@Override
			public void onError(int errNo, String errDesc) {
				handleRequestSMSCodeError();
				ToastUtil.showToast(mContainer, errDesc);
			}
		});
	}
	
	/**
	 * 到UC服务器进行验证并绑定手机号
	 */
	private void verifySMSCodeFromUC(String msgCode) {
		Logger.debug(TAG, "enter verifySMSCodeFromUC");
		// 1.显示等待对话框
		mMainPage.showLoading();
		DisplayUtils.hideKeyboard(mContainer);
		UserConnection uc = new UserConnection(mContainer);
		
		// Copies the current session credentials from PayConfig into mInfo so bindPhone can use
		// them. On success, mInfo's values are written back to PayConfig.
		mInfo.qid = PayConfig.qid;
		mInfo.tCookie = PayConfig.tCookie;
		mInfo.qCookie = PayConfig.qCookie;
		
		uc.bindPhone(mMobile, mInfo, msgCode, new UserConnection.ResultCallBack() {
			@Override
			public void onSucess() {
				PayConfig.qid = mInfo.qid;
				PayConfig.qCookie = mInfo.qCookie;
				PayConfig.tCookie = mInfo.tCookie;
				
				// 2.绑定手机成功，关闭等待对话框
				mMainPage.hideLoading();
				
				// After a UC bind, the password page opens only when if_set_password was true or
				// absent; otherwise the success toast finishes the flow.
				if(ifSetPassword) {
					// 3.下一步操作
					gotoSetMobilePwdUC();
				} else {
					handleSetSucc();
				}
			}
			
			@Override
			public void onError(int errNo, String errDesc) {
				String strError = errDesc;
				// An empty error description falls back to the generic wrong-code message; the
				// page stays open for another try.
				if (TextUtils.isEmpty(strError)){
					strError = LocalizedStrings.get(StringKey.error_set_identify);
				}
				ToastUtil.showToast(mContainer, strError);
				mMainPage.hideLoading();
			}
		});
	}
	
	private ConfirmToastDialog toastDialog;
	private Handler handler = new Handler();
	/**
	 * Fires 3 seconds after the success toast is shown. It reports success to the caller and
	 * finishes activities back to the model's start tag.
	 */
	private Runnable dismissRunable = new Runnable() {
		
		@Override
		public void run() {
			ActivityResultNotifier.notifySuccess(mContainer,mModel.getCaller());
			QcoinActivity.finishTo(mModel.getStartTag(), mModel.getKeepStart());
			handler.removeCallbacks(this);
		}
	};
	
	private void handleSetSucc() {
		Drawable iconDrawable = DrawableProvider.getInstance(mContainer).getDrawable(1073741836);
		toastDialog = new ConfirmToastDialog.ConfirmToastDialogBuilder(mContainer)
			.setMessage(LocalizedStrings.get(StringKey.bind_mobile_success))
			.setIcon(iconDrawable)
			.setDuration(10 * 1000)
			.build();
		
		toastDialog.show();
		// The dialog is built for 10 seconds, but this runnable finishes the flow after 3 seconds.
		handler.postDelayed(dismissRunable, 3*1000);
	}
	
	/**
	 * Starts a new QcoinActivity hosting MimaSetAct and passes the verification token and the same
	 * process model along.
	 */
	private void gotoSetMobilePwd(String responseToken) {
		Intent intent = new Intent(mContainer, QcoinActivity.class);
		intent.putExtra("verify_code_token", responseToken);
		intent.putExtra("pagetype", MimaSetAct.class.getName());
		intent.putExtra("set_mp_process_model", mModel);
		
		mContainer.startActivity(intent);
	}
	
	/**
	 * The UC variant sends no verification token, only the page type and the process model.
	 */
	private void gotoSetMobilePwdUC() {
		Intent intent = new Intent(mContainer, QcoinActivity.class);
		intent.putExtra("pagetype", MimaSetAct.class.getName());
		intent.putExtra("set_mp_process_model", mModel);
		
		mContainer.startActivity(intent);
	}

	/**
	 * Expected code length: -1 until a code request succeeds, then captcha_len or 6. It feeds the
	 * countdown and the SMS code parser.
	 */
	private int mMessageLength = -1;
	private MessageReceivedManager mMessageReceivedManager = null;
	/**
	 * Keeps registerReceiver and unregisterReceiver from running twice for the same receiver.
	 */
	private boolean isSMSReceiverReg = false; // 是否已注册短信监听，默认值为false
	
	private void handleStartRequestSMSCode() {
		// 1.显示等待状态
		mMainPage.showSmsRequesting();
	}
	
	private void handleRequestSMSCodeSuccess() {
		ToastUtil.showToast(mContainer,
				LocalizedStrings.get(StringKey.request_sms_success));
		// 2.更新页面状态
		mMainPage.onSmsRequested();
		// 3.开启定时器
		mMainPage.startCountdown(mMessageLength);
	}
	
	private void handleRequestSMSCodeError() {
		mMainPage.onSmsRequestFailed();
	}
	
	private void handleSMSCodeAutoInput(String msgCode) {
		ToastUtil.showToast(mContainer, LocalizedStrings.get(StringKey.sms_auto_input));
		mMainPage.fillSmsCode(msgCode);
	}
	
	// 用于监听短信接口并自动输入验证码
	public class MessageReceivedManager extends BroadcastReceiver {

		private String logTag = "MyReceivedManagerPWP";

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Logger.debug("TAG", "MessageReceivedManager onReceive");
				// Only SMS_RECEIVED broadcasts are handled; the receiver is registered with that
				// single action.
				if (intent.getAction().equals(RECEIVE_MESSAGE)) {
					Object[] smsObj = (Object[]) intent.getExtras().get("pdus");
					if (smsObj != null && smsObj.length > 0) {
						Logger.debug(logTag, "pdus.length is : " + smsObj.length);
						SmsMessage[] msg = new SmsMessage[smsObj.length];
						// Turns each raw PDU into an SmsMessage before any body is read.
						for (int i = 0; i < smsObj.length; i++) {
							msg[i] = SmsMessage
									.createFromPdu((byte[]) smsObj[i]);
						}
						for (SmsMessage currentMessage : msg) {
							String smsContent = currentMessage
									.getMessageBody();
							Logger.debug(logTag, "get message content");
							
							// 过滤验证码并自动输入
							String msgCode = DisplayUtils.SmsCodeParser.extractCode(context, smsContent, mMessageLength);
							if (msgCode != null) {
								handleSMSCodeAutoInput(msgCode);
							}
						}
					}
				} else {
					Logger.debug(logTag, "not our message.");
				}
			} catch (Exception e) {
				Logger.error(logTag, "Exception", e);
			} catch (OutOfMemoryError e) {
				Logger.debug(logTag, "catch OutOfMemoryError");
			}
		}

	}

	/**
	 * 注册短信接收器
	 */
	public void myRegitsterBroadcast() {
		Logger.debug(TAG, "enter myRegitsterBroadcast()");
		// The receiver is created lazily and recreated after an unregister, since unregistering
		// sets it to null.
		if(mMessageReceivedManager == null) {
			try {
				mMessageReceivedManager = new BindMobileSmsAct.MessageReceivedManager();
			} catch(Exception e) {
				Logger.debug(TAG,"new MessageReceivedManager failed.");
			}
		}
		// Registration happens at most once until myUnRegisterBroadcast clears the flag; a failed
		// register leaves the flag false.
		if (mMessageReceivedManager != null && !isSMSReceiverReg) {
			try {
				mContainer.registerReceiver(mMessageReceivedManager,
						new IntentFilter(RECEIVE_MESSAGE));
				isSMSReceiverReg = true;
				Logger.debug(TAG, "register MessageReceivedManager success.");
			} catch(Exception e) {
				Logger.debug(TAG, "register MessageReceivedManager failed.");
			}
		}
	}

	/**
	 * 注销短信广播
	 */
	public void myUnRegisterBroadcast() {
		Logger.debug(TAG, "enter myUnRegisterBroadcast()");
		// Unregisters only if a registered receiver exists. Afterwards the receiver field is
		// nulled so a later register builds a fresh one.
		if (mMessageReceivedManager != null && isSMSReceiverReg) {
			try {
				mContainer.unregisterReceiver(mMessageReceivedManager);
				mMessageReceivedManager = null;
				isSMSReceiverReg = false;
				Logger.debug(TAG, "unregister MessageReceivedManager success.");
			} catch(Exception e) {
				Logger.debug(TAG, "unregister MessageReceivedManager failed.");
			}
		}
	}
	
	@Override
	public void goBack() {
		// Records a user-exit error (code 1400) before leaving, so handleExit can report it.
		mErrorModel.errorSource = ErrorSource.PC;
		mErrorModel.errorCode = Integer.toString(1400);
		mErrorModel.errorMessage = LocalizedStrings.get(StringKey.user_exit);
		
		handleExit();
	}
	
	@Override
	public void handleExit() {
		// With backto_bindmb "Y", only this page closes. Otherwise the caller is notified and
		// everything down to the model's start tag is finished.
		if ("Y".equals(ifCanBack)) {
			mContainer.finish();
		} else {
			if (ifSetPassword) {
				// When a password was to be set, leaving counts as an error carrying mErrorModel;
				// otherwise a plain exit is reported.
				ActivityResultNotifier.notifyError(mContainer, mErrorModel, mModel.isReset(), mModel.getCaller());
			} else {
				ActivityResultNotifier.notifyExit(mContainer,mModel.getCaller());
			}
			QcoinActivity.finishTo(mModel.getStartTag(),mModel.getKeepStart());
		}
	}
}
