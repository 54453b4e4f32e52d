package com.fentenix.request.listener;

import org.json.JSONObject;

/**
 * 访问接口回调
 */
public abstract class ReqListener {

	/**
	 * 访问成功回调
	 * @param response 回调参数
	 */
    public abstract void onSuccess(JSONObject response);

    /**
	 * 访问失败回调
	 * @param response 回调参数
	 */
    public abstract void onFailure(JSONObject response);
}
