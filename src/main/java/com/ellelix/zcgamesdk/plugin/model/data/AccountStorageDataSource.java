/*
 * Stores every logged-in account as a row of the logged_user table, keyed by the unique uid
 * column. Each method opens its own connection through ZCSDKDatabase and closes it before
 * returning. When the database cannot be opened, writes do nothing, getLastLoggedUser returns null
 * and getLoggedUsers returns an empty list. saveLoggedUser looks the uid up first, then calls
 * updateLoggedUser on the same connection or inserts a new row. Passwords are encrypted with
 * ApiCrypter before they are stored.
 */
package com.ellelix.zcgamesdk.plugin.model.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ellelix.zcgamesdk.plugin.util.DateCompat;
import com.ellelix.zcgamesdk.util.ApiCrypter;
import com.ellelix.zcgamesdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AccountStorageDataSource implements AccountDataSource {

    private static final String TAG = "StorageDataSource";

    public AccountStorageDataSource() {
    }

    private static void closeCursor(Cursor cursor) {
        if (null != cursor) {
            cursor.close();
        }
    }

    private static void closeDatabase(SQLiteDatabase database) {
        if (null != database) {
            database.close();
        }
    }

    /**
     * With isUpdate true, uid is left out because it is the WHERE key, and addtime is replaced by
     * the current time so the row sorts as newest. On insert, the user's own addtime is stored.
     */
    private ContentValues createLoggedUserValues(@NonNull LoggedUser loggedUser, boolean isUpdate) {
        ContentValues values = new ContentValues();
        if (!isUpdate) {
            values.put(ZCSDKEntries.UserEntry.COLUMN_USERID, loggedUser.getUserid());
        }
        values.put(ZCSDKEntries.UserEntry.COLUMN_ACCOUNT, loggedUser.getAccount());
        // An empty password leaves the column out. On update the previously stored encrypted
        // password is kept; on insert the column stays NULL.
        if (!TextUtils.isEmpty(loggedUser.getPwd())) {
            values.put(ZCSDKEntries.UserEntry.COLUMN_PWD, ApiCrypter.encryptPwd(loggedUser.getPwd()));
        }
        values.put(ZCSDKEntries.UserEntry.COLUMN_APP_ID, loggedUser.getAppid());
        values.put(ZCSDKEntries.UserEntry.COLUMN_APP_NAME, loggedUser.getAppName());
        values.put(ZCSDKEntries.UserEntry.COLUMN_ADDTIME, isUpdate ? DateCompat.getTime() : loggedUser.getAddtime());
        return values;
    }

    /**
     * The caller owns the database and closes it; this method only runs the UPDATE for the row
     * whose uid matches.
     */
    private void updateLoggedUser(SQLiteDatabase database, @NonNull LoggedUser loggedUser) {
        // 要修改的行条件
        String userid = loggedUser.getUserid();
        String whereClause = ZCSDKEntries.UserEntry.COLUMN_USERID + "=?";
        String[] whereArgs = {userid};
        // 要修改的内容
        ContentValues values = createLoggedUserValues(loggedUser, true);
        database.update(ZCSDKEntries.UserEntry.TABLE_NAME, values, whereClause, whereArgs);
    }

    @Override
    public void deleteUserItem(String userid) {
        // Deletes the row whose uid matches. If no row matches or the database is unavailable,
        // nothing changes.
        SQLiteDatabase writableDb = ZCSDKDatabase.writableDatabase();
        if (null != writableDb) {
            Logger.d(TAG, "deleteLoggedUserPwd: 删除用户信息 userid = " + userid);
            // 要删除的行条件
            String whereClause = ZCSDKEntries.UserEntry.COLUMN_USERID + "=?";
            String[] whereArgs = {userid};
            // 要删除的行
            writableDb.delete(ZCSDKEntries.UserEntry.TABLE_NAME, whereClause, whereArgs);
            closeDatabase(writableDb);
        }
    }

    @Override
    public void deleteUserPassword(String username) {
        SQLiteDatabase writableDb = ZCSDKDatabase.writableDatabase();
        if (null != writableDb) {
            Logger.d(TAG, "deleteLoggedUserPwd: 删除用户密码 username = " + username);
            // 要修改的行条件
            String whereClause = ZCSDKEntries.UserEntry.COLUMN_ACCOUNT + "=?";
            String[] whereArgs = {username};
            // 要修改的内容
            ContentValues values = new ContentValues();
            values.put(ZCSDKEntries.UserEntry.COLUMN_PWD, "");
            writableDb.update(ZCSDKEntries.UserEntry.TABLE_NAME, values, whereClause, whereArgs);
            closeDatabase(writableDb);
        }
    }

    @Override
    public LoggedUser getLastLoggedUser() {
        SQLiteDatabase readableDb = ZCSDKDatabase.readableDatabase();
        LoggedUser loggedUser = null;
        if (null != readableDb) {
            // Newest first, but only in the sense that addtime values are compared as TEXT, that
            // is as strings.
            String sql = "SELECT * FROM " + ZCSDKEntries.UserEntry.TABLE_NAME
                    + " order by " + ZCSDKEntries.UserEntry.COLUMN_ADDTIME + " DESC";
            Cursor cursor = readableDb.rawQuery(sql, null);
            if (null != cursor) {
                // On an empty table moveToFirst is false, so null is returned.
                if (cursor.moveToFirst()) {
                    loggedUser = LoggedUser.fromCursor(cursor);
                }
            }
            closeCursor(cursor);
            closeDatabase(readableDb);
        }
        return loggedUser;
    }

    @Override
    public List<LoggedUser> getLoggedUsers() {
        List<LoggedUser> loggedUsers = new ArrayList<>();
        SQLiteDatabase readableDb = ZCSDKDatabase.readableDatabase();
        if (null != readableDb) {
            String sql = "SELECT * FROM " + ZCSDKEntries.UserEntry.TABLE_NAME
                    + " order by " + ZCSDKEntries.UserEntry.COLUMN_ADDTIME + " DESC";
            Cursor cursor = readableDb.rawQuery(sql, null);

            if (null != cursor) {
                // A new cursor starts before the first row, so moveToNext visits every row in
                // addtime order.
                while (cursor.moveToNext()) {
                    LoggedUser loggedUser = LoggedUser.fromCursor(cursor);
                    loggedUsers.add(loggedUser);
                }
            }
            closeCursor(cursor);
            closeDatabase(readableDb);
        }
        return loggedUsers;
    }

    @Override
    public void saveLoggedUser(@NonNull LoggedUser loggedUser) {
        SQLiteDatabase writableDb = ZCSDKDatabase.writableDatabase();
        if (null != writableDb) {
            Logger.d(TAG, "insertLoggedUser: 开始插入登录用户数据 username = " + loggedUser.getAccount());
            // Existence check by uid decides between update and insert, which the UNIQUE
            // constraint on uid requires.
            Cursor cursor = writableDb.rawQuery("SELECT * FROM " + ZCSDKEntries.UserEntry.TABLE_NAME + " WHERE " + ZCSDKEntries.UserEntry.COLUMN_USERID + "=?", new String[]{loggedUser.getUserid()});
            if (null != cursor && cursor.getCount() > 0) {
                Logger.d(TAG, "insertLoggedUser: 登录用户数据已存在，开始更新");
                updateLoggedUser(writableDb, loggedUser);
                cursor.close();
                closeDatabase(writableDb);
            } else {
                closeCursor(cursor);
                ContentValues values = createLoggedUserValues(loggedUser, false);
                writableDb.insert(ZCSDKEntries.UserEntry.TABLE_NAME, null, values);
                closeDatabase(writableDb);
            }
        }
    }
}
