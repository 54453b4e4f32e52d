package cn.pp.pwdkeyboard;

/**
 * Listener of {@link PPKeyboard}.
 */
public interface IPwdKeyboard {
	/** The keyboard is shown. */
	void onShow();

	/** The number of digits entered went from oldCount to newCount. */
	void onPwdChange(int oldCount, int newCount);

	/**
	 * The keyboard closed with pwd entered (numCount digits). keyCode is 1 when the confirm key
	 * closed it and 0 when it was closed otherwise (back key, {@link PPKeyboard#pwdKeyboardDismiss()}).
	 */
	void onDismiss(String pwd, int numCount, int keyCode);
}
