/*
 * Passes a result Intent to the WeixinSharer instance, if one exists, through handleResult; the
 * dispatcher callback is never used.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class WeixinResultDispatcher implements ActionDispatcher.ContextModule {

	@Override
	public void execute(Context context, Intent data, IDispatcherCallback listener) {
		// 调用Weixin对象的方法
		WeixinSharer instance = WeixinSharer.getInstance();
		// Without an instance the result is dropped.
		if (null == instance) {
			return;
		}
		instance.handleResult(data);
	}

}
