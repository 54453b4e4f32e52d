package cn.pp.pwdkeyboard;

/**
 * Receives the keys of {@link cn.pp.keyboard.PasswordKeyboard}.
 */
public interface KeyboardListener {
	/** The clear key. */
	void onClear();

	/** A function key: 1 is confirm, 2 is backspace. */
	void onFunctionKey(int key);

	/** A digit key, with the digit on it. */
	void onKeyInput(String digit);
}
