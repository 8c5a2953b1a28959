/*
 * Holds one account's name, password and user id, plus a token, token type and add time, all as
 * plain strings. The constructor fills only the first three, and the other three stay null until
 * their setters run.
 */
package com.ellelix.zcgamesdk.plugin.model;

public class Account {
    private String account;
    private String token_type;
    private String token;
    private String addtime;
    private String pwd;
    private String userid;
    public Account(String account, String pwd, String userid){
        this.pwd=pwd;
        this.account=account;
        this.userid=userid;
    }

    public String getAccount() {
        return account;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getPwd() {
        return pwd;
    }

    public String getToken() {
        return token;
    }

    public String getToken_type() {
        return token_type;
    }

    public String getUserid() {
        return userid;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Unlike the other setters this returns the same instance, so an account can be built and
     * given its add time in one expression, e.g. new Account(a, p, id).setAddtime(t).
     */
    public Account setAddtime(String addtime) {
        this.addtime = addtime;
        return this;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
