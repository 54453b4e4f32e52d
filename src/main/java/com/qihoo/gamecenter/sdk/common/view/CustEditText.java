package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.widget.EditText;

/**
 * The SDK's input box. The screens call a pair of the no-argument methods below before they set
 * a listener; each file uses its own names for them. Style, filters and listeners are all set
 * by the screens themselves, so these do nothing.
 */
public class CustEditText extends EditText {

	/**
	 * With only a Context constructor, the input box can't be inflated from an XML layout.
	 */
	public CustEditText(Context context) {
		super(context);
	}

	/**
	 * Screens call these by name, each file its own pair. Removing or renaming one breaks those
	 * screens, and giving one a body changes every screen that calls it.
	 */
	public void applyEditorAction() {}
	public void applyFocusChange() {}
	public void applyFont() {}
	public void applyStyle() {}
	public void applyTextChange() {}
	public void bindEditorAction() {}
	public void bindEditorActionListener() {}
	public void bindFocusChange() {}
	public void bindFocusChangeListener() {}
	public void bindTextChange() {}
	public void bindTextChangedListener() {}
	public void checkEditorActionListener() {}
	public void checkFocusListener() {}
	public void checkTextWatcher() {}
	public void clearInputLimit() {}
	public void disableLongClick() {}
	public void disableLongPressMenu() {}
	public void hideCursor() {}
	public void initCursor() {}
	public void initEditorAction() {}
	public void initFocusChange() {}
	public void initFocusStyle() {}
	public void initInputStyle() {}
	public void initStyle() {}
	public void initTextChange() {}
	public void prepareEditorAction() {}
	public void prepareEditorActionListener() {}
	public void prepareFocusChange() {}
	public void prepareFocusChangeListener() {}
	public void prepareFocusListener() {}
	public void prepareTextChange() {}
	public void prepareTextChangedListener() {}
	public void prepareTextWatcher() {}
	public void removeBorder() {}
	public void setupSideViews() {}
}
