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

/**
 * Holds the service binding and the login state flags that requests update through the callback
 * bound in bindRequestCallback; the flags are plain fields written from request callbacks and read
 * by callers.
 */
public class AccountAgent {
    private AccountService accountService;
    private Context context;
    private Intent intent;
    private boolean loginCancelled = false;
    private boolean loginFailed = false;
    private LoginInfo2 loginInfo;
    private boolean loginPending = false;
    private LoginRequest lastRequest = null;

    public AccountAgent(Context paramContext, Intent paramIntent) {
        this.context = paramContext;
        this.intent = paramIntent;
    }

    public boolean hasAccountService() {
        return this.accountService != null;
    }

    public void setAccountService(AccountService paramAccountService) {
        this.accountService = paramAccountService;
    }

    public AccountService getAccountService() {
        return this.accountService;
    }

    public void setLoginInfo(LoginInfo2 paramLoginInfo) {
        this.loginInfo = paramLoginInfo;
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

    /**
     * Clears all three flags together so that a new attempt does not see the pending, failed or
     * cancelled state of the previous one.
     */
    public void resetLoginState() {
        this.loginPending = false;
        this.loginFailed = false;
        this.loginCancelled = false;
    }

    /**
     * Runs on a new thread and always reports exactly once: the parsed list on success, otherwise
     * null, including when no service is set.
     */
    public void fetchUserList(final UserListCallback paramUserListCallback) {
        new Thread() {
            @Override
            public void run() {
                if (AccountAgent.this.accountService != null) {
                    String str1 = AccountAgent.this.context.getPackageName();
                    String str2 = DisplayUtil.getAppKey(AccountAgent.this.context);
                    String[] arrayOfString = new String[2];
                    try {
                        // The service fills the two-slot array as an out parameter; errno 0 means
                        // success and only then is slot 1 read.
                        int i = AccountAgent.this.accountService.getUserList(str1, str2, 10, arrayOfString);
                        Logger.info("AccountAgent", new Object[]{"AccountService.getUserList errno=" + i});
                        if (i == 0) {
                            Logger.info("AccountAgent", new Object[]{"result[0]=" + (arrayOfString[0] != null ? arrayOfString[0] : "null")});
                            Logger.info("AccountAgent", new Object[]{"result[1]=" + (arrayOfString[1] != null ? arrayOfString[1] : "null")});
                            String str3 = arrayOfString[1];
                            try {
                                // Slot 1 must be JSON with an "account" string; accounts are
                                // separated by ';', so "a;b" yields two entries and an empty
                                // string yields one empty entry.
                                String[] ds = new JSONObject(str3).getString("account").split(";");
                                paramUserListCallback.onUserList(ds);
                                // Returning here skips the null callback below, so a successful
                                // parse never reports twice.
                                return;
                            } catch (JSONException e1) {
                                Logger.error("USER_LIST", "get remote user list js error!", e1);
                            }
                        }
                    } catch (Exception e1) {
                        Logger.error("USER_LIST", "get remote user list error!", e1);
                    }
                }
                // Reached when there is no service, errno is nonzero, or parsing or the call
                // threw; the callback then receives null.
                paramUserListCallback.onUserList(null);
            }
        }.start();
    }

    /**
     * The local stored user info is removed first and regardless of the remote outcome, so a
     * failed remote logout still leaves the local entry gone.
     */
    public void logoutRemote(final LogoutCallback paramLogoutCallback, final String paramString) {
        new Thread() {
            @Override
            public void run() {
                try {
                    UserTokenQtDbHelper.getInstance(AccountAgent.this.context).removeUserInfo(paramString);
                } catch (Throwable localThrowable) {
                    localThrowable.printStackTrace();
                }
                if (AccountAgent.this.accountService != null) {
                    String str1 = AccountAgent.this.context.getPackageName();
                    String str2 = DisplayUtil.getAppKey(AccountAgent.this.context);
                    String[] arrayOfString = new String[2];
                    try {
                        int i = AccountAgent.this.accountService.logout(str1, paramString, str2, arrayOfString);
                        Logger.info("AccountAgent", new Object[]{"AccountService.logout errno=" + i});
                        if (i == 0) {
                            Logger.info("AccountAgent", new Object[]{"result[0]=" + (arrayOfString[0] != null ? arrayOfString[0] : "null")});
                            Logger.info("AccountAgent", new Object[]{"result[1]=" + (arrayOfString[1] != null ? arrayOfString[1] : "null")});
                            // Reports success only for errno 0; every other path falls through to
                            // the false result with the same account string.
                            paramLogoutCallback.onResult(true, paramString);
                            return;
                        }
                    } catch (Exception e1) {
                        Logger.error("AccountAgent", "remove remote user error!", e1);
                    }
                }
                paramLogoutCallback.onResult(false, paramString);
            }
        }.start();
    }

    /**
     * Fire-and-forget: no callback is given, and the outcome is only logged.
     */
    public void autoLogin(final String paramString1, final String paramString2, final String paramString3) {
        new Thread() {
            @Override
            public void run() {
                if (AccountAgent.this.accountService != null) {
                    Logger.info("AccountAgent", new Object[]{"[autoLogin] APPSTORE_SERVICES_VERSION = " + VersionInfo.appstoreVersion});
                    // Services older than version 80 are skipped silently, without calling the
                    // service.
                    if (VersionInfo.appstoreVersion < 80) {
                        Logger.info("AccountAgent", new Object[]{"[autoLogin] version not support"});
                        return;
                    }
                    String str1 = AccountAgent.this.context.getPackageName();
                    int i = AccountUtil.getLoginType(paramString1);
                    String str2 = DisplayUtil.getAppKey(AccountAgent.this.context);
                    // The auth URL is always passed as null.
                    String str3 = null;
                    String[] arrayOfString = new String[2];
                    try {
                        // the QT token itself is not written to the log
                        Logger.info("AccountAgent", new Object[]{"[autoLogin] AccountService.autoLogin call pkgName=" + str1 + "\naccount=" + paramString1 + "\nappKey=" + str2 + "\nloginType=" + i + "\nauthUrl=" + str3 + "\nsdkQt=" + (paramString2 != null ? "***" : "null") + "\nsdkQid=" + paramString3});
                        int j = AccountAgent.this.accountService.autoLogin(str1, paramString1, str2, i, str3, paramString2, paramString3, arrayOfString);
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
     * Resumes the last non-retry request with the new callback and clears its silent mode; with no
     * stored request the callback gets null at once.
     */
    public void doAuth(LoginCallback paramLoginCallback) {
        Logger.info("AccountAgent", new Object[]{"doAuth Entry! last = ", this.lastRequest});
        if (this.lastRequest != null) {
            this.lastRequest.resume(paramLoginCallback);
            this.lastRequest.setSilent(false);
            return;
        }
        paramLoginCallback.onResult(null);
    }

    /**
     * Retry requests (second flag true) are not stored as lastRequest, so doAuth keeps resuming
     * the first request rather than a fallback.
     */
    public void startLogin(LoginCallback paramLoginCallback, LoginParams paramLoginParams, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3) {
        LoginRequest localLoginRequest = createLoginRequest(paramLoginCallback, paramLoginParams, paramBoolean1);
        if (!paramBoolean2) {
            this.lastRequest = localLoginRequest;
        }
        Log.e("mytest", "req.doLogin");
        localLoginRequest.doLogin(paramBoolean2, paramBoolean3);
    }

    private LoginRequest createLoginRequest(LoginCallback paramLoginCallback, LoginParams paramLoginParams, boolean paramBoolean) {
        LoginRequest loginRequest;
        // The sdk path is used when no service is bound, when the caller forces it, or for login
        // type 4, which never goes through the service.
        if ((this.accountService == null) || (paramBoolean) || (paramLoginParams.getLoginType() == 4)) {
            Log.e("mytest", "getLoginReq LoginReqToSdk");
            loginRequest = new LoginReqToSdk(paramLoginParams, paramLoginCallback);
        } else {
            Log.e("mytest", "getLoginReq LoginReqToService");
            loginRequest = new LoginReqToService(paramLoginParams, paramLoginCallback);
        }
        bindRequestCallback(loginRequest);
        return loginRequest;
    }

    private void bindRequestCallback(LoginRequest paramLoginRequest) {
        paramLoginRequest.setRequestCallback(new LoginRequest.RequestCallback() {
            @Override
            public Context getContext() {
                return AccountAgent.this.context;
            }

            @Override
            public Intent getIntent() {
                return AccountAgent.this.intent;
            }

            @Override
            public void setLoginPending(boolean paramBoolean) {
                AccountAgent.this.loginPending = paramBoolean;
            }

            @Override
            public void setLoginFailed(boolean paramBoolean) {
                AccountAgent.this.loginFailed = paramBoolean;
            }

            @Override
            public void setLoginCancelled(boolean paramBoolean) {
                AccountAgent.this.loginCancelled = paramBoolean;
            }

            // Intentionally empty; requests call reset but no state is cleared here.
            @Override
            public void reset() {
            }

            @Override
            public AccountService getAccountService() {
                return AccountAgent.this.accountService;
            }

            @Override
            public void setAccountService(AccountService paramAccountService) {
                AccountAgent.this.accountService = paramAccountService;
            }

            @Override
            public void startLogin(LoginCallback paramLoginCallback, LoginParams paramLoginParams, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3) {
                // Lets a request start a fallback login through this agent, so the new request
                // gets the same callback binding.
                AccountAgent.this.startLogin(paramLoginCallback, paramLoginParams, paramBoolean1, paramBoolean2, paramBoolean3);
            }
        });
    }
}
