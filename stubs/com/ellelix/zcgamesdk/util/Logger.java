package com.ellelix.zcgamesdk.util;

import android.util.Log;

/** Stand-in for the host game app's Logger: the SDK's log, debug mode by system property. */
public class Logger {

    /** True when the JVM/system property {@code zcsdk.debug} is "true". */
    public static boolean debug() {
        return Boolean.getBoolean("zcsdk.debug");
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
