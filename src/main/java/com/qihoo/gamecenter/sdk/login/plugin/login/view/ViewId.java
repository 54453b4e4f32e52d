package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * View ids of LoginInputDialog and UseOtherPhoneNumRegDialog. Each constant's ordinal is a view's
 * id and a RelativeLayout rule's anchor.
 * Ordinal 0 is left unused, as an anchor of 0 means no anchor.
 */
public enum ViewId {
	UNUSED,
	BUTTON_GROUP_ID,
	DROP_DOWN_VIEW_ID,
	INPUT_NAME_LAYOUT_ID,
	INPUT_NAME_TIP_ID,
	INPUT_NAME_TXT_ID,
	INPUT_PWS_LAYOUT_ID,
	INPUT_TIP_ID,
	MAIN_INPUT_LAYOUT_ID,
	SECURITY_CODE_BITMAP_ID,
	SECURITY_CODE_LAYOUT_ID,
	SECURITY_CODE_MAIN_LAYOUT_ID,
	SECURITY_CODE_TIP_ID,
	USER_EXP_LICENSE_ID,
	USE_OTHER_PHONE_CHECK_PHONE,
	USE_OTHER_PHONE_FIRST_CHOICE_ID,
	USE_OTHER_PHONE_NUM_INPUT_ID,
	USE_OTHER_PHONE_REG_TITLE_ID,
	/**
	 * New ids go after the last one: ordinals are the ids, so a reorder changes every view's id
	 * and every rule that anchors on it.
	 */
	USE_OTHER_PHONE_SECOND_CHOICE_ID
}
