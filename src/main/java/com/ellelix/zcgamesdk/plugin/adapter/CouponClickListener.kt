/*
 * Opens the current game's coupon page on click by handing SchemeUtil the game coupon scheme
 * followed by the game's id.
 */
package com.ellelix.zcgamesdk.plugin.adapter

import android.view.View

import com.ellelix.zcgamesdk.plugin.util.MyConstant
import com.ellelix.zcgamesdk.plugin.util.SchemeUtil
import com.ellelix.zcgamesdk.util.UserInfo

/**
 * 游戏优惠券 点击监听
 */
internal object CouponClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        val game = UserInfo.getInstance().game
        SchemeUtil.startCoupon(v, MyConstant.GameCouponScheme + game!!.id)
    }
}
