/*
 * Opens the list pages of the user center against the test server and checks what each shows and
 * where its rows lead. It also covers how paged lists fetch further pages and the error and empty
 * states. Each test keeps one center in the center field: open() builds it on first use and
 * otherwise goes back one page before starting the next, so one list page is on top at a time.
 * Views are found by walking the whole decor view tree, which reaches rows in every pager page.
 * failing() makes one path prefix fail and returns the function that undoes it.
 */
package com.ellelix.zcgamesdk.plugin.center.lists

import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageInfo
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import com.ellelix.zcgamesdk.plugin.PluginTestBase
import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.module.center.UserCenterActivity
import com.ellelix.zcgamesdk.plugin.module.center.UserCenterFrag
import com.ellelix.zcgamesdk.util.UserInfo
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

class ListPagesTest : PluginTestBase() {

    /**
     * Set by the first open() call and reused by every later one in the same test.
     */
    private lateinit var center: UserCenterActivity

    /**
     * Advances fake time by whole seconds; idle(1) lets launches the pages post a second later
     * run.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS)

    private fun open(start: UserCenterActivity.() -> Unit) {
        // goback pops the page the previous open left, so start() always runs from the main page;
        // the first call has nothing to pop.
        if (!::center.isInitialized) center = openCenter().get() else center.goback()
        center.start()
        idle()
    }

    private fun rows(id: Int) = texts(center.window.decorView, id)

    /**
     * Depth-first walk that includes v itself and returns matches in tree order.
     */
    private fun views(v: View, id: Int): List<View> = (if (v.id == id) listOf(v) else listOf()) +
        (if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it), id) } else listOf())

    /** NO_ID finds the lists' empty / error views. */
    private fun view(id: Int, text: String) =
        views(center.window.decorView, id).first { it is TextView && it.text.toString() == text && it.isShown }

    private fun shown(id: Int, text: String) = runCatching { view(id, text) }.isSuccess

    /**
     * Both record tabs' lists carry this id, so the recharge page yields two lists, in tree order.
     */
    private fun list() = views(center.window.decorView, R.id.recyclerView).map { it as RecyclerView }

    /**
     * Scrolling to the last position brings the footer row into view, which is what starts the
     * next page load.
     */
    private fun toEnd(rv: RecyclerView) { rv.scrollToPosition(rv.adapter!!.itemCount - 1); idle() }

    private fun failing(path: String): () -> Unit {
        val real = server.dispatcher
        server.mockWebServer.setDispatcher(object : Dispatcher() {
            // Requests outside the prefix still reach the real dispatcher, so the rest of the page
            // keeps loading.
            override fun dispatch(request: RecordedRequest): MockResponse = if (!request.path.startsWith("/$path")) real.dispatch(request)
                else MockResponse().setResponseCode(500).setBody("{\"error\":\"服务器繁忙\"}")
        })
        // Until the caller runs the returned function every matching request fails.
        return { server.mockWebServer.setDispatcher(real) }
    }

    private fun loaded(): WebView = center.findViewById(R.id.zc_webview)

    /** Without the companion app the download dialog asks; with it the scheme is opened a second later. */
    private fun opensCompanion(button: () -> View, desc: String, uri: String) {
        button().performClick()
        assertEquals(desc, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        shadowOf(center.packageManager).installPackage(PackageInfo().apply { packageName = "com.ellelix.zcgame" })
        button().performClick()
        // The companion launch is posted about a second after the click.
        idle(1)
        assertEquals(uri, shadowOf(center).nextStartedActivity.data.toString())
    }

    @Test
    fun activitiesShowTheServersListAndOpenWithSignedHeaders() {
        open { startActive() }
        waitFor("activities") { rows(R.id.zc_active_item_title).isNotEmpty() }
        // Newest first: the highest numbered activities head the list.
        assertEquals(listOf("活动公告23", "活动公告22"), rows(R.id.zc_active_item_title).take(2))
        assertEquals(listOf("活动", "公告"), rows(R.id.zc_active_item_label).take(2))
        // The notice label's color is read as the fill of its GradientDrawable background.
        assertEquals(0xff3f8cff.toInt(), (view(R.id.zc_active_item_label, "公告").background as GradientDrawable).color!!.defaultColor)
        // startTime is in seconds; times 1000 gives the milliseconds Date takes, formatted as the
        // row formats it.
        val start = Date(server.activities[0].startTime * 1000)
        assertEquals(SimpleDateFormat("yyyy.MM.dd HH:mm").format(start), rows(R.id.zc_active_item_time)[0])
        (view(R.id.zc_active_item_title, "活动公告22").parent as View).performClick()
        idle()
        assertEquals(server.baseUrl() + "activity/22", shadowOf(loaded()).lastLoadedUrl)
        val h = shadowOf(loaded()).lastAdditionalHttpHeaders
        assertEquals(server.token, h["AUTHORIZATION"])
        // The signature input joins APPID, NONCE and TIMESTAMP with & and appends the game key
        // with no separator; its MD5 is written as uppercase hex, two digits per byte, so byte
        // 0x0a gives 0A.
        val signed = "APPID=$GAME_ID&NONCE=${h["NONCE"]}&TIMESTAMP=${h["TIMESTAMP"]}$GAME_KEY".toByteArray()
        assertEquals(MessageDigest.getInstance("MD5").digest(signed).joinToString("") { "%02X".format(it) }, h["SIGNATURE"])
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, loaded().settings.mixedContentMode)
        // Asking the client about a link to another host must leave the loaded URL unchanged.
        shadowOf(loaded()).webViewClient.shouldOverrideUrlLoading(loaded(), "http://other.example/x")
        assertEquals(server.baseUrl() + "activity/22", shadowOf(loaded()).lastLoadedUrl)
    }

    @Test
    fun openingTheLastUnreadMessageMarksItReadAndClearsTheBadge() {
        // Locked because the server answers on its own thread; only message 11 is left unread.
        synchronized(server) { server.messages.forEach { it.isRead = if (it.id == 11) 0 else 1 } }
        login()
        open { }
        // A lambda so each call finds the cell again after the main page is rebuilt.
        val badge = { (view(R.id.label, "消息").parent as View).findViewById<View>(R.id.badge).visibility }
        waitFor("panel") { shown(R.id.label, "消息") }
        assertEquals(View.VISIBLE, badge())
        (view(R.id.label, "消息").parent as View).performClick()
        waitFor("messages") { rows(R.id.zc_adapter_message_title).isNotEmpty() }
        val unread = view(R.id.zc_adapter_message_title, "系统消息11") as TextView
        assertEquals(0xff333333.toInt(), unread.currentTextColor)
        assertEquals(0xff666666.toInt(), (view(R.id.zc_adapter_message_title, "系统消息12") as TextView).currentTextColor)
        (unread.parent as View).performClick()
        // The click itself, before any idle, turns the title to the read color and zeroes the
        // user's unread count.
        assertEquals(0xff666666.toInt(), unread.currentTextColor)
        assertEquals(0, UserInfo.getInstance().unread_msg)
        idle()
        assertEquals(server.baseUrl() + "msg/11", shadowOf(loaded()).lastLoadedUrl)
        // The first goback leaves the web page, the second the message list, so the badge is read
        // on a fresh main page.
        center.goback()
        center.goback()
        idle()
        assertEquals(View.GONE, badge())
    }

    @Test
    fun giftsClaimCopiesTheCodeAndShowServerErrors() {
        // Marks the second gift as fully given, so claiming it draws an error from the server.
        synchronized(server) { server.gifts[1].given = server.gifts[1].codes.size }
        open { startGift() }
        waitFor("gifts") { shown(R.id.zc_adapter_gift_name, "新手礼包") }
        assertEquals(listOf("新手礼包", "VIP礼包"), rows(R.id.zc_adapter_gift_title).filter { it.isNotEmpty() })
        // Goes two levels up from the gift name to its row to find that row's button.
        val button = { name: String -> (view(R.id.zc_adapter_gift_name, name).parent.parent as View).findViewById<TextView>(R.id.zc_adapter_gift_btn) }
        button("新手礼包").performClick()
        // On success the button label turns to copy, and the claimed code is on the clipboard.
        waitFor("code") { button("新手礼包").text == "复制" }
        val clip = center.application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(server.gifts[0].myCode, clip.primaryClip!!.getItemAt(0).text)
        assertEquals("礼包码已复制", ShadowToast.getTextOfLatestToast())
        button("每日礼包").performClick()
        waitFor("error") { ShadowToast.getTextOfLatestToast() == "礼包已领完" }
        // After the error the button keeps its claim label.
        assertEquals("领取", button("每日礼包").text)
    }

    @Test
    fun couponsShowTheirTermsAndClaimInTheCompanionApp() {
        open { startCoupon() }
        waitFor("coupons") { rows(R.id.zc_adapter_coupon_title).size >= 2 }
        assertEquals(listOf("充值满 50 元可用", "充值满 100 元可用"), rows(R.id.zc_adapter_coupon_title).take(2))
        val c = server.coupons[0]
        val day = SimpleDateFormat("yyyy.MM.dd")
        // Validity is start day and end day joined by a dash, both from seconds times 1000.
        assertEquals(day.format(Date(c.startTime * 1000)) + "-" + day.format(Date(c.endTime * 1000)), rows(R.id.zc_adapter_coupon_endtime)[0])
        assertEquals(listOf("已领取", "领取"), rows(R.id.zc_adapter_coupon_btn).take(2))
        // The first coupon is already claimed, so its button is disabled.
        assertFalse(views(center.window.decorView, R.id.zc_adapter_coupon_btn)[0].isEnabled)
        opensCompanion({ views(center.window.decorView, R.id.zc_adapter_coupon_btn)[1] }, "是否安装可盘APP领取代金券",
            "kepansdk://intent/gamecoupon?id=$GAME_ID&isfromsdk=1")
    }

    @Test
    fun recommendedGamesShowWhenTheirServerOpensAndOpenInTheCompanionApp() {
        // Seconds since the epoch, the unit serverStart is set in.
        val now = System.currentTimeMillis() / 1000
        // One game opens now and one 86400 seconds, a day, later; both rows show the clock time of
        // now with a today or tomorrow word, and the third row shows a fixed label.
        synchronized(server) { server.games[0].serverStart = now; server.games[1].serverStart = now + 86400 }
        open { startRecommend() }
        waitFor("games") { rows(R.id.zc_adapter_game_name).size == 3 }
        val time = SimpleDateFormat("HH:mm")
        assertEquals(listOf("S108区 今日 " + time.format(Date(now * 1000)), "S56区 明日 " + time.format(Date(now * 1000)), "动态开服"),
            rows(R.id.zc_adapter_game_server))
        // The clickable row is two levels above the game name.
        opensCompanion({ view(R.id.zc_adapter_game_name, "星辰传说").parent.parent as View }, "是否安装可盘APP查看此游戏",
            "kepansdk://intent/game?id=31&isfromsdk=1")
    }

    @Test
    fun rechargeRecordTabsShowConsumeAndIncomePagedAndFollowThePage() {
        open { startRechargeRecord() }
        waitFor("records") { rows(R.id.zc_adapter_consume_amount).size > 2 }
        val consume = center.findViewById<View>(R.id.zc_recharge_record_consume_text)
        val income = center.findViewById<View>(R.id.zc_recharge_record_recharge_text)
        // The selected tab is the disabled one, consume at first.
        assertEquals(listOf(false, true), listOf(consume.isEnabled, income.isEnabled))
        val (out, inc) = list()
        assertEquals(listOf("-72.00", "游戏充值-钻石x720"), listOf(rows(R.id.zc_adapter_consume_amount)[0], rows(R.id.zc_adapter_consume_remarks)[0]))
        income.performClick()
        idle()
        assertEquals(listOf(true, false), listOf(consume.isEnabled, income.isEnabled))
        // After the switch, income rows appear with a plus sign.
        assertTrue(rows(R.id.zc_adapter_consume_amount).contains("+120.00"))
        toEnd(out)
        toEnd(inc)
        // Each list holds 13 items once its second page has arrived.
        waitFor("second pages") { out.adapter!!.itemCount == 13 && inc.adapter!!.itemCount == 13 }
        toEnd(inc)
        assertTrue(rows(R.id.zc_adapter_consume_amount).contains("+10.00"))
        // Back from another page the record page builds its view again, with the same two pages.
        center.startMessage(); idle()
        center.goback(); idle()
        // The rebuilt pager still holds two pages, not four.
        assertEquals(2, center.findViewById<ViewPager>(R.id.zc_recharge_record_viewpager).adapter!!.count)
        // The record page's own back button returns to the main page.
        center.supportFragmentManager.findFragmentById(R.id.zc_center_container)!!.view!!.findViewById<View>(R.id.back).performClick()
        idle()
        assertTrue(center.supportFragmentManager.findFragmentById(R.id.zc_center_container) is UserCenterFrag)
    }

    @Test
    fun pagedListsLoadTheNextPageWhenTheFooterShowsAndRetryAfterAFailure() {
        open { startActive() }
        waitFor("activities") { rows(R.id.zc_active_item_title).isNotEmpty() }
        val active = list().single()
        // 21 items before and 24 after the second page; the last title is activity 1, so paging
        // reaches the oldest entry.
        assertEquals(21, active.adapter!!.itemCount)
        toEnd(active)
        waitFor("second page") { active.adapter!!.itemCount == 24 }
        toEnd(active)
        assertEquals("活动公告1", rows(R.id.zc_active_item_title).last())

        open { startMessage() }
        waitFor("messages") { rows(R.id.zc_adapter_message_title).isNotEmpty() }
        val messages = list().single()
        assertEquals(11, messages.adapter!!.itemCount)
        // Only the message path fails, so the footer shows its retry text.
        val heal = failing("user/msg")
        toEnd(messages)
        waitFor("failure") { shown(R.id.load_state_text, "加载失败，点击重试") }
        heal()
        // The answer is held back so the footer can be seen while the page loads.
        val real = server.dispatcher
        server.mockWebServer.setDispatcher(object : Dispatcher() {
            // Holds every answer back by 300 ms so the loading footer can be checked.
            override fun dispatch(request: RecordedRequest) = real.dispatch(request).setBodyDelay(300, TimeUnit.MILLISECONDS)
        })
        (view(R.id.load_state_text, "加载失败，点击重试").parent as View).performClick()
        idle()
        // While loading, the footer shows its loading text and is disabled, so it cannot start a
        // second request.
        assertFalse((view(R.id.load_state_text, "加载中...").parent as View).isEnabled)
        waitFor("second page") { messages.adapter!!.itemCount == 13 }
    }

    @Test
    fun listsShowTheErrorStateWhoseReloadWorksAndTheEmptyState() {
        // The first load fails, so the whole list shows the error view, which has no id.
        val heal = failing("game/activity")
        open { startActive() }
        waitFor("error") { shown(View.NO_ID, "加载失败，点击重试") }
        heal()
        // Tapping the error view reloads once the server is healed.
        view(View.NO_ID, "加载失败，点击重试").performClick()
        waitFor("reloaded") { rows(R.id.zc_active_item_title).isNotEmpty() }

        // Both emptied under the lock; the activity list and the income tab must then show the
        // empty view.
        synchronized(server) { server.activities.clear(); server.incomes.clear() }
        open { startActive() }
        waitFor("empty") { shown(View.NO_ID, "暂无数据") }
        open { startRechargeRecord() }
        waitFor("empty income") { shown(View.NO_ID, "暂无数据") }
    }
}
