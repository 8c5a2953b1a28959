/*
 * Operations a hosting activity exposes to center fragments: navigating between center screens,
 * setting the title, refreshing amounts, messages and user info, and swapping a custom view.
 */
package com.ellelix.zcgamesdk.plugin.module.center

import android.view.View

interface CenterHost : LoadIndicatorView {
    fun goback()
    fun finishActivity()
    fun setCenterTitle(res: Int)
    fun setCenterTitle(title: String)
    fun refreshMessage()
    fun startRecharge()
    fun startCoupon()
    fun refreshRed()
    fun setTitleVisiable(visiable: Int)
    /**
     * Overrides cannot restate a default, so callers that omit refresh always pass false.
     */
    fun refreshAmount(refresh: Boolean = false)
    fun forceRefreshAmount(): Boolean
    fun addCustomView(view: View)
    fun removeCustomView()
    fun startActive()
    fun startChargeMobile(token: String)
    fun startModifyPwd()
    fun startRechargeRecord()
    fun startWebview(url: String)
    fun startBindMobileStep1()
    fun startManageSubAccount()
    fun startCenter()
    fun startGift()
    fun startMessage()
    fun startRecommend()
    fun startSafety()
    fun startAuth()
    fun startBindMobile()
    fun refreshUserinfo()
    fun startContactService()
}
