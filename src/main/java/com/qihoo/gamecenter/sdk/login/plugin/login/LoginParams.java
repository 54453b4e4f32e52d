package com.qihoo.gamecenter.sdk.login.plugin.login;

/**
 * One login request: its type (2 account and password, 3 account and token, 4 QT, 5 mobile
 * number and SMS code) and the credentials it sends. The password is the digest of the typed one,
 * or "none" when no password is stored for the account.
 */
public class LoginParams {
	/**
	 * The flow changes the type afterwards through setLoginType, and getLoginMethod reads this
	 * same field.
	 */
	private int loginType;
	private String account;
	private String password;
	private String token;
	private String qt;
	private String smsCode;
	private String captchaSc;
	private String captcha;

	public LoginParams(int loginType, String account, String password, String token, String qt, String smsCode,
			String captchaSc, String captcha) {
		this.loginType = loginType;
		this.account = account;
		this.password = password;
		this.token = token;
		this.qt = qt;
		this.smsCode = smsCode;
		this.captchaSc = captchaSc;
		this.captcha = captcha;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int type) {
		loginType = type;
	}

	/**
	 * Another name for the login type: it reads the same field, so setLoginType changes what both
	 * return.
	 */
	public int getLoginMethod() {
		return loginType;
	}

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public String getToken() {
		return token;
	}

	public String getQt() {
		return qt;
	}

	/** What a QT login (type 4) sends beside the type: the QT. */
	public Object getExtra() {
		return qt;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public String getCaptchaSc() {
		return captchaSc;
	}

	public String getCaptcha() {
		return captcha;
	}

	/**
	 * True only for the exact string "none"; a null or empty password gives false.
	 */
	public boolean isPwdNone() {
		return "none".equals(password);
	}
}
