package com.ellelix.zcgamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.ellelix.zcgamesdk.http.ZCHttpEngine;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Stand-in for the host game app's Util: device facts, the SDK's open screens and small helpers. */
public class Util {

    private static final List<Activity> ACTIVITIES = new ArrayList<>();
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** The SDK screens currently open (each adds itself in onCreate and removes itself in onDestroy). */
    public static List<Activity> getActivityList() {
        return ACTIVITIES;
    }

    public static boolean isWifiConnect(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static int screenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** The system status bar height in pixels, 0 if the system does not define one. */
    public static int statusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static String getTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** The device id sent with requests (ANDROID_ID), "" if unknown. */
    public static String getIMEI(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The game's label, "" while no game activity is set. */
    public static String getAppName() {
        Context context = ZCHttpEngine.getContext();
        if (context == null) {
            return "";
        }
        CharSequence label = context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
        return label == null ? "" : label.toString();
    }

    /** The support FragmentActivity behind {@code context}, or null. */
    public static FragmentActivity getFragmentActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean installed(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the activity's theme makes it translucent or floating. Android 8.0 refuses a fixed
     * orientation for such activities; see {@link #fixOrientation(Activity)}.
     */
    public static boolean isTranslucentOrFloating(Activity activity) {
        return themeFlag(activity, android.R.attr.windowIsTranslucent)
                || themeFlag(activity, android.R.attr.windowIsFloating)
                || themeFlag(activity, android.R.attr.windowSwipeToDismiss);
    }

    /** Clears the orientation the activity's manifest entry fixes (through its mActivityInfo). */
    public static void fixOrientation(Activity activity) {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            if (info != null) {
                info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
        } catch (Exception e) {
            Logger.e("Util", "fixOrientation: " + e);
        }
    }

    /** "13812345678" → "138****5678"; null or shorter than 8 characters is returned as given. */
    public static String replaceMobile(String mobile) {
        if (mobile == null || mobile.length() < 8) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /** A mainland mobile number: 11 digits starting 13-19. */
    public static boolean checkMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    private static boolean themeFlag(Activity activity, int attr) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }
}
