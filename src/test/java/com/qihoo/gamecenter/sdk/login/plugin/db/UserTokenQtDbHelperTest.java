package com.qihoo.gamecenter.sdk.login.plugin.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserTokenQtDbHelperTest {

	@Test
	public void storesAUserAndReadsItBack() {
		UserTokenQtDbHelper db = UserTokenQtDbHelper.getInstance(RuntimeEnvironment.getApplication());
		db.addUserInfo("alice", "token-1", "Q=a;T=b", "{\"qid\":\"1001\"}");

		// The lookup works both ways, account to qt and qt to account.
		assertEquals("Q=a;T=b", db.getQtByAccount("alice"));
		assertEquals("alice", db.getAccountByQt("Q=a;T=b"));
		// token, qt and info are kept encrypted
		Cursor row = db.getReadableDatabase().rawQuery("SELECT token, qt FROM users WHERE account = ?",
				new String[] {"alice"});
		row.moveToFirst();
		assertFalse(row.getString(0).contains("token-1"));
		assertFalse(row.getString(1).contains("Q=a"));
		row.close();

		// the same account again replaces its row
		db.addUserInfo("alice", "token-2", "Q=c;T=d", "{}");
		assertEquals("Q=c;T=d", db.getQtByAccount("alice"));
		// After the replace, the old qt maps to no account.
		assertNull(db.getAccountByQt("Q=a;T=b"));
		// Only the qt changes; the lookup by the new one finds the account.
		db.updateQtByAccount("alice", "Q=e;T=f");
		assertEquals("alice", db.getAccountByQt("Q=e;T=f"));

		db.removeUserInfo("alice");
		assertNull(db.getQtByAccount("alice"));
		// An empty account answers null rather than failing.
		assertNull(db.getQtByAccount(""));
	}
}
