/*
 * Shows the signed-in user's profile on a user-center screen and sends taps on it to account
 * actions. onViewCreated binds the widgets, picks the version label and rebate button from the
 * game's rebate_type, wires the click handlers and builds a paged panel whose item taps go through
 * handlePanelItemClick to centerHost. setupUserInfo draws the profile text from the UserInfo
 * singleton, once after the activity is created and again after getUserinfo fetches fresh data;
 * that fetch also ends a manual refresh started from the refresh icon. When the host is
 * UserCenterActivity, its mRefreshAmount, mRefreshMessage and mRefreshRed flags decide in onResume
 * whether to refetch or redraw the panel.
 */
package com.ellelix.zcgamesdk.plugin.module.center

import android.app.AlertDialog
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v4.view.animation.LinearOutSlowInInterpolator
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ellelix.zcgamesdk.ZCProxy
import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.api.PluginApi
import com.ellelix.zcgamesdk.plugin.api.repository.LoginRepository
import com.ellelix.zcgamesdk.plugin.ext.loadImage
import com.ellelix.zcgamesdk.plugin.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.plugin.minterface.ResultCallBack
import com.ellelix.zcgamesdk.plugin.model.CenterFunc
import com.ellelix.zcgamesdk.plugin.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.plugin.module.center.panel.PanelPageAdapter
import com.ellelix.zcgamesdk.plugin.util.DialogInvite
import com.ellelix.zcgamesdk.plugin.util.MyConstant
import com.ellelix.zcgamesdk.plugin.util.SchemeUtil
import com.ellelix.zcgamesdk.util.Logger
import com.ellelix.zcgamesdk.util.SPUtil
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util

class UserCenterFrag : BaseCenterFrag() {

    companion object {
        const val KEY_USER_EXTRA_PROFILE = "USER_EXTRA_PROFILE"

        /**
         * Fallback that getSDKVersion returns when the version class can't be loaded or its method
         * can't be called.
         */
        private const val LAST_SDK_VERSION = "1.2.0"
        private const val TAG = "UserCenterFrag"
        fun newInstance(): UserCenterFrag {
            return UserCenterFrag()
        }
    }

    /**
     * Set only by a tap on the refresh icon, so the fetch callbacks know to toast and re-enable
     * the icon; fetches started from onResume leave it false.
     */
    private var isRefreshAmount: Boolean = false
    /**
     * Starts true, so the floater checkbox is checked on each new instance of the fragment.
     */
    private var mFloaterShowing = true
    private lateinit var userAvatar: ImageView
    private lateinit var userAccount: TextView
    private lateinit var userRefresh: ImageView
    private lateinit var userMobile: TextView
    private lateinit var userBalance: TextView
    private lateinit var switchAccount: TextView
    private lateinit var center_recharge: TextView
    private lateinit var autoLoginBox: CheckBox
    private lateinit var autoLoginSwitch: LinearLayout
    private lateinit var floater_box: CheckBox
    private lateinit var floater_switch: LinearLayout
    private lateinit var pager: ViewPager
    private lateinit var panelIndicators: LinearLayout
    private lateinit var haveIdentity: TextView
    private lateinit var center_rebate: TextView

    /**
     * Assigned in onViewCreated; onResume checks isInitialized before calling notifyDataChanged on
     * it.
     */
    lateinit var panelPageAdapter: PanelPageAdapter


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.zc_fr_center, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userAccount = view.findViewById(R.id.userAccount)
        userAvatar = view.findViewById(R.id.userAvatar)
        center_recharge = view.findViewById(R.id.center_recharge)
        userRefresh = view.findViewById(R.id.userRefresh)
        userMobile = view.findViewById(R.id.userMobile)
        switchAccount = view.findViewById(R.id.switchAccount)
        autoLoginBox = view.findViewById(R.id.autoLoginBox)
        autoLoginSwitch = view.findViewById(R.id.autoLoginSwitch)
        floater_box = view.findViewById(R.id.floater_box)
        floater_switch = view.findViewById(R.id.floater_switch)
        pager = view.findViewById(R.id.pager)
        panelIndicators = view.findViewById(R.id.panelIndicators)
        userBalance = view.findViewById(R.id.userBalance)
        haveIdentity = view.findViewById(R.id.haveIdentity)
        center_rebate = view.findViewById(R.id.center_rebate)

        val plugin_version = view.findViewById<TextView>(R.id.plugin_version)
        val plugin_version_center = view.findViewById<TextView>(R.id.plugin_version_center)


        var userInfo = UserInfo.getInstance()
        val game = userInfo.game
        // When rebate_type equals 2, the centred version label and the rebate button are shown and
        // the other label is hidden; any other value does the reverse.
        if (game.rebate_type == 2) {
            plugin_version_center.visibility = View.VISIBLE
            plugin_version.visibility = View.GONE
            center_rebate.visibility = View.VISIBLE
        }else{
            plugin_version_center.visibility = View.GONE
            plugin_version.visibility = View.VISIBLE
            center_rebate.visibility = View.GONE
        }


        // The click handlers below capture profile and read its fields when tapped, not now.
        var profile = UserInfo.getInstance()
        userAccount.setOnClickListener {
            val success = SchemeUtil.copyRoleInfo(it.context)
            // copyRoleInfo returns whether the copy worked; the toast appears only on success.
            if (success) ToastView.makeText(context, "角色信息已复制")
        }
        // The appended query asks the image host to fill-resize the avatar to 100 by 100 pixels.
        loadImage(userAvatar, "${profile.avatar}?x-oss-process=image/resize,m_fill,h_100,w_100")

        center_recharge.setOnClickListener { centerHost.startRecharge() }
        userRefresh.setOnClickListener {
            //创建旋转动画效果
            val animation = RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                repeatCount = 1
                duration = 900
                interpolator = LinearOutSlowInInterpolator()
            }
            userRefresh.startAnimation(animation)

            // The icon stays unclickable until a getUserinfo callback sees isRefreshAmount and
            // turns it back on, so repeated taps can't stack refresh requests.
            userRefresh.isClickable = false
            isRefreshAmount = true
            getUserinfo()
        }

        userAvatar.setOnClickListener {
            // Only a user whose is_verify_realname isn't 1 is sent to the real-name flow; for a
            // verified user the tap does nothing.
            if (profile != null && profile.is_verify_realname != 1) centerHost.startAuth()

        }
        center_rebate.setOnClickListener(RebateClickListener)
        userMobile.setOnClickListener {
            // If Util.checkMobile rejects the stored mobile, the tap opens binding; if it accepts
            // it, the tap opens startBindMobileStep1 instead.
            if (profile != null && !Util.checkMobile(profile.mobile)) {
                centerHost.startBindMobile()
            } else {
                centerHost.startBindMobileStep1()
            }

        }
        switchAccount.setOnClickListener { logoutDialog() }
        // The box starts from the stored preference; the row carries the click, flips the box and
        // writes the new state straight back.
        autoLoginBox.isChecked = SPUtil.getAutoLogin(context)
        autoLoginSwitch.setOnClickListener {
            autoLoginBox.toggle()
            SPUtil.setAutoLogin(it.context, autoLoginBox.isChecked)
        }


        floater_box.isChecked = mFloaterShowing
        // Flipping the box and storing it in mFloaterShowing keep the two in step; floaterToggle
        // itself takes no state.
        floater_switch.setOnClickListener {
            floater_box.toggle()
            mFloaterShowing = floater_box.isChecked
            ZCProxy.floaterToggle()
        }

        // Both labels get the same text, so whichever one is visible shows the version.
        plugin_version.text = "V" + getSDKVersion()
        plugin_version_center.setText("V" + getSDKVersion())


        val orientation = resources.configuration.orientation
        // The adapter is built with the current orientation value, and item taps come back through
        // this handler.
        panelPageAdapter = PanelPageAdapter(orientation).apply {

            setItemActionHandler(object : ItemActionHandler<CenterFunc> {
                override fun onItemClick(t: CenterFunc, pos: Int) {
                    handlePanelItemClick(t)
                }
            })
        }
        pager.adapter = panelPageAdapter

        // The first indicator starts disabled because page 0 shows first; onPageSelected then
        // disables only the indicator at the selected index, so with three indicators on page 2,
        // indicators 0 and 1 are enabled and 2 is disabled.
        var indicator = panelIndicators.getChildAt(0)
        indicator.isEnabled = false

        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val count = panelIndicators.childCount
                for (idx in 0 until count) {
                    val indicator = panelIndicators.getChildAt(idx)
                    indicator.isEnabled = position != idx
                }
            }
        })


    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated has bound every lateinit view that setupUserInfo writes to.
        centerHost.setCenterTitle(R.string.zc_title_user_center)
        setupUserInfo()

    }

    fun getUserinfo() {
        // Clearing these before the request means a later onResume won't refetch for
        // mRefreshAmount, and it redraws the panel only if mRefreshMessage is still set.
        if (activity is UserCenterActivity) {
            (activity as UserCenterActivity).mRefreshAmount = false
            (activity as UserCenterActivity).mRefreshRed = false
        }


        val call = PluginApi.service().getUserinfo()
        // On success the result is stored in the singleton before setupUserInfo reads it back, and
        // the panel is then redrawn.
        LoginRepository.anyCallbackNeedError(call, object : ResultCallBack<UserInfo>() {
            override fun onSuccess(result: UserInfo?) {
                UserInfo.getInstance().setUserinfo(result)
                setupUserInfo()
                // Only a manual refresh toasts and re-enables the icon; fetches from onResume
                // succeed silently.
                if (isRefreshAmount) {
                    isRefreshAmount = false
                    ToastView.makeText(context, "刷新成功")
                    userRefresh.isClickable = true
                }
                panelPageAdapter.notifyDataChanged()


            }

            // Failure shows nothing and leaves the profile as drawn, but the icon is re-enabled so
            // the user can retry.
            override fun onFailure(error: String?) {
                if (isRefreshAmount) {
                    isRefreshAmount = false
                    userRefresh.isClickable = true
                }
            }
        })


    }

    override fun onResume() {
        super.onResume()
        Logger.d(TAG, "onResume: ")
        // With any other host activity, resuming refreshes nothing.
        if (activity is UserCenterActivity) {
            if ((activity as UserCenterActivity).mRefreshAmount) {
                getUserinfo()
            }
            if ((activity as UserCenterActivity).mRefreshMessage || (activity as UserCenterActivity).mRefreshRed) {
                if (this::panelPageAdapter.isInitialized && panelPageAdapter != null) {
                    panelPageAdapter.notifyDataChanged()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Logger.d(TAG, "onPause: ")
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.d(TAG, "onDestroy: ")
        // Dismisses whichever dialog mDialog last held so it doesn't outlive the fragment.
        mDialog?.dismiss()
    }

    /**
     * Redraws the account, mobile, balance and verification views from the UserInfo singleton, so
     * the views from onViewCreated must already be bound.
     */
    private fun setupUserInfo() {
        val profile = UserInfo.getInstance()
        if (profile != null) {


            // Falls back to the mobile number when username is empty. Each span starts at 4, the
            // length of the label prefix, so only the value is coloured: for username "abc" the
            // text has 7 characters and the span covers indices 4 to 7.
            val text = "用户名：${if (TextUtils.isEmpty(profile.username)) profile.mobile else profile.username}"
            val color = Color.parseColor("#333333")
            val colorSpan = ForegroundColorSpan(color)
            val builder = SpannableStringBuilder(text)
            builder.setSpan(colorSpan, 4, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            userAccount.text = builder


            if (Util.checkMobile(profile.mobile)) {
                //隐藏手机号中间四位
                val text2 = "手机号：${profile.mobile.replaceRange(3, 7, "****")}"
                val color2 = Color.parseColor("#576b95")
                val colorSpan2 = ForegroundColorSpan(color2)
                val builder2 = SpannableStringBuilder(text2)
                builder2.setSpan(colorSpan2, 4, text2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                userMobile.text = builder2
            } else {
                // The unbound state gets its own span colour over the same 4-to-end range.
                val text2 = "手机号：未绑定"
                val color2 = Color.parseColor("#ff5d5d")
                val colorSpan2 = ForegroundColorSpan(color2)
                val builder2 = SpannableStringBuilder(text2)
                builder2.setSpan(colorSpan2, 4, text2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                userMobile.text = builder2
            }


            val text3 = "平台币：${profile.balance}"
            val color3 = Color.parseColor("#333333")
            val colorSpan3 = ForegroundColorSpan(color3)
            val builder3 = SpannableStringBuilder(text3)
            builder3.setSpan(colorSpan3, 4, text3.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            userBalance.text = builder3

            // Only is_verify_realname equal to 1 counts as verified; any other value shows the
            // unverified text and background.
            if (profile.is_verify_realname == 1) {
                haveIdentity.text = "已实名"
                haveIdentity.setBackgroundResource(R.drawable.zc_shape_solid_4ac553_1r)

            } else {
                haveIdentity.text = "未实名"
                haveIdentity.setBackgroundResource(R.drawable.zc_shape_solid_ff5d5d_1r)
            }


        }
    }

    /**
     * Positions outside 1 to 10 are ignored. Items 5 and 6 first clear their MyConstant first-show
     * flags and ask a UserCenterActivity host to refreshRed before opening their screen.
     */
    private fun handlePanelItemClick(func: CenterFunc) {
        when (func.position) {
            1 -> centerHost.startManageSubAccount()
            2 -> centerHost.startSafety()
            3 -> centerHost.startActive()
            4 -> centerHost.startMessage()
            5 -> {
                MyConstant.isFirstShowGiftRed = false
                if (activity is UserCenterActivity) {
                    (activity as UserCenterActivity).refreshRed()
                }
                centerHost.startGift()
            }
            6 -> {
                MyConstant.isFirstShowCouponRed = false
                if (activity is UserCenterActivity) {
                    (activity as UserCenterActivity).refreshRed()
                }
                centerHost.startCoupon()
            }
            7 -> centerHost.startRecommend()
            8 -> SchemeUtil.startServer(activity)
            9 -> centerHost.startRechargeRecord()
            10 -> DialogInvite.getInstance().showDialog(activity)
        }
    }


    /**
     * Calls getSDKVersion by reflection with the class object as receiver, which works only for a
     * static method; a missing class or method, a null or a non-String result throws, the trace is
     * printed and LAST_SDK_VERSION is returned.
     */
    private fun getSDKVersion(): String {
        var version = LAST_SDK_VERSION
        try {
            var cls = Class.forName("com.ellelix.zcgamesdk.ZCSDKVersion")
            val method = cls.getMethod("getSDKVersion")
            val obj = method.invoke(cls)
            version = obj as String
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return version
    }


    /**
     * Holds the one dialog this fragment has open; each dialog builder dismisses a showing dialog
     * before replacing it.
     */
    internal var mDialog: AlertDialog? = null

    private fun isLand(): Boolean {
        val orientation = resources.configuration.orientation
        return orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * The second button asks centerHost to finish the activity and then closes the dialog; the
     * first button only closes it.
     */
    private fun floatDialog() {
        if (mDialog != null && mDialog!!.isShowing) {
            mDialog!!.dismiss()
        }
        // show() runs before setContentView because AlertDialog installs its own content when
        // first shown, which would replace a layout set earlier.
        mDialog = AlertDialog.Builder(activity).create()
        mDialog!!.show()
        mDialog!!.window!!.setContentView(R.layout.zc_dialog)
        mDialog!!.window!!.findViewById<View>(R.id.zc_dialog_btn1).setOnClickListener { mDialog!!.dismiss() }
        mDialog!!.window!!.findViewById<View>(R.id.zc_dialog_btn2).setOnClickListener {
            centerHost.finishActivity()
            mDialog!!.dismiss()
        }
    }

    /**
     * Builds the switch-account dialog the same way as floatDialog; the first button only closes
     * it.
     */
    private fun logoutDialog() {
        if (mDialog != null && mDialog!!.isShowing) {
            mDialog!!.dismiss()
        }
        mDialog = AlertDialog.Builder(activity).create()
        mDialog!!.show()
        mDialog!!.window!!.setContentView(R.layout.zc_dialog_switch)
        mDialog!!.window!!.findViewById<View>(R.id.zc_dialog_btn1).setOnClickListener { mDialog!!.dismiss() }
        // Confirming the switch is handled by LogoutClickListener, which gets this fragment.
        mDialog!!.window!!.findViewById<View>(R.id.zc_dialog_btn2).setOnClickListener(LogoutClickListener(this@UserCenterFrag))
    }


}
