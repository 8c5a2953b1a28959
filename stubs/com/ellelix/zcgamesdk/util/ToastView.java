package com.ellelix.zcgamesdk.util;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the host game app's ToastView: the SDK's toasts. A null context or text shows nothing. */
public class ToastView {

    public static void makeText(Context context, String text) {
        if (context != null && text != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void toastInfo(Context context, String text) {
        makeText(context, text);
    }
}
