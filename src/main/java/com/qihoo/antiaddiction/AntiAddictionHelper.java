/*
 * Sends anti-addiction requests carrying the signed-in user's cookie. postSigned and
 * postWithBuilder attach any cookie from AccountInfo and issue the request from the current
 * activity. checkAuthentication validates the token and user id before sending them.
 * handleAuthResult reads both values from an activity result Intent and reports the response body,
 * or null, to an IDispatcherCallback. checkAuthentication also wraps a reply that holds a
 * non-empty ret array in an envelope with error_code 0 before passing it on.
 */
package com.qihoo.antiaddiction;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qihoo.antiaddiction.http.EncryptedRequest;
import com.qihoo.antiaddiction.http.SignedHttpRequest;
import com.qihoo.net.request.result.RequestResult;
import com.qihoo.net.request.result.ResultCallback;
import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AntiAddictionHelper {
	
	public static boolean postSigned(@NonNull String url, HashMap postData, HashMap headers, ResultCallback callback){
		return postSignedInternal(false, url, postData, headers, callback);
	}
	
	/**
	 * needSignId switches SignedHttpRequest's signing on or off. postSigned passes false, so its
	 * URL goes through the base-class builder. Returns false when the request could not start, for
	 * example when the current activity is null or finishing.
	 */
	private static boolean postSignedInternal(boolean needSignId, @NonNull String url, HashMap postData, HashMap headers, ResultCallback callback){
		SignedHttpRequest request = new SignedHttpRequest();
		request.setSignEnabled(needSignId);
		String cookie = AccountInfo.getCookie();
		if(!TextUtils.isEmpty(cookie)) {
			request.putHeader("Cookie", cookie);
		}
		// postData becomes the URL query parameters and headers becomes the body parameters of
		// requestFromActivity. When headers is null the request goes out as a GET.
		return request.requestFromActivity(EventReporter.getCurrentActivity(), url, postData, headers, callback);
	}
	
	/**
	 * 检查用户防沉迷信息，AccessToken或QihooUserId为空时提示并返回false。
	 * @param accessToken 用户的AccessToken
	 * @param qihooUserId 用户的QihooUserId
	 * @param cb 请求结果回调
	 */
	public static boolean checkAuthentication(String accessToken, String qihooUserId, ResultCallback cb){
		if(TextUtils.isEmpty(accessToken)){
			ToastUtil.show(EventReporter.getCurrentActivity(), "防沉迷参数ACCESS_TOKEN为空，无法调用防沉迷", 1, 80);
			return false;
		}else if(TextUtils.isEmpty(qihooUserId)){
			ToastUtil.show(EventReporter.getCurrentActivity(), "防沉迷参数QIHOO_USER_ID为空，无法调用防沉迷", 1, 80);
			return false;
		}
		
		HashMap params = new HashMap();
		
		params.put("qids", qihooUserId);
		params.put("access_token", accessToken);
		
		// The base URL ends with ?, so the qids and access_token pairs are appended to it
		// directly. Because the headers argument is null, the request is sent as a GET.
		return postSigned("https://pay.gamesvc.example/user/check_authentication.json?", params,  null, new ResultCallback(){

			@Override
			public void onResult(RequestResult result) {
				if(result != null && result.isSuccess()) {
					String bodyFormat = result.body;

					Logger.log("654okhttp", "防沉迷原始数据 （母体）：【" + result.body + "】");

					try {
						// 返回结果中带有ret数组时，再添加个外壳
						JSONObject jsonResult = new JSONObject(result.body);
						// getJSONArray throws when ret is missing or is not an array, and the
						// catch restores the original body. So only a reply with a non-empty ret
						// array is wrapped, e.g. {"ret":[...]} becomes
						// {"error_code":"0","error_msg":...,"content":{"ret":[...]}}.
						JSONArray jsonArray = jsonResult.getJSONArray("ret");

						if (jsonArray != null && jsonArray.length() > 0) {
							String format = "{\"error_code\":\"0\",\"error_msg\":\"请求成功\",\"content\":" + result.body + "}";
							result.body = format;

							Logger.log("654okhttp", "组合防沉迷数据（母体） SUCCESS：【" + result.body + "】");
						}
					} catch (Exception e) {
						result.body = bodyFormat; // 还原
					}
				}

				// cb is called for every result this callback receives, including failures and a
				// null result.
				if(cb != null){
					cb.onResult(result);
				}
			}
			
		});
	}
	
	public static void handleAuthResult(Intent data, final IDispatcherCallback cb){
		if(data == null || cb == null){
			return;
		}
		//获取accessToken
		String accessToken = data.getStringExtra("access_token");
		//获取qihooUserId
		String qihooUserId = data.getStringExtra("qihoo_user_id");
		
		boolean sent = checkAuthentication(accessToken, qihooUserId, new ResultCallback(){

			@Override
			public void onResult(RequestResult result) {
				if(result != null && result.isSuccess()) {
					cb.onFinished(result.body);
				} else {
					cb.onFinished(null);
				}
			}
			
		});
		// When checkAuthentication does not send (missing token or user id, or the request could
		// not start), cb still receives null, so the caller is not left waiting in that case.
		if(!sent){
			cb.onFinished(null);
		}
	}
	
	/**
	 * Uses the same cookie handling as postSignedInternal, but sends through
	 * EncryptedRequest.execute, which also takes sb.
	 */
	public static boolean postWithBuilder(@NonNull String url, HashMap postData, StringBuilder sb, ResultCallback callback){
		EncryptedRequest request = new EncryptedRequest();
		String cookie = AccountInfo.getCookie();
		if(!TextUtils.isEmpty(cookie)) {
			request.putHeader("Cookie", cookie);
		}
		return request.execute(EventReporter.getCurrentActivity(), url, postData, sb, callback);
	}

}
