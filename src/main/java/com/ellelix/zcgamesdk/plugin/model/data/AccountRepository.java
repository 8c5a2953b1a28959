/*
 * Combines the preferences store and the SQLite store behind one AccountDataSource. Saves and
 * deletes go to both stores, in that order. Reads of the last user and of the user list are
 * answered from the SQLite store. Both stores are static and created once, when the class is first
 * loaded, and a single instance is reached through getInstance.
 */
package com.ellelix.zcgamesdk.plugin.model.data;

import android.support.annotation.NonNull;

import com.ellelix.zcgamesdk.ZCProxy;
import com.ellelix.zcgamesdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

final class AccountRepository implements AccountDataSource {

    private static final String TAG = "AccountRepository";

    private static AccountPrefsDataSource prefsDataSource;
    private static AccountStorageDataSource storageDataSource;

    static {
        // The class can only be loaded while ZCProxy.activity is set. If it is not, this
        // initializer fails and the class cannot be used.
        prefsDataSource = new AccountPrefsDataSource(ZCProxy.activity.getApplicationContext());
        storageDataSource = new AccountStorageDataSource();
    }

    private AccountRepository() {
    }

    public static AccountRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void deleteUserItem(String userid) {
        prefsDataSource.deleteUserItem(userid);
        storageDataSource.deleteUserItem(userid);
    }

    @Override
    public void deleteUserPassword(String username) {
        prefsDataSource.deleteUserPassword(username);
        storageDataSource.deleteUserPassword(username);
    }

    @Override
    public LoggedUser getLastLoggedUser() {
        // 只从SD存储上获取最后登录用户
        return storageDataSource.getLastLoggedUser();
    }

    @Override
    public List<LoggedUser> getLoggedUsers() {
        List<LoggedUser> loggedUsers = storageDataSource.getLoggedUsers();
        prefsDataSource.getLoggedUsers();

        if (null != loggedUsers) {
            Logger.d(TAG, "getLoggedUsers: SD卡账号记录大小 = " + loggedUsers.size());
        } else {
            // Guarantees callers a non-null list: an empty one when the storage source gives null.
            loggedUsers = new ArrayList<>();
        }
        return loggedUsers;
    }

    @Override
    public void saveLoggedUser(@NonNull LoggedUser loggedUser) {
        prefsDataSource.saveLoggedUser(loggedUser);
        storageDataSource.saveLoggedUser(loggedUser);
    }

    /**
     * Holder idiom: INSTANCE is created lazily on the first getInstance call, and the JVM's
     * class-initialization locking makes that creation happen once across threads.
     */
    private static class SingletonHolder {
        static final AccountRepository INSTANCE = new AccountRepository();
    }

}
