package cn.pp.custom;

/**
 * The password keyboard can't be shown.
 */
public class PwdKeyboardException extends Exception {
	/**
	 * Thrown by PPKeyboard.pwdKeyboardShow when its activity is already finishing.
	 */
	public PwdKeyboardException(String message) {
		super(message);
	}
}
