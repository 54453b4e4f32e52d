package com.qihoo.gamecenter.sdk.common.http;

/**
 * The texts of the HTTP layer's outcomes. The texts are not part of the sources, so each code
 * reads as its own name.
 */
public class ErrorMessages {

	public enum ErrorCode {
		http_req_fail,
		http_req_success,
		http_illegal_args,
		http_ssl_exception,
		http_time_out,
		http_time_out_response,
		http_io_exception,
		http_apn_wap_tips
	}

	public static String getMessage(ErrorCode code) {
		// Returns the constant's name, e.g. "http_time_out", so renaming a constant changes the
		// text shown.
		return code.name();
	}
}
