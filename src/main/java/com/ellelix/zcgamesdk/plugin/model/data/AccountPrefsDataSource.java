/*
 * Keeps a single account record, the most recent one saved, in the private SharedPreferences file
 * "ky_accounts", with one fixed key per field. Because there is only one slot, each saveLoggedUser
 * call overwrites the previous record rather than adding to it. Reads rebuild a LoggedUser from
 * these keys only when the required fields are non-empty, and the two delete methods blank keys in
 * place instead of removing them. Writes use apply, so they are committed to disk asynchronously.
 */
package com.ellelix.zcgamesdk.plugin.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ellelix.zcgamesdk.util.ApiCrypter;
import com.ellelix.zcgamesdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AccountPrefsDataSource implements AccountDataSource {

    private static final String PREFS_NAME = "ky_accounts";
    private static final String TAG = "AccountPrefsDataSource";
    private static final String KEY_A_UID = "A_UID";
    private static final String KEY_A_ACCOUNT = "A_ACCOUNT";
    private static final String KEY_A_PASSWORD = "A_PASSWORD";
    private static final String KEY_A_ADDTIME = "A_ADDTIME";
    private static final String KEY_A_APP_ID = "A_APP_ID";
    private static final String KEY_A_APP_NAME = "A_APP_NAME";

    private final SharedPreferences prefs;

    /**
     * Package-private, so instances are created inside this package; AccountRepository builds one
     * from the application context.
     */
    AccountPrefsDataSource(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The userid argument is not consulted: every key in the single slot is blanked, whichever
     * user it holds.
     */
    @Override
    public void deleteUserItem(String userid) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_A_UID, "");
        editor.putString(KEY_A_ACCOUNT, "");
        editor.putString(KEY_A_PASSWORD, "");
        editor.putString(KEY_A_APP_NAME, "");
        editor.putString(KEY_A_APP_ID, "");
        editor.putString(KEY_A_ADDTIME, "");
        editor.apply();
    }

    /**
     * The username argument is not consulted: the stored password is blanked whoever the stored
     * user is.
     */
    @Override
    public void deleteUserPassword(String username) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_A_PASSWORD, "");
        editor.apply();
    }

    @Override
    public LoggedUser getLastLoggedUser() {
        Logger.d(TAG, "getLoggedUsers: 获取Prefs已登录账号记录");
        String userid = prefs.getString(KEY_A_UID, null);
        String account = prefs.getString(KEY_A_ACCOUNT, null);
        String pwd = prefs.getString(KEY_A_PASSWORD, null);
        String appname = prefs.getString(KEY_A_APP_NAME, null);
        String appid = prefs.getString(KEY_A_APP_ID, null);
        String addtime = prefs.getString(KEY_A_ADDTIME, "");
        LoggedUser loggedUser = null;
        if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(appname) && !TextUtils.isEmpty(addtime)) {
            loggedUser = new LoggedUser(account, pwd, userid, appid, appname);
        }
        return loggedUser;
    }

    @Override
    public List<LoggedUser> getLoggedUsers() {
        Logger.d(TAG, "getLoggedUsers: 获取Prefs已登录账号记录");
        String userid = prefs.getString(KEY_A_UID, null);
        String account = prefs.getString(KEY_A_ACCOUNT, null);
        String pwd = prefs.getString(KEY_A_PASSWORD, null);
        String appname = prefs.getString(KEY_A_APP_NAME, null);
        String appid = prefs.getString(KEY_A_APP_ID, null);
        String addtime = prefs.getString(KEY_A_ADDTIME, "");
        List<LoggedUser> loggedUsers = null;
        if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(appname) && !TextUtils.isEmpty(addtime)) {
            loggedUsers = new ArrayList<>();
            loggedUsers.add(new LoggedUser(account, pwd, userid, appid, appname));
        }
        return loggedUsers;
    }

    @Override
    public void saveLoggedUser(@NonNull LoggedUser loggedUser) {
        Log.d(TAG, "saveLoggedUser: 保存登录用户到Prefs");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_A_UID, loggedUser.getUserid());
        editor.putString(KEY_A_ACCOUNT, loggedUser.getAccount());
        // Example: the slot holds uid "u1" with a password. Saving "u1" with an empty password
        // keeps the old password. Saving "u2" with an empty password clears it, so one user's
        // password is never left attached to another.
        if (!TextUtils.isEmpty(loggedUser.getPwd())) {
            editor.putString(KEY_A_PASSWORD, ApiCrypter.encryptPwd(loggedUser.getPwd()));
        } else if (!TextUtils.equals(loggedUser.getUserid(), prefs.getString(KEY_A_UID, null))) {
            editor.putString(KEY_A_PASSWORD, "");
        }
        editor.putString(KEY_A_APP_NAME, loggedUser.getAppName());
        editor.putString(KEY_A_APP_ID, loggedUser.getAppid());
        // A null addtime removes the key, as putString with null does. That makes later reads see
        // "" and return null.
        editor.putString(KEY_A_ADDTIME, loggedUser.getAddtime());
        editor.apply();
    }
}
