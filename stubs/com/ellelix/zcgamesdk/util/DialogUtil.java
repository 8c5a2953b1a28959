package com.ellelix.zcgamesdk.util;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Stand-in for the host game app's DialogUtil: one shared two-button dialog (cancel and a right
 * button calling the listener set last).
 */
public class DialogUtil {

    public interface OnBtnClickListener {
        void onClick(View v);
    }

    private static final DialogUtil INSTANCE = new DialogUtil();

    private String title;
    private String desc;
    private OnBtnClickListener onBtnRClickListener;
    private AlertDialog dialog;

    public static DialogUtil getInstance() {
        return INSTANCE;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setOnBtnRClickListener(OnBtnClickListener listener) {
        this.onBtnRClickListener = listener;
    }

    public void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /** Shows the dialog on {@code activity}; null or a finishing activity shows nothing. */
    public void showDialog(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        closeDialog();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(desc)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", null)
                .create();
        dialog.show();
        // Set after show() so the button's own View reaches the listener and the dialog stays
        // open until the listener closes it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBtnRClickListener != null) {
                    onBtnRClickListener.onClick(v);
                } else {
                    closeDialog();
                }
            }
        });
    }
}
