package com.ellelix.zcgamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellelix.zcgamesdk.http.ZCHttpEngine;

/**
 * Stand-in for the host game app's ConfigUtil: the SDK's stored settings (the token, the payment
 * method), kept in the app's SharedPreferences "zcsdk_config".
 */
public class ConfigUtil {

    private static ConfigUtil instance;

    private final SharedPreferences prefs;

    private ConfigUtil(Context app) {
        this.prefs = app.getSharedPreferences("zcsdk_config", Context.MODE_PRIVATE);
    }

    /**
     * The one instance of the running app. A null context falls back to the game's activity;
     * without either the answer is null.
     */
    public static synchronized ConfigUtil ins(Context context) {
        Context c = context != null ? context : ZCHttpEngine.getContext();
        if (c == null) {
            return instance;
        }
        Context app = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        if (instance == null) {
            instance = new ConfigUtil(app);
        }
        return instance;
    }

    SharedPreferences prefs() {
        return prefs;
    }
}
