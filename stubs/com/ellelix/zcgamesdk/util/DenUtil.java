package com.ellelix.zcgamesdk.util;

import android.content.Context;
import android.content.res.Resources;

/** Stand-in for the host game app's DenUtil: dp to pixel conversion. */
public class DenUtil {

    /** Pixels for {@code dp} at the context's density (the system's for a null context). */
    public static int dip2px(Context context, float dp) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }
}
