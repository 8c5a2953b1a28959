/*
 * Submits a recharge order on click: it reads the pay type and amount from the fragment and sends
 * the request, passing itself to RechargeResultCallBack, which reaches the same fragment through
 * frag to finish payment.
 */
package com.ellelix.zcgamesdk.plugin.module.center.recharge

import android.view.View
import com.ellelix.zcgamesdk.plugin.api.PluginApi
import com.ellelix.zcgamesdk.plugin.api.repository.LoginRepository
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.Util

/**
 * Description:提交订单监听器
 */
internal class RechargeClickListener constructor(frag: RechargeFrag) : View.OnClickListener {
    val frag: RechargeFrag

    init {
        this.frag = frag
    }

    override fun onClick(view: View) {
        val type = if (frag.isWxPay) "2" else "1"

        val money: String?
        if (frag.selection >= 0)
            money = frag.chooseList[frag.selection]
        else
            money = frag.zc_fr_edittext.text.toString().trim()

        if (money.isNullOrEmpty()) {
            ToastView.makeText(frag.context, "请选择充值金额")
        } else {
            val call = PluginApi.service().recharge(type, money)
            LoginRepository.anyCallback(Util.getFragmentActivity(view.context), call, RechargeResultCallBack(this))
        }
    }
}
