// SCAFFOLD: replaced by the real class at merge
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

public class SinaWeiboShareModule implements com.qihoo.gamecenter.sdk.common.ActionDispatcher.ContextModule {
	public SinaWeiboShareModule(android.content.Context context) {
	}

	@Override
	public void execute(android.content.Context context, android.content.Intent intent, com.qihoo.gamecenter.sdk.common.IDispatcherCallback callback) {
	}
}
