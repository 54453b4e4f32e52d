/*
 * Drives a payment screen hosted by a QcoinActivity, passed in at construction. onCreate reads the
 * order token and secret from the launching intent and builds the main page. It starts a one-shot
 * signal-strength reading and a location refresh for risk data, then posts a signed order-info
 * request. The order callback checks the response's MD5 sign and shows the order only when
 * MOBILE_QCOIN is among the supported channels. Page callbacks then open password, reset and
 * SMS-code sub-pages and fire requester tasks, each HttpCallback treating retCode 1 as a server
 * reply and 2 to 5 as network errors. Each result-setting path puts pay_state 700 when
 * PayStatus.payFlag is "Y" and 800 otherwise, and the error and exit dialogs unregister both
 * broadcast receivers before finishing.
 */
package com.zentero.qcoinpay.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.zentero.framework.MD5;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.zentero.framework.net.http.HttpRequest;
import com.zentero.framework.net.http.HttpRequest.HttpCallback;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.callback.PayListener;
import com.zentero.qcoinpay.request.PayRequester;
import com.zentero.qcoinpay.request.ResetPwdRequester;
import com.zentero.qcoinpay.request.SetPwdRequester;
import com.zentero.qcoinpay.request.SmsRequester;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.common.RequestUrls;
import com.zentero.qcoinpay.HttpRequester;
import com.zentero.qcoinpay.json.models.CreateOrderModel;
import com.zentero.qcoinpay.json.models.OrderModel;
import com.zentero.qcoinpay.payview.page.PassWordPage;
import com.zentero.qcoinpay.payview.page.PassWordResetPage;
import com.zentero.qcoinpay.payview.page.PayMainPage;
import com.zentero.qcoinpay.payview.customview.CustomDialog;
import com.zentero.qcoinpay.status.PayStatus;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.utils.RiskInfoCollector;
import com.zentero.qcoinpay.utils.ToastUtil;
import com.zentero.qcoinpay.utils.AppConfig;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayAct implements ActView, PayListener {

	private static final String TAG = PayAct.class.getSimpleName();

	public static final String RECEIVE_MESSAGE = "android.provider.Telephony.SMS_RECEIVED";

	/**
	 * Host activity: views, system services, receivers, results and finish() all go through it.
	 */
	private QcoinActivity mContainer;

	/**
	 * Root page: it owns the loading indicator, the sub-page stack and payContent.methodList,
	 * which most callbacks update.
	 */
	private PayMainPage mPayMainPage;
	
	/**
	 * Created anew on every MOBILE_QCOIN showNewWindow call. onKeyDown uses whether its view is
	 * shown to decide how back behaves.
	 */
	private PassWordPage passWordPage;
	/**
	 * Created on the first MOBILE_QCOIN_RESET showNewWindow call and reused afterwards.
	 */
	private PassWordResetPage mPassWordResetPayPage;

	private Intent mIntent;

	/**
	 * requestOrderInfo sends orderNo as the token parameter and uses orderInfo as the secret for
	 * getSecureParams, getSign and the MD5 check; every requester also gets both.
	 */
	private CreateOrderModel createOrderInfo;
	/**
	 * Assigned only when an order record parses. The set-password paths update it and hand it back
	 * to the method list.
	 */
	private OrderModel mOrderModel;

	/**
	 * Merchant trade code from the last successful pay reply, passed to showResultPage.
	 */
	private String mOderNum;
	/**
	 * Created lazily by requestLocation and reused for later refreshes.
	 */
	private RiskInfoCollector mRiu;

	/**
	 * Kept so dismissDialog can close them on destroy or finish. onKeyDown also reads errorDialog
	 * so that back does nothing while it shows.
	 */
	private CustomDialog exitDialog;
	private CustomDialog errorDialog;

	/**
	 * telephonyManager is set to null after the first reading, which is how stopListenTelSignal
	 * knows listening has ended.
	 */
	SignalStrengthListener phoneStateListener;
	TelephonyManager telephonyManager;

	public PayAct(QcoinActivity container) {

		this.mContainer = container;
	}

	/**
	 * Android requires requestWindowFeature before setContentView, so the no-title feature is
	 * requested first. The order request is sent last, once the page exists, because
	 * requestOrderInfo shows its loading view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		mIntent = mContainer.getIntent();

		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A non-empty basefolder_load becomes AppConfig.extraData with a trailing separator added,
		// e.g. "a/res" becomes "a/res/". An empty or missing value leaves AppConfig.extraData
		// unchanged.
		String res = mIntent.getExtras().getString("basefolder_load");
		if (!TextUtils.isEmpty(res)) {
			// validate res path.
			if (!res.endsWith(File.separator))
				res = res + File.separator;
			AppConfig.extraData = res;
		}
		Logger.d(TAG, "onCreate() --> res dir = " + AppConfig.extraData);

		// 数据初始化
		String orderToken = mIntent.getStringExtra("token");
		String orderSecKey = mIntent.getStringExtra("seckey");
		createOrderInfo = new CreateOrderModel(orderToken, orderSecKey);

		// The page receives this object as its PayListener, which is how button taps come back to
		// showNewWindow, clickBuy and the other callbacks.
		mPayMainPage = new PayMainPage(mContainer, createOrderInfo, this);

		mContainer.setContentView(mPayMainPage.getRootView());

		// start listener tel signal
		requestLocation();
		phoneStateListener = new SignalStrengthListener();
		telephonyManager = (TelephonyManager) mContainer
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		// 加载订单信息
		requestOrderInfo(mContainer, createOrderInfo, getOrderCallback);

		isSMSReceiverReg = false;
	}

	/**
	 * Listen the telphone or radio signal strength to collect RiskInf.
	 */
	private class SignalStrengthListener extends PhoneStateListener {

		/**
		 * Stores the absolute dBm value under pre_cell_rssi, e.g. -85 dBm is stored as 85. A null
		 * reading stores 0, and Integer.MAX_VALUE is mapped to -1 and stored as 1. Listening is
		 * stopped before saving, so only the first reading is kept, and a location refresh
		 * follows.
		 */
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			int connectAsu = 0;
			if (signalStrength != null) {
				connectAsu = signalStrength2Dbm(signalStrength);
				if (connectAsu == Integer.MAX_VALUE){
					connectAsu = -1;
				}
			}
			connectAsu = Math.abs(connectAsu);
			if(mContainer != null){
				stopListenTelSignal();
				//save connectAsu. 
				PrefUtil.putInt(mContainer, "pre_cell_rssi", connectAsu);
				requestLocation();
			}
		}
	}
	
	/**
	 * Any failure in creating the collector or refreshing is caught and printed, so risk-data
	 * collection cannot stop the payment screen.
	 */
	private void requestLocation(){
		try {
			if(null == mRiu) {
				mRiu = new RiskInfoCollector(mContainer);
			}
			mRiu.refreshLocation();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Repeat calls are no-ops because the manager reference is cleared after LISTEN_NONE is sent.
	 */
	private void stopListenTelSignal(){
		if(telephonyManager != null){
			telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);
			telephonyManager = null;
		}
	}
	
	/**
	 * Returns a dBm value. It first tries a getDbm method via reflection and returns its result
	 * unless that is -1. Otherwise, for GSM it reads TD-SCDMA and LTE values by reflection, where
	 * LTE falls back to getLteSignalStrength converted as ASU. It then chooses LTE, then TD-SCDMA,
	 * then the GSM ASU value. For CDMA it takes whichever of CDMA and EVDO is not -120, or the
	 * smaller of the two. Each reflection failure is caught and the next source is tried.
	 */
	private int signalStrength2Dbm(SignalStrength ss) {
		int signalStrengthDbm = -1;
		int tdScdmaDbm = -1;
		int lteDbm = -1;
		boolean isGsm = ss.isGsm();
		Method method = null;
		
		try {
			method = ss.getClass().getDeclaredMethod("getDbm");
			if (method != null) {
				// The result is unboxed from Integer, so a missing method or a non-Integer return
				// lands in the catch and falls through to the per-radio values.
				int dbm = (Integer) method.invoke(ss);
				if (dbm != -1) {
					return dbm;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isGsm) {
			try {
				method = ss.getClass().getDeclaredMethod("getTdScdmaDbm");
				if (method != null) {
					tdScdmaDbm = (Integer) method.invoke(ss);
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
			// Reset so that the null check below tells whether getLteDbm was found, choosing
			// between it and the ASU-based getLteSignalStrength.
			method = null;
			try {
				method = ss.getClass().getDeclaredMethod("getLteDbm");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (method != null) {
				try {
					lteDbm = (Integer) method.invoke(ss);
				} catch (Exception e) {
					e.getStackTrace();
				}
			} else {
				try {
					method = ss.getClass().getDeclaredMethod(
							"getLteSignalStrength");
					if (method != null) {
						lteDbm = GsmSignalStrengthToDbm((Integer) method
								.invoke(ss));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		int cdmaDbm = ss.getCdmaDbm();
		int asuLevel = ss.getGsmSignalStrength();
		// GSM ASU converted to dBm serves as the fallback when neither the LTE nor the TD-SCDMA
		// value is a real reading.
		signalStrengthDbm = GsmSignalStrengthToDbm(asuLevel);
		int evdoDbm = ss.getEvdoDbm();

		int phoneDbm = 0;
		if (isGsm) {
			// -1 is the initial "no value" marker, so only values below -1 count as readings. With
			// lteDbm -95 and tdScdmaDbm -80, the result is -95.
			if (lteDbm < -1) {
				phoneDbm = lteDbm;
			} else if (tdScdmaDbm < -1) {
				phoneDbm = tdScdmaDbm;
			} else {
				phoneDbm = signalStrengthDbm;
			}
		} else {
			// -120 marks an absent radio. When both are present the weaker one wins: CDMA -90 with
			// EVDO -100 gives -100.
			if (evdoDbm == -120) {
				phoneDbm = cdmaDbm;
			} else if (cdmaDbm == -120) {
				phoneDbm = evdoDbm;
			} else {
				phoneDbm = cdmaDbm < evdoDbm ? cdmaDbm : evdoDbm;
			}
		}

		return phoneDbm;
	}

	/**
	 * Converts ASU to dBm as -113 + 2 * asu, keeping 99 ("unknown") as -1. For example, asu 14
	 * gives -85 and asu 0 gives -113.
	 */
	private int GsmSignalStrengthToDbm(int asuLevel) {
		int dbm = -1;
		if (asuLevel == 99) {
			dbm = -1;
		} else
			dbm = asuLevel;

		if (dbm != -1) {
			dbm = -113 + 2 * dbm;
		}
		return dbm;
	}

	/**
	 * Handles the order-info reply. retCode 1 means a server response arrived, 2 to 5 show network
	 * error dialogs, and -1 does nothing beyond hiding the loading view. Every error dialog here
	 * uses the finishing variant, so confirming it closes the activity with result 200.
	 */
	private HttpCallback getOrderCallback = new HttpCallback() {

		@Override
		public void onResult(int retCode, JSONObject reposeObj) {

			if (reposeObj != null) {
				Logger.d(TAG,"============================================= callback = "
						+ reposeObj.toString());
			}

			mPayMainPage.hideLoading();

			if (retCode == 2) {
				/**网络IO错误*/
				showErrorDialog(LocalizedStrings.get(LocalizedStrings.StringKey.net_io));
			} else if (retCode == 3) {
				/**请求超时*/
				showErrorDialog(LocalizedStrings.get(LocalizedStrings.StringKey.net_timeout));
			} else if (retCode == 5) {
				/**其他异常*/
				showErrorDialog(LocalizedStrings.get(LocalizedStrings.StringKey.net_ex));
			} else if (retCode == 4) {
				/**空指针*/
				showErrorDialog(LocalizedStrings.get(LocalizedStrings.StringKey.net_nullpointer));
			} else if (retCode == -1) {
				//do nothing
			} else if (retCode == 1) {

				String errMsg = null;
				String callbackcode = null;
				HashMap<String, String> mhash = new HashMap<String, String>();
				OrderModel order = null;

				if (reposeObj != null) {

					Logger.d(TAG, "getOrderCallback " + reposeObj.toString());
					try {
						// If result_code is missing, both values stay null. If only result_msg is
						// missing, callbackcode is still kept because it is read first.
						callbackcode = reposeObj.getString("result_code");
						errMsg = reposeObj.getString("result_msg");
					} catch (JSONException e) {
						Logger.e(TAG, "JSONException", e);
					}

					// Only "0000" with a parsable record produces an order. Any other code, or a
					// JSON failure, leaves order null and falls to the error dialog with the
					// server message or pay_fail.
					if (callbackcode != null
							&& "0000".equals(callbackcode)) {
						try {
							order = new OrderModel();
							JSONObject json = reposeObj.getJSONObject("record");

							Logger.d("OrderModel", json.toString());

							// Each record entry is copied as text into both the OrderModel and
							// mhash, so the sign check runs over exactly the fields that were
							// parsed.
							Iterator<String> iterator = json.keys();
							String key;
							String value;

							while (iterator.hasNext()) {
								key = iterator.next();
								value = json.getString(key);
								mhash.put(key, value);
								order.setField(key, value);
							}

							// mOrderModel is assigned here, before the sign and channel checks
							// below run.
							mOrderModel = order;

						} catch (JSONException e) {
							order = null;
							Logger.e(TAG,"JSONException", e);
						}
					}

				}
				if (order == null) {
					String txt = LocalizedStrings.get(LocalizedStrings.StringKey.pay_fail);
					if ((errMsg != null) && (!"".equals(errMsg))) {
						txt = errMsg;
					}
					showErrorDialog(txt);
				} else {
					// 验证SIGN
					if(!vertifyGetOrderSign(mhash)){
						showErrorDialog(LocalizedStrings.get(LocalizedStrings.StringKey.dialog_vertify_failed));
						return;
					}
					// 判断是否支持MOBILE_QCOIN
					if (ifSupportQcoin(order.supportBank)) {
						mPayMainPage.showOrder(order);
						mPayMainPage.payContent.selectChannel("MOBILE_QCOIN");
					} else {
						// 显示错误（不支持MOBILE_QCOIN支付）
						showErrorDialog(LocalizedStrings.get(LocalizedStrings.StringKey.error_nosupport));
					}
				}
			}
		}
	};

	/**
	 * Tests for a substring, so "BANK,MOBILE_QCOIN" passes, as does any value containing that
	 * text. An empty or null value fails.
	 */
	private boolean ifSupportQcoin(String paySupport) {
		if (!TextUtils.isEmpty(paySupport)) {
			if (paySupport.contains("MOBILE_QCOIN")) {
				return true;
			} else {
				return false;
			}
		} else
			return false;
	}

	/**
	 * Sorts the record entries by key, skips "sign", and joins the rest as key=value with "&". It
	 * drops the trailing "&", appends createOrderInfo.orderInfo with no separator, and compares
	 * the MD5 of that string to the received sign with exact, case-sensitive equality. For
	 * example, {b=2, a=1, sign=S} hashes "a=1&b=2" followed by the secret.
	 */
	private boolean vertifyGetOrderSign( HashMap<String, String> order) {
		List<Map.Entry<String, String>> mhashList = new ArrayList<Map.Entry<String, String>>(order.entrySet());
		Collections.sort(mhashList,new Comparator<Map.Entry<String, String>>() {
			@Override
			public int compare(Map.Entry<String, String> arg0, Map.Entry<String, String> arg1) {
				return arg0.getKey().toString().compareTo(
						arg1.getKey());
			}
    	});
		StringBuilder paraStr = new StringBuilder();
    	String orderSign ="";
    	for (Map.Entry<String, String> mapping : mhashList) {
    		if("sign".equals(mapping.getKey())) 
    		{
    			orderSign =mapping.getValue();
    			continue; 
    		}
    		paraStr.append(mapping.getKey()).append("=").append(mapping.getValue()).append("&");
		}
		if (paraStr.toString().endsWith("&")) {
			paraStr.deleteCharAt(paraStr.length() - 1);
		}
		paraStr.append(createOrderInfo.orderInfo);
		String sign = MD5.getMD5(paraStr.toString());
    	Logger.d(TAG,"sign="+sign+"order.sign="+orderSign);
    	return sign.equals(orderSign);
	}

	/**
	 * Skips quietly until the page and method list exist. It refreshes the list only when nothing
	 * is loading and no sub-page covers it.
	 */
	@Override
	public void onResume() {
		if ((mPayMainPage == null) || (mPayMainPage.payContent == null)
				|| (mPayMainPage.payContent.methodList == null)) {
			Logger.d(TAG, "onResume res not ready.");
			return;
		}
		if (!mPayMainPage.isLoading() && !mPayMainPage.hasSubPage()) {
			mPayMainPage.payContent.methodList.refreshView(200);
		}
	}

	@Override
	public void onPause() {
	}

	/**
	 * Dismissing here keeps a showing dialog from outliving the activity's window.
	 */
	@Override
	public void onDestroy() {

		dismissDialog();
	}

	/**
	 * Also clears a loading view left from a request that is still pending.
	 */
	@Override
	public void onFinish() {

		dismissDialog();
		
		if (mPayMainPage != null && mPayMainPage.isLoading()) {
			mPayMainPage.hideLoading();
		}
	}

	/**
	 * References are cleared so repeated calls, from both onDestroy and onFinish, do nothing.
	 */
	private void dismissDialog() {

		if (exitDialog != null) {
			exitDialog.dismiss();
			exitDialog = null;
		}

		if (errorDialog != null) {
			errorDialog.dismiss();
			errorDialog = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {

		super.finalize();
		Logger.d(TAG, "finalize");
	}

	/**
	 * For back, the first matching state wins: loading swallows the key, an open popup is
	 * dismissed, a shown password or reset page is closed, and a showing error dialog swallows the
	 * key. After that a sub-page is popped, the result page returns result 100 and finishes, and
	 * otherwise the exit confirmation is shown. Back always returns true, other keys false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Logger.d(TAG, "Key Down!, keyCode = " + keyCode);

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:

			if (mPayMainPage != null && mPayMainPage.isLoading()) {
				// do nothing
			} else if (mPayMainPage != null
					&& (mPayMainPage.payContent != null && mPayMainPage.payContent.methodList != null && mPayMainPage.payContent.methodList
							.isPopupShowing())) {
				mPayMainPage.payContent.methodList.dismissPopup();

			} else if (passWordPage!=null && passWordPage.getView()!=null && passWordPage.getView().isShown()) {
				passWordPage.close();

			} else if (mPassWordResetPayPage!=null && mPassWordResetPayPage.getView()!=null 
					&& mPassWordResetPayPage.getView().isShown()){
				mPassWordResetPayPage.close();
			
			} else if (errorDialog != null && errorDialog.isShowing()) {
			} else if (mPayMainPage != null && mPayMainPage.hasSubPage()) {
				mPayMainPage.popSubPage();
			} else if (mPayMainPage != null && mPayMainPage.isPayResultPage()) {
				// Same pay_state rule and result code 100 as showResultPage, but without
				// pay_order_id.
				Intent intent = new Intent();
				if("Y".equals(PayStatus.payFlag)){
					intent.putExtra("pay_state", 700);
				}else{
					intent.putExtra("pay_state", 800);
				}
				mContainer.setResult(100, intent);
				mContainer.finish();
			} else {
				showExitPop();
			}
			return true;
		default:

			return false;
		}
	}

	/**
	 * The method list and reset page are laid out again only while MOBILE_QCOIN is the selected
	 * channel. The main page is told in every case.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if("MOBILE_QCOIN".equals(mPayMainPage.payContent.selectedChannel)){
			mPayMainPage.payContent.methodList.relayout();
			// reset password page
			if(mPassWordResetPayPage != null) {
				mPassWordResetPayPage.onConfigurationChanged(newConfig);
			}
		}
		mPayMainPage.onConfigurationChanged(newConfig);
	}

	/**
	 * Builds parameters in insertion order: token, then ts in milliseconds. secure_url_paras is
	 * computed over those two and then added; if that throws, the request goes without it. The
	 * sign is computed over the map as it stands and added last. The loading view is shown before
	 * the POST, and the given callback receives the result.
	 */
	public void requestOrderInfo(Activity activity,
			CreateOrderModel createOrderInfo, HttpCallback callback) {

		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		String ts = String.valueOf(System.currentTimeMillis());

		map.put("token", createOrderInfo.orderNo);
		map.put("ts", ts);
		// risk info
		try {
			String secure = DisplayUtils.getSecureParams(activity, map,
					createOrderInfo.orderInfo);
			map.put("secure_url_paras", secure);
		} catch (Exception e) {
			Logger.e(TAG, "Exception", e);
		}
		String sign = DisplayUtils.getSign(map, createOrderInfo.orderInfo);
		map.put("sign", sign);

		mPayMainPage.showLoading();

		new HttpRequest().create(activity,
				HttpRequest.HttpMethod.POST,
				RequestUrls.GET_ORDER_INFO_URL,
				map, null, callback, true,
				HttpRequester.connectTimeout,
				HttpRequester.readTimeout).execute();
	}
	
	/**
	 * A successful payment returns result code 100 with pay_state and the order id, then finishes.
	 */
	private void showResultPage(String orderId) {
		Intent intent = new Intent();
		if("Y".equals(PayStatus.payFlag)){
			intent.putExtra("pay_state", 700);
		}else{
			intent.putExtra("pay_state", 800);
		}
		intent.putExtra("pay_order_id", orderId);
		mContainer.setResult(100, intent);
		mContainer.finish();
	}

	/**
	 * Shorthand for the finishing variant.
	 */
	public void showErrorDialog(String msg) {
		
		showErrorDialog(msg, true);
	}
	
	/**
	 * The dialog cannot be cancelled, so its button is the only way out. With finishByPositive it
	 * unregisters both receivers, returns result 200 with pay_state and finishes. Without it, it
	 * pops the top sub-page so the user stays on the payment screen.
	 */
	public void showErrorDialog(String msg, final boolean finishByPositive){
		
		CustomDialog.Builder closeTipsDialogBuild = new CustomDialog.Builder(mContainer);
		closeTipsDialogBuild.setMessage(msg);
		closeTipsDialogBuild.setPositiveButton(LocalizedStrings.get(LocalizedStrings.StringKey.confirm),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						
						if (finishByPositive){
							myUnRegisterBroadcast();
							
							unregistSetMobilePwdResultReceiver();

							Intent intent = new Intent();
							if("Y".equals(PayStatus.payFlag)){
								intent.putExtra("pay_state", 700);
							}else{
								intent.putExtra("pay_state", 800);
							}
							mContainer.setResult(200, intent);
							mContainer.finish();
						}else{
							if (mPayMainPage != null) {
								mPayMainPage.popSubPage();
							}
						}
					}
				});
		errorDialog = closeTipsDialogBuild.create();
		errorDialog.setCancelable(false);
		errorDialog.show();
	}

	/**
	 * Acts only for MOBILE_QCOIN: pushes a fresh full-size password page as a sub-page, then
	 * re-enables the row that was tapped.
	 */
	@Override
	public void showNewWindow(String selectBank, String bankName, View row) {

		if ("MOBILE_QCOIN".equals(selectBank)) {

			passWordPage = new PassWordPage(mContainer, bankName,
					this);
			passWordPage.getView().setLayoutParams(
					new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT));
			mPayMainPage.showSubPage(passWordPage.getView());
			row.setEnabled(true);
		}
	}

	/**
	 * Acts only for MOBILE_QCOIN. It shows the loading view and sends payDirect or pay with
	 * bankCode according to direct. "0000" leads to the result page. "8805" disables the password
	 * option and shows a dialog that pops back instead of finishing. Any other reply shows a
	 * finishing error.
	 */
	@Override
	public void clickBuy(View view, String selectBank, String password,
			String bankCode, String bankCardNO, boolean direct) {

		if ("MOBILE_QCOIN".equals(selectBank)) {
			DisplayUtils.hideKeyboard(mContainer);

			// 生成支付请求
			HttpCallback callback = new HttpCallback() {

				@Override
				public void onResult(int retCode, JSONObject reposeObj) {

					mPayMainPage.hideLoading();

					if (retCode == 2) {
						/**网络IO错误*/
						showErrorDialog(LocalizedStrings.get(LocalizedStrings.StringKey.net_io));
					} else if (retCode == 3) {
						/**请求超时*/
						showErrorDialog(LocalizedStrings.get(LocalizedStrings.StringKey.net_timeout));
					} else if (retCode == 5) {
						/**其他异常*/
						showErrorDialog(LocalizedStrings.get(LocalizedStrings.StringKey.net_ex));
					} else if (retCode == 4) {
						/**空指针*/
						showErrorDialog(LocalizedStrings.get(LocalizedStrings.StringKey.net_nullpointer));
					} else if (retCode == -1) {
						//do nothing
					} else if (retCode == 1) {

						String callbackcode = null;
						String errMsg = null;
						String orderNO = null;
						JSONObject json = null;

						if (reposeObj != null) {

							Logger.d(TAG, "clickBuy json is : "
									+ reposeObj.toString());
							try {
								// The fields are read in order inside one try, so a "0000" reply
								// without a record still reaches showResultPage, with a null order
								// id.
								callbackcode = reposeObj.getString("result_code");
								errMsg = reposeObj.getString("result_msg");
								json = reposeObj.getJSONObject("record");
								orderNO = json.getString("mer_trade_code");
							} catch (Exception e) {
								Logger.e(TAG, "Exception", e);
							}

						}
						String txt = LocalizedStrings.get(LocalizedStrings.StringKey.pay_fail);
						if ((errMsg != null) && (!errMsg.equals(""))) {
							txt = errMsg;
						}
						// 显示对应得结果页面
						if (callbackcode != null) {
							if (callbackcode.equals("0000")) {

								mOderNum = orderNO;
								showResultPage(mOderNum);
							} else if ("8805".equals(callbackcode)) {
								try {
									mPayMainPage.payContent.methodList.setPwdEnabled(false);
								} catch (Exception e) {
									e.printStackTrace();
								}
								showErrorDialog(txt, false);
							} else {
								showErrorDialog(txt);
							}
						} else {
							showErrorDialog(txt);
						}
					}
				}
			};
			
			mPayMainPage.showLoading();
			PayRequester request = new PayRequester(mContainer, callback);
			HttpRequest.RequestTask service;
			
			if (direct){
				service = request.payDirect(bankCode,
						createOrderInfo.orderNo, createOrderInfo.orderInfo);
			}else {
				service = request.pay(bankCode,
						createOrderInfo.orderNo, createOrderInfo.orderInfo);
			}
			service.execute();
		}

	}

	// 增加退出弹框
	@Override
	public void showExitPop() {

		// The dialog cannot be cancelled. Confirm unregisters both receivers, returns result 200
		// with pay_state and finishes; cancel only closes the dialog.
		CustomDialog.Builder closeTipsDialogBuild = new CustomDialog.Builder(mContainer);
		closeTipsDialogBuild.setMessage(LocalizedStrings.get(LocalizedStrings.StringKey.dialog_exit));
		closeTipsDialogBuild.setPositiveButton(LocalizedStrings.get(LocalizedStrings.StringKey.confirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						myUnRegisterBroadcast();
						
						unregistSetMobilePwdResultReceiver();

						Intent intent = new Intent();
						if("Y".equals(PayStatus.payFlag)){
							intent.putExtra("pay_state", 700);
						}else{
							intent.putExtra("pay_state", 800);
						}
						mContainer.setResult(200, intent);
						mContainer.finish();
					}
				});
		closeTipsDialogBuild.setNegativeButton(
				LocalizedStrings.get(LocalizedStrings.StringKey.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});

		exitDialog = closeTipsDialogBuild.create();
		exitDialog.setCancelable(false);
		exitDialog.show();

	}

	@Override
	public ViewGroup getRootViewGroup() {

		return mPayMainPage.getRootView();
	}

	// set mobile pwd.
	private HttpCallback setPwdCallback = new HttpCallback() {

		// Network errors appear as toasts, not dialogs, so the password page stays open. A
		// non-"0000" reply is shown the way err_show_type says, with a toast as the default. On
		// success the password page closes and the safety question is saved from curQuestion as a
		// 1-based index: "2" picks QUESTIONS[1]. The method list is then reset to mode 0 or 4,
		// depending on whether other pay methods exist.
		@Override
		public void onResult(int retCode, JSONObject reposeObj) {

			mPayMainPage.hideLoading();

			if (retCode == 2) {
				/**网络IO错误*/
				ToastUtil.showToast(mContainer, LocalizedStrings.get(LocalizedStrings.StringKey.net_io));
			} else if (retCode == 3) {
				/**请求超时*/
				ToastUtil.showToast(mContainer, LocalizedStrings.get(LocalizedStrings.StringKey.net_timeout));
			} else if (retCode == 5) {
				/**其他异常*/
				ToastUtil.showToast(mContainer, LocalizedStrings.get(LocalizedStrings.StringKey.net_ex));
			} else if (retCode == 4) {
				/**空指针*/
				ToastUtil.showToast(mContainer, LocalizedStrings.get(LocalizedStrings.StringKey.net_nullpointer));
			} else if (retCode == -1) {
				//do nothing
			} else if (retCode == 1) {
				if (reposeObj == null) {
					ToastUtil.showToast(mContainer,
							LocalizedStrings.get(LocalizedStrings.StringKey.msg_setpwd_failed));
					return;
				}

				try {
					String json_err_no = reposeObj.getString("result_code");
					if (!"0000".equals(json_err_no)) { 
						String err_show_type = reposeObj.optString("err_show_type");
						String order_errMessage = reposeObj.getString("result_msg");
						order_errMessage = TextUtils.isEmpty(order_errMessage) ? LocalizedStrings
								.get(LocalizedStrings.StringKey.msg_setpwd_failed) : order_errMessage;

						showErrorMsgByServer(err_show_type,
								ErrorShowType.TYPE_TOAST, order_errMessage);
						return;
					}

					//设置成功之后，保存安全问题。
					ToastUtil.showToast(mContainer,
							LocalizedStrings.get(LocalizedStrings.StringKey.msg_setpwd_success));
					passWordPage.close();
					String questionNo = curQuestion;
					mOrderModel.updateSafeQuestion(questionNo,
							SetPwdRequester.QUESTIONS[Integer
									.valueOf(questionNo) - 1]);
					mPayMainPage.payContent.methodList
							.setOrder(mOrderModel);

					if(mPayMainPage.payContent.hasOtherPayMethod()){
						Logger.d("---", "normal");
						mPayMainPage.payContent.methodList.setMode(0);
					}else{
						Logger.d("---", "nomore");
						mPayMainPage.payContent.methodList.setMode(4);
					}
				} catch (JSONException e) {
					ToastUtil.showToast(mContainer,
							LocalizedStrings.get(LocalizedStrings.StringKey.msg_setpwd_failed));
					Logger.e(TAG, "JSONException", e);
				}

			}
		}
	};

	/**
	 * Set by clickSetPwd just before its request runs, and read when setPwdCallback succeeds.
	 */
	private String curQuestion = null;

	/**
	 * The result receiver is registered before the request starts so the reply broadcast can be
	 * caught. Its action uses the same "pay_is_caller" suffix that
	 * registSetMobilePwdResultReceiver builds into its filter.
	 */
	@Override
	public void clickSetMobilePwd(String phoneNum, String bankCode,
			String bankCardNo, boolean isResetPwd) {

		registSetMobilePwdResultReceiver();
		String bank_paypwd_Type = "pay_is_caller";

		QcoinUtil.setMobilePwd(mContainer, phoneNum, bankCode, 
				bankCardNo, isResetPwd, bank_paypwd_Type, "");
	}

	@Override
	public void clickSetPwd(String bankCode, String bankCardNO,
			String questionNo, String answer) {

		DisplayUtils.hideKeyboard(mContainer);
		SetPwdRequester request = new SetPwdRequester(mContainer, setPwdCallback);

		mPayMainPage.showLoading();
		HttpRequest.RequestTask service = request.setPwd(bankCode,
				bankCardNO, questionNo, answer, createOrderInfo.orderNo,
				createOrderInfo.orderInfo);
		// Stored before execute so the callback can read the question number that was sent.
		curQuestion = questionNo;
		service.execute();
	}

	/**
	 * state 0 returns at once and leaves the receiver registered; a missing set_state also reads
	 * as 0. pc_error_code "1008" shows a finishing dialog, whose button unregisters the receiver.
	 * For other states, 300 marks a mobile password as set and switches the list to mode 1 or 4.
	 * 400, 500, 600 and any other value only show toasts, after which the receiver is
	 * unregistered.
	 */
	private class SetResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle data = intent.getExtras();
			int state = data.getInt("set_state");
			String pcErrCode = data.getString("pc_error_code");
			String ucErrCode = data.getString("uc_error_code");
			String errMsg = data.getString("error_msg");
			Logger.d(TAG, "SetResultReceiver setState " + state);
			Logger.d(TAG, "SetResultReceiver pcErrorCode " + pcErrCode);
			Logger.d(TAG, "SetResultReceiver ucErrorCode " + ucErrCode);
			Logger.d(TAG, "SetResultReceiver errorMsg " + errMsg);

			if (state == 0) {
				return;
			} else if ("1008".equals(pcErrCode)) {
				showErrorDialog(LocalizedStrings.get(LocalizedStrings.StringKey.invalid_user), true);
				return;
			}

			switch (state) {
			case 0:
				// do nothing
				break;
			case 300:
				ToastUtil.showToast(mContainer,
						LocalizedStrings.get(LocalizedStrings.StringKey.set_mobile_pwd_succ_toast));
				mOrderModel.setHasMobilePwd("Y");
				mPayMainPage.payContent.methodList
						.setOrder(mOrderModel);
				
				if(mPayMainPage.payContent.hasOtherPayMethod()){
					Logger.d("---", "normal");
					mPayMainPage.payContent.methodList.setMode(1);
				}else{
					Logger.d("---", "nomore");
					mPayMainPage.payContent.methodList.setMode(4);
				}
				
				break;
			case 400:
				ToastUtil.showToast(mContainer,
						LocalizedStrings.get(LocalizedStrings.StringKey.reset_mobile_pwd_succ_toast));
				break;
			case 500:
				ToastUtil.showToast(mContainer,
						LocalizedStrings.get(LocalizedStrings.StringKey.set_mobile_pwd_fail_toast));
				break;
			case 600:
				ToastUtil.showToast(mContainer,
						LocalizedStrings.get(LocalizedStrings.StringKey.reset_mobile_pwd_fail_toast));
				break;
			default:
				ToastUtil.showToast(mContainer,
						LocalizedStrings.get(LocalizedStrings.StringKey.set_mobile_pwd_unknown_toast));
				break;
			}
			unregistSetMobilePwdResultReceiver();
		}
	}

	private SetResultReceiver mReceiver;

	/**
	 * Registers only while no receiver is held. The action is the package name followed by
	 * "pay_is_caller". On failure the field is cleared so a later call tries again.
	 */
	private void registSetMobilePwdResultReceiver() {
		String bank_paypwd_Result = "pay_is_caller";
		if (mReceiver == null) {
			try {
				IntentFilter intentFilter = new IntentFilter(mContainer.getPackageName() + bank_paypwd_Result);
				mReceiver = new SetResultReceiver();
				// Targeting Android 14, a receiver of the app's own broadcast must be registered not
				// exported, or registering throws.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					mContainer.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					mContainer.registerReceiver(mReceiver, intentFilter);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mReceiver = null;
			}
		}
	}

	/**
	 * The field is cleared only when unregistering succeeds.
	 */
	private void unregistSetMobilePwdResultReceiver() {
		if (mReceiver != null) {
			try {
				mContainer.unregisterReceiver(mReceiver);
				mReceiver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hides the keyboard for every call. Pops the page only when marks is 200. Leaving the reset
	 * page also drops the SMS receiver when the order has a bound phone, matching the registration
	 * in the reset showNewWindow.
	 */
	@Override
	public void goBack(String window, int marks) {

		DisplayUtils.hideKeyboard(mContainer);
		if (window.equals(PassWordPage.class.getName())) {
			if (marks == 200) {
				mPayMainPage.popSubPage();
			} else {
				// do nothing.
			}
		}else if (window.equals(PassWordResetPage.class
				.getName())) {
			if (marks == 200) {
				mPayMainPage.popSubPage();
				if(!TextUtils.isEmpty(mOrderModel.userBindPhone)) {
					myUnRegisterBroadcast();
				}
			}
		}
	}
	
	private MessageReceivedManager mMessageReceivedManager;
	/**
	 * Expected SMS code length. It stays -1 until an SMS-code reply carries smscodelen, and is
	 * passed to extractCode and the reset page.
	 */
	private int mMessageLength = -1;
	/**
	 * Guards against registering or unregistering the SMS receiver twice.
	 */
	private boolean isSMSReceiverReg = false;

	// 广播接收短信
	public class MessageReceivedManager extends BroadcastReceiver {

		/**
		 * Ignores other actions. It builds one SmsMessage per PDU and runs extractCode on each
		 * body separately with mMessageLength. Every code found is passed to
		 * handleSMSCodeAutoInput. Exceptions and OutOfMemoryError are logged and dropped.
		 */
		private String logTag = "MyReceivedManagerPWP";

		@Override
		public void onReceive(Context context, Intent intent) {
			
			try {
				Logger.d("TAG","MessageReceivedManager onReceive");
				if (intent.getAction().equals(
						"android.provider.Telephony.SMS_RECEIVED")) {
					Bundle bundle = intent.getExtras();
					Object[] pdus = (Object[]) bundle.get("pdus");
					// A missing or empty pdus extra means there is nothing to parse.
					if (pdus == null || pdus.length <= 0) {
						return;
					}
					Logger.d(logTag, "pdus.length is : " + pdus.length);
					SmsMessage[] msgs = new SmsMessage[pdus.length];
					for (int i = 0; i < pdus.length; i++) {
						
						msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					}
					String content;
					for (SmsMessage msg : msgs) {
						content = msg.getMessageBody();
						Logger.d(logTag, "get message content.");

						String verfyCode = DisplayUtils.SmsCodeParser
								.extractCode(context, content, mMessageLength);
						if (verfyCode != null) {
							handleSMSCodeAutoInput(verfyCode);
						}
					}
				}else{
					Logger.d(logTag, "not our message.");
				}
			} catch (Exception e) {
				Logger.e(logTag, "Exception", e);
			}catch (OutOfMemoryError e){
				Logger.d(logTag, "catch OutOfMemoryError");
			}
		}

	}

	/**
	 * Values the server may send as err_show_type, read by showErrorMsgByServer.
	 */
	public class ErrorShowType {
		public static final String TYPE_TOAST = "1";
		public static final String TYPE_DIALOG_NO_EXIT = "2";
		public static final String TYPE_DIALOG_EXIT = "3";
	}
	
	/**
	 * 服务器返回错误，显示方式由返回确定
	 * 
	 * @param err_show_type
	 *            : 服务器返回的显示方式，为空时使用defaultType
	 */
	public void showErrorMsgByServer(String err_show_type, String defaultType,
			String message) {
		// 当支付失败的时候，根据支付的类型选择不同的处理
		if(TextUtils.isEmpty(err_show_type)){
			// An empty or missing server value falls back to the caller's default, e.g. "" with
			// TYPE_TOAST becomes a toast.
			err_show_type = defaultType;
		}
		
		// "2" shows a dialog that pops back, "3" a dialog that finishes the activity, and "1" a
		// toast. Any other non-empty value shows nothing.
		if(err_show_type.equals(ErrorShowType.TYPE_DIALOG_NO_EXIT)){
			showErrorDialog(message, false);
		} else if (err_show_type.equals(ErrorShowType.TYPE_DIALOG_EXIT)){
			showErrorDialog(message, true);
		} else if (err_show_type.equals(ErrorShowType.TYPE_TOAST)){
			ToastUtil.showToast(mContainer, message);
		}
	}
	
	/**
	 * Acts only for MOBILE_QCOIN_RESET. The reset page is built on the first call only, so later
	 * calls reuse it and do not apply their new arguments. The SMS receiver is registered only
	 * when a phone number is given, so codes can be filled in automatically.
	 */
	@Override
	public void showNewWindow(String payCode, String serialNO, String userPhone,
			String pwdRestCount, String bankCardNoEncrypt, View row) {
		if ("MOBILE_QCOIN_RESET".equals(payCode)) {
			if (mPassWordResetPayPage == null) {
				mPassWordResetPayPage = new PassWordResetPage(
						mContainer,
						serialNO,
						userPhone,
						pwdRestCount,
						bankCardNoEncrypt,
						this);
				mPassWordResetPayPage.getView().setLayoutParams(
						new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.MATCH_PARENT));
			}
			mPayMainPage.showSubPage(mPassWordResetPayPage.getView());
			if(!TextUtils.isEmpty(userPhone)) {
				Logger.d(TAG, "showNewWindow user_bindphone is not empty.");
				myRegitsterBroadcast();
			}
			row.setEnabled(true);
		}
	}

	// reset payment pwd request.
	@Override
	public void clickResetPwd(String phoneORcardNum, String smsCode) {
			
		// Sends the reset with the SMS code and phone or card number under the loading view.
		// resetPwdCallback handles the reply.
		DisplayUtils.hideKeyboard(mContainer);	
		ResetPwdRequester responseHandler = new ResetPwdRequester(mContainer, resetPwdCallback);
		mPayMainPage.showLoading();
		responseHandler.resetPwd(smsCode,phoneORcardNum,
				createOrderInfo.orderNo, createOrderInfo.orderInfo).execute();
	}
	
	@Override
	public void clickResetPwd(String cardCipher, String phoneORcardNum, String smsCode) {
			
		// Same as the two-argument version, but also sends the card cipher. It shares
		// resetPwdCallback.
		DisplayUtils.hideKeyboard(mContainer);	
		ResetPwdRequester responseHandler = new ResetPwdRequester(mContainer, resetPwdCallback);
		mPayMainPage.showLoading();
		responseHandler.resetPwdWithCipher(cardCipher,phoneORcardNum, smsCode,
				createOrderInfo.orderNo, createOrderInfo.orderInfo).execute();
	}

	/**
	 * The reset page is updated only while its view is shown. It receives the code length taken
	 * from the reply.
	 */
	private void handleRequestSMSCodeSuccess() {
		ToastUtil.showToast(mContainer,
				LocalizedStrings.get(LocalizedStrings.StringKey.request_sms_success));
		if (mPassWordResetPayPage != null && mPassWordResetPayPage.getView().isShown()) {
			mPassWordResetPayPage.onSmsCodeRequestSucceeded();
			mPassWordResetPayPage.setSmsCodeLength(mMessageLength);
		}
	}

	private void handleRequestSMSCodeError() {
		ToastUtil.showToast(mContainer,
				LocalizedStrings.get(LocalizedStrings.StringKey.request_sms_failed));
		if (mPassWordResetPayPage != null && mPassWordResetPayPage.getView().isShown()) {
			mPassWordResetPayPage.onSmsCodeRequestFailed();
		}
	}

	/**
	 * A toast is shown either way, but the code is filled in only while the reset page is visible.
	 */
	private void handleSMSCodeAutoInput(String code) {
		ToastUtil.showToast(mContainer,
				LocalizedStrings.get(LocalizedStrings.StringKey.sms_auto_input));
		if (mPassWordResetPayPage != null && mPassWordResetPayPage.getView().isShown()) {
			mPassWordResetPayPage.fillSmsCode(code);
		}
	}

	/**
	 * Unlike the other callbacks it does not touch the loading view, because clickRequestSMSCode
	 * never shows it. Network errors only reset the page's request state. A non-"0000" reply also
	 * shows the server message, with a toast as the default.
	 */
	private HttpCallback requestSMSCode = new HttpCallback() {

		@Override
		public void onResult(int retCode, JSONObject reposeObj) {

			if (retCode == 2) {
				/**网络IO错误*/
				handleRequestSMSCodeError();
			} else if (retCode == 3) {
				/**请求超时*/
				handleRequestSMSCodeError();
			} else if (retCode == 5) {
				/**其他异常*/
				handleRequestSMSCodeError();
			} else if (retCode == 4) {
				/**空指针*/
				handleRequestSMSCodeError();
			} else if (retCode == -1) {
				//do nothing
			} else if (retCode == 1) {
				String errMsg = null;
				String callbackcode = null;
				String err_show_type = null;

				if (reposeObj != null) {
					try {
						callbackcode = reposeObj.getString("result_code");
						err_show_type = reposeObj.optString("err_show_type");
						errMsg = reposeObj.getString("result_msg");
						// Read last, so a reply without smscodelen still keeps the code, type and
						// message, and mMessageLength keeps its previous value.
						int smscodelen = reposeObj.getInt("smscodelen");
						mMessageLength = smscodelen;
						Logger.d(TAG, "requestSMSCode, smscodelen is : " + smscodelen);
					} catch (JSONException e) {
						Logger.e(TAG, "JSONException", e);
					}

					Logger.d(TAG, "requestSMSCode json is : " + reposeObj.toString());
				}

				String txt = LocalizedStrings.get(LocalizedStrings.StringKey.request_sms_failed);
				if ((errMsg != null) && (!errMsg.equals(""))) {
					txt = errMsg;
				}
				// 显示对应得结果页面
				if (reposeObj != null) {
					if (callbackcode != null && "0000".equals(callbackcode)) {

						Logger.d(TAG, "短信申请成功");
						handleRequestSMSCodeSuccess();
					} else {
						handleRequestSMSCodeError();
						showErrorMsgByServer(err_show_type,
								ErrorShowType.TYPE_TOAST, txt);
					}
				} else {
					handleRequestSMSCodeError();
				}
			}
		}
	};
	
	/**
	 * On "0000" the loading view stays up and the payment starts at once with the page's SMS-code
	 * pay string; PayAfterResetPwd's callback hides it later. 600116 defaults to a toast and
	 * 600124 to a finishing dialog, both with the raw server message. Other codes default to a
	 * toast with the server message or msg_setpwd_failed. Each of these paths hides loading and
	 * resets the page.
	 */
	private HttpCallback resetPwdCallback = new HttpCallback() {

		@Override
		public void onResult(int retCode, JSONObject reposeObj) {

			if (retCode == 2) {
				/**网络IO错误*/
				mPayMainPage.hideLoading();
				ToastUtil.showToast(mContainer, LocalizedStrings.get(LocalizedStrings.StringKey.net_io));
			} else if (retCode == 3) {
				/**请求超时*/
				mPayMainPage.hideLoading();
				ToastUtil.showToast(mContainer, LocalizedStrings.get(LocalizedStrings.StringKey.net_timeout));
			} else if (retCode == 5) {
				/**其他异常*/
				mPayMainPage.hideLoading();
				ToastUtil.showToast(mContainer, LocalizedStrings.get(LocalizedStrings.StringKey.net_ex));
			} else if (retCode == 4) {
				/**空指针*/
				mPayMainPage.hideLoading();
				ToastUtil.showToast(mContainer, LocalizedStrings.get(LocalizedStrings.StringKey.net_nullpointer));
			} else if (retCode == -1) {
				//do nothing
			} else if (retCode == 1) {
				String err_show_type = null;
				String errMsg = null;
				String callbackcode = null;
				String txt = LocalizedStrings.get(LocalizedStrings.StringKey.msg_setpwd_failed);
				if (reposeObj != null) {
					Logger.d(TAG,
							"setPwdCallback, json is :" + reposeObj.toString());
					try {
						callbackcode = reposeObj.getString("result_code");
						err_show_type = reposeObj.optString("err_show_type");
						errMsg = reposeObj.getString("result_msg");
					} catch (JSONException e) {
						Logger.e(TAG, "JSONException", e);
					}

					if (!TextUtils.isEmpty(errMsg)) {
						txt = errMsg;
					}

					if ((callbackcode != null)
							&& ("0000"
									.equals(callbackcode))) {
						Logger.d(TAG, "setPwdCallback, start pay.");
						PayAfterResetPwd(mPassWordResetPayPage.getSmsCodePayStr());
					} else if((callbackcode != null)
							&& ("600116".equals(callbackcode))) {
						mPayMainPage.hideLoading();
						mPassWordResetPayPage.onRequestFinished();
						showErrorMsgByServer(err_show_type,
								ErrorShowType.TYPE_TOAST, errMsg);
					} else if((callbackcode != null)
							&& ("600124".equals(callbackcode))) {
						mPayMainPage.hideLoading();
						mPassWordResetPayPage.onRequestFinished();
						showErrorMsgByServer(err_show_type,
								ErrorShowType.TYPE_DIALOG_EXIT, errMsg);
					} else {
						mPayMainPage.hideLoading();
						mPassWordResetPayPage.onRequestFinished();
						showErrorMsgByServer(err_show_type,
								ErrorShowType.TYPE_TOAST, txt);
					}
				} else {
					mPayMainPage.hideLoading();
					mPassWordResetPayPage.onRequestFinished();
					showErrorMsgByServer(err_show_type, ErrorShowType.TYPE_TOAST,
							txt);
				}
			}
		}
	};
	
	/**
	 * Pays using the SMS-code pay string in the slot where clickBuy passes bankCode. "0000" goes
	 * to the result page. "8805" shows a dialog that pops back, closes the reset page, sets the
	 * list to mode 0 or 4, and returns before onRequestFinished. Every other path, including
	 * network errors and -1, ends with onRequestFinished.
	 */
	private void PayAfterResetPwd(String smsCodePayStr) {
		// 支付
		PayRequester request = new PayRequester(mContainer, new HttpCallback() {

			@Override
			public void onResult(int retCode, JSONObject reposeObj) {

				mPayMainPage.hideLoading();

				if (retCode == 2) {
					/**网络IO错误*/
					showErrorDialog(LocalizedStrings.get(LocalizedStrings.StringKey.net_io));
				} else if (retCode == 3) {
					/**请求超时*/
					showErrorDialog(LocalizedStrings.get(LocalizedStrings.StringKey.net_timeout));
				} else if (retCode == 5) {
					/**其他异常*/
					showErrorDialog(LocalizedStrings.get(LocalizedStrings.StringKey.net_ex));
				} else if (retCode == 4) {
					/**空指针*/
					showErrorDialog(LocalizedStrings.get(LocalizedStrings.StringKey.net_nullpointer));
				} else if (retCode == -1) {
					//do nothing
				} else if (retCode == 1) {

					String callbackcode = null;
					String errMsg = null;
					String orderNO = null;
					JSONObject json = null;

					if (reposeObj != null) {

						Logger.d(TAG,"PayAfterResetPwd json is : " + reposeObj.toString());
						try {
							callbackcode = reposeObj.getString("result_code");
							errMsg = reposeObj.getString("result_msg");
							json = reposeObj.getJSONObject("record");
							orderNO = json.getString("mer_trade_code");
						} catch (Exception e) {
							Logger.e(TAG, "Exception", e);
						}

					}
					String txt = LocalizedStrings.get(LocalizedStrings.StringKey.pay_fail);
					if ((errMsg != null) && (!errMsg.equals(""))) {
						txt = errMsg;
					}
					// 显示对应得结果页面
					if (callbackcode != null) {
						if (callbackcode.equals("0000")) {

							mOderNum = orderNO;
							showResultPage(mOderNum);
						} else if(callbackcode.equals("8805")){ 
							showErrorDialog(txt, false);
							mPassWordResetPayPage.close();
							if(mPayMainPage.payContent.hasOtherPayMethod()){
								Logger.d("---", "haspaypwd");
								mPayMainPage.payContent.methodList.setMode(0);
							}else{
								Logger.d("---", "nomore");
								mPayMainPage.payContent.methodList.setMode(4);
							}
							return;
						}else {
							showErrorDialog(txt);
						}
					} else {
						showErrorDialog(txt);
					}
				}
				mPassWordResetPayPage.onRequestFinished();
			}
		});
		HttpRequest.RequestTask service = request
				.pay(smsCodePayStr,
						createOrderInfo.orderNo, createOrderInfo.orderInfo);
		service.execute();
	}

	/**
	 * Acts only for MOBILE_QCOIN_RESET. The page enters its requesting state before the request
	 * starts, and requestSMSCode reports the outcome back to it.
	 */
	@Override
	public void clickRequestSMSCode(String selectBank, String bankCardNO) {
		if("MOBILE_QCOIN_RESET".equals(selectBank)){
			if (mPassWordResetPayPage != null) {
				mPassWordResetPayPage.onSmsCodeRequesting();
			}
			SmsRequester request = new SmsRequester(mContainer, requestSMSCode);
			HttpRequest.RequestTask service =request.requestSmsCode(
					bankCardNO,SmsRequester.Type.reset_qcoin_paypwd, 
					createOrderInfo.orderNo, createOrderInfo.orderInfo);
			service.execute();
		}
	}
	
	/**
	 * A receiver is created when none is held. It is registered only while isSMSReceiverReg is
	 * false, so repeat calls do nothing. A failed registration leaves the flag false so a later
	 * call retries.
	 */
	public void myRegitsterBroadcast() {
		Logger.d(TAG, "enter myRegitsterBroadcast()");
		if(mMessageReceivedManager == null) {
			try {
				mMessageReceivedManager = new MessageReceivedManager();
			}catch (Exception e) {
				Logger.d(TAG, "new MessageReceivedManager failed.");
			}
		}
		if(mMessageReceivedManager != null && !isSMSReceiverReg) {
			try {
				mContainer.registerReceiver(mMessageReceivedManager, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
				isSMSReceiverReg = true;
				Logger.d(TAG, "register MessageReceivedManager success.");
			}catch (Exception e) {
				Logger.d(TAG, "register MessageReceivedManager failed.");
			}
		}
	}
	
	/**
	 * After a successful unregister both the receiver and the flag are cleared, so the next
	 * registration creates a new receiver. On failure both are kept.
	 */
	public void myUnRegisterBroadcast() {
		Logger.d(TAG, "enter myUnRegisterBroadcast()");
		if(mMessageReceivedManager != null && isSMSReceiverReg) {
			try {
				mContainer.unregisterReceiver(mMessageReceivedManager);
				mMessageReceivedManager = null;
				isSMSReceiverReg = false;
				Logger.d(TAG, "unregister MessageReceivedManager success.");
			}catch (Exception e) {
				Logger.d(TAG, "unregister MessageReceivedManager failed.");
			}
		}
	}
}
