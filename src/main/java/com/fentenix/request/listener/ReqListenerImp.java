/*
 * Turns a raw JSON reply into a ProbeResult for a ProbeListener, building the result according to
 * the RequestType fixed at construction. The setters for upload URL, upload parameter and IP
 * request id must run before the reply arrives, because the private builders read those fields at
 * that moment. A failure is always passed on as onFailure(null), and its JSON body is not
 * inspected.
 */
package com.fentenix.request.listener;

import android.content.Context;

import com.fentenix.stats.request.ProbeListener;
import com.fentenix.stats.request.ProbeResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问接口回调实现类
 */
public class ReqListenerImp extends ReqListener {

	private static String TAG = "ReqListenerImp";

	/**
	 * Picks which builder onSuccess uses; the second and third types both carry the IP request id
	 * but fill different result fields.
	 */
	public enum RequestType {
		UPLOAD_DATA, CHECK_IP, TENCENT_IP
	}

	private RequestType requestType;

	private ProbeListener callback;

	private ProbeResult requestData = new ProbeResult();

	private Context context;

	private String uploadUrl;
	private String uploadParam;
	private String ipRequestId;

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param callback  接口
	 * @param requestType 请求类型
	 */
	public ReqListenerImp(Context context, ProbeListener callback, RequestType requestType) {
		this.context = context;
		this.callback = callback;
		this.requestType = requestType;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public void setUploadParam(String uploadParam) {
		this.uploadParam = uploadParam;
	}

	/**
	 * 访问id
	 * @param ipRequestId
	 */
	public void setIpRequestId(String ipRequestId) {
		this.ipRequestId = ipRequestId;
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
		// With a null type the reply is dropped and the ProbeListener is never called.
		if(requestType!=null){
			switch (requestType) {
			case UPLOAD_DATA:
				uploadData(jsonObject);
				break;
			case CHECK_IP:
				checkIp(jsonObject);
				break;
			case TENCENT_IP:
				tencentIp(jsonObject);
				break;
			}
		}
	}

	@Override
	public void onFailure(JSONObject jsonObject) {
		callback.onFailure(null);
	}

	/**
	 * Ignores the reply body: the result carries only uploadUrl as its type and uploadParam as its
	 * file name, exactly as set before the request.
	 */
	private void uploadData(JSONObject jsonObject) {
		ProbeResult response = new ProbeResult();
		response.setType(uploadUrl);
		response.setFileName(uploadParam);
		callback.onSuccess(response);
	}

	private void checkIp(JSONObject jsonObject) {
		ProbeResult response = new ProbeResult();
		response.setIpRequestId(ipRequestId);
		// A reply without a "response" key still reaches onSuccess, with only the request id set.
		if(jsonObject.has("response")){
			try {
				response.setCheckIpResult(jsonObject.getString("response"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		callback.onSuccess(response);
	}
	
	private void tencentIp(JSONObject jsonObject) {
		ProbeResult probeResult = new ProbeResult();
		probeResult.setIpRequestId(ipRequestId);
		// Same handling as checkIp, except the text goes into the third type's own result field.
		if(jsonObject.has("response")){
			try {
				probeResult.setTencentIpResult(jsonObject.getString("response"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		callback.onSuccess(probeResult);
	}
	
}
