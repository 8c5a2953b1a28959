package com.ellelix.zcgamesdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/** Stand-in for the host game app's DialogConflict: tells the user the account signed in elsewhere. */
public class DialogConflict {

    private static final DialogConflict INSTANCE = new DialogConflict();

    private AlertDialog dialog;

    public static DialogConflict getInstance() {
        return INSTANCE;
    }

    /** Shows the notice on {@code context} (an activity); null or a finishing activity shows nothing. */
    public void showDialog(Context context) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("您的账号已在其他设备登录，请重新登录")
                .setCancelable(false)
                .setPositiveButton("确定", null)
                .create();
        dialog.show();
    }
}
