package com.fentenix.alpha.interfaces.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fentenix.alpha.interfaces.callback.QueryResultCallback;
import com.fentenix.alpha.interfaces.network.HttpReqTask;
import com.fentenix.alpha.interfaces.network.framwork.Response;
import com.fentenix.alpha.interfaces.network.protocol.request.QueryReq;
import com.fentenix.alpha.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.alpha.interfaces.paycode.PaySdkCode;
import com.fentenix.alpha.network.IHttpReqTaskListener;
import com.fentenix.alpha.sdk.main.FenteNix;
import com.fentenix.alpha.view.dialog.LoadingDialog;

import org.json.JSONObject;

/**
 * Asks the pay server how an order ended (/v4/qr). A result that is paid or not known yet goes to
 * onSuccess, any other answer to onFail; when the query itself fails (no reply or an unreadable one,
 * HttpReqTask's negative codes), the user may query again or give up (onCancelQuery).
 */
public class QueryPayResult {

	private final Activity activity;

	public QueryPayResult(Activity activity) {
		this.activity = activity;
	}

	public void queryResult(final String TT, final String OT, final QueryResultCallback cb) {
		LoadingDialog.show(activity, "");
		HttpReqTask.getInstance().queryPay(new QueryReq(TT, OT), new IHttpReqTaskListener() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(JSONObject json) {
				QueryRsp rsp = Response.decodeJson(QueryRsp.class, json);
				if (rsp.getmHeader().RetCode < 0) {
					// HttpReqTask's own codes: the query didn't reach the server or its reply was unreadable
					onError(json);
				} else if (rsp.getmHeader().RetCode == 0 && PaySdkCode.getCode(rsp.getPayResult()) == FenteNix.PAY_SUCCESS) {
					cb.onSuccess(rsp);
				} else {
					cb.onFail(rsp);
				}
			}

			@Override
			public void onError(JSONObject json) {
				LoadingDialog.dismiss();
				new AlertDialog.Builder(activity)
						.setMessage(json.optString("Msg"))
						.setCancelable(false)
						.setPositiveButton("重新查询", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								queryResult(TT, OT, cb);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								cb.onCancelQuery();
							}
						}).create().show();
			}

			@Override
			public void dismissPD() {
				LoadingDialog.dismiss();
			}
		});
	}
}
