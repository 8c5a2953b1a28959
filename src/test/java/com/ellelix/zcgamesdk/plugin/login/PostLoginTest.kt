/*
 * Walks the screens that follow a login against the SDK test server: real-name verification, phone
 * binding, the sub-account choice, the daily notice and the privacy page. Activities are built and
 * resumed with Robolectric, and next() pops the activity the application was last asked to start.
 * waitFor polls until the server or UserInfo reflects a finished network call. pick ties the flow
 * together: it records login events, taps a sub-account, waits until the notice request is
 * answered and returns the announcement intent, if any. Signed page loads are checked by
 * recomputing the MD5 header signature.
 */
package com.ellelix.zcgamesdk.plugin.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import com.ellelix.zcgamesdk.ZCEventReceiver
import com.ellelix.zcgamesdk.ZCProxy
import com.ellelix.zcgamesdk.model.SubAccount
import com.ellelix.zcgamesdk.plugin.PluginTestBase
import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.ZCAddSubaccountActivity
import com.ellelix.zcgamesdk.plugin.ZCAnnounceActivity
import com.ellelix.zcgamesdk.plugin.ZCPrivacyActivity
import com.ellelix.zcgamesdk.plugin.ZCSwitchSubaccountActivity
import com.ellelix.zcgamesdk.plugin.api.PluginApi
import com.ellelix.zcgamesdk.plugin.floater.FloaterView
import com.ellelix.zcgamesdk.plugin.model.AnnounceBean
import com.ellelix.zcgamesdk.plugin.module.login.ZCLoginAuthActivity
import com.ellelix.zcgamesdk.plugin.module.login.ZCLoginBindActivity
import com.ellelix.zcgamesdk.plugin.util.AndroidtoJs
import com.ellelix.zcgamesdk.util.ConfigUtil
import com.ellelix.zcgamesdk.util.SPUtil
import com.ellelix.zcgamesdk.util.UserInfo
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.security.MessageDigest
import java.time.Duration
import java.util.concurrent.TimeUnit

class PostLoginTest : PluginTestBase() {

    /**
     * Holds each SubAccount delivered to pick's receiver. Tests that read events.single() rely on
     * exactly one login event per pick.
     */
    private val events = ArrayList<SubAccount>()

    /**
     * nextStartedActivity pops the intent, so each call sees the next start, or null when none is
     * left.
     */
    private fun next(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * setup() takes the activity through create, start, resume and visible, so views exist and
     * click listeners are attached when it returns.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent().setClassName(game, cls.name)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    private fun click(a: Activity, id: Int) = a.findViewById<TextView>(id).performClick()

    private fun dialogClick(id: Int) = ShadowAlertDialog.getLatestAlertDialog().window!!.findViewById<TextView>(id).performClick()

    /**
     * The receiver is static on ZCProxy, so it is cleared after each test to keep it from adding
     * to this test's list later.
     */
    @After
    fun forgetReceiver() { ZCProxy.zcsdkEventReceiver = null }

    /** Picks the sub-account at [position] on a new choice screen; returns the announcement intent or null. */
    private fun pick(position: Int): Intent? {
        ZCProxy.zcsdkEventReceiver = object : ZCEventReceiver {
            override fun onZCLoginSuccess(subAccount: SubAccount) { events.add(subAccount) }
            override fun onZCPaySuccess() {}
            override fun onZCPayFailed(message: String?) {}
            override fun onZCPayCancel() {}
        }
        val screen = start(ZCSwitchSubaccountActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.zc_switch_subaccount_recycler)
        // Under Robolectric the RecyclerView has no children until it is measured and laid out.
        // 1000×1000 is large enough to create the rows that are clicked.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.getChildAt(position).findViewById<View>(R.id.zc_adapter_switch_subaccout_layout).performClick()
        assertTrue(screen.isFinishing)
        // Drains recorded requests until one starts with /game/notice. takeRequest returns null
        // after 5 seconds, and the !! then fails the test instead of looping forever.
        while (!server.mockWebServer.takeRequest(5, TimeUnit.SECONDS)!!.path.startsWith("/game/notice")) Unit
        // The notice answer arrives on OkHttp's dispatcher. Waiting until no calls are running and
        // then idling the main looper lets the answer's callback post the announcement start
        // before next() reads it.
        waitFor("notice answered") { (PluginApi.retrofit.callFactory() as OkHttpClient).dispatcher().runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
        return next()
    }

    @Test
    fun realNameScreenChecksFieldsVerifiesAndGoesOn() {
        val auth = start(ZCLoginAuthActivity::class.java)
        assertEquals("稍后认证", auth.findViewById<TextView>(R.id.zc_login_auth_back).text)
        // Fields are checked in order: an empty name is refused first, then an empty ID number,
        // and only with both filled does the request go out.
        click(auth, R.id.zc_login_auth_confirm)
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast())
        auth.findViewById<TextView>(R.id.zc_login_realname).text = "张三"
        click(auth, R.id.zc_login_auth_confirm)
        assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast())
        auth.findViewById<TextView>(R.id.zc_login_idcard).text = "110105199003071234"
        click(auth, R.id.zc_login_auth_confirm)
        // Verification goes over the network, hence the wait. The server's verified count then has
        // to be exactly 1, and the ID number is kept in UserInfo.
        waitFor("verified") { UserInfo.getInstance().is_verify_realname == 1 }
        assertEquals(1, server.verified)
        assertEquals("110105199003071234", UserInfo.getInstance().idcard)
        assertEquals(ZCSwitchSubaccountActivity::class.java.name, next()!!.component!!.className)
    }

    @Test
    fun verifyModel3QuitsTheGame() {
        // The model is set before login() so the new session carries it. The back button then
        // reads "quit game", and the dialog's btn1 finishes both the auth screen and the game
        // without starting anything.
        server.verifyRealnameModel = 3
        login()
        val auth = start(ZCLoginAuthActivity::class.java)
        assertEquals("退出游戏", auth.findViewById<TextView>(R.id.zc_login_auth_back).text)
        click(auth, R.id.zc_login_auth_back)
        dialogClick(R.id.zc_dialog_btn1)
        assertTrue(auth.isFinishing)
        assertTrue(game.isFinishing)
        assertNull(next())
    }

    @Test
    fun nextScreenIsBindOnlyOnTheSecondLoginWithoutMobile() {
        // Each row is login count, mobile, expected next screen. Only a count of 2 with no mobile
        // leads to binding; a first login, or a bound mobile, goes straight to the sub-account
        // choice.
        for ((logins, mobile, expected) in listOf(
            Triple(1, "", ZCSwitchSubaccountActivity::class.java), Triple(2, "", ZCLoginBindActivity::class.java),
            Triple(2, "13812345678", ZCSwitchSubaccountActivity::class.java))) {
            // The count lives under login_num_ plus the username in zcsdk_sp. commit writes it
            // synchronously, so the screen built next reads the new value.
            game.getSharedPreferences("zcsdk_sp", Context.MODE_PRIVATE).edit().putInt("login_num_" + UserInfo.getInstance().username, logins).commit()
            UserInfo.getInstance().mobile = mobile
            click(start(ZCLoginAuthActivity::class.java), R.id.zc_login_auth_back)
            // The message, such as "2/", names the failing row.
            assertEquals("$logins/$mobile", expected.name, next()!!.component!!.className)
        }
    }

    @Test
    fun bindScreenSendsCodeCountsDownAndBinds() {
        val bind = start(ZCLoginBindActivity::class.java)
        val codeBtn = bind.findViewById<TextView>(R.id.zc_login_bind_encrypt_btn)
        bind.findViewById<TextView>(R.id.zc_login_bind_mobile).text = "1381234"
        codeBtn.performClick()
        // A 7-digit number is refused with a toast before any code request is sent.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        bind.findViewById<TextView>(R.id.zc_login_bind_mobile).text = "13900001111"
        codeBtn.performClick()
        // Waits both for the server to hold a code for the number and for the button to show the
        // 60 s countdown. The button stays disabled while it counts.
        waitFor("code sent") { server.lastSmsCode("13900001111") != null && codeBtn.text.endsWith("60s") }
        assertFalse(codeBtn.isEnabled)
        // 61 seconds of looper time run the countdown out, so the button shows its retry text and
        // is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("重新获取", codeBtn.text)
        assertTrue(codeBtn.isEnabled)
        bind.findViewById<TextView>(R.id.zc_login_bind_encrypt).text = server.lastSmsCode("13900001111")
        click(bind, R.id.zc_login_bind_confirm)
        // The code the server generated is typed in and confirmed. The bind finishes once UserInfo
        // holds the new mobile, and the server records the same number.
        waitFor("bound") { UserInfo.getInstance().mobile == "13900001111" }
        assertEquals("13900001111", server.mobile)
        assertEquals(ZCSwitchSubaccountActivity::class.java.name, next()!!.component!!.className)
        // Leaving the bind screen by its back button still moves on to the sub-account choice.
        click(start(ZCLoginBindActivity::class.java), R.id.zc_login_bind_back)
        assertEquals(ZCSwitchSubaccountActivity::class.java.name, next()!!.component!!.className)
    }

    @Test
    fun pickingASubAccountLogsInAndShowsTheNotice() {
        UserInfo.getInstance().idcard = "11010519900307123X"
        UserInfo.getInstance().is_verify_realname = 1
        // Even with the floater implementation set to null, the pick is expected to put a
        // FloaterView on the window manager.
        ZCProxy.registerFloaterImpl(null)
        // Position 1 is the second row, whose id 20002 the server, UserInfo's first account and
        // the SubAccount singleton all report afterwards.
        val intent = pick(1)!!
        assertEquals("20002", server.currentAccountId)
        assertEquals("20002", UserInfo.getInstance().accounts[0].id)
        assertEquals("20002", SubAccount.getInstance().id)
        // For an 18-digit ID the birthday is the eight digits after the first six, here 19900307,
        // and a verified flag of 1 makes the account authenticated.
        assertEquals("19900307", events.single().birthday)
        assertTrue(events.single().isAuthenticated)
        val views = Shadow.extract<ShadowWindowManagerImpl>(game.windowManager).views
        assertTrue(views.any { it is FloaterView })
        assertEquals(ZCAnnounceActivity::class.java.name, intent.component!!.className)
        assertEquals("开服公告", (intent.getSerializableExtra("announceBean") as AnnounceBean).title)
    }

    @Test
    fun birthdayComesFrom15Or18DigitIdOnly() {
        // A 15-digit ID gives its six birth digits after the first six, with 19 prefixed: 800101
        // becomes 19800101. An empty ID gives an empty birthday.
        for ((id, birthday) in listOf("110105800101123" to "19800101", "" to "")) {
            events.clear()
            UserInfo.getInstance().idcard = id
            // With the verified flag at 0 the event is never authenticated, whatever the ID.
            UserInfo.getInstance().is_verify_realname = 0
            pick(0)
            assertEquals(birthday, events.single().birthday)
            assertFalse(events.single().isAuthenticated)
        }
    }

    @Test
    fun noticeShowsOnceADay() {
        // The stored time is in seconds. A value 86400 s old lets the notice open again, and a
        // value of now suppresses it.
        SPUtil.setAnnounceTime(game, (System.currentTimeMillis() / 1000 - 86400).toString())
        assertTrue(pick(0) != null)
        SPUtil.setAnnounceTime(game, (System.currentTimeMillis() / 1000).toString())
        assertNull(pick(0))
    }

    @Test
    fun addAndSwitchAccountFromTheChoiceScreen() {
        val screen = start(ZCSwitchSubaccountActivity::class.java)
        assertEquals("欢迎你，演示玩家", screen.findViewById<TextView>(R.id.zc_switch_subaccount_nickname).text)
        // The greeting and the sub-account names come from the test server's login data.
        assertEquals(listOf("小号1", "小号2"), texts(screen.window.decorView, R.id.zc_adapter_switch_subaccout_name))
        click(screen, R.id.zc_switch_subaccount_add)
        assertEquals(ZCAddSubaccountActivity::class.java.name, next()!!.component!!.className)
        click(screen, R.id.zc_switch_subaccount_switchbtn)
        // The switch button asks for confirmation, and btn2 signs out: the server drops its token,
        // and after 500 ms of looper time the screen has finished.
        dialogClick(R.id.zc_dialog_btn2)
        waitFor("signed out") { server.token == null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(screen.isFinishing)
        // Signing out leaves an empty local token and a null username.
        assertEquals("", UserInfo.getToken(ConfigUtil.ins(game)))
        assertNull(UserInfo.getInstance().username)
        // Padding the account list to 10 makes a new choice screen disable its add button.
        while (UserInfo.getInstance().accounts.size < 10) UserInfo.getInstance().accounts.add(SubAccount())
        assertFalse(start(ZCSwitchSubaccountActivity::class.java).findViewById<TextView>(R.id.zc_switch_subaccount_add).isEnabled)
    }

    /**
     * The signature is the upper-case hex MD5 of "APPID=…&NONCE=…&TIMESTAMP=…" with GAME_KEY
     * appended directly, with no separator. APPID must equal GAME_ID and AUTHORIZATION the
     * server's current token.
     */
    private fun assertSigned(h: Map<String, String>) {
        val text = "APPID=${h["APPID"]}&NONCE=${h["NONCE"]}&TIMESTAMP=${h["TIMESTAMP"]}$GAME_KEY"
        val md5 = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02X".format(it) }
        assertEquals(GAME_ID, h["APPID"])
        assertEquals(md5, h["SIGNATURE"])
        assertEquals(server.token, h["AUTHORIZATION"])
    }

    @Test
    fun noticePageIsSignedOpensLinksAndCanBeSkippedToday() {
        // The intent from pick carries the announceBean extra the activity reads, so it is passed
        // in rather than a bare intent.
        val notice = start(ZCAnnounceActivity::class.java, pick(0)!!)
        val view = notice.findViewById<WebView>(R.id.zc_announce_webview)
        val web = shadowOf(view)
        assertEquals(server.baseUrl() + "notice/1", web.lastLoadedUrl)
        assertSigned(web.lastAdditionalHttpHeaders)
        val nonce = web.lastAdditionalHttpHeaders["NONCE"]
        // Links under the server's base URL load in place with fresh signed headers, and the nonce
        // differs from the previous load.
        web.webViewClient.shouldOverrideUrlLoading(view, server.baseUrl() + "notice/2")
        assertEquals(server.baseUrl() + "notice/2", web.lastLoadedUrl)
        assertSigned(web.lastAdditionalHttpHeaders)
        assertNotEquals(nonce, web.lastAdditionalHttpHeaders["NONCE"])
        // A link to another host also loads in place, but with no extra headers.
        web.webViewClient.shouldOverrideUrlLoading(view, "http://other.example/x")
        assertEquals("http://other.example/x", web.lastLoadedUrl)
        assertNull(web.lastAdditionalHttpHeaders)
        val tel = Intent(Intent.ACTION_VIEW, Uri.parse("tel:4008001234"))
        shadowOf(notice.packageManager).addResolveInfoForIntent(tel,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "dialer"; name = "dialer.Call" } })
        // A tel: link is handed to an outside activity. A resolve info is registered first so that
        // the intent resolves.
        web.webViewClient.shouldOverrideUrlLoading(view, "tel:4008001234")
        assertEquals(tel.data, next()!!.data)
        // Closing by this box skips the notice for the rest of the day. The next pick then starts
        // no announcement, and a directly started notice finishes at once.
        notice.findViewById<View>(R.id.zc_announce_box_layout).performClick()
        assertTrue(notice.isFinishing)
        assertNull(pick(0))
        assertTrue(start(ZCAnnounceActivity::class.java).isFinishing)
    }

    @Test
    fun privacyPageIsSignedWithBridgeAndDownloads() {
        val privacy = start(ZCPrivacyActivity::class.java)
        val web = shadowOf(privacy.findViewById<WebView>(R.id.zc_privacy_webview))
        assertEquals(server.baseUrl() + "agreement", web.lastLoadedUrl)
        assertSigned(web.lastAdditionalHttpHeaders)
        // The page gets an AndroidtoJs bridge under the JavaScript name zennotro, and mixed
        // content is refused.
        assertTrue(web.getJavascriptInterface("zennotro") is AndroidtoJs)
        val view = privacy.findViewById<WebView>(R.id.zc_privacy_webview)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.settings.mixedContentMode)
        // Unlike the notice page, a link to another host is not loaded; the last URL stays the
        // agreement.
        web.webViewClient.shouldOverrideUrlLoading(view, "http://other.example/x")
        assertEquals(server.baseUrl() + "agreement", web.lastLoadedUrl)
        // A download is handed to an outside activity with the download URL as its data.
        web.downloadListener.onDownloadStart(server.baseUrl() + "download", "", "", "application/octet-stream", 1)
        assertEquals(server.baseUrl() + "download", next()!!.dataString)
        click(privacy, R.id.zc_privacy_btn)
        assertTrue(privacy.isFinishing)
    }
}
