/*
 * Launches other apps and pages from the SDK through intents: a browser, a companion app reached
 * by URI schemes, a chat scheme, a payment URL, a messaging app's launcher and the dialer. The
 * many start* wrappers only pick a toast text and a dialog text and hand them, with a scheme URI,
 * to one of the startKPApp overloads. Those overloads look up the companion package, show the
 * toast, and one second later open the URI with isfromsdk=1 appended. If the lookup or the launch
 * fails, showDownloadDialog offers a download that opens in the browser through startBrowser. The
 * delayed paths use new Handler(), which binds to the calling thread's Looper, so they must be
 * called from a thread that has one, such as the main thread.
 */
package com.ellelix.zcgamesdk.plugin.util;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.ellelix.zcgamesdk.model.ConfigBean;
import com.ellelix.zcgamesdk.model.GameRoleInfo;
import com.ellelix.zcgamesdk.util.DialogUtil;
import com.ellelix.zcgamesdk.util.ToastView;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

public class SchemeUtil {

    /**
     * Package used by startWx both for the install check and as the package of the explicit
     * launcher component.
     */
    private static String WX_PACKAGE_NAME = "com.tencent.mm";

    /**
     * A null or empty URI does nothing, and any failure, including no activity to handle the URI,
     * is only printed. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity.
     */
    public static void startBrowser(Context context, String uriString) {
        if (!TextUtils.isEmpty(uriString)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void startRebate(View view) {
        // Unlike the wrappers below, which take the URI from the caller, this one uses a fixed
        // scheme.
        String uriString = MyConstant.RebateScheme;
        String toastMsg = "正在唤起可盘APP，请稍等...";
        String dialogDesc = "是否安装可盘APP申请返利";
        startKPApp(view, uriString, toastMsg, dialogDesc);
    }

    public static void startActive(View view, String appSchemeUrl) {
        String toastMsg = "正在唤起可盘APP，请稍等...";
        String dialogDesc = "是否安装可盘APP查看精彩活动";
        startKPApp(view, appSchemeUrl, toastMsg, dialogDesc);
    }

    public static void startGame(View view, String appSchemeUrl) {
        String toastMsg = "正在唤起可盘APP，请稍等...";
        String dialogDesc = "是否安装可盘APP查看此游戏";
        startKPApp(view, appSchemeUrl, toastMsg, dialogDesc);
    }

    public static void startCoupon(View view, String appSchemeUrl) {
        String toastMsg = "正在唤起可盘APP，请稍等...";
        String dialogDesc = "是否安装可盘APP领取代金券";
        startKPApp(view, appSchemeUrl, toastMsg, dialogDesc);
    }

    public static void startGift(View view, String appSchemeUrl) {
        String toastMsg = "正在唤起可盘APP，请稍等...";
        String dialogDesc = "是否安装可盘APP领取礼包";
        startKPApp(view, appSchemeUrl, toastMsg, dialogDesc);
    }

    public static void startServer(View view) {
        String uriString = MyConstant.ServerScheme;
        String toastMsg = "正在唤起可盘APP，请稍等...";
        String dialogDesc = "是否安装可盘APP联系客服";
        startKPApp(view, uriString, toastMsg, dialogDesc);
    }

    /**
     * Variant for callers without a View, so there is no click locking. It copies the role info
     * first and switches to a toast saying the role was copied when that succeeded.
     */
    public static void startServer(Context context) {
        String uriString = MyConstant.ServerScheme;
        String toastMsg = "正在唤起可盘APP，请稍等...";
        String dialogDesc = "是否安装可盘APP联系客服";
        if (copyRoleInfo(context)) {
            toastMsg = "角色已复制，正在唤起可盘APP...";
        }
        startKPApp(context, uriString, toastMsg, dialogDesc);
    }

    /**
     * 复制角色信息到剪切板
     */
    public static boolean copyRoleInfo(Context context) {
        // The clipboard is written only when a role id is set, and the return value tells
        // startServer which toast to show. Other fields that are null appear as the text "null"
        // through string concatenation.
        if (!TextUtils.isEmpty(GameRoleInfo.getInstance().getRole_id())) {
            String roleInfo = "您好，我玩的游戏是《"
                    + GameRoleInfo.getInstance().getGame_name()
                    + "》(安卓版)\n"
                    + "账号："
                    + UserInfo.getInstance().getUsername()
                    + "\n"
                    + "区服："
                    + GameRoleInfo.getInstance().getZone()
                    + "\n"
                    + "角色名："
                    + GameRoleInfo.getInstance().getRole()
                    + "\n"
                    + "角色id："
                    + GameRoleInfo.getInstance().getRole_id();
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is null; only the plain-text body is used.
            cmb.setPrimaryClip(ClipData.newPlainText(null, roleInfo));
            return true;
        } else {
            return false;
        }
    }

    /**
     * 启动可盘app<p/>
     * 检测是否安装可盘app,若已安装则唤起并传递参数
     *
     * @param toastMsg   提示内容
     * @param dialogDesc 对话框描述
     * @param uriString  scheme跳转地址
     */
    public static void startKPApp(final Context context,
                                  final String uriString,
                                  final String toastMsg,
                                  final String dialogDesc) {
        // Two stages: a synchronous package lookup, then a delayed launch. A failure at either
        // stage ends in the same download dialog.
        PackageManager packageManager = context.getPackageManager();
        try {
            // A NameNotFoundException here means the app with package com.ellelix.zcgame is
            // treated as not installed. GET_UNINSTALLED_PACKAGES also matches packages removed
            // with their data kept, so the later launch can still fail.
            packageManager.getPackageInfo("com.ellelix.zcgame",
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            ToastView.makeText(context, toastMsg);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        String join = "?";
                        if (uriString.contains("?")) {
                            join = "&";
                        }
                        // The intent carries only data and no action, so it reaches whichever
                        // activity matches the scheme. With no match, the
                        // ActivityNotFoundException branch shows the download dialog.
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(uriString + join + "isfromsdk=1"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 新开一个栈
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        showDownloadDialog(context, dialogDesc);
                    }
                }
            }, 1000);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            showDownloadDialog(context, dialogDesc);
        }
    }


    /**
     * 启动可盘app<p/>
     * 检测是否安装可盘app,若已安装则唤起并传递参数
     *
     * @param toastMsg   提示内容
     * @param dialogDesc 对话框描述
     * @param uriString  scheme跳转地址
     */
    public static void startKPApp(final View view,
                                  final String uriString,
                                  final String toastMsg,
                                  final String dialogDesc) {
        // Same flow as the Context overload, but the view is made unclickable for the one-second
        // delay so repeated taps cannot queue several launches.
        PackageManager packageManager = view.getContext().getPackageManager();
        try {
            packageManager.getPackageInfo("com.ellelix.zcgame",
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            final FragmentActivity context = Util.getFragmentActivity(view
                    .getContext());
            ToastView.makeText(context, toastMsg);
            view.setClickable(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clickability is restored before the launch is tried, and only while the
                    // activity is still alive, so a failed launch still leaves the view usable.
                    if (!context.isFinishing() && !context.isDestroyed()) {
                        view.setClickable(true);
                    }
                    try {
                        String join = "?";
                        if (uriString.contains("?")) {
                            join = "&";
                        }
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(uriString + join + "isfromsdk=1"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 新开一个栈
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // The fallback uses the view's context, as the synchronous branch does,
                        // rather than the FragmentActivity captured above.
                        showDownloadDialog(view.getContext(), dialogDesc);
                    }
                }
            }, 1000);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            showDownloadDialog(view.getContext(), dialogDesc);
        }
    }

    /**
     * DialogUtil is a shared instance, so each call overwrites the title, description and
     * right-button listener left by the previous call before showing. The right button opens the
     * configured download URL with "&uid=" and the user id appended, which assumes download_url
     * already contains a query string; for example "a?x=1" and id 42 give "a?x=1&uid=42".
     */
    private static void showDownloadDialog(final Context context, String desc) {
        final DialogUtil dialogUtils = DialogUtil.getInstance();
        dialogUtils.setTitle("温馨提示");
        dialogUtils.setDesc(desc);
        dialogUtils.setOnBtnRClickListener(new DialogUtil.OnBtnClickListener() {
            @Override
            public void onClick(View v) {
                SchemeUtil.startBrowser(v.getContext(),
                        ConfigBean.getInstance().getDownload_url()
                                + "&uid=" + UserInfo.getInstance().getId());
                dialogUtils.closeDialog();
            }
        });
        dialogUtils.showDialog(Util.getFragmentActivity(context));
    }

    /**
     * Convenience overload that supplies a default toast text and a default install prompt.
     */
    public static void startKPApp(final View view, final String appSchemeUrl) {
        String toastMsg = "正在唤起可盘APP，请稍等..";
        String dialogDesc = "亲，你还未安装可盘游戏，确定安装？";
        startKPApp(view, appSchemeUrl, toastMsg, dialogDesc);
    }

    /**
     * After the toast delay, opens a chat through the mqq scheme with the given number as uin.
     * Only ActivityNotFoundException is caught, and it shows an install prompt.
     */
    public static void startQQ(final Context context, final String qq) {
        ToastView.makeText(context, "正在唤起QQ，请稍等..");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "mqq://im/chat?chat_type=crm&uin=" + qq;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastView.toastInfo(context, "请先安装QQ");
                }
            }
        }, 1000);
    }

    /**
     * Launches at once, without a toast or delay, and returns whether an activity accepted the
     * URL. It returns false only when no activity handles it, and in that case shows an install
     * prompt.
     */
    public static boolean startWXPay(Context context, String wxUrl) {
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(wxUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 新开一个栈
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            ToastView.toastInfo(context, "请先安装微信");
            return false;
        }
    }

    /**
     * The install check comes first, so the clipboard is written only when the app can be opened.
     * The id is copied so the user can paste it after the switch.
     */
    public static void startWx(final Context context, String wxNum) {
        if (!Util.installed(context, WX_PACKAGE_NAME)) {
            ToastView.makeText(context, "您未安装微信");
        } else {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText(null, wxNum));
            ToastView.makeText(context, "微信号已复制，正在唤起微信..");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // An explicit launcher component with ACTION_MAIN and CATEGORY_LAUNCHER opens
                    // the app's main screen. Any launch failure is only printed.
                    Intent intent = new Intent();
                    intent.setClassName(WX_PACKAGE_NAME, "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call, so no call
     * permission is needed. Failures are only printed.
     */
    public static void startPhone(final Context context, final String phoneNum) {
        ToastView.makeText(context, "正在唤起拨号盘，请稍等..");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }
}
