/*
 * Runs Alipay.doPay once per result status that ShadowPayTask is told to answer and records which
 * callbacks fire. Each run has to produce exactly the mapped outcome followed by onComplete: 9000
 * success, 8000 dealing, 6001 cancel, 6002 onError(3), 4000 onError(2), 5000 onError(0) and an
 * empty status onError(1).
 */
package com.ellelix.zcgamesdk.plugin.pay

import com.ellelix.zcgamesdk.plugin.PluginTestBase
import com.ellelix.zcgamesdk.plugin.pay.alipay.Alipay
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

class AlipayTest : PluginTestBase() {

    @Test
    @Config(shadows = [ShadowPayTask::class], instrumentedPackages = ["com.alipay.sdk"])
    fun sdkResultStatusMapsToItsCallback() {
        // With no server, the shadow marks no order as paid.
        ShadowPayTask.server = null
        val expected = mapOf("9000" to "success", "8000" to "dealing", "6001" to "cancel", "6002" to "error3",
            "4000" to "error2", "5000" to "error0", "" to "error1")
        for ((status, outcome) in expected) {
            ShadowPayTask.status = status
            val calls = ArrayList<String>()
            Alipay(game, "order", object : Alipay.AlipayResultCallBack {
                override fun onDealing() { calls.add("dealing") }
                override fun onError(error: Int) { calls.add("error$error") }
                override fun onComplete() { calls.add("complete") }
                override fun onSuccess() { calls.add("success") }
                override fun onCancel() { calls.add("cancel") }
            }).doPay()
            // The result arrives asynchronously, so each run waits for onComplete before
            // comparing. The status in the message names the failing entry.
            waitFor(status) { "complete" in calls }
            assertEquals(status, listOf(outcome, "complete"), calls)
        }
    }
}
