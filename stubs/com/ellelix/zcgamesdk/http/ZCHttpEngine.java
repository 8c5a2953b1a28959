package com.ellelix.zcgamesdk.http;

import android.app.Activity;
import android.content.Context;

import com.ellelix.zcgamesdk.ZCProxy;

/** Stand-in for the host game app's ZCHttpEngine: gives the application context. */
public class ZCHttpEngine {

    /** The application context of {@link ZCProxy#activity}, or null while no activity is set. */
    public static Context getContext() {
        Activity activity = ZCProxy.activity;
        return activity == null ? null : activity.getApplicationContext();
    }
}
