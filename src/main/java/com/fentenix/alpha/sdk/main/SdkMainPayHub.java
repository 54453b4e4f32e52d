/*
 * Drives one payment from order to result. onPreCallPayHub keeps the app callback and calls
 * startPay, which checks that WeChat or QQ is installed when the pay type needs it, then posts the
 * order request. Depending on the response, the hub opens WebActivity, queries the order, shows a
 * retry dialog or reports an error. Results from the web page come back through onWebPayCallback
 * into OrderPayCallback, whose success path queries the order through QueryPayResult, and
 * PayOrderQuery turns the query answer into the final onPayResult call. The singleton holds the
 * callbacks and the latest request and response between these steps.
 */
package com.fentenix.alpha.sdk.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fentenix.alpha.log.LogUtils;
import com.fentenix.alpha.AppContext2;
import com.fentenix.alpha.view.dialog.LoadingDialog;
import com.fentenix.alpha.interfaces.bean.OrderBean;
import com.fentenix.alpha.interfaces.bean.cashier.CashierPricing;
import com.fentenix.alpha.interfaces.callback.IPayResultCallback;
import com.fentenix.alpha.interfaces.callback.PayCallback;
import com.fentenix.alpha.interfaces.callback.QueryResultCallback;
import com.fentenix.alpha.interfaces.network.HttpReqTask;
import com.fentenix.alpha.interfaces.network.framwork.Response;
import com.fentenix.alpha.interfaces.network.protocol.request.PayOrderReq;
import com.fentenix.alpha.interfaces.network.protocol.response.ErrorRsp;
import com.fentenix.alpha.interfaces.network.protocol.response.PayOrderRsp;
import com.fentenix.alpha.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.alpha.interfaces.network.protocol.schemas.TransSchema;
import com.fentenix.alpha.interfaces.paycode.PaySdkCode;
import com.fentenix.alpha.interfaces.task.QueryPayResult;
import com.fentenix.alpha.network.IHttpReqTaskListener;
import com.lanbevan.utils.ApkUtils;
import com.fentenix.alpha.utils.AnalyticsReporter;
import com.fentenix.alpha.utils.PayTypeChecker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SdkMainPayHub {

	private final String tag = SdkMainPayHub.class.getSimpleName();
	
	/**
	 * Cleared in onPayResult; the inner callbacks keep the instance that created them, so late
	 * results still reach that instance's fields.
	 */
	private static SdkMainPayHub instance;

	/**
	 * App callback set per payment in onPreCallPayHub; onPayResult is the only place that calls
	 * it.
	 */
	private IPayResultCallback resultCallback;
	/**
	 * Callback given to callWebPay; onWebPayCallback routes the web page's outcome to it.
	 */
	private PayCallback webPayCallback;

	/**
	 * Last order response with code 0; it supplies TT and OT for order queries.
	 */
	private PayOrderRsp payOrderRsp;
	/**
	 * Request of the current payment, kept so restartPay can resend it and getPayType can tag
	 * analytics events.
	 */
	private PayOrderReq payOrderReq;

	public static synchronized SdkMainPayHub getInstance() {
		if (instance == null) {
			instance = new SdkMainPayHub();
		}
		return instance;
	}
	
	/**
	 * 支付主要回调
	 * @param resultCode
	 * @param transResult
	 * @param e
	 */
	public void onPayResult(int resultCode, String transResult, String e) {
		if(resultCallback!=null){
			resultCallback.onPayResult(resultCode, transResult, e);
		}
		// Dropping the singleton after a result means the next getInstance builds a fresh hub with
		// no callback and no saved order.
		instance = null;
	}

	/**
	 * 准备支付
	 * @param activity
	 * @param payArgs
	 * @param payType
	 */
	public void onPreCallPayHub(Activity activity, String payArgs, String payType,IPayResultCallback cb) {
		// The shared context is initialised with the paying Activity before the callback is stored
		// and the order starts.
		AppContext2.getInstance().init(activity);
		resultCallback = cb;
		startPay(activity, payArgs, payType);
	}

	/**
	 * 启动web支付
	 * @param activity
	 * @param orderBean
	 * @param cb
	 */
	public void callWebPay(Activity activity, OrderBean orderBean, PayCallback cb) {
		// The loading dialog stays up while WebActivity starts; OrderPayCallback dismisses it when
		// the result arrives.
		LoadingDialog.show(activity, "");
		webPayCallback = cb;
		try {
			Intent webIntent = new Intent(activity, WebActivity.class);
			webIntent.putExtra("PARAM_URL", orderBean.getPayParam());
			webIntent.putExtra("PARAM_ORDER_BEAN", orderBean);
			activity.startActivity(webIntent);
		} catch (ActivityNotFoundException e) {
			// If WebActivity cannot be started, the payment callback receives a failure instead of
			// the app crashing.
			cb.onPayFail("请检测AndroidManifest清单文件");
		}
	}

	/**
	 * web支付结果回调
	 * @param flag
	 */
	public void onWebPayCallback(int flag) {
		// Flags map onto the PayCallback: 0 is success, 2 is cancel, 3 and 5 fail with a message,
		// and 4 or any other value fails with an empty message; 0, 2 and 3 equal the values of
		// PAY_SUCCESS, PAY_CANCEL and PAY_ERROR. Nothing happens if callWebPay was never called.
		if (webPayCallback != null) {
			if (flag == 0) {
				webPayCallback.onPaySuccess();
			} else if (flag == 2) {
				webPayCallback.onPayCancel(-1);
			} else if (flag == 3)
			{
				webPayCallback.onPayFail("支付通道维护中，请使用其他方式支付");
			} else if (flag == 4)
			{
				webPayCallback.onPayFail("");
			}
			else if (flag == 5)
			{
				webPayCallback.onPayFail("未安装微信客户端或版本过低");
			}
			else {
				webPayCallback.onPayFail("");
			}
		}
	}

	public void restartPay(Activity activity) {

		// Resends the request saved by the last startPay, so the same order arguments and pay type
		// are used again.
		startPay(activity, payOrderReq);

	}

	public void startPay(Activity activity, String payArgs, String payType) {
		// Wraps the raw order string and the pay type in a PayOrderReq.
		startPay(activity, new PayOrderReq(payArgs, payType));
	}

	public void startPay(Activity activity, PayOrderReq req) {
		this.payOrderReq = req;
		// When the client check fails, onOrderPre has already reported the error, so no order is
		// sent.
		if (onOrderPre(activity, req.getPayType())) {
			startOrderPay(activity, req, new OrderPayCallback(activity, false));
		}

	}

	private void startOrderPay(final Activity activity, PayOrderReq req,final PayCallback payCallback) {
		if (req == null) {
			return;
		}
		// The bean starts with only the pay type; a successful response fills in the payment
		// parameters before the bean goes to WebActivity.
		final OrderBean bean =new OrderBean(req.getPayType());
		LoadingDialog.show(activity, "");
		HttpReqTask.getInstance().orderPay(req, new IHttpReqTaskListener() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(JSONObject json) {
				LogUtils.debug(tag, "下单响应结果",json.toString());
				LoadingDialog.dismiss();
				PayOrderRsp orderRsp = Response.decodeJson(PayOrderRsp.class, json);
				if (orderRsp != null) {
					int retCode = orderRsp.getmHeader().RetCode;

					if (orderRsp.clientCfg != null) {
						// A client config in any decoded response, success or not, stores its
						// version in the same preferences file that init uses.
						SharedPreferences sp = activity.getSharedPreferences("fentenix_config", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("config_version",orderRsp.clientCfg.cfgversion);
						editor.commit();
					}

					Map<String, String> params = new HashMap<String, String>();
					params.put("paytype", getPayType());
					params.put("code", String.valueOf(retCode));
					AnalyticsReporter.onEvent("pay_interface", params);

					// Code 0 saves the response for later queries and reports subpay_show,
					// including transid when a TransSchema came back. It opens the web page only
					// when PayParam is non-empty and Invoke is WEB or DAT; every other case with
					// code 0 fails through the payment callback.
					if (retCode == 0) //下单成功
					{
						payOrderRsp = orderRsp;

						TransSchema transSchema=orderRsp.transSchema;
						Map<String, String> payloadMap=new HashMap<String,String>();
						payloadMap.put("paytype", getPayType());
						if (transSchema != null) {
							payloadMap.put("transid", transSchema.ID);
							//通知transSchema变化
							CashierPricing.getInstance().notifyTransSchema(transSchema);
						}
						payloadMap.put("orderid", orderRsp.ID);
						payloadMap.put("code",String.valueOf(retCode));
						AnalyticsReporter.onEvent("subpay_show", payloadMap);
						if(!TextUtils.isEmpty(orderRsp.PayParam))
						{
							bean.setPayParam(orderRsp.PayParam);
							bean.setHidden(orderRsp.isHidden);
							bean.setPayOrderChannel(orderRsp.Channel);
							//WEB 支付
							if (PayInvokeType.WEB.equals(orderRsp.Invoke) || PayInvokeType.DAT.equals(orderRsp.Invoke)) {
								callWebPay(activity, bean, payCallback);
							} else if (payCallback != null) {
								payCallback.onPayFail("支付通道维护中，请使用其他方式支付");
							}
						}else
						{
							if(payCallback!=null)
							{
								payCallback.onPayFail("支付通道维护中，请使用其他方式支付");
							}
						}
					} 
					else if (retCode == 5513)
					{
						// The TT of a fresh bean; if it is empty, queryOrder falls back to the TT
						// held by CashierPricing. OT comes from an earlier saved response, or
						// stays empty.
						String TT =bean.getTT();
						String OT="";
						if(payOrderRsp!=null)
						{
							OT=payOrderRsp.OT;
						}
						queryOrder(activity, TT, OT);
					} 
					else if (retCode == 5512) {
						// Lets the user choose between retrying and querying the order; see
						// on512Call.
						on512Call(activity, orderRsp.getmHeader().ErrMsg);
					}
					else if (retCode == 5515 || retCode == 5521) 
					{
						// These codes, like 6201 and any other code not handled above, send the
						// server message under the analytics code key and end the payment with
						// PAY_ERROR.
						reportCode(orderRsp.getmHeader().ErrMsg);
						onPayResult(FenteNix.PAY_ERROR,"", orderRsp.getmHeader().ErrMsg);
					} 
					else if (retCode == 6201) 
					{
						reportCode(orderRsp.getmHeader().ErrMsg);
						onPayResult(FenteNix.PAY_ERROR, "", orderRsp.getmHeader().ErrMsg);
					}
					else
					{
						reportCode(orderRsp.getmHeader().ErrMsg);
						onPayResult(FenteNix.PAY_ERROR, "", orderRsp.getmHeader().ErrMsg);
					}
				} else {
					// An undecodable response fails through the payment callback, and for
					// OrderPayCallback that ends the payment with PAY_ERROR.
					if (payCallback != null) {
						payCallback.onPayFail("");
					}
					reportCode("");
					LogUtils.error(tag, "orderRsp is null");
				}
			}

			@Override
			public void onError(JSONObject json) {
				LoadingDialog.dismiss();
				LogUtils.error(tag, "");
				ErrorRsp errorRsp = Response.decodeJson(ErrorRsp.class, json);
				// onPayResult is called only when the error decodes and carries a message;
				// otherwise the app callback is not called from here.
				if (errorRsp != null) {
					if (!TextUtils.isEmpty(errorRsp.getErrorMsg())) {
						onPayResult(FenteNix.PAY_ERROR,"", errorRsp.getErrorMsg());
					}
				}
			}

			@Override
			public void dismissPD() {
				LoadingDialog.dismiss();
			}
			
			// Reuses the subpay_show event name, with only a code entry.
			private void reportCode(String code){
				Map<String, String> params = new HashMap<String, String>();
		 		params.put("code", code);
		 		AnalyticsReporter.onEvent("subpay_show", params);
			}
		});
	}

	public void on512Call(final Activity activity, String msg) {
		new AlertDialog.Builder(activity)
				.setMessage(msg)
				.setCancelable(false)
				.setTitle("")
				.setPositiveButton(
						"",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Resends the saved request with the same arguments.
								restartPay(activity);

								arg0.dismiss();
								arg0.cancel();
							}
						})
				.setNegativeButton(
						"",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Without a saved order there is nothing to query, and this button
								// does not call the app callback.
								if (payOrderRsp != null) {
									queryOrder(activity, payOrderRsp);
								}
								arg0.dismiss();
								arg0.cancel();
							}
						}).create().show();
	}

	public void queryOrder(Activity activity, PayOrderRsp payOrderRsp) {
		if (payOrderRsp != null) {
			queryOrder(activity, payOrderRsp.TT, payOrderRsp.OT);
		}
	}

	public void queryOrder(Activity activity, String TT, String OT) {
		// An empty TT falls back to the value CashierPricing holds.
		if (TextUtils.isEmpty(TT)) {
			TT = CashierPricing.getInstance().getTT();
		}
		queryPayOrder(activity, TT, OT);
	}

	public void queryPayOrder(Activity activity, String TT, String OT) {
		// Each query gets a new PayOrderQuery holding the Activity; its methods deliver the final
		// result.
		new QueryPayResult(activity).queryResult(TT, OT, new PayOrderQuery(activity));
	}

	public boolean onOrderPre(Activity activity, String payType) {
		// WeChat and QQ pay types need their client installed, checked by package name; other
		// types pass. A missing client ends the payment with PAY_ERROR before any request is sent.
		if (PayTypeChecker.isWechatPay(payType)) {
			if (ApkUtils.isInstalled(activity, "com.tencent.mm")) {
				return true;
			}
			onPayResult(FenteNix.PAY_ERROR, "","未安装微信客户端或版本过低");
			return false;
		} else if (PayTypeChecker.isQQPay(payType)) {
			if (ApkUtils.isInstalled(activity, "com.tencent.mobileqq")) {
				return true;
			}
			onPayResult(FenteNix.PAY_ERROR, "","未安装QQ客户端或版本过低");
			return false;
		}

		return true;
	}
	
	/**
	 * Empty string until a request has been saved.
	 */
	private String getPayType() {
		String payType = "";
		if (payOrderReq != null) {
			payType = payOrderReq.getPayType();
		}
		return payType;
	}
	
	private void reportPayEvent(String event) {
		Map<String, String> params = new HashMap<String, String>();
		String payType = getPayType();
		if (!TextUtils.isEmpty(payType)) {
			params.put("paytype", payType);
		}
		AnalyticsReporter.onEvent(event, params);
	}

	class PayOrderQuery implements QueryResultCallback {
		public PayOrderQuery(Activity activity) {
			this.activity = activity;
		}

		Activity activity;

		@Override
		public void onSuccess(QueryRsp rsp) {
			LogUtils.info("", "---this is pay query succ---");
			LoadingDialog.dismiss();
			if (rsp != null) {
				// The response's app signature goes to the app as transResult with PAY_SUCCESS; a
				// null response counts as an error.
				String result = rsp.getAppRespSign();
				onPayResult(FenteNix.PAY_SUCCESS, result, "");
				reportPayEvent("pay_success");
			} else {
				onPayResult(FenteNix.PAY_ERROR, "", "");
			}

		}

		@Override
		public void onFail(QueryRsp rsp) {
			LoadingDialog.dismiss();
			String msg = "";
			// Any account info and pay type lists in the failed answer update CashierPricing
			// before the error is reported.
			if (rsp != null) {
				if(rsp.getAccountInfo()!=null)
				{
					CashierPricing.getInstance().notifyAccountSchema(rsp.getAccountInfo());
				}
				if(rsp.getPayTypesSchemaList()!=null)
				{
					CashierPricing.getInstance().notifyPayTypeSchema(rsp.getPayTypesSchemaList());
				}
				msg = rsp.getErrMsg();
				LogUtils.info(tag,"支付失败onQueryPayResultFail(retCode:["+ PaySdkCode.getCode(rsp.getPayResult()) + "],errMsg:["+ rsp.getErrMsg() + "])");
				// A PAY_CANCEL query result changes only the analytics event; the app still
				// receives PAY_ERROR with the server message.
				if("PAY_CANCEL".equals(rsp.getPayResult()))
				{
					reportPayEvent("pay_cancel");
				}
			}
			onPayResult(FenteNix.PAY_ERROR, "", msg);

		}

		@Override
		public void onCancelQuery() {
			// A query that ends without a result is reported as PAY_ERROR.
			onPayResult(FenteNix.PAY_ERROR, "", "未查到支付结果");
		}

	}
	


	class OrderPayCallback implements PayCallback {

		public OrderPayCallback(Activity activity, boolean isRestart) {
			this.activity = activity;
			silent = isRestart;
		}

		Activity activity;
		boolean silent;

		@Override
		public void onPaySuccess() {
			LogUtils.info(tag, "---this is pay succ---");
			LoadingDialog.dismiss();
			// Success from the web page is not final: the saved order is queried, and
			// PayOrderQuery delivers the result.
			queryOrder(activity, payOrderRsp);
		}

		@Override
		public void onPayFail(String msg) {
			LogUtils.info(tag, "---this is pay fail---");
			LoadingDialog.dismiss();
			// Failures from the web page go straight to the app as PAY_ERROR with the given
			// message.
			onPayResult(FenteNix.PAY_ERROR, "", msg);
			reportPayEvent("pay_fail");

		}

		@Override
		public void onPayCancel(int flag) {
			LogUtils.info(tag, "---this is pay cancel---");
			LoadingDialog.dismiss();

			// For WeChat, a cancel from the web page still queries the order, so the query decides
			// the result; other types report PAY_CANCEL directly.
			if (PayTypeChecker.isWechatPay(payOrderReq.getPayType())) {
				queryOrder(activity, payOrderRsp);
			} else {
				reportPayEvent("pay_cancel");
				onPayResult(FenteNix.PAY_CANCEL, "", "");
			}
		}

	}

}
