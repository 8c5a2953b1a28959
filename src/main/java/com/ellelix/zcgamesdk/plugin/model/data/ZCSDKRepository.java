/*
 * Static entry point that forwards each call to the AccountRepository singleton, so callers never
 * hold a repository. The first call loads AccountRepository, which needs ZCProxy.activity set.
 * Every call ends in SQLite file access, and the queries and insert are marked for worker threads.
 */
package com.ellelix.zcgamesdk.plugin.model.data;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.util.List;

public final class ZCSDKRepository {

    private static final String TAG = "ZCSDKRepository";

    private ZCSDKRepository() {
    }

    /**
     * 删除用户密码
     *
     * @param username 用户名
     */
    public static void deleteLoggedUserPwd(String username) {
        // In the SQLite store this matches rows by account name; in preferences the single stored
        // password is cleared regardless.
        AccountRepository.getInstance().deleteUserPassword(username);
    }

    /**
     * 删除用户记录
     *
     * @param userid 用户记录ID
     */
    public static void deleteUserItem(String userid) {
        // Removes the uid's row from SQLite and blanks the whole preferences slot.
        AccountRepository.getInstance().deleteUserItem(userid);
    }

    /**
     * 插入最新登录用户
     *
     * @param loggedUser 最新登录用户
     */
    @WorkerThread
    public static void insertLoggedUser(@NonNull LoggedUser loggedUser) {
        AccountRepository.getInstance().saveLoggedUser(loggedUser);
    }

    /**
     * 查询最后一次登录用户
     *
     * @return 最后一次登录用户
     */
    @WorkerThread
    public static LoggedUser queryLastLoggedUser() {
        return AccountRepository.getInstance().getLastLoggedUser();
    }

    /**
     * 查询登录用户列表
     *
     * @return 登录用户列表
     */
    @WorkerThread
    public static List<LoggedUser> queryLoggedUsers() {
        return AccountRepository.getInstance().getLoggedUsers();
    }

}
