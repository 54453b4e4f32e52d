/*
 * Turns Weibo SDK authorization events into AuthResult values for an AuthCallback and shows a
 * toast for each. Success, cancel and failure map to errno 1, 2 and -1. Success is handled on the
 * main thread, where the token is saved with AccessTokenKeeper before the callback runs; a token
 * whose session is not valid produces no callback and no toast.
 */
package com.qihoo.gamecenter.sdk.login.plugin.weibo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class WbAuthListenerImpl
        implements WbAuthListener
{
    private Context context;
    /**
     * May be null; every path checks it before calling.
     */
    private AuthCallback callback;

    public WbAuthListenerImpl(Context context, AuthCallback callback)
    {
        Logger.log("Login.WbNewAuthListener", "WbNewAuthListener AuthListener() start");
        this.context = context;
        this.callback = callback;
        Logger.log("Login.WbNewAuthListener", "WbNewAuthListener AuthListener() end");
    }
    /**
     * Reports errno 2 with a fixed cancel message, then shows the same message as a toast.
     */
    public void cancel() {
    	AuthResult authResult = new AuthResult();
		authResult.setErrno(2);
		authResult.setErrmsg("微博授权取消");
		if (this.callback != null) {
			this.callback.onResult(authResult);
		}
		ToastUtil.show(this.context, "微博授权取消");
    }

    public void onFailure(WbConnectErrorMessage errorMessage)
    {
        String str1 = errorMessage.getErrorCode();
        String str2 = errorMessage.getErrorMessage();


    	// With an error code present, the code and the original message are appended; for example
    	// message "denied" with code "E1" becomes "denied\nObtained the code: E1, the errmsg:
    	// denied".
    	if (!TextUtils.isEmpty(str1)) {
            str2 = str2 + "\nObtained the code: " + str1 + ", the errmsg: " + str2;
          }

		// Unlike onSuccess, the failure result and toast are produced on whatever thread the SDK
		// calls this from.
		AuthResult authResult = new AuthResult();
		authResult.setErrno(-1);
		authResult.setErrmsg(str2);
		if (this.callback != null) {
			this.callback.onResult(authResult);
		}

		ToastUtil.show(this.context, str2);
    }


    public void onSuccess(final Oauth2AccessToken accessToken)
    {
        Logger.log("Login.WbNewAuthListener", "WbNewAuthListener onSuccess() start");
        Logger.log("Login.WbNewAuthListener", "WbNewAuthListener onSuccess() mAccessToken=" + (accessToken == null ? "null" : "***"));
        // Posted to the main looper so that saving the token, the callback and the toast all run
        // on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                // An invalid session leads to no result at all, so a waiting WbLoginLayer gets no
                // callback from this path.
                if (accessToken.isSessionValid())
                {
                    AccessTokenKeeper.writeAccessToken(WbAuthListenerImpl.this.context, accessToken);
                    AuthResult authResult = new AuthResult();
                    authResult.setErrno(1);
                    authResult.setErrmsg("微博授权成功");
                    if (WbAuthListenerImpl.this.callback != null)
                        WbAuthListenerImpl.this.callback.onResult(authResult);
                    ToastUtil.show(WbAuthListenerImpl.this.context, "微博授权成功");
                }
            }
        });
    }
}
