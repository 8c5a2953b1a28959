package com.ellelix.zcgamesdk.plugin.model.data;

import android.support.annotation.NonNull;

import java.util.List;

public interface AccountDataSource {

    /**
     * 删除用户条目
     */
    void deleteUserItem(String userid);

    /**
     * 删除用户密码
     *
     * @param username 用户名
     */
    void deleteUserPassword(String username);

    /**
     * 查询最后一次登录的账户数据
     *
     * @return 最后一次登录的账户数据
     */
    LoggedUser getLastLoggedUser();

    /**
     * 查询所有已登录用户
     *
     * @return 所有已登录用户
     */
    List<LoggedUser> getLoggedUsers();

    /**
     * 保存登录用户
     *
     * @param loggedUser 登录用户
     */
    void saveLoggedUser(@NonNull LoggedUser loggedUser);

}
