// SCAFFOLD: replaced by the real class at merge
package com.qihoo.gamecenter.sdk.support.share3rd;

public class WeixinResultDispatcher implements com.qihoo.gamecenter.sdk.common.ActionDispatcher.ContextModule {

	@Override
	public void execute(android.content.Context context, android.content.Intent intent, com.qihoo.gamecenter.sdk.common.IDispatcherCallback callback) {
	}
}
