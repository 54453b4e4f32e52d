package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.widget.Button;

/**
 * The SDK's button. The screens call a pair of the no-argument methods below before they set a
 * listener; each file uses its own names for them. Style and listener are all set by the
 * screens themselves, so these do nothing.
 */
public class CustButton extends Button {

	/**
	 * With only a Context constructor, the button can't be inflated from an XML layout.
	 */
	public CustButton(Context context) {
		super(context);
	}

	/**
	 * Screens call these by name. Removing or renaming one breaks those screens, and giving one a
	 * body changes all of them.
	 */
	public void applyClick() {}
	public void applyFont() {}
	public void applyPressStyle() {}
	public void applyStateStyle() {}
	public void applyStyle() {}
	public void applyTextStyle() {}
	public void bindClick() {}
	public void checkClickListener() {}
	public void initClick() {}
	public void initDisabledStyle() {}
	public void initLayout() {}
	public void initPressEffect() {}
	public void initPressedStyle() {}
	public void initStyle() {}
	public void prepareClick() {}
	public void prepareClickListener() {}
	public void prepareStateStyle() {}
	public void setupAppearance() {}
	public void setupBehavior() {}
}
