package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * View ids of RegWaitSmsCodeDialog. Each constant's ordinal is a view's
 * id and a RelativeLayout rule's anchor.
 * Ordinal 0 is left unused, as an anchor of 0 means no anchor.
 */
public enum LoginViewId {
	UNUSED,
	REG_WAIT_SMSCODE_CHECKCODE_INPUT_ID,
	REG_WAIT_SMSCODE_REGISTER_ID,
	REG_WAIT_SMSCODE_SMS_WAIT_TXT_ID,
	/**
	 * New ids go after the last one; a reorder shifts every id and anchor.
	 */
	REG_WAIT_SMSCODE_TITLE_ID
}
