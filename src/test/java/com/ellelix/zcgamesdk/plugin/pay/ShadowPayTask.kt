package com.ellelix.zcgamesdk.plugin.pay

import com.alipay.sdk.app.PayTask
import com.ellelix.zcgamesdk.server.SdkServer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The payment SDK as a user who pays meets it: answers [status]; on 9000 the server hears of the payment. */
@Implements(PayTask::class)
class ShadowPayTask {
    companion object {
        var status = "9000"
        var server: SdkServer? = null
    }

    @Implementation
    fun payV2(orderInfo: String, isShowPayLoading: Boolean): Map<String, String> {
        if (status == "9000") server?.markPaid(Regex("out_trade_no=([^&]+)").find(orderInfo)!!.groupValues[1])
        return mapOf("resultStatus" to status)
    }
}
