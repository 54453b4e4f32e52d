/*
 * Stores login data per account in one SQLite table, users, with token, qt and info written
 * encrypted and the account kept as plain text. One process-wide instance from getInstance serves
 * all callers. Each public method holds the static LOCK around its read-then-write, so a query and
 * the update or insert that follows it are not interleaved with another thread's. queryColumn,
 * updateRow, insertRow and deleteRow do the raw database work. encryptValue and decryptValue wrap
 * values with a key that getCryptKey derives from the device IMEI.
 */
package com.qihoo.gamecenter.sdk.login.plugin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.net.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * 常用参数数据库辅助类，用于在SQLITE数据库中保存token，qt 和其它与登陆有关的一些信息
 */
public class UserTokenQtDbHelper extends SQLiteOpenHelper {

    /**
     * Single helper for the database file; the context from the first getInstance call is the one
     * kept, and later contexts are ignored.
     */
    private static UserTokenQtDbHelper instance = null;
    /**
     * Guards database reads and writes; it is separate from the class monitor that getInstance
     * synchronizes on.
     */
    private static final Object LOCK = new Object();

    public static synchronized UserTokenQtDbHelper getInstance(final Context context) {
        Logger.debug("Plugin.db.UserTokenQTDBHelper", "getInstance Entry!");

        if (instance == null) {
            // The schema version is 1, and onUpgrade is empty, so raising this number would leave
            // the existing table as it is.
            instance = new UserTokenQtDbHelper(context, "com.qihoo.gamecenter.sdk.user",
                    null, 1);
        }

        return instance;
    }

    private Context context;

    private UserTokenQtDbHelper(final Context context, final String name,
                                final SQLiteDatabase.CursorFactory factory, final int version) {
        super(context, name, factory, version);

        this.context = context;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        Logger.debug("Plugin.db.UserTokenQTDBHelper", "onCreate Entry!");

        // Dropping first makes onCreate start from an empty users table. ext1 to ext5 are spare
        // columns that every write in this class sets to empty strings.
        db.execSQL("DROP TABLE IF EXISTS users");
        db.execSQL("CREATE TABLE users(account TEXT, token TEXT, qt TEXT, info TEXT, " +
                "ext1 TEXT, ext2 TEXT, ext3 TEXT, ext4 TEXT, ext5 TEXT);");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                          final int newVersion) {
    }

    /**
     * 利用QT查询得到其所属帐号
     */
    public String getAccountByQt(final String qt) {
        Logger.debug("Plugin.db.UserTokenQTDBHelper", "getAccountByQt Entry!");

        String account;
        synchronized (LOCK) {
            // Rows store qt encrypted, so the lookup value is encrypted first to match the stored
            // text. A match therefore needs the encryption to give the same output for the same
            // input and key. Returns the account from the first matching row, or null.
            account = queryColumn("qt", encryptValue(qt), "account");
        }

        return account;
    }

    /**
     * 利用account查询得到其所属QT
     */
    public String getQtByAccount(final String acc) {
        Logger.debug("Plugin.db.UserTokenQTDBHelper", "getQtByAccount Entry! acc: " + acc);

        // Accounts rejected by ErrorMessages.isInvalidAccount return null without touching the
        // database.
        if (ErrorMessages.isInvalidAccount(context, acc)) {
            return null;
        }

        String qt;
        synchronized (LOCK) {
            // If there is no row, or the qt is null, the result is null, because decryptValue
            // passes null through.
            qt = decryptValue(queryColumn("account", acc, "qt"));
        }

        return qt;
    }

    public void updateToken(String account, String token) {
        Logger.debug("Plugin.db.UserTokenQTDBHelper", "updateTokenByAccount Entry! account: ", account);

        synchronized (LOCK) {
            // qt and info are read as stored, already encrypted, and written back unchanged; only
            // the new token is encrypted here. Nothing is written unless both are non-empty, so a
            // token cannot be set for an account without a saved qt and info.
            String qt = queryColumn("account", account, "qt");
            String info = queryColumn("account", account, "info");

            if (!TextUtils.isEmpty(qt) && !TextUtils.isEmpty(info)) {
                updateRow(account, encryptValue(token), qt, info, "", "", "", "", "");
            }
        }
    }

    public void updateQtByAccount(final String account, final String qt) {
        Logger.debug("Plugin.db.UserTokenQTDBHelper", "updateTokenByAccount Entry! account: ", account);

        synchronized (LOCK) {
            // Token and info are copied back as stored, with null becoming an empty string, and
            // only the new qt is encrypted. updateRow changes existing rows only, so for an
            // unknown account this writes nothing.
            String token = queryColumn("account", account, "token");
            String info = queryColumn("account", account, "info");

            updateRow(account, null == token ? "" : token, encryptValue(qt), null == info ? "" : info, "", "", "", "", "");
        }
    }

    /**
     * 注册或者更新Host中的存储token、qt
     */
    public void addUserInfo(final String account, final String token, final String qt, final String info) {
        Logger.debug("Plugin.db.UserTokenQTDBHelper", "addUserInfo Entry!", " account = ", account);

        // Encryption runs before taking the lock because it does not touch the database.
        String token2 = encryptValue(token);
        String qt2 = encryptValue(qt);
        String info2 = encryptValue(info);

        synchronized (LOCK) {
            // A row counts as existing only if its stored token is non-empty; otherwise a new row
            // is inserted. Example: after removeUserInfo("a"), a call to addUserInfo("a", ...)
            // inserts a fresh row.
            if (!TextUtils.isEmpty(queryColumn("account", account, "token"))) {
                updateRow(account, token2, qt2, info2, "", "", "", "", "");
            } else {
                insertRow(account, token2, qt2, info2, "", "", "", "", "");
            }
        }
    }

    public void removeUserInfo(final String account) {
        Logger.debug("Plugin.db.UserTokenQTDBHelper", "removeUserInfo Entry! acc: " + account);

        synchronized (LOCK) {
            deleteRow("account", account);
        }
    }

    /**
     * Returns the first matching row's column value as stored, without decryption, so callers
     * decrypt it themselves. Any exception is logged and yields null. The cursor and database are
     * handed to ActivityLauncher's close helpers in finally on both paths.
     */
    private String queryColumn(final String key, final String keyV, final String query) {
        Logger.debug("Plugin.db.UserTokenQTDBHelper", "doQueryNoLock Entry!");
        Logger.debug("Plugin.db.UserTokenQTDBHelper", "key = " + key);
        Logger.debug("Plugin.db.UserTokenQTDBHelper", "keyV = " + keyV);
        Logger.debug("Plugin.db.UserTokenQTDBHelper", "query = " + query);

        String ret = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = getReadableDatabase();
            cursor = db.query("users", new String[]{query}, key + "=?", new String[]{keyV}, null, null, null);

            if (cursor != null) {
                Logger.debug("Plugin.db.UserTokenQTDBHelper", "doquery count: " + cursor.getCount());
                if (cursor.moveToFirst()) {
                    ret = cursor.getString(0);
                }
            }
        } catch (final Exception e) {
            Logger.error("Plugin.db.UserTokenQTDBHelper", "getUserInfo Exception!", e);
        } finally {
            ActivityLauncher.closeCursor(cursor);
            cursor = null;
            ActivityLauncher.closeDatabase(db);
            db = null;
        }

        return ret;
    }

    /**
     * Rewrites every column of the rows whose account equals the first argument, including ext1 to
     * ext5. It returns false only when an exception was caught, not when no row matched.
     */
    private boolean updateRow(final String column, final String token, final String qt, final String info, final String ext1, final String ext2, final String ext3, final String ext4, final String ext5) {
        Logger.debug("Plugin.db.UserTokenQTDBHelper", "updateRaw Entry!");

        boolean ret = true;
        try {
            final SQLiteDatabase db = this.getWritableDatabase();
            final ContentValues cv = new ContentValues();
            cv.put("account", column);
            cv.put("token", token);
            cv.put("qt", qt);
            cv.put("info", info);
            cv.put("ext1", ext1);
            cv.put("ext2", ext2);
            cv.put("ext3", ext3);
            cv.put("ext4", ext4);
            cv.put("ext5", ext5);

            db.update("users", cv, "account" + "=?", new String[]{column});
        } catch (final Exception e) {
            ret = false;
            Logger.error("Plugin.db.UserTokenQTDBHelper", "updateRaw Exception!", e);
        }

        return ret;
    }

    private boolean insertRow(final String column, final String token, final String qt, final String info, final String ext1, final String ext2, final String ext3, final String ext4, final String ext5) {
        Logger.debug("Plugin.db.UserTokenQTDBHelper", "addNewRaw Entry!");

        boolean ret = true;
        try {
            final SQLiteDatabase db = this.getWritableDatabase();
            final ContentValues cv = new ContentValues();

            cv.put("account", column);
            cv.put("token", token);
            cv.put("qt", qt);
            cv.put("info", info);
            cv.put("ext1", ext1);
            cv.put("ext2", ext2);
            cv.put("ext3", ext3);
            cv.put("ext4", ext4);
            cv.put("ext5", ext5);

            // The values always contain account, so the insert never relies on the nullColumnHack
            // argument.
            db.insert("users", "", cv);
        } catch (final Exception e) {
            ret = false;
            Logger.error("Plugin.db.UserTokenQTDBHelper", "updateRaw Exception!", e);
        }

        return ret;
    }

    private void deleteRow(String key, String keyV) {
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();

            // Removes every row with the given key value, so all rows for one account are deleted
            // together.
            db.delete("users", key + "=?", new String[]{keyV});
        } catch (Exception e) {
            Logger.error("Plugin.db.UserTokenQTDBHelper", "removeUserInfo Exception!", e);
        } finally {
            if (db != null) {
                ActivityLauncher.closeDatabase(db);
                db = null;
            }
        }
    }

    /**
     * Null passes through as null, so a missing column stays null instead of reaching the cipher.
     */
    private String encryptValue(final String s) {
        if (null == s) {
            return null;
        }
        return ActivityLauncher.encrypt(s, getCryptKey());
    }

    private String decryptValue(final String s) {
        if (null == s) {
            return null;
        }
        return ActivityLauncher.decrypt(s, getCryptKey());
    }

    /**
     * Example: an IMEI starting 861234 gives the key v6861234. The key is recomputed on every
     * call, so values are read back with whatever key the device id gives at read time.
     */
    public String getCryptKey() {
        String imei = DisplayUtil.getImei(context);

        // fall back to the fixed key when the device id is missing or too short
        if (TextUtils.isEmpty(imei) || imei.length() < 6) {
            return "[jk1f%v6";
        }

        String key = "v6" + imei.substring(0, 6);

        return key;
    }
}
