package com.qihoo.gamecenter.sdk.pay.pwd;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayListener;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayResultCode;
import com.qihoo.gamecenter.sdk.pay.task.PayHttpTask;
import com.qihoo.gamecenter.sdk.pay.task.PayUrls;

import java.util.Map;

import org.json.JSONObject;

/**
 * Checks the pay password the intent carries ("pay_pwd") with the pay server. The listener
 * gets VERIFY_MOBILE_PAY_PWD_SUCCESS with the pay token the password gives, or the server's
 * refusal: 1008 the user's login, 2544 locked, 2545 wrong, 2546 no password set.
 */
public class PwdVerifyRequest {
	private final Activity activity;

	public PwdVerifyRequest(Activity activity) {
		this.activity = activity;
	}

	public void verify(final Intent intent, final PayListener listener) {
		// The listener hears of the start before the request goes out.
		listener.onPayStart();
		new PayHttpTask<JSONObject>(activity, new HttpCallback<JSONObject>() {
			@Override
			public void onResult(int code, String message, JSONObject result) {
				// No JSON means the request itself failed, so the listener gets LOCERROR with the
				// task's message.
				if (result == null) {
					listener.onPayResult(PayResultCode.LOCERROR, "", message);
					return;
				}
				PayResultCode resultCode;
				// A missing errno reads as -1 and, like 2545, ends as MOBILE_PAY_PWD_ERROR.
				switch (result.optInt("errno", -1)) {
				case 0:
					// On success the third argument is the pay token, not a message.
					listener.onPayResult(PayResultCode.VERIFY_MOBILE_PAY_PWD_SUCCESS, "", result.optString("pwd_token"));
					return;
				case 1008:
					resultCode = PayResultCode.MOBILE_PAY_PWD_USER_INVALID;
					break;
				case 2544:
					resultCode = PayResultCode.MOBILE_PAY_PWD_ERROR_LOCK;
					break;
				case 2546:
					resultCode = PayResultCode.NO_MOBILE_PAY_PWD;
					break;
				default:
					resultCode = PayResultCode.MOBILE_PAY_PWD_ERROR;
					break;
				}
				// Every refusal carries the server's errmsg.
				listener.onPayResult(resultCode, "", result.optString("errmsg"));
			}
		}) {
			@Override
			protected String getUrl(String... params) {
				return PayUrls.PWD_VERIFY;
			}

			@Override
			protected Map<String, String> getParams(String... params) {
				// getStringExtra gives null when the intent has no pay_pwd.
				return params("qid", AccountInfo.getQid(), "pay_pwd", intent.getStringExtra("pay_pwd"));
			}

			@Override
			protected JSONObject parseJson(JSONObject content) {
				return content;
			}
		}.execute();
	}
}
