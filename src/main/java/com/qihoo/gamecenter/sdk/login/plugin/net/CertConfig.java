package com.qihoo.gamecenter.sdk.login.plugin.net;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.account.service.AccountService;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.HashUtils;
import com.qihoo.gamecenter.sdk.login.plugin.db.UserTokenQtDbHelper;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginHistory;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * The login screens' logic: which account logs in and how (login method type 2 account and password,
 * 3 account and token, 4 QT, 5 mobile number and SMS code), the stored accounts (LoginHistory, and
 * their token and QT in UserTokenQtDbHelper), and the login itself through an AccountAgent, which
 * asks the app-store app's account service for a stored account's login and the SDK's login server
 * otherwise. Statically, whether the SDK checks server certificates (setEnabled).
 */
public class CertConfig {
	/**
	 * Starts false, so isTrustAll answers true until setEnabled(true) is called.
	 */
	private static boolean enabled;

	/** A token login: the account, its token, and the password it gets (may be null). */
	public static class TokenInfo {
		final String user;
		final String token;
		final String newPwd;

		public TokenInfo(String user, String token, String newPwd) {
			this.user = user;
			this.token = token;
			this.newPwd = newPwd;
		}
	}

	private final Context context;
	private final AccountAgent agent;
	private final LoginHistory history;
	/**
	 * Never null: setUserDescriptions swaps null for an empty list, so
	 * checkAutoLoginByAccountService can call isEmpty.
	 */
	private LinkedList<String> serviceUsers = new LinkedList<String>();
	private String userName;
	private String password;
	private String smsCode;
	private TokenInfo tokenInfo;
	private String ssoQt;
	private String fakePwdDroppedFor;
	private int loginMethodType;
	private boolean manualLogin;
	private boolean externalLogin;

	public CertConfig(Context context, Intent intent) {
		this.context = context;
		agent = new AccountAgent(context, intent);
		agent.setAccountService(AccountService.Connector.connect(context));
		history = new LoginHistory(context);
	}

	/** Server certificates are checked once the SDK turns this on. */
	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public static boolean isTrustAll() {
		return !enabled;
	}

	public static boolean isTrustAllCer() {
		return isTrustAll();
	}

	// ---- the stored accounts ----

	public LoginHistory getAccountStore() {
		return history;
	}

	/** The accounts the account service knows (null when it knows none), off the calling thread. */
	public void loadRemoteNames(final LoadRemoteNamesCallback callback) {
		agent.fetchUserList(new UserListCallback() {
			@Override
			public void onUserList(String[] users) {
				callback.onNamesLoaded(users);
			}
		});
	}

	public LinkedList<String> buildUserDescriptions(String[] users) {
		LinkedList<String> list = new LinkedList<String>();
		// A null array gives an empty list. Null and empty names are dropped, and the order is
		// kept.
		if (users != null) {
			for (String user : users) {
				if (!TextUtils.isEmpty(user)) {
					list.add(user);
				}
			}
		}
		return list;
	}

	public void setUserDescriptions(LinkedList<String> users) {
		serviceUsers = users != null ? users : new LinkedList<String>();
	}

	/** Whether the account service knows an account to log in with; apply picks it. */
	public boolean checkAutoLoginByAccountService(boolean apply) {
		if (serviceUsers.isEmpty()) {
			return false;
		}
		if (apply) {
			// The service's first name wins, as an account-and-password login (2) with no password
			// set here.
			userName = serviceUsers.getFirst();
			loginMethodType = 2;
		}
		return true;
	}

	/** Whether the last account has a stored QT to log in with; apply picks it. */
	public boolean checkAutoLoginBySdkSelf(boolean apply) {
		LoginHistory.Record last = history.getLastLogin();
		// No last login, or no stored QT for that account, means no automatic login.
		if (last == null || TextUtils.isEmpty(storedQt(last.getUserName()))) {
			return false;
		}
		if (apply) {
			userName = last.getUserName();
			loginMethodType = 4;
		}
		return true;
	}

	/** Logs the account out at the account service and forgets its token and QT. */
	public void removeUser(final OnUserRemovedListener listener, String account) {
		agent.logoutRemote(new LogoutCallback() {
			@Override
			public void onResult(boolean success, String user) {
				listener.onUserRemoved(success, user);
			}
		}, account);
	}

	/**
	 * After a successful login (errno 0): the account goes first in the store with its password's
	 * digest, its token and QT to the database.
	 */
	public void saveLoginResult(JSONObject result, String account, String pwd, boolean pwdEdited) {
		// A missing errno counts as -1. A failed login or an empty account stores nothing.
		if (result.optInt("errno", -1) != 0 || TextUtils.isEmpty(account)) {
			return;
		}
		// A digest is kept only when the user edited the password. Otherwise the record gets null.
		history.add(account, pwdEdited && !TextUtils.isEmpty(pwd) ? HashUtils.digest(pwd) : null);
		// The token, QT and qid come from AccountInfo, not from result, so AccountInfo must
		// already hold this login's values.
		UserTokenQtDbHelper.getInstance(context).addUserInfo(account, AccountInfo.getToken(), AccountInfo.getQt(),
				AccountInfo.getQid());
	}

	// ---- the placeholder password ----

	/** An account with a stored QT shows a placeholder password, until the user clears it. */
	public boolean shouldShowFakePwd(String account) {
		// Only one account remembers a cleared placeholder. Clearing it for a second account
		// brings it back for the first.
		return !TextUtils.isEmpty(storedQt(account)) && !account.equals(fakePwdDroppedFor);
	}

	public void resetFakePwd() {
		// This uses the current userName, so setUserName must come first.
		fakePwdDroppedFor = userName;
	}

	private String storedQt(String account) {
		return UserTokenQtDbHelper.getInstance(context).getQtByAccount(account);
	}

	// ---- the login to make ----

	public void reset() {
		// fakePwdDroppedFor, manualLogin, externalLogin and the service list survive a reset.
		userName = null;
		password = null;
		smsCode = null;
		tokenInfo = null;
		ssoQt = null;
		loginMethodType = 0;
	}

	public String getCurrentUserId() {
		return userName;
	}

	public void setUserName(String name) {
		userName = name;
	}

	public void setPassword(String pwd) {
		password = pwd;
	}

	public void setSmsCode(String code) {
		smsCode = code;
	}

	public void setTokenInfo(TokenInfo info) {
		tokenInfo = info;
	}

	/** A QT the security app's sign-on gave for the account. */
	public void setSsoQt(String qt, String account) {
		ssoQt = qt;
		userName = account;
	}

	/**
	 * The account is a generated one (setRandomAccountName) or the phone's own number
	 * (setLocalPhoneAccount): the login server tells the account's kind with the login
	 * (AccountInfo), so there is nothing to keep here.
	 */
	public void setRandomAccountName(String name) {
	}

	public void setLocalPhoneAccount(boolean local) {
	}

	/** A login the user started (not an automatic one): its errors are shown. */
	public void setManualLogin(boolean manual) {
		manualLogin = manual;
	}

	public int getLoginMethodType() {
		return loginMethodType;
	}

	public void setLoginMethodType(int type) {
		loginMethodType = type;
	}

	public boolean isCallingSmallAccountLogin() {
		return false;
	}

	/** Whether the last login went through the account service. */
	public boolean isExternalLogin() {
		return externalLogin;
	}

	public boolean isNetworkUnavailable() {
		return !ActivityLauncher.isNetworkAvailable(context);
	}

	/**
	 * The login the settings make: a token login (method 3, no password: it goes to the SDK's server
	 * as it is), an SMS code login (5), the sign-on's
	 * QT, a stored account's QT when no password was typed (none, or the placeholder's empty one),
	 * else account and password (with the captcha and its id when withCaptcha).
	 */
	public LoginParams buildLogin(boolean withCaptcha, boolean storedPwd, String sc, String captcha) {
		String code = withCaptcha ? captcha : null;
		String id = withCaptcha ? sc : null;
		// Method 3 without tokenInfo falls through to the checks below. The literal "none" goes as
		// the password.
		if (loginMethodType == 3 && tokenInfo != null) {
			return new LoginParams(3, tokenInfo.user, "none", tokenInfo.token, null, null, id, code);
		}
		// An SMS login ignores both the sign-on QT and any stored QT.
		if (loginMethodType == 5) {
			return new LoginParams(5, userName, null, null, null, smsCode, id, code);
		}
		// A sign-on QT beats a stored QT and a typed password.
		String qt = ssoQt;
		// password holds a 32-character digest here. A value of any other length, or the digest of
		// "", counts as not typed.
		boolean typed = password != null && password.length() == 32 && !password.equals(HashUtils.digest(""));
		// The stored QT is used only when storedPwd is set and no password was typed.
		if (qt == null && storedPwd && !typed) {
			qt = storedQt(userName);
		}
		// With no QT this falls back to account and password (2), even when loginMethodType was 4.
		if (!TextUtils.isEmpty(qt)) {
			return new LoginParams(4, null, null, null, qt, null, id, code);
		}
		return new LoginParams(2, userName, password, null, null, null, id, code);
	}

	/** Logs in: through the account service unless forceSdk, else (and as its fallback) the SDK's server. */
	public void login(LoginCallback callback, LoginParams params, boolean forceSdk) {
		// Set before the login starts, from the route asked for: forceSdk, or no connected
		// service, makes it false.
		externalLogin = !forceSdk && agent.hasAccountService();
		agent.startLogin(callback, params, forceSdk, false, manualLogin);
	}

	/** The single login the settings make (an SMS code login), through the SDK's server. */
	public void start(LoginCallback callback) {
		// forceSdk is true, so externalLogin becomes false.
		login(callback, buildLogin(false, false, null, null), true);
	}

	/** The login in progress, this one. */
	public CertConfig getLoginTask() {
		return this;
	}

	// ---- the session ----

	/** The login can be left (to switch account) unless its request is still waiting for an answer. */
	public boolean canStop() {
		return !agent.isLoginPending();
	}

	public boolean isLoggedIn() {
		return AccountInfo.isLoggedIn();
	}
}
