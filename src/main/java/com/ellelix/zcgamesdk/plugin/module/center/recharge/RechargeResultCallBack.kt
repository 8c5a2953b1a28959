/*
 * Continues a recharge after the order request succeeds by storing the order number on the
 * fragment. For WeChat pay, it parses the signature JSON to get mweb_url, opens it through
 * SchemeUtil and records whether that started. Otherwise, it hands the signature to the fragment's
 * Alipay flow.
 */
package com.ellelix.zcgamesdk.plugin.module.center.recharge

import com.ellelix.zcgame.common.net.GsonUtils
import com.ellelix.zcgamesdk.plugin.minterface.ResultCallBack
import com.ellelix.zcgamesdk.plugin.model.RechargeBean
import com.ellelix.zcgamesdk.plugin.model.RechargeSignatureBean
import com.ellelix.zcgamesdk.plugin.util.SchemeUtil

/**
 * Description:支付结果回调
 */
internal class RechargeResultCallBack(private val listener: RechargeClickListener) : ResultCallBack<RechargeBean>() {

    public override fun onSuccess(result: RechargeBean) {
        listener.frag.order_no = result.order_no
        if (listener.frag.isWxPay) {
            val signatureBean = GsonUtils.parserJsonToBean(
                    result.signature, RechargeSignatureBean::class.java)
            listener.frag.recallWxSuccess = SchemeUtil.startWXPay(listener.frag.activity, signatureBean.mweb_url)
        } else {
            listener.frag.doAlipay(result.signature)
        }
    }
}
