package com.qihoo.gamecenter.sdk.login.plugin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The resident ID number the real-name form asks for: 18 characters (17 digits and a check
 * character, a digit or X, computed from them) or the older 15 digits, holding a birth date that
 * exists and is not in the future.
 */
public class IdNumberValidator {
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CHARS = "10X98765432";

	public static boolean isValidIdNumber(String id) {
		if (id == null) {
			return false;
		}
		if (id.matches("\\d{15}")) {
			// The 15-digit form has a two-digit year. "19" completes the date, so "800101" is read
			// as 19800101.
			return isBirthDate("19" + id.substring(6, 12));
		}
		// A lower-case x is accepted here and upper-cased before the check.
		if (!id.matches("\\d{17}[\\dXx]") || !isBirthDate(id.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		// The check character comes from sum % 11: remainder 0 expects '1' and remainder 2 expects
		// 'X'.
		return Character.toUpperCase(id.charAt(17)) == CHECK_CHARS.charAt(sum % 11);
	}

	private static boolean isBirthDate(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Not lenient, so 19800230 fails instead of rolling over into March.
		format.setLenient(false);
		try {
			Date date = format.parse(yyyyMMdd);
			// Comparing the strings rejects years before 1900. Dates after today fail too.
			return yyyyMMdd.compareTo("1900") >= 0 && !date.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
