/*
 * Drives the user center activity under Robolectric against the test server. It checks the main
 * page, the switches the center keeps, navigation by tap, back key and home key, the load
 * indicator, sign-out, the two-page panel with its badges, and the service, invite and rebate
 * entries. The helpers at the top read and tap views by id and then drain the main looper, so work
 * the center posts has run before any assertion. Panel cells are found across the pager's pages by
 * label text, not by position. Tests that change server data call login() before opening a center
 * so the new values are loaded.
 */
package com.ellelix.zcgamesdk.plugin.center

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.ellelix.zcgamesdk.ZCProxy
import com.ellelix.zcgamesdk.ZCSDKVersion
import com.ellelix.zcgamesdk.model.GameRoleInfo
import com.ellelix.zcgamesdk.plugin.PluginTestBase
import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.floater.FloaterView
import com.ellelix.zcgamesdk.plugin.floater.PluginFloater
import com.ellelix.zcgamesdk.plugin.module.center.ActiveFrag
import com.ellelix.zcgamesdk.plugin.module.center.CouponFrag
import com.ellelix.zcgamesdk.plugin.module.center.GiftFrag
import com.ellelix.zcgamesdk.plugin.module.center.ManageSubAccountFrag
import com.ellelix.zcgamesdk.plugin.module.center.MessageFrag
import com.ellelix.zcgamesdk.plugin.module.center.RecommendFrag
import com.ellelix.zcgamesdk.plugin.module.center.UserCenterActivity
import com.ellelix.zcgamesdk.plugin.module.center.UserCenterFrag
import com.ellelix.zcgamesdk.plugin.module.center.recharge.RechargeRecordFrag
import com.ellelix.zcgamesdk.plugin.module.center.safe.AccountSafetyFrag
import com.ellelix.zcgamesdk.plugin.module.center.safe.AuthFrag
import com.ellelix.zcgamesdk.plugin.module.center.safe.BindMobileFrag
import com.ellelix.zcgamesdk.plugin.module.center.safe.BindMobileStep1Frag
import com.ellelix.zcgamesdk.plugin.util.MyConstant
import com.ellelix.zcgamesdk.plugin.widget.DialogLoading
import com.ellelix.zcgamesdk.util.ConfigUtil
import com.ellelix.zcgamesdk.util.UserInfo
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.time.Duration

/** Home, panel, switch account, service, invite and rebate: from the center the ball opens. */
class UserCenterTest : PluginTestBase() {

    private val app get() = RuntimeEnvironment.getApplication()
    private val clipboard get() = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    /**
     * Reads the first item of the primary clip as text; the !! throws when nothing has been put on
     * the clipboard yet.
     */
    private fun clip() = clipboard.primaryClip!!.getItemAt(0).text.toString()
    /**
     * Runs main-looper tasks due within ms of fake time. The default 0 runs only what is already
     * due without moving the clock, while idle(1000) lets tasks posted with a delay of up to a
     * second run.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Registers a package that has only its name in the shadow package manager, which is enough
     * for checks that look an app up by package name.
     */
    private fun install(pkg: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg })
    /**
     * Each call takes the next recorded start off Robolectric's queue, so two calls in a row
     * return two different intents.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity
    private fun dialogMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    /**
     * Drains the looper after opening so the center's first page is attached before callers
     * inspect it.
     */
    private fun center() = openCenter().get().also { idle() }
    /**
     * The fragment now in the center's container, which is how tests see which page a tap opened.
     */
    private fun UserCenterActivity.page() = supportFragmentManager.findFragmentById(R.id.zc_center_container)
    private fun UserCenterActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The looper is drained after the click so any fragment transaction, dialog or toast the click
     * posts is in place when the next line runs.
     */
    private fun UserCenterActivity.tap(id: Int) { findViewById<View>(id).performClick(); idle() }

    /** The 16 panel cells, page 0 first (the pager adds its pages in order). */
    private fun UserCenterActivity.cells(): List<View> {
        // Only children currently attached to the pager and its grids are collected, so a grid
        // whose rows are not laid out yields no cells.
        val pager = findViewById<ViewPager>(R.id.pager)
        val grids = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<RecyclerView>(R.id.grid) }
        return grids.flatMap { g -> (0 until g.childCount).map { g.getChildAt(it) } }
    }
    /**
     * Throws NoSuchElementException when no cell carries the label.
     */
    private fun UserCenterActivity.cell(label: String) = cells().first { it.findViewById<TextView>(R.id.label).text == label }
    /**
     * One flag per label, in the order given, true when that cell's badge view is visible.
     */
    private fun UserCenterActivity.badges(vararg labels: String) =
        labels.map { cell(it).findViewById<View>(R.id.badge).visibility == View.VISIBLE }

    @Test
    fun homeShowsTheUserAndRefreshes() {
        val center = center()
        assertTrue(center.page() is UserCenterFrag)
        assertEquals("用户名：demo001", center.text(R.id.userAccount))
        assertEquals("手机号：138****5678", center.text(R.id.userMobile))
        assertEquals("平台币：30.00", center.text(R.id.userBalance))
        assertEquals("未实名", center.text(R.id.haveIdentity))
        assertEquals("V" + ZCSDKVersion.getSDKVersion(), center.text(R.id.plugin_version_center))
        // The button is touched, as a disabled one takes no touch; a failed refresh leaves it live.
        val refresh = center.findViewById<View>(R.id.userRefresh)
        // Down and up share one timestamp and land at (1,1) inside the button, enough for the view
        // to read a tap; the looper is then drained so the refresh callback runs.
        fun touch() { val t = SystemClock.uptimeMillis(); for (a in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 1f, 1f, 0)); idle() }
        // Kept so the failing dispatcher set next can be swapped out again before the second
        // refresh.
        val real = server.dispatcher
        server.mockWebServer.setDispatcher(object : Dispatcher() {
            // Every request, not just the refresh, gets status 500; the toast awaited next shows
            // the body's error text.
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(500).setBody("{\"error\":\"服务器繁忙\"}")
        })
        touch()
        waitFor("failed refresh") { ShadowToast.getTextOfLatestToast() == "服务器繁忙" }
        server.mockWebServer.setDispatcher(real)
        // Changed only on the server, so they can reach the page only through the refresh; 88.0 is
        // shown with two decimals as 88.00.
        server.balance = 88.0
        server.verified = 1
        touch()
        waitFor("refresh") { ShadowToast.getTextOfLatestToast() == "刷新成功" }
        assertEquals("平台币：88.00", center.text(R.id.userBalance))
        assertEquals("已实名", center.text(R.id.haveIdentity))
    }

    @Test
    fun switchesAreKeptAndReachTheBall() {
        // The ball is registered before loginSuccess so that signing in adds it to the game's
        // window manager.
        val ball = PluginFloater.newInstance()
        ZCProxy.registerFloaterImpl(ball)
        ZCProxy.loginSuccess()
        fun ballShown() = Shadow.extract<ShadowWindowManagerImpl>(game.windowManager).views.any { it is FloaterView }
        assertTrue(ballShown())
        val first = openCenter()
        // The box's start state is read first because the test only checks that one tap flips it,
        // whatever that state is.
        val auto = first.get().findViewById<CheckBox>(R.id.autoLoginBox).isChecked
        first.get().tap(R.id.autoLoginSwitch)
        // Turning the floater switch off removes the ball view from the game window at once.
        first.get().tap(R.id.floater_switch)
        assertFalse(ballShown())
        // The first center is destroyed so the next one must read the auto-login setting afresh
        // rather than from the same instance.
        first.pause().stop().destroy()
        assertEquals(!auto, center().findViewById<CheckBox>(R.id.autoLoginBox).isChecked)
        ball.removed()
    }

    @Test
    fun tapsOpenTheirPagesBackClosesAtTheMainPageAndHomeKeyCloses() {
        // With no role id, tapping the account copies nothing, which the placeholder clip set next
        // proves by staying in place.
        GameRoleInfo.getInstance().role_id = null
        val center = center()
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "-"))
        center.tap(R.id.userAccount)
        assertEquals("-", clip())
        val role = GameRoleInfo.getInstance()
        role.game_name = "仙途"
        role.zone = "S3"
        role.role = "青云"
        role.role_id = "r-9"
        // With every role field set, the tap copies a five-line text built from game name,
        // account, zone, role name and role id.
        center.tap(R.id.userAccount)
        assertEquals("您好，我玩的游戏是《仙途》(安卓版)\n账号：${server.username}\n区服：S3\n角色名：青云\n角色id：r-9", clip())
        // Reset so the later taps in this test run with no role id.
        role.role_id = null

        // For a user who is not yet verified the avatar opens the identity page.
        center.tap(R.id.userAvatar)
        assertTrue(center.page() is AuthFrag)
        center.tap(R.id.back)
        center.tap(R.id.userMobile)
        assertTrue(center.page() is BindMobileStep1Frag)
        // The first back pops the sub-page; only the second back, on the main page, finishes the
        // activity.
        center.tap(R.id.back)
        assertFalse(center.isFinishing)
        center.tap(R.id.back)
        assertTrue(center.isFinishing)

        val other = center()
        // A close-system-dialogs broadcast whose reason extra is homekey is enough to finish the
        // center.
        other.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        idle()
        assertTrue(other.isFinishing)
    }

    /** The other branches of the main page: no mobile, a verified user. */
    @Test
    fun unboundMobileOpensBindAndVerifiedAvatarStays() {
        // Changed on the server and loaded by login(), so the center sees a user who has no mobile
        // and is already verified.
        server.mobile = ""
        server.verified = 1
        login()
        val center = center()
        assertEquals("手机号：未绑定", center.text(R.id.userMobile))
        center.tap(R.id.userAvatar)
        // For a verified user the avatar tap leaves the main page in place.
        assertTrue(center.page() is UserCenterFrag)
        center.tap(R.id.userMobile)
        // With no mobile the tap opens the bind page itself, not the step-one page opened for a
        // bound mobile in the other test.
        assertTrue(center.page() is BindMobileFrag)
    }

    @Test
    fun backPopsOnePageByDepthAndStartCenterPopsToTheMainPage() {
        val center = center()
        center.startSafety(); idle()
        center.startModifyPwd(); idle()
        center.goback(); idle()
        // The main page is itself a back-stack entry: main plus safety make two once
        // modify-password is popped.
        assertEquals(2, center.supportFragmentManager.backStackEntryCount)
        assertTrue(center.page() is AccountSafetyFrag)
        center.goback(); idle()
        assertTrue(center.page() is UserCenterFrag)
        assertEquals("用户中心", center.text(R.id.pluginCenterTitle))
        center.startGift(); idle()
        center.startMessage(); idle()
        // startCenter pops gift and message together, leaving only the main page's entry, and does
        // not finish the activity.
        center.startCenter(); idle()
        assertEquals(1, center.supportFragmentManager.backStackEntryCount)
        assertFalse(center.isFinishing)
    }

    @Test
    fun loadIndicatorShowsOnceForOverlappingRequestsAndDismissRemovesIt() {
        val center = center()
        // Two overlapping shows and one dismiss must leave no loading dialog, so the second show
        // cannot have added a second one.
        center.showLoadIndicator(); idle()
        center.showLoadIndicator(); idle()
        center.dismissLoadIndicator(); idle()
        assertTrue(center.supportFragmentManager.fragments.none { it is DialogLoading })
    }

    @Test
    fun switchAccountSignsOutClearsTheLoginAndClosesTheCenter() {
        val center = center()
        center.tap(R.id.switchAccount)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The dialog's second button confirms the sign-out.
        dialog.window!!.findViewById<View>(R.id.zc_dialog_btn2).performClick()
        // The sign-out request clears the server's token; idle(100) then lets the center's
        // follow-up steps run.
        waitFor("sign-out reaches the server") { server.token == null }
        idle(100)
        // The stored token and the in-memory user id are both cleared, and both the center and the
        // dialog are closed.
        assertEquals("", UserInfo.getToken(ConfigUtil.ins(game)))
        assertNull(UserInfo.getInstance().id)
        assertTrue(center.isFinishing)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun panelHasTwoPagesOfEightAndEachCellOpensItsDestination() {
        val center = center()
        // Sixteen cells in two pages of eight: page 0 holds eight enabled cells, page 1 two
        // enabled ones followed by six disabled.
        assertEquals(List(10) { true } + List(6) { false }, center.cells().map { it.isEnabled })
        val dots = center.findViewById<ViewGroup>(R.id.panelIndicators)
        // The current page's dot is the disabled one: on page 0 dot 0 is off, and setting
        // currentItem to 1 flips both.
        assertEquals(listOf(false, true), (0..1).map { dots.getChildAt(it).isEnabled })
        center.findViewById<ViewPager>(R.id.pager).currentItem = 1
        assertEquals(listOf(true, false), (0..1).map { dots.getChildAt(it).isEnabled })

        val pages = mapOf("小号管理" to ManageSubAccountFrag::class, "账号安全" to AccountSafetyFrag::class,
            "活动公告" to ActiveFrag::class, "消息" to MessageFrag::class, "礼包" to GiftFrag::class,
            "代金券" to CouponFrag::class, "推荐游戏" to RecommendFrag::class, "充值记录" to RechargeRecordFrag::class)
        // Each label must open its page; onBackPressed returns to the main page before the next
        // label is clicked.
        for ((label, page) in pages) {
            center.cell(label).performClick(); idle()
            assertEquals(label, page, center.page()!!::class)
            center.onBackPressed(); idle()
        }
        // Without the companion app installed the service cell asks with a dialog and starts
        // nothing.
        center.cell("联系客服").performClick()
        assertEquals("是否安装可盘APP联系客服", dialogMessage())
    }

    @Test
    fun badgesFollowTheCountsAndTheFirstShowFlags() {
        MyConstant.isFirstShowGiftRed = true
        MyConstant.isFirstShowCouponRed = true
        val center = center()
        // With both flags set the message, gift and coupon badges show, while the sub-account cell
        // shows none.
        assertEquals(listOf(true, true, true, false), center.badges("消息", "礼包", "代金券", "小号管理"))
        center.cell("礼包").performClick(); idle()
        // Opening the gift page clears its first-show flag, so its badge is off on return while
        // the other two keep theirs.
        center.onBackPressed(); idle()
        assertEquals(listOf(true, false, true), center.badges("消息", "礼包", "代金券"))

        MyConstant.isFirstShowGiftRed = true
        // The server now has no unread messages and no coupons; login() reloads those counts.
        server.messages.forEach { it.isRead = 1 }
        server.coupons.clear()
        login()
        // The coupon flag is still set because its page was never opened, yet its badge is off
        // with no coupons; the gift badge is back because its flag was set again.
        assertEquals(listOf(false, true, false), center().badges("消息", "礼包", "代金券"))
    }

    @Test
    fun serviceCellCopiesTheRoleAndContactPageOpensEachChannel() {
        GameRoleInfo.getInstance().role_id = "r-1"
        val center = center()
        install("com.ellelix.zcgame")
        // The role text is copied and a toast shown at once; the scheme is started later, which
        // idle(1000) lets pass.
        center.cell("联系客服").performClick(); idle(1000)
        // Reset only after the copy has taken the id, so later steps run without a role.
        GameRoleInfo.getInstance().role_id = null
        assertTrue(clip().endsWith("角色id：r-1"))
        assertEquals("角色已复制，正在唤起可盘APP...", ShadowToast.getTextOfLatestToast())
        assertEquals("kepansdk://intent/service?isfromsdk=1", started().dataString)

        center.startContactService(); idle()
        assertEquals(listOf("客服电话：400-800-1234", "微信公众号：zcgame_kefu", "客服QQ：800012345"),
            listOf(R.id.zc_contact_phone_text, R.id.zc_contact_wx_text, R.id.zc_contact_qq_text).map { center.text(it) })
        // The phone entry starts a tel: URI for the number shown on the page.
        center.tap(R.id.zc_contact_phone); idle(1000)
        assertEquals("tel:400-800-1234", started().dataString)
        center.tap(R.id.zc_contact_qq); idle(1000)
        assertEquals("mqq://im/chat?chat_type=crm&uin=800012345", started().dataString)
        // Without the messaging app's package installed the tap shows a toast and starts nothing.
        center.tap(R.id.zc_contact_wx)
        assertEquals("您未安装微信", ShadowToast.getTextOfLatestToast())
        install("com.tencent.mm")
        center.tap(R.id.zc_contact_wx); idle(1000)
        // Once that package is installed the account name is copied and the app is launched by its
        // package.
        assertEquals("zcgame_kefu", clip())
        assertEquals("com.tencent.mm", started().component!!.packageName)
        shadowOf(app).checkActivities(true) // no dialer: the tap opens nothing and does not crash
        // Robolectric now throws ActivityNotFoundException for an intent nothing resolves, so the
        // test passes only if the tap handles it.
        center.tap(R.id.zc_contact_phone); idle(1000)
    }

    @Test
    fun inviteDialogShowsTheQrCodeCopiesTheLinkAndShares() {
        val center = center()
        // Read before the dialog opens; the QR code, the copied link and both share texts are
        // compared with it.
        val url = UserInfo.getInstance().invite_url
        center.cell("邀请好友").performClick()
        val window = ShadowAlertDialog.getLatestAlertDialog().window!!
        val qr = (window.findViewById<ImageView>(R.id.zc_dialog_invite_qrcode).drawable as BitmapDrawable).bitmap
        // Copies every ARGB pixel row by row into one array, the layout RGBLuminanceSource takes.
        val px = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, px)))
        // PURE_BARCODE tells the reader the bitmap holds only the code, so it need not search a
        // larger image for it.
        assertEquals(url, QRCodeReader().decode(image, mapOf(DecodeHintType.PURE_BARCODE to true)).text)

        // The link button copies a text whose last line holds the URL.
        window.findViewById<View>(R.id.zc_dialog_invite_link).performClick()
        assertTrue(clip().endsWith("下载地址：$url"))
        // Each share button sends ACTION_SEND straight to its app's package, with text ending in
        // the URL.
        for ((id, pkg) in listOf(R.id.zc_dialog_invite_qq to "com.tencent.mobileqq", R.id.zc_dialog_invite_wx to "com.tencent.mm")) {
            window.findViewById<View>(id).performClick(); idle(1000)
            val share = started()
            assertEquals(listOf(pkg, Intent.ACTION_SEND), listOf(share.component!!.packageName, share.action))
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(url))
        }
    }

    @Test
    fun rebateEntryShowsOnlyForRebateType2AndOpensTheApp() {
        val center = center()
        // With the server's default rebate type the entry is visible.
        assertEquals(View.VISIBLE, center.findViewById<View>(R.id.center_rebate).visibility)
        center.tap(R.id.center_rebate)
        // Without the companion app the entry asks with a dialog.
        assertEquals("是否安装可盘APP申请返利", dialogMessage())
        install("com.ellelix.zcgame")
        // Once the app is installed the rebate scheme is started after a delay of up to a second.
        center.tap(R.id.center_rebate); idle(1000)
        assertEquals("kepansdk://intent/rebate?isfromsdk=1", started().dataString)

        // With rebate type 1, reloaded by login(), a new center hides the entry.
        server.rebateType = 1
        login()
        assertEquals(View.GONE, center().findViewById<View>(R.id.center_rebate).visibility)
    }
}
