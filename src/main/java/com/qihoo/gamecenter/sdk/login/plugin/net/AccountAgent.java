/*
 * Runs account work against a bound account service and creates the login requests that report
 * back into it. The user-list fetch, remote logout and auto-login each run on a new thread, with
 * no service or a failing call leading to the failure or no-op path. startLogin builds either an
 * SDK request or a service request, gives it a RequestCallback, and keeps the latest non-retry
 * request so doAuth can resume it. Requests change the pending, failed and cancelled flags, and
 * the service reference, through that callback, so state set by one request is seen by later ones.
 */
package com.qihoo.gamecenter.sdk.login.plugin.net;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.account.service.AccountService;
import com.qihoo.gamecenter.sdk.common.account.AccountUtil;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.db.UserTokenQtDbHelper;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.net.info.LoginInfo2;
import com.qihoo.gamecenter.sdk.login.plugin.net.info.VersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAgent {
    /**
     * Null when no service is bound; every remote call checks it first, and a null value also
     * routes each new login to the SDK request.
     */
    private AccountService accountService;
    private Context context;
    private Intent intent;
    /**
     * The three login flags are written only by requests through the callback from
     * bindRequestCallback, read through the getters, and cleared together by resetLoginState.
     */
    private boolean loginCancelled = false;
    private boolean loginFailed = false;
    private LoginInfo2 loginInfo;
    private boolean loginPending = false;
    /**
     * Latest request started with retry false; retry requests never replace it, so doAuth resumes
     * the request that began the flow.
     */
    private LoginRequest lastRequest = null;

    public AccountAgent(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public boolean hasAccountService() {
        return this.accountService != null;
    }

    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }

    public AccountService getAccountService() {
        return this.accountService;
    }

    public void setLoginInfo(LoginInfo2 loginInfo) {
        this.loginInfo = loginInfo;
    }

    public LoginInfo2 getLoginInfo() {
        return this.loginInfo;
    }

    public boolean isLoginPending() {
        return this.loginPending;
    }

    public boolean isLoginFailed() {
        return this.loginFailed;
    }

    public boolean isLoginCancelled() {
        return this.loginCancelled;
    }

    public void resetLoginState() {
        this.loginPending = false;
        this.loginFailed = false;
        this.loginCancelled = false;
    }

    /**
     * The callback runs on the worker thread and gets exactly one call: the account array on
     * success, or null on every other path.
     */
    public void fetchUserList(final UserListCallback callback) {
        new Thread() {
            @Override
            public void run() {
                if (AccountAgent.this.accountService != null) {
                    String str1 = AccountAgent.this.context.getPackageName();
                    String str2 = DisplayUtil.getAppKey(AccountAgent.this.context);
                    // Out-parameter filled by the service; only the second slot is parsed, the
                    // first is just logged.
                    String[] arrayOfString = new String[2];
                    try {
                        int i = AccountAgent.this.accountService.getUserList(str1, str2, 10, arrayOfString);
                        Logger.info("AccountAgent", new Object[]{"AccountService.getUserList errno=" + i});
                        // Only errno 0 counts as success; any other code falls through to the null
                        // callback.
                        if (i == 0) {
                            Logger.info("AccountAgent", new Object[]{"result[0]=" + (arrayOfString[0] != null ? arrayOfString[0] : "null")});
                            Logger.info("AccountAgent", new Object[]{"result[1]=" + (arrayOfString[1] != null ? arrayOfString[1] : "null")});
                            String str3 = arrayOfString[1];
                            try {
                                // A reply of {"account":"a;b"} yields ["a","b"]; a reply without
                                // an "account" key throws JSONException and ends in the null
                                // callback.
                                String[] ds = new JSONObject(str3).getString("account").split(";");
                                callback.onUserList(ds);
                                return;
                            } catch (JSONException e1) {
                                Logger.error("USER_LIST", "get remote user list js error!", e1);
                            }
                        }
                    } catch (Exception e1) {
                        Logger.error("USER_LIST", "get remote user list error!", e1);
                    }
                }
                // Reached when there is no service, when errno is not 0, or when the call or the
                // parse throws.
                callback.onUserList(null);
            }
        }.start();
    }

    /**
     * Reports true only when the service returns errno 0; no service, another code or an exception
     * reports false, always with the same account.
     */
    public void logoutRemote(final LogoutCallback callback, final String account) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The local copy of the user is removed before the remote call, and a failure
                    // here is only printed, so the remote logout still runs.
                    UserTokenQtDbHelper.getInstance(AccountAgent.this.context).removeUserInfo(account);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (AccountAgent.this.accountService != null) {
                    String str1 = AccountAgent.this.context.getPackageName();
                    String str2 = DisplayUtil.getAppKey(AccountAgent.this.context);
                    String[] arrayOfString = new String[2];
                    try {
                        int i = AccountAgent.this.accountService.logout(str1, account, str2, arrayOfString);
                        Logger.info("AccountAgent", new Object[]{"AccountService.logout errno=" + i});
                        if (i == 0) {
                            Logger.info("AccountAgent", new Object[]{"result[0]=" + (arrayOfString[0] != null ? arrayOfString[0] : "null")});
                            Logger.info("AccountAgent", new Object[]{"result[1]=" + (arrayOfString[1] != null ? arrayOfString[1] : "null")});
                            callback.onResult(true, account);
                            return;
                        }
                    } catch (Exception e1) {
                        Logger.error("AccountAgent", "remove remote user error!", e1);
                    }
                }
                callback.onResult(false, account);
            }
        }.start();
    }

    /**
     * Fire-and-forget: the service result is only logged and nothing is reported to the caller.
     */
    public void autoLogin(final String account, final String qt, final String qid) {
        new Thread() {
            @Override
            public void run() {
                if (AccountAgent.this.accountService != null) {
                    Logger.info("AccountAgent", new Object[]{"[autoLogin] APPSTORE_SERVICES_VERSION = " + VersionInfo.appstoreVersion});
                    // Service versions below 80 skip the call entirely, with only a log entry.
                    if (VersionInfo.appstoreVersion < 80) {
                        Logger.info("AccountAgent", new Object[]{"[autoLogin] version not support"});
                        return;
                    }
                    String str1 = AccountAgent.this.context.getPackageName();
                    // The login type comes from the account string itself, not from any
                    // LoginParams.
                    int i = AccountUtil.getLoginType(account);
                    String str2 = DisplayUtil.getAppKey(AccountAgent.this.context);
                    // The auth URL argument is always passed as null.
                    String str3 = null;
                    String[] arrayOfString = new String[2];
                    try {
                        // the QT token itself is not written to the log
                        Logger.info("AccountAgent", new Object[]{"[autoLogin] AccountService.autoLogin call pkgName=" + str1 + "\naccount=" + account + "\nappKey=" + str2 + "\nloginType=" + i + "\nauthUrl=" + str3 + "\nsdkQt=" + (qt != null ? "***" : "null") + "\nsdkQid=" + qid});
                        int j = AccountAgent.this.accountService.autoLogin(str1, account, str2, i, str3, qt, qid, arrayOfString);
                        Logger.info("AccountAgent", new Object[]{"[autoLogin] AccountService.autoLogin errno=" + j});
                        if (j == 0) {
                            Logger.info("AccountAgent", new Object[]{"result[0]=" + (arrayOfString[0] != null ? arrayOfString[0] : "null")});
                            Logger.info("AccountAgent", new Object[]{"result[1]=" + (arrayOfString[1] != null ? arrayOfString[1] : "null")});
                        }
                    } catch (Exception e1) {
                        Logger.error("AccountAgent", "[autoLogin] error!", e1);
                    }
                } else {
                    Logger.warn("AccountAgent", "[autoLogin] mAccountService == null");
                }
            }
        }.start();
    }

    /**
     * With no earlier request, the callback gets null at once.
     */
    public void doAuth(LoginCallback callback) {
        Logger.info("AccountAgent", new Object[]{"doAuth Entry! last = ", this.lastRequest});
        if (this.lastRequest != null) {
            this.lastRequest.resume(callback);
            // The resumed request is taken out of silent mode, so it reports to the new callback.
            this.lastRequest.setSilent(false);
            return;
        }
        callback.onResult(null);
    }

    /**
     * The request is bound and, unless this is a retry, recorded before doLogin runs, so a
     * fallback started from inside doLogin sees the same agent state.
     */
    public void startLogin(LoginCallback callback, LoginParams params, boolean forceSdk, boolean retry, boolean show) {
        LoginRequest request = createLoginRequest(callback, params, forceSdk);
        if (!retry) {
            this.lastRequest = request;
        }
        Log.e("mytest", "req.doLogin");
        request.doLogin(retry, show);
    }

    private LoginRequest createLoginRequest(LoginCallback callback, LoginParams params, boolean forceSdk) {
        LoginRequest loginRequest;
        // The SDK request is used when no service is bound, when forced, or for login type 4;
        // every other case goes to the service.
        if ((this.accountService == null) || (forceSdk) || (params.getLoginType() == 4)) {
            Log.e("mytest", "getLoginReq LoginReqToSdk");
            loginRequest = new LoginReqToSdk(params, callback);
        } else {
            Log.e("mytest", "getLoginReq LoginReqToService");
            loginRequest = new LoginReqToService(params, callback);
        }
        // Binding must happen before the request is returned, since doLogin reads context, intent
        // and the service through requestCallback.
        bindRequestCallback(loginRequest);
        return loginRequest;
    }

    private void bindRequestCallback(LoginRequest request) {
        request.setRequestCallback(new LoginRequest.RequestCallback() {
            @Override
            public Context getContext() {
                return AccountAgent.this.context;
            }

            @Override
            public Intent getIntent() {
                return AccountAgent.this.intent;
            }

            @Override
            public void setLoginPending(boolean pending) {
                AccountAgent.this.loginPending = pending;
            }

            @Override
            public void setLoginFailed(boolean failed) {
                AccountAgent.this.loginFailed = failed;
            }

            @Override
            public void setLoginCancelled(boolean cancelled) {
                AccountAgent.this.loginCancelled = cancelled;
            }

            // Requests call reset through this callback, but the agent has nothing to clear here.
            @Override
            public void reset() {
            }

            @Override
            public AccountService getAccountService() {
                return AccountAgent.this.accountService;
            }

            @Override
            public void setAccountService(AccountService accountService) {
                AccountAgent.this.accountService = accountService;
            }

            // Fallback logins come back through the agent, so the new request is also bound and,
            // when retry is false, becomes lastRequest.
            @Override
            public void startLogin(LoginCallback callback, LoginParams params, boolean forceSdk, boolean retry, boolean show) {
                AccountAgent.this.startLogin(callback, params, forceSdk, retry, show);
            }
        });
    }
}
