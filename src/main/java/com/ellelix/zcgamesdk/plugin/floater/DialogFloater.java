/*
 * Shows a two-button confirmation dialog built from a custom layout. The left button only closes
 * it; the right button calls the registered OnHideListener first and then closes it. Each
 * getInstance call returns a new holder, so the listener must be set on the same object whose
 * showDialog is then called.
 */
package com.ellelix.zcgamesdk.plugin.floater;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ellelix.zcgamesdk.plugin.R;
import com.ellelix.zcgamesdk.util.DenUtil;

public class DialogFloater {
    private AlertDialog mDialog;
    private OnHideListener listener;

    private DialogFloater() {

    }

    public static DialogFloater getInstance() {
        return new DialogFloater();
    }

    public void setOnHideListener(OnHideListener onHideListener) {
        listener = onHideListener;
    }

    public void showDialog(Context context) {
        // A dialog still showing from an earlier call on this object is dismissed before the
        // reference is replaced.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new AlertDialog.Builder(context).create();
        // show() runs before setContentView so that the alert's own layout is installed first and
        // then replaced by the custom one, instead of overwriting it on creation.
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.zc_dialog_hide_floater);
        // The width is fixed at 345 dp converted to pixels, and the height follows the content.
        mDialog.getWindow().setLayout(DenUtil.dip2px(context, 345.0F), WindowManager.LayoutParams.WRAP_CONTENT);
        TextView btnLeft = (TextView) mDialog.getWindow().findViewById(R.id.zc_dialog_floater_btnl);
        TextView btnRight = (TextView) mDialog.getWindow().findViewById(R.id.zc_dialog_floater_btnr);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing() == true) {
                    mDialog.dismiss();
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, in which case this button behaves like the left one
                // and only dismisses.
                if (listener != null) {
                    listener.onHide();
                }
                if (mDialog != null && mDialog.isShowing() == true) {
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * Package-private callback fired only by the right button, before the dialog closes.
     */
    interface OnHideListener {
        void onHide();
    }
}
