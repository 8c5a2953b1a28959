package com.ellelix.zcgamesdk.plugin.util;

import android.content.Context;

/**
 * The object the web pages see as "zennotro". No page method is named anywhere in the plug-in, so
 * it exposes none; the context (may be null) is kept for methods the pages may need.
 */
public class AndroidtoJs {

    private final Context context;

    public AndroidtoJs(Context context) {
        this.context = context;
    }
}
