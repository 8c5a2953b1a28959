/*
 * Exercises the checkout screen the game opens with a PayInfo. Setup installs a receiver that logs
 * pay outcomes as strings, gives the user coupons 502 and 503 on the server, logs in and selects
 * the second sub-account. pickCoupon opens the coupon picker from the intent the checkout started,
 * taps a choice and feeds the picker's result back, and orderForm decodes the last /game/recharge
 * body into a map. The tests follow how the discount, a coupon and the balance reduce the amount,
 * then check the deduction lock, the picker's empty view, each pay method and backing out.
 */
package com.ellelix.zcgamesdk.plugin.pay

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ellelix.zcgamesdk.ZCEventReceiver
import com.ellelix.zcgamesdk.ZCProxy
import com.ellelix.zcgamesdk.model.PayInfo
import com.ellelix.zcgamesdk.model.SubAccount
import com.ellelix.zcgamesdk.plugin.PluginTestBase
import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.ZCCouponActivity
import com.ellelix.zcgamesdk.plugin.ZCPayActivity
import com.ellelix.zcgamesdk.server.SdkServer
import com.ellelix.zcgamesdk.util.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

class ZCPayActivityTest : PluginTestBase() {
    private val events = ArrayList<String>()

    @Before
    fun chooseSubAccount() {
        ZCProxy.zcsdkEventReceiver = object : ZCEventReceiver {
            override fun onZCLoginSuccess(subAccount: SubAccount?) {}
            override fun onZCPaySuccess() { events.add("success") }
            override fun onZCPayFailed(message: String?) { events.add("failed:$message") }
            override fun onZCPayCancel() { events.add("cancel") }
        }
        // Coupon 502 wraps the server's second coupon and 503 its third; the order form later
        // names the chosen one by this id.
        server.userCoupons.add(SdkServer.UserCoupon("502", server.coupons[1]))
        server.userCoupons.add(SdkServer.UserCoupon("503", server.coupons[2]))
        login()
        // The second sub-account is the one whose id, 20002, shows up in the order form.
        SubAccount.getInstance().setSubAccount(UserInfo.getInstance().accounts[1])
    }

    /** The checkout as the game starts it. */
    private fun checkout(amount: String = "100") = Robolectric.buildActivity(ZCPayActivity::class.java,
        Intent(game, ZCPayActivity::class.java).putExtra("payinfo", PayInfo().apply {
            // Only the amount varies between tests, 100 by default; the other fields are fixed.
            product_name = "钻石x60"; order_amount = amount; zone = "1区"; zone_id = "1"; role = "剑客"; role_id = "r9"
            order = "G-1"; product_id = "p60"; product_quantity = "1"; callback = "http://game/cb"
        })).setup()

    private fun ZCPayActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun ZCPayActivity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * A method counts as chosen when its check image was created from recharge_selection.
     */
    private fun ZCPayActivity.checked(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId == R.drawable.recharge_selection

    /**
     * Splits the body into URL-decoded key/value pairs. last() throws if no recharge request was
     * recorded.
     */
    private fun orderForm() = generateSequence { server.mockWebServer.takeRequest(0, TimeUnit.MILLISECONDS) }
        .last { it.path == "/game/recharge" }.body.readUtf8().split("&")
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    /** Opens the picker from the coupon row, taps 使用 on the coupon [des] (null: 不使用) and hands the result back. */
    private fun pickCoupon(pay: ZCPayActivity, des: String?): List<String> {
        pay.click(R.id.zc_pay_coupon_layout)
        val started = shadowOf(pay).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(ZCCouponActivity::class.java, started.intent).setup().get()
        val listed = texts(picker.window.decorView, R.id.zc_adapter_coupon_desc)
        val list = picker.findViewById<RecyclerView>(R.id.zc_coupon_recycler)
        // A null choice taps the picker's own button. Otherwise the row is found by the position
        // of its description in the listed texts.
        val button = if (des == null) picker.findViewById(R.id.zc_coupon_btn)
        else list.getChildAt(listed.indexOf(des)).findViewById<View>(R.id.zc_adapter_coupon_btn)
        button.performClick()
        assertTrue(picker.isFinishing)
        // The picker was built on its own, so its result code and intent are delivered to the
        // checkout by hand.
        shadowOf(pay).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        return listed
    }

    @Test
    fun orderFullyCoveredByBalanceIsPaidAtOnce() {
        val pay = checkout("20").get()
        assertEquals("(钻石x60)", pay.text(R.id.zc_pay_product_name))
        assertEquals("￥20.0", pay.text(R.id.zc_pay_product_value))
        pay.click(R.id.zc_pay_surplus_layout)
        // At 20 with the balance applied, nothing is left to pay online.
        assertEquals("￥0.00", pay.text(R.id.zc_pay_actual))
        pay.click(R.id.zc_pay_btn)
        waitFor("paid") { pay.isFinishing }
        assertEquals(listOf("success"), events)
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        val form = orderForm()
        // The order sends 0.00 online and coupon id 0. The balance of 30 loses 20 × 0.85 = 17 and
        // ends at 13.
        assertEquals(listOf("20002", "0.00", "0", "G-1"), listOf("account_id", "online_pay", "coupon_receive_id", "game_order").map { form[it] })
        assertEquals(13.0, server.balance, 0.001)
    }

    @Test
    fun discountCouponAndBalanceMakeTheAmountToPay() {
        val pay = checkout().get()
        // The 8.5 discount takes 15.0 off 100, which gives 85.00.
        assertEquals("(8.5折)", pay.text(R.id.zc_pay_discount))
        assertEquals("-15.0", pay.text(R.id.zc_pay_amount))
        assertEquals("(2张可用）", pay.text(R.id.zc_pay_coupon))
        assertEquals("￥85.00", pay.text(R.id.zc_pay_actual))
        pickCoupon(pay, "满100可用")
        assertEquals("-10", pay.text(R.id.zc_pay_coupon_value))
        // The coupon is taken off before the discount: (100 − 10) × 0.85 = 76.50. Applying the
        // balance of 30 then leaves 46.50.
        assertEquals("￥76.50", pay.text(R.id.zc_pay_actual))
        pay.click(R.id.zc_pay_surplus_layout)
        assertEquals("-30.00", pay.text(R.id.zc_pay_surplus_subtract))
        assertEquals("￥46.50", pay.text(R.id.zc_pay_actual))
    }

    @Test
    fun deductionLockLeavesCouponAndBalanceUnusable() {
        server.lockDeduction = 1
        login()
        val pay = checkout().get()
        pay.click(R.id.zc_pay_surplus_layout)
        // With the lock on, the coupon and balance rows read as unavailable and are not clickable,
        // and tapping the balance leaves 85.00.
        assertEquals(listOf("不可用", "不可用"), listOf(pay.text(R.id.zc_pay_coupon), pay.text(R.id.zc_pay_surplus)))
        assertEquals("￥85.00", pay.text(R.id.zc_pay_actual))
        assertFalse(pay.findViewById<View>(R.id.zc_pay_coupon_layout).isClickable || pay.findViewById<View>(R.id.zc_pay_surplus_layout).isClickable)
    }

    @Test
    fun couponPickerListsUsableCouponsAndReturnsTheChoice() {
        val pay = checkout().get()
        // Only the two coupons whose threshold 100 meets are listed. The threshold-50 one gives
        // (100 − 5) × 0.85 = 80.75.
        assertEquals(listOf("满50可用", "满100可用"), pickCoupon(pay, "满50可用"))
        assertEquals("￥80.75", pay.text(R.id.zc_pay_actual))
        // Choosing no coupon returns the amount to 85.00.
        pickCoupon(pay, null)
        assertEquals("￥85.00", pay.text(R.id.zc_pay_actual))
        pickCoupon(pay, "满100可用")
        pay.click(R.id.zc_pay_alipay_layout)
        pay.click(R.id.zc_pay_btn)
        waitFor("order") { server.orders.size == 2 }
        // The threshold-100 coupon is 502, and the order sends the 76.50 left after it.
        assertEquals(listOf("502", "76.50"), orderForm().let { listOf(it["coupon_receive_id"], it["online_pay"]) })
    }

    @Test
    fun pickerShowsTheEmptyViewWithoutUsableCoupons() {
        val pay = checkout("30").get()
        pay.click(R.id.zc_pay_coupon_layout)
        val picker = Robolectric.buildActivity(ZCCouponActivity::class.java, shadowOf(pay).nextStartedActivityForResult.intent).setup().get()
        // At 30 neither coupon's threshold is met, so the picker shows its empty view and hides
        // the list.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.zc_coupon_empty, R.id.zc_coupon_recycler).map { picker.findViewById<View>(it).visibility })
    }

    @Test
    fun weChatOpensThePayPageAndQueriesTheOrderOnReturn() {
        val controller = checkout()
        val pay = controller.get()
        pay.click(R.id.zc_pay_wechat_layout)
        pay.click(R.id.zc_pay_btn)
        waitFor("pay page") { shadowOf(game).peekNextStartedActivity() != null }
        val url = shadowOf(game).nextStartedActivity.data.toString()
        assertTrue(url, url.startsWith(server.baseUrl() + "pay/wx?order_no="))
        assertEquals("2", orderForm()["pay_type"])
        // Coming back to the checkout queries the order. The server reports it unpaid, which
        // reaches the receiver as a failure carrying that message.
        controller.pause().resume()
        waitFor("query") { events.isNotEmpty() }
        assertEquals(listOf("failed:订单未支付"), events)
        // A new checkout starts with WeChat chosen, since the last choice is remembered.
        assertTrue(checkout().get().checked(R.id.zc_pay_wechat_check))
    }

    @Test
    fun alipayThatTheUserCancelsReportsCancelled() {
        val pay = checkout().get()
        pay.click(R.id.zc_pay_alipay_layout)
        pay.click(R.id.zc_pay_btn)
        // Cancelling only shows a toast and sends no receiver event, unlike backing out. The order
        // goes out with pay_type 1, and Alipay is preselected next time.
        waitFor("cancelled") { ShadowToast.getTextOfLatestToast() == "已取消支付" }
        assertEquals("1", orderForm()["pay_type"])
        assertTrue(events.isEmpty())
        assertTrue(checkout().get().checked(R.id.zc_pay_alipay_check))
    }

    @Test
    @Config(shadows = [ShadowPayTask::class], instrumentedPackages = ["com.alipay.sdk"])
    fun alipayThatPaysReportsSuccess() {
        ShadowPayTask.status = "9000"
        ShadowPayTask.server = server
        val pay = checkout().get()
        pay.click(R.id.zc_pay_alipay_layout)
        pay.click(R.id.zc_pay_btn)
        waitFor("paid") { pay.isFinishing }
        assertEquals(listOf("success"), events)
    }

    @Test
    fun backIconAndBackKeyCancel() {
        val icon = checkout().get()
        icon.click(R.id.zc_pay_back)
        val key = checkout().get()
        key.onBackPressed()
        assertTrue(icon.isFinishing && key.isFinishing)
        // Both the back icon and the back key finish the checkout and report one cancel each.
        assertEquals(listOf("cancel", "cancel"), events)
    }
}
