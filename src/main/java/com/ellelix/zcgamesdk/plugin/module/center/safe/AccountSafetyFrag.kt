/*
 * Shows the account-security screen. It reads the current UserInfo once, when the view is created,
 * and fills the phone-binding, real-name and password rows with status text and colours. Each
 * row's click hands off to centerHost, which opens the matching flow. The back button also goes
 * through centerHost. The title is set later, in onActivityCreated.
 */
package com.ellelix.zcgamesdk.plugin.module.center.safe

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util

class AccountSafetyFrag : BaseCenterFrag() {

    /**
     * Starts as ACTION_BIND and becomes ACTION_ALTER once a non-empty phone number is found in
     * onViewCreated.
     */
    private var mAction: Int = ACTION_BIND
    private lateinit var mobile_action_text: TextView
    private lateinit var bindMobile: RelativeLayout
    private lateinit var auth: RelativeLayout
    private lateinit var alterPwd: RelativeLayout
    private lateinit var mobile: TextView
    private lateinit var idNum: TextView

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.zc_safety, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mobile_action_text = view.findViewById(R.id.mobile_action_text)
        mobile = view.findViewById(R.id.mobile)
        idNum = view.findViewById(R.id.idNum)

        auth = view.findViewById(R.id.auth)
        bindMobile = view.findViewById(R.id.bindMobile)
        alterPwd = view.findViewById(R.id.alterPwd)
        // Wired before the UserInfo check so back still works without a profile. On a null profile
        // the method returns early, and the rows keep their layout defaults with no click
        // handlers.
        view.findViewById<View>(R.id.back).setOnClickListener { centerHost.goback() }
        val userProfile = UserInfo.getInstance() ?: return

        if(!TextUtils.isEmpty(userProfile.mobile)) {
            mAction = ACTION_ALTER
            mobile_action_text.text = "修改手机"
        }

        // Show the bound number with its middle digits masked
        mobile.text = if (!Util.checkMobile(userProfile.mobile)) {
            "去绑定"
        } else {
            // Replaces indices 3 to 6 with four stars, e.g. 13812345678 becomes 138****5678.
            userProfile.mobile.replaceRange(3, 7, "****")
        }

        // The colour depends on emptiness alone: red when no number is stored, the secondary text
        // colour otherwise. activity!! throws if the fragment is detached.
        mobile.setTextColor(if (TextUtils.isEmpty(userProfile.mobile)) {
            ContextCompat.getColor(activity!!, android.R.color.holo_red_light)
        } else {
            ContextCompat.getColor(activity!!, R.color.zc_text_color_secondary)
        })



        // A value of exactly 1 counts as verified; any other value shows the verify prompt in red.
        idNum.text = if (userProfile.is_verify_realname == 1) "已认证" else "去认证"
        idNum.setTextColor(if (userProfile.is_verify_realname == 1) {
            ContextCompat.getColor(activity!!, R.color.zc_text_color_secondary)
        } else {
            ContextCompat.getColor(activity!!, android.R.color.holo_red_light)
        })

        auth.setOnClickListener {
            centerHost.startAuth()
        }

        bindMobile.setOnClickListener {

            // Reads mobile from the same UserInfo object at click time. A missing or invalid
            // number opens the plain binding flow, and a valid one starts the step-1 flow.
            if (!Util.checkMobile(userProfile.mobile)) {
                centerHost.startBindMobile()
            } else {
                centerHost.startBindMobileStep1()
            }
        }
        alterPwd.setOnClickListener {

            centerHost.startModifyPwd()

        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        centerHost.setCenterTitle("账号安全")
    }

    companion object {
        private const val ACTION_BIND = 1
        private const val ACTION_ALTER = 2
        fun newInstance(): AccountSafetyFrag {
            return AccountSafetyFrag()
        }
    }
}
