/*
 * Fetches pay-success ad data over HTTP as a BaseTask. execute takes the amount as its first
 * argument, doInBackground requests the ad address with the app key and that amount as query
 * values, and onPostExecute hands the raw response string to the listener.
 */
package com.qihoo.gamecenter.sdk.pay.ad;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.hook.DebugLog;

public class PayAdRequest extends BaseTask {

	private String adUrl = "https://relation.api.example/9/popup/pay";

	private AdResultListener resultListener;

	private Context context;

	public PayAdRequest(Context context, Intent intent) {
		super(context, intent);
		this.context = context;
	}

	public void setResultListener(AdResultListener resultListener) {
		this.resultListener = resultListener;
	}

	@Override
	protected String doInBackground(String... params) {
		return fetchAdInfo(params);
	}

	/**
	 * params[0] must be present; an amount of "70" ends the query with &rmb=70. The built address
	 * is written back into adUrl.
	 */
	private String fetchAdInfo(String... params) {
		String rmb = params[0];
		adUrl = adUrl + "?appkey=" + DisplayUtil.getAppKey(context) + "&rmb="
				+ rmb;
		DebugLog.log("jw", "get adinfo url:" + adUrl);
		return HttpUtil.get(adUrl);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// With no listener set, the response is dropped.
		if (resultListener != null) {
			resultListener.onAdResult(result);
		}
	}

	public static interface AdResultListener {
		void onAdResult(String result);
	}
}
