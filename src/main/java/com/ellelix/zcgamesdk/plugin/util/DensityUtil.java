package com.ellelix.zcgamesdk.plugin.util;

import android.content.res.Resources;

public class DensityUtil {

    /**
     * Converts dp to px with the system density, rounded; needs no Context, so it works in field
     * initialisers.
     */
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
