package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * View ids of FindPasswordDialog. Each constant's ordinal is a view's
 * id and a RelativeLayout rule's anchor.
 * Ordinal 0 is left unused, as an anchor of 0 means no anchor.
 */
public enum LoginViewIds {
	UNUSED,
	E_MAIL_TO_TIP_ID,
	FIND_PWD_HTTP_ID,
	FIND_PWD_TIP2_ID,
	FIND_PWD_TIP_VIEW_ID,
	FIND_PWD_TITLE_ID,
	/**
	 * New ids go after the last one; a reorder shifts every id and anchor.
	 */
	I_KNOW_VIEW_ID
}
