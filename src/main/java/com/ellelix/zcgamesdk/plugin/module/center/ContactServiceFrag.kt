/*
 * Shows a customer-service page whose phone, public-account and QQ labels are filled from the
 * ConfigBean singleton, and wires each row to an outside action. Tapping a contact row hands the
 * configured value to SchemeUtil. The feedback row fires a deep-link intent through startKPApp.
 * The copy button builds a role summary from GameRoleInfo and UserInfo and puts it on the
 * clipboard. Views are bound and listeners set in onViewCreated, while the host title is set later
 * in onActivityCreated.
 */
package com.ellelix.zcgamesdk.plugin.module.center

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ellelix.zcgamesdk.model.ConfigBean
import com.ellelix.zcgamesdk.model.GameRoleInfo
import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.ext.installed
import com.ellelix.zcgamesdk.plugin.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.plugin.util.SchemeUtil

class ContactServiceFrag : BaseCenterFrag() {
    private lateinit var zc_contact_phone_text: TextView
    private lateinit var zc_contact_wx_text: TextView
    private lateinit var zc_contact_qq_text: TextView
    private lateinit var zc_contact_feedback_layout: LinearLayout
    private lateinit var zc_contact_qq: LinearLayout
    private lateinit var zc_contact_wx: LinearLayout
    private lateinit var zc_contact_phone: LinearLayout
    private lateinit var zc_contact_copy: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.zc_contact_service, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zc_contact_phone_text = view.findViewById(R.id.zc_contact_phone_text)
        zc_contact_wx_text = view.findViewById(R.id.zc_contact_wx_text)
        zc_contact_qq_text = view.findViewById(R.id.zc_contact_qq_text)
        zc_contact_feedback_layout = view.findViewById(R.id.zc_contact_feedback_layout)
        zc_contact_qq = view.findViewById(R.id.zc_contact_qq)
        zc_contact_wx = view.findViewById(R.id.zc_contact_wx)
        zc_contact_phone = view.findViewById(R.id.zc_contact_phone)
        zc_contact_copy = view.findViewById(R.id.zc_contact_copy)
        // Each label is the fixed prefix plus the raw config value, so a null config field shows
        // as the text "null" after the prefix.
        zc_contact_phone_text.text = "客服电话：" + ConfigBean.getInstance().service_tel
        zc_contact_wx_text.text = "微信公众号：" + ConfigBean.getInstance().service_wechat
        zc_contact_qq_text.text = "客服QQ：" + ConfigBean.getInstance().service_qq
        // The feedback row has no screen of its own here; it depends on an installed activity that
        // handles this URI, and startKPApp shows an install toast when none resolves.
        zc_contact_feedback_layout.setOnClickListener { startKPApp("zennotro://intent/feedback") }
        // Each click reads the singleton again, so a config value changed after the view was built
        // is still the one used.
        zc_contact_qq.setOnClickListener { SchemeUtil.startQQ(getContext(), ConfigBean.getInstance().service_qq) }
        zc_contact_wx.setOnClickListener { SchemeUtil.startWx(getContext(), ConfigBean.getInstance().service_wechat) }
        zc_contact_phone.setOnClickListener { SchemeUtil.startPhone(getContext(), ConfigBean.getInstance().service_tel) }
        zc_contact_copy.setOnClickListener {
            val roleInfo = GameRoleInfo.getInstance()
            // A role must have been reported first. When role_id is null or empty, only a toast
            // asking the player to check in the game is shown, and the clipboard is left
            // unchanged.
            if (TextUtils.isEmpty(roleInfo.role_id)) {
                ToastView.makeText(getContext(), "自动获取失败，请进游戏查看")
            } else {
                val game_name = roleInfo.game_name
                val userInfo = UserInfo.getInstance()
                val username = userInfo.username
                val zone = roleInfo.zone
                val role = roleInfo.role
                // The text is built in two builders and then joined. sb1 holds the greeting and
                // game name up to the title bracket. sb2 adds the closing bracket, the platform
                // tag and one line each for account, zone, role name and role id. For example,
                // game "A", user "u", zone "1", role "r" and id "9" give a greeting naming
                // 《A》(安卓版), followed by 账号：u, 区服：1, 角色名：r and 角色id：9 on separate lines.
                val sb1 = StringBuilder()
                sb1.append("您好，我玩的游戏是《")
                        .append(game_name)
                val sb2 = StringBuilder()
                sb2.append("》(安卓版)\n账号：")
                        .append(username)
                        .append("\n区服：")
                        .append(zone)
                        .append("\n角色名：")
                        .append(role)
                        .append("\n角色id：")
                        .append(roleInfo.role_id)
                val copyStr = sb1.append(sb2).toString()
                val cmb = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip label is null, so only the text is stored, and it replaces whatever the
                // clipboard held before.
                cmb.primaryClip = ClipData.newPlainText(null, copyStr)
                ToastView.makeText(getContext(), "角色信息复制成功")
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("联系客服")
    }

    /**
     * Acts only when WX_PACKAGE_NAME is installed. It copies number to the clipboard, toasts
     * toastStr, and then starts that package's launcher activity. The copy happens before the
     * launch, so it stays on the clipboard even when startActivity throws, and that exception is
     * only printed.
     */
    private fun startWX(number: String, toastStr: String) {
        if (!activity!!.installed(WX_PACKAGE_NAME)) {
            ToastView.makeText(getContext(), "您未安装微信")
        } else {
            //将文本放入剪贴板
            val cmb = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.primaryClip = ClipData.newPlainText(null, number)
            ToastView.makeText(getContext(), toastStr)
            val intent = Intent()
            intent.setClassName(WX_PACKAGE_NAME, "com.tencent.mm.ui.LauncherUI")
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            // NEW_TASK opens the other app in its own task instead of on this activity's back
            // stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                activity!!.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds an implicit intent with only a data URI and no action. Only ActivityNotFoundException
     * is caught and turned into an install toast; any other exception from startActivity
     * propagates.
     */
    private fun startKPApp(uri: String) {
        try {
            val intent = Intent()
            intent.data = Uri.parse(uri)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastView.toastInfo(getContext(), "请先安装《可盘游戏》")
        }
    }

    companion object {
        private const val WX_PACKAGE_NAME = "com.tencent.mm"

        /**
         * Returns a fresh fragment with no arguments, since all shown content is read from
         * singletons when the view is built.
         */
        fun newInstance(): ContactServiceFrag = ContactServiceFrag()
    }
}
