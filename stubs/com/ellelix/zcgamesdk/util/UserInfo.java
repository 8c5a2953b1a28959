package com.ellelix.zcgamesdk.util;

import com.ellelix.zcgamesdk.model.CouponBean;
import com.ellelix.zcgamesdk.model.GameBean;
import com.ellelix.zcgamesdk.model.SubAccount;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host game app's UserInfo: the signed-in user (the Gson answer of
 * {@code user/info}), the singleton holding it, and the stored login token.
 */
public class UserInfo {

    private static final String KEY_TOKEN = "token";
    private static final UserInfo INSTANCE = new UserInfo();

    private String id;
    private String username;
    private String nickname;
    private String mobile;
    private String avatar;
    private String balance;
    private String realname;
    private String idcard;
    private String invite_url;
    private int is_verify_realname;
    private int is_lock_user_payment_deduction;
    private int unread_msg;
    private int unreceived_coupon_count;
    private int unreceived_gift_count;
    private GameBean game = new GameBean();
    private List<SubAccount> accounts = new ArrayList<>();
    @SerializedName("coupons")
    private List<CouponBean> couponBeans = new ArrayList<>();

    public UserInfo() {
    }

    /** The signed-in user; empty fields while nobody is signed in. */
    public static UserInfo getInstance() {
        return INSTANCE;
    }

    /** The stored login token, "" when none (or without a ConfigUtil). */
    public static String getToken(ConfigUtil config) {
        if (config == null) {
            return "";
        }
        return config.prefs().getString(KEY_TOKEN, "");
    }

    /** Stores the token the host's login received; null or "" removes it. */
    public static void setToken(ConfigUtil config, String token) {
        if (config == null) {
            return;
        }
        if (token == null || token.isEmpty()) {
            config.prefs().edit().remove(KEY_TOKEN).apply();
        } else {
            config.prefs().edit().putString(KEY_TOKEN, token).apply();
        }
    }

    /** Empties the singleton (sign-out). */
    public static void clear() {
        INSTANCE.setUserinfo(new UserInfo());
    }

    /**
     * Copies every field of {@code info} into the singleton; null does nothing. The singleton keeps
     * its own list objects, so views holding them stay valid.
     */
    public void setUserinfo(UserInfo info) {
        if (info == null || info == INSTANCE) {
            return;
        }
        UserInfo u = INSTANCE;
        u.id = info.id;
        u.username = info.username;
        u.nickname = info.nickname;
        u.mobile = info.mobile;
        u.avatar = info.avatar;
        u.balance = info.balance;
        u.realname = info.realname;
        u.idcard = info.idcard;
        u.invite_url = info.invite_url;
        u.is_verify_realname = info.is_verify_realname;
        u.is_lock_user_payment_deduction = info.is_lock_user_payment_deduction;
        u.unread_msg = info.unread_msg;
        u.unreceived_coupon_count = info.unreceived_coupon_count;
        u.unreceived_gift_count = info.unreceived_gift_count;
        u.game = info.game != null ? info.game : new GameBean();
        u.accounts.clear();
        if (info.accounts != null) {
            u.accounts.addAll(info.accounts);
        }
        u.couponBeans.clear();
        if (info.couponBeans != null) {
            u.couponBeans.addAll(info.couponBeans);
        }
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBalance() {
        return balance;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getInvite_url() {
        return invite_url;
    }

    public int getIs_verify_realname() {
        return is_verify_realname;
    }

    public void setIs_verify_realname(int is_verify_realname) {
        this.is_verify_realname = is_verify_realname;
    }

    public int getIs_lock_user_payment_deduction() {
        return is_lock_user_payment_deduction;
    }

    public int getUnread_msg() {
        return unread_msg;
    }

    public void setUnread_msg(int unread_msg) {
        this.unread_msg = unread_msg;
    }

    public int getUnreceived_coupon_count() {
        return unreceived_coupon_count;
    }

    public int getUnreceived_gift_count() {
        return unreceived_gift_count;
    }

    public GameBean getGame() {
        return game;
    }

    public List<SubAccount> getAccounts() {
        return accounts;
    }

    public List<CouponBean> getCouponBeans() {
        return couponBeans;
    }
}
