package com.ellelix.zcgamesdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Stand-in for the host game app's ChannelUtil: the distribution channel of the game. */
public class ChannelUtil {

    private static final String DEFAULT_CHANNEL = "default";

    /** The application's meta-data "ZC_CHANNEL", else "default" (also for a null context). */
    public static String getChannel(Context context) {
        if (context == null) {
            return DEFAULT_CHANNEL;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get("ZC_CHANNEL");
            return value == null ? DEFAULT_CHANNEL : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return DEFAULT_CHANNEL;
        }
    }
}
