package com.zentero.qcoinpay;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The answer of a coin-pay server request: {"result_code":"0000","result_msg":..,"err_show_type":..,
 * "record":{..}}. Code 0000 hands the record on to onSuccessed; any other code goes to onFailed with
 * the code, the way to show the error and the message. A request that got no answer ends in
 * onNetWorkError.
 */
public abstract class QcoinBaseResponseHandler {
	public abstract void onSuccessed(JSONObject record);

	public abstract void onNetWorkError(int statusCode, String errorMsg);

	public abstract void onFailed(String code, String errShowType, String errorMsg);

	public void onSuccess(Header[] headers, Object response) {
		onSuccess(headers, (JSONObject) response);
	}

	public void onSuccess(Header[] headers, JSONObject response) {
		if ("0000".equals(response.optString("result_code"))) {
			JSONObject record = response.optJSONObject("record");
			onSuccessed(record == null ? new JSONObject() : record);
		} else {
			onFailed(response.optString("result_code"), response.optString("err_show_type"), response.optString("result_msg"));
		}
	}
}
