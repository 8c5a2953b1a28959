/*
 * Names the logged_user table and its columns, shared by the schema in ZCSDKDatabase, the queries
 * in AccountStorageDataSource and LoggedUser.fromCursor. _ID comes from BaseColumns.
 */
package com.ellelix.zcgamesdk.plugin.model.data;

import android.provider.BaseColumns;

interface ZCSDKEntries {

    interface UserEntry extends BaseColumns {
        String TABLE_NAME = "logged_user";
        String COLUMN_USERID = "uid";
        String COLUMN_ACCOUNT = "account";
        String COLUMN_PWD = "password";
        String COLUMN_APP_ID = "app_id";
        String COLUMN_APP_NAME = "app_name";
        String COLUMN_ADDTIME = "addtime";
    }

}
