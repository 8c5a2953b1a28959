package com.ellelix.zcgamesdk.util;

import android.util.Log;

/** Stand-in for the host game app's Logger: the SDK's log; debug mode is off, as in a release build. */
public class Logger {
    private static final boolean DEBUG = false;

    public static boolean debug() {
        return DEBUG;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
