/*
 * Hosts a web page inside a QcoinActivity container. getIntent writes the title, URL and interface
 * extras, and onCreate reads them back to build a WapPayPage and load the URL. Back presses first
 * try to go back in the page. When that fails, goBack fills an error model and handleExit reports
 * an error or a bind state to the caller, then finishes activities up to the model's start tag.
 * handleSetSucc shows a toast dialog and, three seconds later, reports success and finishes the
 * same way; onPause and onDestroy cancel that pending step and dismiss the dialog.
 */
package com.zentero.qcoinpay.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.zentero.framework.util.NoProGuard;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.callback.Navigator;
import com.zentero.qcoinpay.resource.DrawableProvider;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.payview.page.WapPayPage;
import com.zentero.qcoinpay.payview.customview.ConfirmToastDialog;
import com.zentero.qcoinpay.utils.ActivityResultNotifier;

public class WapAct implements ActView,Navigator{
	private static final String TAG = "WapPayPage";

	private static final String KEY_URL = "url";
	private static final String KEY_TITLE = "title";	
	private static final String KEY_JS_OBJ = "jsobj";
	private static final String KEY_JS_OBJ_NAME = "jsobj_name";//用于JS调用本地方法的接口名

	/**
	 * Helper method to build an intent.
	 * 
	 * @param intent
	 *            Intent to fill.
	 * @param title
	 *            The string shown on top bar.
	 * @param url
	 *            HTTP URL.
	 * @return the same intent.
	 */
	public static Intent getIntent(Intent intent, String title, String url, Class jsObject, String jsObjectName) {
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_URL, url);
		// Only the class's fully qualified name is stored; a null class yields a null extra, and
		// onCreate hands that string on to the page.
		intent.putExtra(KEY_JS_OBJ, jsObject == null ? null : jsObject.getName());
		intent.putExtra(KEY_JS_OBJ_NAME, jsObjectName);
		return intent;
	}

	/** Corresponding activity container */
	private QcoinActivity mContainer;
	/**
	 * Read from the wap_pass_param extra; when true, onCreate loads the page with an interface
	 * that also receives mModel and this navigator.
	 */
	private boolean mPassParam;
	private boolean mIfSetPassword;
	/**
	 * Supplies the caller, start tag, keep-start and reset values used when finishing; handleExit
	 * and the delayed success step both call methods on it, so it must be present.
	 */
	private SetMPProcessModel mModel;
	private ErrorModel mErrorModel;
	private WapPayPage wapPage;
	
	public WapAct(QcoinActivity container){
		mContainer = container;
		mErrorModel = new ErrorModel();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Extras are read without a null check, so the activity must be started with an intent
		// built by getIntent or carrying the same keys.
		Intent intent = mContainer.getIntent();
		Bundle bundle = intent.getExtras();

		String title = bundle.getString(KEY_TITLE);
		String url = bundle.getString(KEY_URL);
		Logger.log(TAG, "The URL is " + url);
		mPassParam = bundle.getBoolean("wap_pass_param", false);
		mIfSetPassword = bundle.getBoolean("if_set_password", false);
		mModel = bundle.getParcelable("set_mp_process_model");

		wapPage = new WapPayPage(mContainer,this);
		wapPage.setTitle(title);
		mContainer.setContentView(wapPage.getRootView());	

		if(mPassParam) {
			wapPage.loadUrlWithActInterface(url,bundle.getString(WapAct.KEY_JS_OBJ),bundle.getString(WapAct.KEY_JS_OBJ_NAME),mModel,this);
		}else {
			wapPage.loadUrlWithInterface(url,bundle.getString(WapAct.KEY_JS_OBJ),bundle.getString(WapAct.KEY_JS_OBJ_NAME));
		}
	}
	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
		handler.removeCallbacks(dismissRunable);
		if(toastDialog != null)
		toastDialog.dismiss();
	}

	@Override
	public void onDestroy() {
		
		handler.removeCallbacks(dismissRunable);
		if(toastDialog != null)
		toastDialog.dismiss();
	}

	@Override
	public void onFinish() {
		if(wapPage!=null)
			wapPage.goBackIfPossible();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key is handled; key repeats and other keys return false
		// and stay unconsumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			
			// When the page cannot go back, goBack tries goBackIfPossible once more and, if that
			// also fails, takes the exit path.
			if(!wapPage.goBackIfPossible()){
				goBack();
			}

			return true;
		}
		return false;
	}
	private Handler handler = new Handler();
	/**
	 * Posted by handleSetSucc: it reports success to the caller recorded in mModel, then finishes
	 * activities back to the model's start tag.
	 */
	private Runnable dismissRunable = new Runnable() {
		
		@Override
		public void run() {
				
			ActivityResultNotifier.notifySuccess(mContainer, mModel.getCaller());
			QcoinActivity.finishTo(mModel.getStartTag(),mModel.getKeepStart());
			handler.removeCallbacks(this);
		}
	};
	
	
	private ConfirmToastDialog toastDialog;
	
	
	public void handleSetSucc(){
		// The toast is built with a 10-second duration, but the step posted below runs after 3
		// seconds and ends the flow.
		Drawable d = DrawableProvider.getInstance(mContainer).getDrawable(1073741836);
		toastDialog = new ConfirmToastDialog.ConfirmToastDialogBuilder(mContainer)
				.setMessage(LocalizedStrings.get(LocalizedStrings.StringKey.bind_mobile_success))
				.setIcon(d).setDuration(10000L).build();
		toastDialog.show();
		handler.postDelayed(dismissRunable, 3000);
  
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}
	
	
	
	
	/**
	 * Base for callback objects: keeps the activity and a Handler bound to the constructing
	 * thread's Looper, so subclasses can post work back to that thread; mParam is set only by the
	 * two-argument constructor.
	 */
	public static  abstract class JavaScriptCallback implements NoProGuard{
		private Activity mActivity;
		private Handler mHandler;
		protected Object mParam;

		public JavaScriptCallback(Activity activity){
			mActivity = activity;
			mHandler = new Handler();
		}

		public JavaScriptCallback(Activity activity,Object param){
			mActivity = activity;
			mHandler = new Handler();
			mParam = param;
		}


		protected Activity getActivity() {
			return mActivity;
		}

		protected Handler getHandler() {
			return mHandler;
		}


	}
	
	
	@Override
	public void goBack() {
		if(wapPage.goBackIfPossible()){
			Logger.log(TAG, "goBack succ");
		}else{
			Logger.log(TAG, "can't goBack");
			// Fills the shared error model before handleExit, which passes it to whichever
			// notifier applies.
			mErrorModel.errorSource = BlankAct.ErrorSource.PC;
			mErrorModel.errorCode = Integer.toString(1400);
			mErrorModel.errorMessage = LocalizedStrings.get(LocalizedStrings.StringKey.user_exit);
			handleExit();
		}
	}
	
	private void handleExit(){
		// The if_set_password extra picks the report: notifyError with the model's reset flag, or
		// notifyBindStateWithOrder with the fixed value 1600; either way, activities are finished
		// to the start tag afterwards.
		if(mIfSetPassword){
			ActivityResultNotifier.notifyError(mContainer, mErrorModel, mModel.isReset(),mModel.getCaller());
		}else{
			ActivityResultNotifier.notifyBindStateWithOrder(mContainer, mErrorModel, 1600, mModel.getCaller());
		}
		QcoinActivity.finishTo(mModel.getStartTag(),mModel.getKeepStart());
	}
	


}
