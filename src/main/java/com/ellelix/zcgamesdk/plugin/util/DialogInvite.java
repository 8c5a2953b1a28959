/*
 * Shows a dialog with a QR code of the user's invite URL and three ways to share that URL.
 * showDialog builds the dialog from a layout, draws the QR code and connects each button to a
 * private sharing method. The link button copies DES plus the URL to the clipboard. The other two
 * post a delayed ACTION_SEND intent aimed at a fixed app activity. The URL is read from UserInfo
 * each time it is used, and the static mDialog tracks one dialog at a time.
 */
package com.ellelix.zcgamesdk.plugin.util;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelix.zcgamesdk.plugin.R;
import com.ellelix.zcgamesdk.util.ToastView;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

public class DialogInvite {

    /**
     * Prefix placed before the invite URL in every shared message; Util.getAppName() is called
     * once, when the class is initialised.
     */
    private static String DES = "我在【示例乐园】发现一款好玩的游戏《" + Util.getAppName() + "》，下载地址：";

    private static DialogInvite instance;

    private static AlertDialog mDialog;

    private static String desc ;

    private DialogInvite() {

    }

    /**
     * Lazy singleton with no synchronization; the instance holds no state of its own because every
     * field is static.
     */
    public static DialogInvite getInstance() {
        if (null == instance) {
            instance = new DialogInvite();
        }
        return instance;
    }

    private void sharedLink(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is null, and the text is DES followed directly by the invite URL with no
        // separator.
        cm.setPrimaryClip(ClipData.newPlainText(null, DES + UserInfo.getInstance().getInvite_url()));
        ToastView.makeText(context, "链接已复制到剪切板");
    }

    private void sharedQQ(Context context) {
        ToastView.makeText(context, "正在唤起QQ，请稍等..");
        // The intent is sent one second after the toast appears, and new Handler() posts to the
        // looper of the calling thread.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, DES + UserInfo.getInstance().getInvite_url());
                            intent.setType("text/plain");
                            // Targets one named activity in a fixed package; if it cannot be
                            // started, startActivity throws and the catch shows a failure toast
                            // instead.
                            intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the supplied
                            // context is not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            ToastView.makeText(context, "分享失败");
                        }
                    }
                }
                , 1000L);

    }

    private void sharedWX(Context context) {
        ToastView.makeText(context, "正在唤起微信，请稍等..");
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Same flow as sharedQQ; only the target package and activity differ.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, DES + UserInfo.getInstance().getInvite_url());
                            intent.setType("text/plain");
                            intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            ToastView.makeText(context, "分享失败");
                        }
                    }
                }
                , 1000L);
    }


    public void showDialog(Context context) {
        // A dialog still showing from an earlier call is dismissed before mDialog is replaced, so
        // only the newest dialog stays referenced.
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new AlertDialog.Builder(context).create();
        mDialog.show();
        // Called after show() so that this layout replaces the content the AlertDialog sets up
        // when first shown; the views below are then looked up in that window.
        mDialog.getWindow().setContentView(R.layout.zc_dialog_invite);

        TextView qq = (TextView) mDialog.getWindow().findViewById(R.id.zc_dialog_invite_qq);
        TextView wx = (TextView) mDialog.getWindow().findViewById(R.id.zc_dialog_invite_wx);
        ImageView code = (ImageView) mDialog.getWindow().findViewById(R.id.zc_dialog_invite_qrcode);
        TextView link = (TextView) mDialog.getWindow().findViewById(R.id.zc_dialog_invite_link);
        ImageView close = (ImageView) mDialog.getWindow().findViewById(R.id.zc_dialog_invite_close);

        // The QR code side length is 90 dp converted to pixels.
        code.setImageBitmap(QRCode.createQRCode(UserInfo.getInstance().getInvite_url(), DensityUtil.dip2px(90f)));

        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener passes the clicked view's context rather than the context given to
                // showDialog.
                sharedQQ(v.getContext());
            }
        });

        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedWX(v.getContext());
            }
        });

        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedLink(v.getContext());
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses whichever dialog mDialog refers to at click time.
                if (null != mDialog && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }
}
