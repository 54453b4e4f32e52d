/*
 * Confirms the user's existing mobile password before it can be changed. A TokenKeyboardView posts
 * the password under the "modifyyaphonepwd" operation with credentials taken from the intent, and
 * mVerifyMobilePwdHandler receives the reply. On success the returned token opens MimaSetAct with
 * a process model fixed in onCreate. A failure either shows an error dialog and stays, or reports
 * an error and finishes back to the container's start tag.
 */
package com.zentero.qcoinpay.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.callback.MimaSetCallback;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.common.LocalizedStrings.StringKey;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.main.BlankAct.ErrorSource;
import com.zentero.qcoinpay.payview.page.MimaConfirmPage;
import com.zentero.qcoinpay.utils.ActivityResultNotifier;
import com.zentero.qcoinpay.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认手机密码，验证通过后进入设置手机密码页面
 */
public class MimaConfirmAct implements ActView, MimaSetCallback  {
	
	private static final String TAG = "MimaConfirmAct";
	
	// 由容器注入
	private QcoinActivity mContainer;
			
	private ErrorModel mErrorModel;

	private SetMPProcessModel model;
	
	// 来源界面
	private String caller = null;
	
	private String mIfReset;
	
	private int mStartTag;
	
	private String keepstart;
	
	private String qid;
	private String qcookie;
	private String tcookie;
	
	// 主界面
	private MimaConfirmPage mMainPage;
	
	public MimaConfirmAct(QcoinActivity act) {
		mContainer = act;
		mErrorModel = new ErrorModel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		qid = mContainer.getIntent().getStringExtra("qid");
		qcookie = mContainer.getIntent().getStringExtra("qcookie");
		tcookie = mContainer.getIntent().getStringExtra("tcookie");
		mStartTag = mContainer.getStartTag();
		
		// The model uses fixed values instead of intent extras: reset "Y", caller "man_is_caller"
		// and keepstart "N". The same mIfReset later makes error broadcasts report a reset.
		mIfReset = "Y";
		caller = "man_is_caller";
		keepstart = "N";
		model = new SetMPProcessModel( mIfReset, // 是否重置密码
				caller, mStartTag, keepstart);
		
		mMainPage = new MimaConfirmPage(mContainer, this, this);
		mContainer.setContentView(mMainPage.getRootView());
	}
	
	
	/**
	 * Every callback hides the loading dialog that getToken shows before the request.
	 */
	private QcoinBaseResponseHandler mVerifyMobilePwdHandler = new QcoinBaseResponseHandler() {
		
		@Override
		public void onSuccessed(JSONObject json) {
			mMainPage.hideLoading();
			
			// 获取本次操作唯一标识，跳转到密码设置界面需要用
			String responseToken = null;
			try {
				responseToken = json.getString("token");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 下一步操作
			gotoSetMobilePwd(responseToken);
		}
		
		@Override
		public void onNetWorkError(int statusCode, String strError) {
			
			mMainPage.hideLoading();
			
			Logger.debug(TAG, "onNetWorkError errorCode " + statusCode +
					" errorMsg " + strError);
			// An empty network error text falls back to the set-password failure message before it
			// is stored.
			if(TextUtils.isEmpty(strError)) {
				strError = LocalizedStrings.get(StringKey.request_setpwd_fail);
			}
			
			mErrorModel.errorSource = ErrorSource.PC;
			mErrorModel.errorCode = Integer.toString(statusCode);
			mErrorModel.errorMessage = strError;
			
			// A network error reports the stored error and finishes the flow without a toast,
			// since isRoot is false.
			handleError(false);
		}
		
		@Override
		public void onFailed(String statusCode, String titleInfo, String errInfo) {
			mMainPage.hideLoading();
			
			String error = LocalizedStrings.get(StringKey.input_legal_pwd);
			if (!TextUtils.isEmpty(errInfo)) {
				error = errInfo;
			}
			
			mErrorModel.errorSource = ErrorSource.PC;
			mErrorModel.errorMessage = error;  // set up error message here
			mErrorModel.errorCode = statusCode;
			
			// Status "1008" shows a type "3" dialog and then exits at once. Every other status
			// shows a type "2" dialog and leaves the page open for another try.
			if("1008".equals(statusCode)) {
				mMainPage.showErrorDialog(titleInfo, "3", error);
				handleExit();
			} else if ("2545".equals(statusCode)) {
				mMainPage.showErrorDialog(titleInfo, "2", error);
			} else if ("2544".equals(statusCode)){
				mMainPage.showErrorDialog(titleInfo, "2", error);
			} else {
				mMainPage.showErrorDialog(titleInfo, "2", error);
			}
		}
	};
	private void gotoSetMobilePwd(String responseToken) {
		Intent intent = new Intent(mContainer, QcoinActivity.class);
		intent.putExtra("verify_code_token", responseToken);
		intent.putExtra("pagetype", MimaSetAct.class.getName());
		intent.putExtra("set_mp_process_model", model);
		
		mContainer.startActivity(intent);
	}
	
	/**
	 * 获取token，结果由mVerifyMobilePwdHandler处理
	 * @param keyboard
	 */
	public void getToken(TokenKeyboardView keyboard){
		// The loading dialog must be shown first, because the handler's callbacks hide it.
		mMainPage.showLoading();//弹出等待对话框
		keyboard.getToken(mContainer, mVerifyMobilePwdHandler, "modifyyaphonepwd", qid, qcookie, tcookie);
	}

	@Override
	public void onResume() {
		// Input is disabled on each resume, and a fresh Handler brings up the keyboard 200 ms
		// later.
		mMainPage.setInputEnabled(false);
		
		// 200毫秒后调出键盘
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mMainPage.showKeyboard();
			}
		}, 200);
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onDestroy() {

		if(mMainPage != null){
			mMainPage.stopAnimation();
		}
	}

	@Override
	public void onFinish() {
		// 关闭动画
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
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// BACK first closes the keyboard, then any open dialog, and only otherwise exits.
			if (mMainPage != null && mMainPage.isKeyboardShowing()) {
				mMainPage.hideKeyboard();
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
	public void gotoConfirmMobilePwd(String cipherPwd) {
		Intent intent = new Intent(mContainer, QcoinActivity.class);
		intent.putExtra("pagetype", MimaSetConfirmAct.class.getName());
		intent.putExtra("mobile_pwd", cipherPwd);
		intent.putExtra("set_mp_process_model", model);
		mContainer.startActivity(intent);
	}
	
	@Override
	public void goBack() {
		mErrorModel.errorSource = ErrorSource.PC;
		mErrorModel.errorCode = Integer.toString(1400);
		mErrorModel.errorMessage = LocalizedStrings.get(StringKey.user_exit);
		
		handleExit();
	}
	
	@Override
	public void handleExit() {
		

		// Only finishes back to the start tag; no result broadcast is sent on this path.
		QcoinActivity.finishTo(mContainer.getStartTag());
	}

	private void handleError(boolean isRoot) {
		// 输出错误
		if(isRoot && !TextUtils.isEmpty(mErrorModel.errorMessage)) {
			ToastUtil.showToast(mContainer, mErrorModel.errorMessage);
		}
		handleErrorBroadcast();

		QcoinActivity.finishTo(mContainer.getStartTag());
	}
	private void handleErrorBroadcast() {
		ActivityResultNotifier.notifyError(mContainer, mErrorModel,
				"Y".equals(mIfReset), caller);
	}

	@Override
	public ViewGroup getRootViewGroup() {
		return mMainPage.getRootView();
	}

}
