package com.qihoo.gamecenter.sdk.login.plugin;

/**
 * The login screens' string table. Its texts are not part of the sources, so each key reads as its
 * own name; a key whose value the code needs (a mail address for a mailto: link, a text long enough
 * for the link span laid over it) holds the plainest value that works.
 */
public class LoginStrings {

	/**
	 * A key without an argument reads as its own name, e.g. cancel gives "cancel". Renaming a
	 * constant changes the text shown.
	 */
	public enum StringKey {
		apn_wap_tips,
		cancel,
		checkphone_dlg_title,
		confirm,
		confirm_tips,
		error_empty_sms_code,
		error_invaid_sms_code,
		error_invaid_sms_code_len,
		/** FindPasswordDialog lays its mail link over [4, 18). */
		find_pwd_email("find_pwd_email: kefu_email@support.example"),
		find_pwd_tip_1,
		find_pwd_tip_2,
		find_pwd_url,
		findpwd_dlg_title,
		io_exception,
		/**
		 * Used as a mail address for a mailto: link, so it must keep the form of an address.
		 */
		kefu_email("kefu_email@support.example"),
		loading_tip,
		login_errcode_tip_fmt,
		login_onekey_first_title,
		login_onekey_first_title_nogame,
		login_onekey_other_account,
		login_onekey_second_title,
		login_ongoing,
		logininput_dlg_title,
		mail_choice_title,
		network_not_connected,
		no_mail_client_tip,
		no_web_brower_tip,
		nosimcard_dlg_title,
		onkeylogin_dlg_title,
		page_title_contract,
		pay_click_security_code_tip,
		pay_iknow_btn,
		pay_login_account_invalid,
		pay_login_expiry,
		pay_login_fail,
		pay_login_forget_pwd,
		pay_login_name_can_not_be_empty,
		pay_login_name_isnotexist_error,
		pay_login_name_or_pwd_error,
		pay_login_pwd_error,
		pay_login_too_times,
		pay_login_user_name_hint_tip,
		pay_login_user_name_tip,
		pay_login_user_pwd_hint_tip,
		pay_login_user_pwd_tip,
		pay_security_code_error,
		pay_security_code_hint_tip,
		pay_security_code_tip,
		pay_username_or_password_null,
		phone_check_failed,
		phonenumgetfailed_dlg_title,
		real_name_reg_btn,
		real_name_reg_id_number_hint,
		real_name_reg_id_number_input_right_number,
		real_name_reg_id_number_tip,
		real_name_reg_logo_tip_dudai,
		real_name_reg_logo_tip_nodudai,
		real_name_reg_name_hint,
		real_name_reg_name_input_right_name,
		real_name_reg_name_tip,
		real_name_reg_tip,
		reg360account_dlg_title,
		reg_account_process,
		reg_approve_contract,
		reg_back_check,
		reg_cancle,
		reg_name_with_special,
		reg_phone_tips2,
		reg_pwd_empty,
		reg_pwd_poor,
		reg_pwd_too_long,
		reg_pwd_too_short,
		reg_user_experience_join,
		reg_wait_sms_btn_txt,
		reg_wait_sms_edit_code_txt,
		reg_wait_sms_refetch_btn_txt,
		reset_pwd_sms_code_input_hint,
		security_code_tip,
		serverret_account_disabled,
		serverret_account_invalid,
		serverret_autch_wronge_toomuch_times,
		serverret_login_failed,
		serverret_phone_length,
		serverret_phonenum_empty,
		serverret_phonenum_invilad,
		serverret_smscode_empty,
		sms_code,
		soft_license_tip,
		switch_account,
		use_ohter_phone_btn,
		use_other_phone_edit_hint,
		use_other_phone_edit_txt,
		use_other_phone_second_choice,
		use_other_phone_tip,
		use_other_phone_tip2,
		user360,
		verify_phone_number_wrong,
		verify_sms_code_action,
		verify_sms_code_hint,
		verify_sms_code_message,
		verify_sms_code_refresh;

		/**
		 * Set only from name() or a literal, so getString and get never return null.
		 */
		private final String value;

		StringKey() {
			this.value = name();
		}

		StringKey(String value) {
			this.value = value;
		}
	}

	public static String getString(StringKey key) {
		return key.value;
	}

	public static String get(StringKey key) {
		return getString(key);
	}
}
