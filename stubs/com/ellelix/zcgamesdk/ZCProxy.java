package com.ellelix.zcgamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.ellelix.zcgamesdk.floater.ZCFloater;
import com.ellelix.zcgamesdk.model.SubAccount;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.UserInfo;

/**
 * Stand-in for the host game app's ZCProxy: the fields the game sets and the calls the plug-in
 * makes back into the host (floating ball, login state).
 */
public class ZCProxy {

    private static final String TAG = "ZCProxy";

    /** The game's current activity. */
    public static Activity activity;
    public static String mGameId;
    public static String mGameKey;
    public static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /** The game's listener for login and payment events; may be null. */
    public static ZCEventReceiver zcsdkEventReceiver;

    private static ZCFloater floater;

    public static void registerFloaterImpl(ZCFloater impl) {
        floater = impl;
    }

    /** Shows the registered floating ball on the game's activity (once, even after a re-login). */
    public static void loginSuccess() {
        if (floater != null && activity != null) {
            floater.hide();
            floater.show(activity);
        }
    }

    public static void floaterToggle() {
        if (floater != null) {
            floater.toggle();
        }
    }

    /** Forgets the stored token, the user and the current sub-account. The context may be null. */
    public static void clearLoginInfo(Context context) {
        UserInfo.setToken(ConfigUtil.ins(context), null);
        UserInfo.clear();
        SubAccount.getInstance().setSubAccount(new SubAccount());
    }

    public static void exitLogin(Context context) {
        clearLoginInfo(context);
        if (floater != null) {
            floater.removed();
        }
    }

    /** The host's login screen is not part of this build: the request is only logged. */
    public static void startLogin(FragmentActivity from) {
        Log.i(TAG, "startLogin: the host's login screen would open here (from " + from + ")");
    }

    /** Closes the game's activity; the host would also end its process here. */
    public static void kill() {
        if (activity != null) {
            activity.finish();
        }
        Log.i(TAG, "kill: the game's activity is finished");
    }
}
