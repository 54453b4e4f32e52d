package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The accounts logged in on this device, the last one first, each with its stored password: the
 * digest a login sent, or "none" when it was logged in without a password (SMS code, token).
 */
public class LoginHistory {
	private static final String FILE = "qh_login_history";
	private static final String KEY = "accounts";

	public static class Record {
		private final String userName;
		private final String password;

		Record(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}

		public String getUserName() {
			return userName;
		}

		public String getPassword() {
			return password;
		}
	}

	private final Context context;

	public LoginHistory(Context context) {
		this.context = context;
	}

	/**
	 * Reads the prefs on every call; nothing is cached.
	 */
	private List<Record> load() {
		List<Record> records = new ArrayList<Record>();
		try {
			// A missing key reads as an empty list.
			JSONArray array = new JSONArray(PrefUtil.getString(context, KEY, "[]", FILE));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				records.add(new Record(o.getString("name"), o.getString("pwd")));
			}
		} catch (Exception e) {
			// One broken entry drops the whole list, and the next store overwrites what was kept.
			records.clear();
		}
		return records;
	}

	private void store(List<Record> records) {
		JSONArray array = new JSONArray();
		try {
			for (Record r : records) {
				array.put(new JSONObject().put("name", r.userName).put("pwd", r.password));
			}
		} catch (Exception e) {
		}
		PrefUtil.putString(context, KEY, array.toString(), FILE);
	}

	/** Puts the account first; a null password keeps the one stored for it ("none" for a new one). */
	public synchronized void add(String userName, String password) {
		// Read before removal, so logging in again without a password keeps the stored one.
		String pwd = password != null ? password : getStoredPwd(userName);
		List<Record> records = load();
		// Removing first keeps each name once, at the front.
		remove(records, userName);
		// Example: [b, a] after add("a", null) becomes [a, b], with a keeping its password.
		records.add(0, new Record(userName, pwd != null ? pwd : "none"));
		store(records);
	}

	private static void remove(List<Record> records, String userName) {
		// Walks backward so removing one record doesn't skip the next.
		for (int i = records.size() - 1; i >= 0; i--) {
			// Names are compared exactly, case included.
			if (records.get(i).userName.equals(userName)) {
				records.remove(i);
			}
		}
	}

	/** The stored password of the account, null when it isn't stored. */
	public String getStoredPwd(String userName) {
		for (Record r : load()) {
			if (r.userName.equals(userName)) {
				return r.password;
			}
		}
		return null;
	}

	public boolean hasAccounts() {
		return !load().isEmpty();
	}

	/** The account logged in last, null when there is none. */
	public Record getLastLogin() {
		List<Record> records = load();
		return records.isEmpty() ? null : records.get(0);
	}

	/** The account names, the last one first; null when there is none. */
	public String[] getUserNames() {
		List<Record> records = load();
		if (records.isEmpty()) {
			return null;
		}
		String[] names = new String[records.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = records.get(i).userName;
		}
		return names;
	}

	/** The user removed the account from the list (and from the account service, the flag says). */
	public synchronized void onUserRemoved(boolean successFromRemote, String userName) {
		List<Record> records = load();
		remove(records, userName);
		store(records);
	}
}
