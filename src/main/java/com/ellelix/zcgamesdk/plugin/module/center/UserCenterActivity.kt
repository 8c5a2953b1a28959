/*
 * Hosts the user center: each start method puts a page fragment into the one container through
 * replaceFrag, and handleBack reads the back-stack count as page depth, with the main
 * UserCenterFrag as entry one. Going back from depth two restores the main title, title bar and
 * landscape width that pages such as recharge may have changed. The mRefresh flags collect reload
 * requests from pages and from a successful avatar result; only mRefreshAmount is read back here,
 * through forceRefreshAmount. The loading dialog is found by its tag for both showing and
 * dismissing.
 */
package com.ellelix.zcgamesdk.plugin.module.center

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle
import android.support.annotation.Px
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.api.HomeKeyHandleAct
import com.ellelix.zcgamesdk.plugin.ext.replaceFrag
import com.ellelix.zcgamesdk.plugin.module.center.recharge.RechargeFrag
import com.ellelix.zcgamesdk.plugin.module.center.recharge.RechargeRecordFrag
import com.ellelix.zcgamesdk.plugin.module.center.safe.AccountSafetyFrag
import com.ellelix.zcgamesdk.plugin.module.center.safe.AuthFrag
import com.ellelix.zcgamesdk.plugin.module.center.safe.BindMobileFrag
import com.ellelix.zcgamesdk.plugin.module.center.safe.BindMobileStep1Frag
import com.ellelix.zcgamesdk.plugin.module.center.safe.ModifyPwdFrag
import com.ellelix.zcgamesdk.plugin.util.DensityUtil
import com.ellelix.zcgamesdk.plugin.widget.DialogLoading
import com.ellelix.zcgamesdk.util.Logger
import com.ellelix.zcgamesdk.util.Util

class UserCenterActivity : HomeKeyHandleAct(), CenterHost, DialogLoading.OnCancelListener {

    /**
     * Public flag set by refreshRed; nothing in this class reads or clears it.
     */
    var mRefreshRed: Boolean = false
    var mRefreshMessage: Boolean = false
    /**
     * Set by refreshUserinfo, by refreshAmount and by a successful avatar result;
     * refreshAmount(false) is the only way this class clears it, and forceRefreshAmount returns
     * it.
     */
    var mRefreshAmount: Boolean = false

    private lateinit var back: ImageView//返回
    private lateinit var center_title_layout: RelativeLayout//标题
    private lateinit var center_title_divider: View//分割线
    private lateinit var pluginCenterTitle: TextView//标题栏
    private lateinit var center_stub: FrameLayout
    private lateinit var zc_center_root: FrameLayout//控制中心容器宽度
    private lateinit var backToGame: TextView
    /**
     * Width in pixels that startRecharge gives the root in landscape, converted from 335 dp once
     * per activity instance.
     */
    private val SMALL_WIDTH = DensityUtil.dip2px(335f)

    companion object {
        private const val TAG = "UserCenterActivity"
        // Request code checked in onActivityResult; a RESULT_OK reply with it flags the amount for
        // refresh.
        const val RC_ALTER_AVATAR = 233
        const val RC_MANAGE_SUBACCOUNT = 234
        private var CONTAINER_ID = R.id.zc_center_container
    }

    override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
    }

    /**
     * Binds the title bar and containers, then adds the main page only on a fresh start. After
     * recreation the fragment manager restores the existing pages, so adding it again would put a
     * second main page on top.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //指定布局
        setContentView(R.layout.zc_act_center)
        back = this@UserCenterActivity.findViewById(R.id.back)
        backToGame = this@UserCenterActivity.findViewById(R.id.backToGame)
        center_title_layout = this@UserCenterActivity.findViewById(R.id.center_title_layout)
        center_title_divider = this@UserCenterActivity.findViewById(R.id.center_title_divider)
        pluginCenterTitle = this@UserCenterActivity.findViewById(R.id.pluginCenterTitle)
        center_stub = this@UserCenterActivity.findViewById(R.id.center_stub)
        zc_center_root = this@UserCenterActivity.findViewById(R.id.zc_center_root)
        // The back arrow and the system back key share handleBack and go one page back, while
        // backToGame closes the whole center at once.
        back.setOnClickListener { this@UserCenterActivity.handleBack() }
        backToGame.setOnClickListener { finish() }

        if (savedInstanceState == null) {
            showCenterMainFrag()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or a cancelled result leaves the flags unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == RC_ALTER_AVATAR) {
            Logger.d(TAG, "onActivityResult: 修改头像成功，刷新平台币数据")
            mRefreshAmount = true
        }
    }

    override fun onBackPressed() {
        handleBack()
    }

    /**
     * At one entry, the main page alone, the activity finishes. At two, it pops back to the main
     * page and resets the title text, title bar visibility and, in landscape, the root width from
     * zc_center_width. For example, with recharge open the count is 2 and the width is
     * SMALL_WIDTH; back pops it and the width returns to the dimen value. Above two it only pops,
     * and at zero nothing happens.
     */
    private fun handleBack() {
        val fm = supportFragmentManager
        val backStackEntryCount = fm.backStackEntryCount

        if (backStackEntryCount == 1) {
            finish()
            return
        } else if (backStackEntryCount == 2) {
            super.onBackPressed()

            var width = resources.getDimensionPixelSize(R.dimen.zc_center_width)
            setCenterTitle("用户中心")
            setTitleVisiable(View.VISIBLE)
            adjustCenterRootWidth(width)
        }  else if(backStackEntryCount > 1) {
            super.onBackPressed()
        }
    }

    /**
     * Calls handleBack once per pass until the count reads one; the pass through count two also
     * resets the main title and width.
     */
    override fun startCenter() {
        // Pop pages until only the main page is left
        if (supportFragmentManager.backStackEntryCount != 1) {
            handleBack()
            startCenter()
        }
    }

    override fun finishActivity() {
        finish()
    }

    override fun goback() {
        handleBack()
    }

    override fun setTitleVisiable(visiable: Int) {
        center_title_layout.visibility = visiable
        center_title_divider.visibility = visiable
    }

    override fun setCenterTitle(title: String) {
        pluginCenterTitle.text = title
    }

    override fun setCenterTitle(res: Int) {
        pluginCenterTitle.setText(res)
    }

    /**
     * Views accumulate in center_stub across calls; removeCustomView drops all of them at once and
     * brings the text title back.
     */
    override fun addCustomView(view: View) {
        pluginCenterTitle.visibility = View.GONE
        center_stub.addView(view)
    }

    override fun removeCustomView() {
        center_stub.removeAllViews()
        pluginCenterTitle.visibility = View.VISIBLE
    }

    /**
     * The main page is the first entry handleBack counts, so the activity finishes when only it
     * remains.
     */
    private fun showCenterMainFrag() {
        val userCenterFrag = UserCenterFrag.newInstance()
        replaceFrag(this@UserCenterActivity, CONTAINER_ID, userCenterFrag, true)
    }

    override fun startRecommend() {
        val recommendFrag = RecommendFrag.newInstance()
        replaceFrag(this@UserCenterActivity, CONTAINER_ID, recommendFrag, true)
    }

    override fun startManageSubAccount() {
        val manageSubAccountFrag = ManageSubAccountFrag.newInstance()
        replaceFrag(this@UserCenterActivity, CONTAINER_ID, manageSubAccountFrag, true)
    }

    override fun startActive() {
        val activeFrag = ActiveFrag.newInstance()
        replaceFrag(this@UserCenterActivity, CONTAINER_ID, activeFrag, true)
    }

    override fun startRechargeRecord() {
        val rechargeRecordFrag = RechargeRecordFrag.newInstance()
        replaceFrag(this@UserCenterActivity, CONTAINER_ID, rechargeRecordFrag, true)
    }

    override fun startMessage() {
        val messageFrag = MessageFrag.newInstance()
        replaceFrag(this@UserCenterActivity, CONTAINER_ID, messageFrag, true)
    }

    override fun startCoupon() {
        val couponFrag = CouponFrag.newInstance()
        replaceFrag(this@UserCenterActivity, CONTAINER_ID, couponFrag, true)
    }

    override fun startSafety() {
        val accountSafetyFrag = AccountSafetyFrag.newInstance()
        replaceFrag(this@UserCenterActivity, CONTAINER_ID, accountSafetyFrag, true)
    }

    override fun startContactService() {
        val contactServiceFrag = ContactServiceFrag.newInstance()
        replaceFrag(this@UserCenterActivity, CONTAINER_ID, contactServiceFrag, true)
    }

    /**
     * Recharge is the only page that narrows the root, and only in landscape; handleBack restores
     * the width when returning to the main page.
     */
    override fun startRecharge() {
        val rechargeFrag = RechargeFrag.newInstance()
        replaceFrag(this@UserCenterActivity, CONTAINER_ID, rechargeFrag, true)
        // 充值布局需缩小点
        adjustCenterRootWidth(SMALL_WIDTH)
    }

    override fun startModifyPwd() {
        val modifyPwdFrag = ModifyPwdFrag.newInstance()
        replaceFrag(this@UserCenterActivity, CONTAINER_ID, modifyPwdFrag, true)
    }

    /**
     * 绑定手机
     */
    override fun startBindMobile() {
        // Same fragment as startChargeMobile; the first argument selects the mode, and this mode
        // passes no token.
        val bindMobileFrag = BindMobileFrag.newInstance(1, "")
        replaceFrag(this@UserCenterActivity, CONTAINER_ID, bindMobileFrag, true)
    }

    /**
     * 充值绑定
     */
    override fun startChargeMobile(token: String) {
        val chargeMobileFrag = BindMobileFrag.newInstance(2, token)
        replaceFrag(this@UserCenterActivity, CONTAINER_ID, chargeMobileFrag, true)
    }

    override fun startBindMobileStep1() {
        val bindMobileStep1Frag = BindMobileStep1Frag.newInstance()
        replaceFrag(this@UserCenterActivity, CONTAINER_ID, bindMobileStep1Frag, true)
    }

    override fun startAuth() {
        val authFrag = AuthFrag.newInstance()
        replaceFrag(this@UserCenterActivity, CONTAINER_ID, authFrag, true)
    }

    override fun startGift() {
        val giftFrag = GiftFrag.newInstance()
        replaceFrag(this@UserCenterActivity, CONTAINER_ID, giftFrag, true)
    }

    override fun startWebview(url: String) {
        val webviewFrag = WebviewFrag.newInstance(url)
        replaceFrag(this@UserCenterActivity, CONTAINER_ID, webviewFrag, true)
    }

    override fun refreshUserinfo() {
        mRefreshAmount = true
    }

    override fun refreshRed() {
        mRefreshRed = true
    }

    override fun refreshMessage() {
        mRefreshMessage = true
    }

    /**
     * Unlike the other refresh calls, this can also clear the flag, by passing false.
     */
    override fun refreshAmount(refresh: Boolean) {
        mRefreshAmount = refresh
    }

    override fun forceRefreshAmount(): Boolean {
        return mRefreshAmount
    }

    override fun showLoadIndicator() {
        // The shown instance, when there is one, so the checks below stop a second dialog.
        val dialogLoading: DialogLoading = supportFragmentManager.findFragmentByTag(DialogLoading.TAG) as? DialogLoading
                ?: DialogLoading.newInstance()
        // Not cancelable, so the back key and outside touches leave it up until it is dismissed.
        dialogLoading.setCancelable(false)
        // Shows only a dialog that is not already added, visible or on its way out; a call while
        // the found dialog is being removed therefore shows nothing.
        if (!dialogLoading.isAdded &&
            !dialogLoading.isVisible &&
            !dialogLoading.isRemoving) {
            dialogLoading.show(supportFragmentManager)
        }
    }

    override fun dismissLoadIndicator() {
        // With no dialog under the tag this does nothing, so it may be called without a matching
        // show.
        val fragment = supportFragmentManager.findFragmentByTag(DialogLoading.TAG)
        if (fragment != null && fragment is DialogLoading) {
            fragment.dismiss()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
    }

    /**
     * 调整横屏时布局容器的宽度
     */
    private fun adjustCenterRootWidth(@Px newWidth: Int) {
        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val layoutParams = zc_center_root.layoutParams
            layoutParams.width = newWidth
            zc_center_root.layoutParams = layoutParams
        }
    }

    /**
     * 横竖屏时需要调整布局容器的大小，也是写死的。。。
     */
    private fun adjustCenterRootWidth() {
        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val layoutParams = zc_center_root.layoutParams
            val h = Util.screenHeight() - DensityUtil.dip2px(60f)
            val w = (h * 1.698f).toInt()
            layoutParams.width = w
            layoutParams.height = h
            zc_center_root.layoutParams = layoutParams
        } else {
            val layoutParams = zc_center_root.layoutParams
            val h = Util.screenWidth() - DensityUtil.dip2px(60f)
            val w = (h * 0.752f).toInt()
            layoutParams.width = w
            layoutParams.height = h
            zc_center_root.layoutParams = layoutParams
        }
    }
}
