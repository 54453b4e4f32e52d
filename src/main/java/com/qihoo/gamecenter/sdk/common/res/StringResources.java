package com.qihoo.gamecenter.sdk.common.res;

/**
 * The SDK's string table. Its texts are not part of the sources, so each key reads as its own
 * name. Other areas add the keys they read to StringKey.
 */
public class StringResources {

	/**
	 * The keys are read by name, so removing one breaks every area that names it.
	 */
	public enum StringKey {
		back_to_game,
		bind_alipay_tips,
		confirm_exit_game,
		cservice_btn_send,
		cservice_editor_hint,
		cservice_msg_send_failure,
		cservice_msg_sending,
		debug_mode_pro,
		err_tip,
		loading_tip,
		manage_bind_bank_card,
		manage_bind_phone_num,
		manage_zfb_dk,
		network_not_connected,
		order_num,
		order_num_achieve_fail,
		order_submitted,
		order_submitted_tip,
		pay_jcard_input_tips,
		pay_learn_more,
		pay_mobile_card_tips,
		pay_on_going,
		pls_check_net_then_retry,
		qib_balance_label,
		qib_query_fail,
		qib_query_success,
		quit_btn,
		recharge_center,
		retry_for_recharge,
		retry_for_recharge_order,
		suggest_name_tips
	}

	public static String getString(StringKey key) {
		// Returns the constant's name, e.g. "loading_tip", so renaming a key changes the text
		// shown.
		return key.name();
	}

	public static String get(StringKey key) {
		return getString(key);
	}
}
