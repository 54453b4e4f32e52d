package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

/**
 * View ids of VerifySMSCodeDialog. Each constant's ordinal is a view's
 * id and a RelativeLayout rule's anchor.
 * Ordinal 0 is left unused, as an anchor of 0 means no anchor.
 */
public enum VerifyViewId {
	/**
	 * Must stay first. Reordering the constants changes the ids, but they stay distinct.
	 */
	UNUSED,
	VERIFY_SMS_CODE_ACTION_ID,
	VERIFY_SMS_CODE_INPUT_ID,
	VERIFY_SMS_CODE_MESSAGE_ID,
	VERIFY_SMS_CODE_REFRESH_ID,
	VERIFY_SMS_CODE_TITLE_ID
}
