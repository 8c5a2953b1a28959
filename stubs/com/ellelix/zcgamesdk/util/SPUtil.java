package com.ellelix.zcgamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellelix.zcgamesdk.http.ZCHttpEngine;

/**
 * Stand-in for the host game app's SPUtil: small per-app settings (announcement day, payment
 * method, auto-login, login count per user). A null context falls back to the game's activity;
 * without either, reads give the default and writes do nothing.
 */
public class SPUtil {

    private static final String FILE = "zcsdk_sp";
    private static final String KEY_ANNOUNCE_TIME = "announce_time";
    private static final String KEY_WX_PAY = "wx_pay_method";
    private static final String KEY_AUTO_LOGIN = "auto_login";
    private static final String KEY_LOGIN_NUM = "login_num_";

    /** Seconds (as a String) of the last announcement shown, "" if never. */
    public static String getAnnounceTime(Context context) {
        SharedPreferences sp = prefs(context);
        return sp == null ? "" : sp.getString(KEY_ANNOUNCE_TIME, "");
    }

    public static void setAnnounceTime(Context context, String time) {
        SharedPreferences sp = prefs(context);
        if (sp != null) {
            sp.edit().putString(KEY_ANNOUNCE_TIME, time).apply();
        }
    }

    /** Whether WeChat (not Alipay) was the last payment method chosen. */
    public static boolean isWxPayMethod(ConfigUtil config) {
        return config != null && config.prefs().getBoolean(KEY_WX_PAY, false);
    }

    public static void setWxPayMethod(ConfigUtil config, boolean wxPay) {
        if (config != null) {
            config.prefs().edit().putBoolean(KEY_WX_PAY, wxPay).apply();
        }
    }

    public static boolean getAutoLogin(Context context) {
        SharedPreferences sp = prefs(context);
        return sp == null || sp.getBoolean(KEY_AUTO_LOGIN, true);
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        SharedPreferences sp = prefs(context);
        if (sp != null) {
            sp.edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).apply();
        }
    }

    /** How many times {@code username} has logged in on this device. */
    public static int getLoginNum(Context context, String username) {
        SharedPreferences sp = prefs(context);
        return sp == null ? 0 : sp.getInt(KEY_LOGIN_NUM + username, 0);
    }

    private static SharedPreferences prefs(Context context) {
        Context c = context != null ? context : ZCHttpEngine.getContext();
        return c == null ? null : c.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
