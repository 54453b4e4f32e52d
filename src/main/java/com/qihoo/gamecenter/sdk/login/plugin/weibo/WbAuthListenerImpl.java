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

/**
 * Adapts Weibo SDK callbacks to AuthResult and shows a toast for each outcome.
 */
public class WbAuthListenerImpl
        implements WbAuthListener
{
    private Context context;
    private AuthCallback callback;

    public WbAuthListenerImpl(Context paramContext, AuthCallback paramAuthCallback)
    {
        Logger.log("Login.WbNewAuthListener", "WbNewAuthListener AuthListener() start");
        this.context = paramContext;
        this.callback = paramAuthCallback;
        Logger.log("Login.WbNewAuthListener", "WbNewAuthListener AuthListener() end");
    }
    /**
     * Reports errno 2 to the callback before showing the cancel toast.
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

    public void onFailure(WbConnectErrorMessage paramWbConnectErrorMessage)
    {
        // Assumes a non-null error message object; a null here would throw.
        String str1 = paramWbConnectErrorMessage.getErrorCode();
        String str2 = paramWbConnectErrorMessage.getErrorMessage();


    	// When a code is present the message is extended with both the code and the original text.
    	if (!TextUtils.isEmpty(str1)) {
            str2 = str2 + "\nObtained the code: " + str1 + ", the errmsg: " + str2;
          }

		AuthResult authResult = new AuthResult();
		authResult.setErrno(-1);
		authResult.setErrmsg(str2);
		if (this.callback != null) {
			this.callback.onResult(authResult);
		}

		ToastUtil.show(this.context, str2);
    }


    /**
     * The token check and the callback run on the main thread because the caller's thread is not
     * assumed to be the UI thread.
     */
    public void onSuccess(final Oauth2AccessToken paramOauth2AccessToken)
    {
        Logger.log("Login.WbNewAuthListener", "WbNewAuthListener onSuccess() start");
        Logger.log("Login.WbNewAuthListener", "WbNewAuthListener onSuccess() mAccessToken=" + (paramOauth2AccessToken == null ? "null" : "***"));
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                // A token that is not session-valid produces no callback at all, so the login
                // layer stays open; a null token would throw here.
                if (paramOauth2AccessToken.isSessionValid())
                {
                    AccessTokenKeeper.writeAccessToken(WbAuthListenerImpl.this.context, paramOauth2AccessToken);
                    AuthResult localAuthResult = new AuthResult();
                    localAuthResult.setErrno(1);
                    localAuthResult.setErrmsg("微博授权成功");
                    if (WbAuthListenerImpl.this.callback != null)
                        WbAuthListenerImpl.this.callback.onResult(localAuthResult);
                    ToastUtil.show(WbAuthListenerImpl.this.context, "微博授权成功");
                }
            }
        });
    }
}
