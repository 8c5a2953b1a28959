package com.ellelix.zcgamesdk.util;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the host game app's DownTimer: counts the seconds of play since the last login. */
public class DownTimer {

    /** Seconds of play, sent with the sign-out. */
    public static int duration;

    private static Handler handler;
    private static final Runnable TICK = new Runnable() {
        @Override
        public void run() {
            duration++;
            handler.postDelayed(this, 1000);
        }
    };

    /** Starts counting from 0 once a second on the main looper; calling it again restarts the count. */
    public static void start() {
        if (handler != null) {
            handler.removeCallbacks(TICK);
        }
        handler = new Handler(Looper.getMainLooper());
        duration = 0;
        handler.postDelayed(TICK, 1000);
    }
}
