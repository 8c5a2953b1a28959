/*
 * Tests the recharge page opened from the user center. openRecharge saves the last-chosen pay
 * method, opens the center and taps its recharge entry. presetsEnabled lays out the preset grid to
 * see which amount is selected, and rechargeForm reads the body of the last recharge_balance
 * request from the server log. The WeChat path opens a pay page and queries the order on resume;
 * the Alipay path goes through ShadowPayTask and refreshes the balance.
 */
package com.ellelix.zcgamesdk.plugin.pay

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.ellelix.zcgamesdk.plugin.PluginTestBase
import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.module.center.UserCenterActivity
import com.ellelix.zcgamesdk.plugin.module.center.UserCenterFrag
import com.ellelix.zcgamesdk.util.ConfigUtil
import com.ellelix.zcgamesdk.util.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

class RechargeFragTest : PluginTestBase() {
    private lateinit var controller: ActivityController<UserCenterActivity>
    private lateinit var center: UserCenterActivity

    /** The center's recharge page, with [wxPay] the method last chosen. */
    private fun openRecharge(wxPay: Boolean) {
        // The method is saved before the center is built so that the page reads it when it is
        // created.
        SPUtil.setWxPayMethod(ConfigUtil.ins(game), wxPay)
        controller = openCenter()
        center = controller.get()
        center.findViewById<View>(R.id.center_recharge).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun click(id: Int) = center.findViewById<View>(id).performClick()
    private fun type(amount: String) = center.findViewById<EditText>(R.id.zc_fr_edittext).setText(amount)

    /** Which presets can still be tapped: the selected one cannot. */
    private fun presetsEnabled(): List<Boolean> {
        val grid = center.findViewById<RecyclerView>(R.id.zc_fr_recharge_recycler)
        // The grid has no children until it is measured and laid out. A disabled preset is the
        // selected one.
        grid.measure(0, 0)
        grid.layout(0, 0, 1000, 1000)
        return (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.zc_adapter_recharge_choose_text).isEnabled }
    }

    /**
     * takeRequest with a 0 ms wait returns null once the log is empty, which ends the sequence.
     * Reading consumes the log, and the result is an empty string when no recharge request was
     * made.
     */
    private fun rechargeForm() = generateSequence { server.mockWebServer.takeRequest(0, TimeUnit.MILLISECONDS) }
        .lastOrNull { it.path == "/user/recharge_balance" }?.body?.readUtf8() ?: ""

    @Test
    fun weChatRechargeOpensThePayPageAndQueriesOnReturn() {
        openRecharge(false)
        // On opening, the first preset is selected.
        assertEquals(listOf(false, true, true, true, true, true), presetsEnabled())
        val grid = center.findViewById<RecyclerView>(R.id.zc_fr_recharge_recycler)
        grid.getChildAt(2).findViewById<View>(R.id.zc_adapter_recharge_choose_text).performClick()
        // Tapping the third preset moves the selection to it.
        assertEquals(listOf(true, true, false, true, true, true), presetsEnabled())
        click(R.id.zc_recharge_wx_layout)
        click(R.id.zc_recharge_btn)
        waitFor("pay page") { shadowOf(center).peekNextStartedActivity() != null }
        assertTrue(shadowOf(center).nextStartedActivity.data.toString().startsWith(server.baseUrl() + "pay/wx?order_no="))
        // The form carries pay_type=2 and the third preset's amount of 50.
        assertEquals("pay_type=2&amount=50", rechargeForm())
        // Pausing and resuming triggers the order query. The server reports the order unpaid,
        // which shows as a toast.
        controller.pause().resume()
        waitFor("query") { ShadowToast.getTextOfLatestToast() == "订单未支付" }
    }

    @Test
    fun typedAmountReplacesThePresetAndAnEmptyOneIsRefused() {
        openRecharge(false)
        type("66")
        // A typed amount clears the preset selection, so all six presets read enabled.
        assertEquals(List(6) { true }, presetsEnabled())
        type("")
        click(R.id.zc_recharge_btn)
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idle()
        // An empty amount is refused with a toast, and no recharge request reaches the server.
        assertEquals("", rechargeForm())
    }

    @Test
    @Config(shadows = [ShadowPayTask::class], instrumentedPackages = ["com.alipay.sdk"])
    fun alipayRechargeIsRememberedAndRefreshesTheBalance() {
        ShadowPayTask.status = "9000"
        // The shadow answers 9000 and marks the order paid on this server, so the balance query
        // that follows sees the top-up.
        ShadowPayTask.server = server
        openRecharge(true)
        click(R.id.zc_recharge_ali_layout)
        assertTrue(center.findViewById<CheckBox>(R.id.zc_recharge_ali_box).isChecked)
        // Choosing Alipay saves the WeChat flag as false at once, before any payment.
        assertEquals(false, SPUtil.isWxPayMethod(ConfigUtil.ins(game)))
        type("66")
        click(R.id.zc_recharge_btn)
        // The test account's balance of 30 plus the 66 paid gives 96.00.
        waitFor("balance") { texts(center.window.decorView, R.id.userBalance) == listOf("平台币：96.00") }
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast())
        // After a successful top-up the center goes back to its main fragment.
        assertTrue(center.supportFragmentManager.findFragmentById(R.id.zc_center_container) is UserCenterFrag)
    }
}
