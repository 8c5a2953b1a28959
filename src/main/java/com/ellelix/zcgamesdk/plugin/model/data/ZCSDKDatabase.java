/*
 * Opens the SQLite file zcsdk.bin in a ZCSDK folder on external storage, creating the folder if
 * needed. Each open re-runs CREATE TABLE IF NOT EXISTS and sets the version, so the logged_user
 * table always exists. readableDatabase and writableDatabase both open a new connection by the
 * same path. Either returns null when the file or open step fails, and the caller must close what
 * it gets.
 */
package com.ellelix.zcgamesdk.plugin.model.data;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.annotation.Nullable;

import java.io.File;

public class ZCSDKDatabase {

    private static final int DATABASE_VERSION = 1;
    /**
     * uid is UNIQUE, so inserting a second row with the same uid fails; AccountStorageDataSource
     * checks for an existing uid before inserting.
     */
    private static final String SQL_CREATE_LOGGED =
            "CREATE TABLE IF NOT EXISTS " + ZCSDKEntries.UserEntry.TABLE_NAME + " ("
                    + ZCSDKEntries.UserEntry._ID + " INTEGER PRIMARY KEY,"
                    + ZCSDKEntries.UserEntry.COLUMN_USERID + " TEXT UNIQUE,"
                    + ZCSDKEntries.UserEntry.COLUMN_ACCOUNT + " TEXT,"
                    + ZCSDKEntries.UserEntry.COLUMN_PWD + " TEXT,"
                    + ZCSDKEntries.UserEntry.COLUMN_APP_ID + " TEXT,"
                    + ZCSDKEntries.UserEntry.COLUMN_APP_NAME + " TEXT,"
                    + ZCSDKEntries.UserEntry.COLUMN_ADDTIME + " TEXT"
                    + ")";
    private static final String DB_DIR = "ZCSDK";
    private static final String DB_NAME = "zcsdk.bin";

    @Nullable
    public static SQLiteDatabase readableDatabase() {
        return openOrCreateDatabase();
    }

    @Nullable
    public static SQLiteDatabase writableDatabase() {
        return openOrCreateDatabase();
    }

    @Nullable
    private static SQLiteDatabase openOrCreateDatabase() {
        SQLiteDatabase database = null;
        File databaseFile = databaseFile(DB_NAME);
        if (null != databaseFile) {
            try {
                // A missing or unwritable directory makes the open throw an SQLiteException, an
                // SQLException subclass, which is caught so null is returned.
                database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
                database.setVersion(DATABASE_VERSION);
                database.execSQL(SQL_CREATE_LOGGED);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return database;
    }

    @Nullable
    static File databaseFile(String name) {
        File databaseFile = null;
        try {
            File dbDir = Environment.getExternalStorageDirectory();
            dbDir = new File(dbDir, DB_DIR);
            if (!dbDir.exists()) {
                dbDir.mkdirs();
            }
            databaseFile = new File(dbDir, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return databaseFile;
    }
}
