/*
 * Robolectric tests for the account safety flows inside UserCenterActivity. Each test opens the
 * center, moves through it by tapping views, typing into fields and pressing back. It then checks
 * which fragment sits in zc_center_container, the title, field texts and the latest toast, and
 * what the test server holds afterwards: mobile, password, verified flag and SMS codes. All
 * helpers read the lateinit center, so open() or openSafety() has to run first. page() idles the
 * main looper on every call, so pending transactions and posted callbacks settle before each
 * check. sent() drains the mock web server's recorded requests to read a call's form body.
 */
package com.ellelix.zcgamesdk.plugin.safe

import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import com.ellelix.zcgamesdk.plugin.PluginTestBase
import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.module.center.UserCenterActivity
import com.ellelix.zcgamesdk.plugin.module.center.UserCenterFrag
import com.ellelix.zcgamesdk.plugin.module.center.safe.AccountSafetyFrag
import com.ellelix.zcgamesdk.plugin.module.center.safe.AuthFrag
import com.ellelix.zcgamesdk.plugin.module.center.safe.BindMobileFrag
import com.ellelix.zcgamesdk.plugin.module.center.safe.BindMobileStep1Frag
import com.ellelix.zcgamesdk.plugin.module.center.safe.ModifyPwdFrag
import com.ellelix.zcgamesdk.util.UserInfo
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.TimeUnit

class AccountSafetyTest : PluginTestBase() {
    /**
     * Set by open(); reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var center: UserCenterActivity

    private fun open(): UserCenterActivity {
        center = openCenter().get()
        waitFor("center") { page() is UserCenterFrag }
        return center
    }

    private fun page(): Fragment? {
        // Idling first lets a click's fragment transaction commit, so the container holds the page
        // it led to; the result is null when the container is empty.
        shadowOf(Looper.getMainLooper()).idle()
        return center.supportFragmentManager.findFragmentById(R.id.zc_center_container)
    }

    /**
     * Searches only the current page's view, and fails on a null page or view.
     */
    private fun v(id: Int): TextView = page()!!.view!!.findViewById(id)
    /**
     * Looks the id up in the whole activity window, then calls page() so the click's navigation
     * and toasts have happened before the next step; the result is the click's boolean.
     */
    private fun tap(id: Int) = center.findViewById<View>(id).performClick().also { page() }
    /**
     * Sets the text directly, without key events.
     */
    private fun type(id: Int, text: String) = v(id).setText(text)
    private fun title() = center.findViewById<TextView>(R.id.pluginCenterTitle).text.toString()
    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun openSafety() {
        open()
        // Finds the row label anywhere in the window, then climbs to the ancestor that is a direct
        // child of a RecyclerView and clicks that list item rather than the label. This assumes
        // such an ancestor exists.
        var cell: View = find(center.window.decorView, "账号安全")!!
        while (cell.parent !is android.support.v7.widget.RecyclerView) cell = cell.parent as View
        cell.performClick()
        assertTrue(page() is AccountSafetyFrag)
    }

    /**
     * Depth-first in child order, returning the first TextView with id R.id.label whose text
     * matches exactly.
     */
    private fun find(v: View, text: String): View? {
        if (v is TextView && v.id == R.id.label && v.text.toString() == text) return v
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The last request to [path] and its form fields. */
    private fun sent(path: String): Map<String, String> {
        // takeRequest with a zero timeout returns null once the queue is empty, so this loop
        // consumes every queued request and keeps the last one whose path starts with the prefix.
        // A later call therefore sees only newer requests.
        var found: RecordedRequest? = null
        while (true) {
            val r = server.mockWebServer.takeRequest(0, TimeUnit.MILLISECONDS) ?: break
            if (r.path.startsWith("/$path")) found = r
        }
        // Splits the form body on & and then on the first = only, URL-decoding each value; if
        // several fields share a key, the last one wins. If no request matched, found!! throws.
        return found!!.body.readUtf8().split("&").associate {
            val kv = it.split("=", limit = 2); kv[0] to java.net.URLDecoder.decode(kv[1], "UTF-8")
        }
    }

    @Test
    fun safetyPageShowsTheAccountAndItsRowsOpenTheirPages() {
        openSafety()
        assertEquals("账号安全", title())
        // The server's default number 13812345678 is shown with its first 3 and last 4 digits
        // kept.
        assertEquals("138****5678", v(R.id.mobile).text.toString())
        assertEquals("修改手机", v(R.id.mobile_action_text).text.toString())
        assertEquals("去认证", v(R.id.idNum).text.toString())
        tap(R.id.bindMobile); assertTrue(page() is BindMobileStep1Frag); center.onBackPressed()
        tap(R.id.alterPwd); assertTrue(page() is ModifyPwdFrag); center.onBackPressed()
        tap(R.id.auth); assertTrue(page() is AuthFrag); center.onBackPressed()
        // The page's own back view, not the activity's back press, returns to the center.
        page()!!.view!!.findViewById<View>(R.id.back).performClick()
        assertTrue(page() is UserCenterFrag)
    }

    @Test
    fun bindMobileSendsACodeAndBindsWithIt() {
        // An empty server mobile followed by login() makes the center treat the account as
        // unbound, so the mobile row goes straight to BindMobileFrag.
        server.mobile = ""
        login()
        open()
        tap(R.id.userMobile)
        assertTrue(page() is BindMobileFrag)
        assertEquals("当前账号：demo001", v(R.id.zc_fr_bind_text).text.toString())
        // A 10-digit number starting with 2 is rejected locally with a toast, before any code is
        // sent.
        type(R.id.zc_fr_bind_mobile, "2391234567")
        tap(R.id.zc_fr_bind_encrypt_btn)
        assertEquals("手机号错误", toast())
        type(R.id.zc_fr_bind_mobile, "13900001111")
        tap(R.id.zc_fr_bind_encrypt_btn)
        // Waits both for the server to have issued the code and for the button to start its
        // countdown, whose text ends in "s".
        waitFor("code sent") { server.lastSmsCode("13900001111") != null && v(R.id.zc_fr_bind_encrypt_btn).text.endsWith("s") }
        tap(R.id.zc_fr_bind_btn)
        assertEquals("验证码不能为空", toast())
        // Prefixing "x" makes the code wrong, so the server refuses it and the fragment stays
        // open.
        type(R.id.zc_fr_bind_encrypt, "x" + server.lastSmsCode("13900001111"))
        tap(R.id.zc_fr_bind_btn)
        waitFor("refused") { toast() == "验证码错误" }
        type(R.id.zc_fr_bind_encrypt, server.lastSmsCode("13900001111")!!)
        tap(R.id.zc_fr_bind_btn)
        waitFor("back on the center") { page() is UserCenterFrag }
        // A successful bind updates the server, the UserInfo singleton and the center's masked
        // label together.
        assertEquals("13900001111", server.mobile)
        assertEquals("13900001111", UserInfo.getInstance().mobile)
        assertEquals("手机号：139****1111", v(R.id.userMobile).text.toString())
    }

    @Test
    fun changeMobileVerifiesTheOldNumberThenMovesToTheNewOne() {
        open()
        tap(R.id.userMobile)
        // With a bound number, the row first opens step one, which verifies the old number.
        assertEquals("您的手机号：138****5678", v(R.id.zc_fr_step_1_mobile).text.toString())
        tap(R.id.zc_fr_step_1_encrypt_btn)
        waitFor("old code") { server.lastSmsCode("13812345678") != null }
        type(R.id.zc_fr_step_1_encrypt, server.lastSmsCode("13812345678")!!)
        tap(R.id.zc_fr_step_1_btn)
        waitFor("second step") { page() is BindMobileFrag }
        // Step two reuses BindMobileFrag under the second-step title.
        assertEquals("换绑手机第二步", title())
        type(R.id.zc_fr_bind_mobile, "13700002222")
        tap(R.id.zc_fr_bind_encrypt_btn)
        waitFor("new code") { server.lastSmsCode("13700002222") != null }
        type(R.id.zc_fr_bind_encrypt, server.lastSmsCode("13700002222")!!)
        tap(R.id.zc_fr_bind_btn)
        waitFor("back on the center") { page() is UserCenterFrag }
        assertEquals("13700002222", server.mobile)
        assertEquals("手机号：137****2222", v(R.id.userMobile).text.toString())
    }

    @Test
    fun modifyPwdRefusesEmptyFieldsAndAWrongOldPassword() {
        openSafety()
        tap(R.id.alterPwd)
        // Empty fields are refused in order (old, new, repeat), one toast per tap, before any
        // request goes out.
        tap(R.id.zc_modify_pwd_btn)
        assertEquals("请输入原密码", toast())
        // 654321 is not the server's password, so the server refuses; 123456 below is accepted,
        // and the server then stores the new one.
        type(R.id.zc_modify_pwd_old, "654321")
        tap(R.id.zc_modify_pwd_btn)
        assertEquals("请输入新密码", toast())
        type(R.id.zc_modify_pwd_new, "abcdef")
        tap(R.id.zc_modify_pwd_btn)
        assertEquals("请再次输入新密码", toast())
        type(R.id.zc_modify_pwd_repeat, "abcdef")
        tap(R.id.zc_modify_pwd_btn)
        waitFor("refused") { toast() == "原密码错误" }
        type(R.id.zc_modify_pwd_old, "123456")
        tap(R.id.zc_modify_pwd_btn)
        waitFor("back on the safety page") { page() is AccountSafetyFrag }
        assertEquals("abcdef", server.password)
    }

    @Test
    fun authVerifiesAndReopensMaskedAndReadOnly() {
        open()
        tap(R.id.userAvatar)
        assertTrue(page() is AuthFrag)
        tap(R.id.zc_auth_btn)
        assertEquals("真实姓名不能为空", toast())
        type(R.id.zc_auth_name, "张三丰")
        tap(R.id.zc_auth_btn)
        assertEquals("身份证号不能为空", toast())
        type(R.id.zc_auth_idcard, "11010119900307777X")
        tap(R.id.zc_auth_btn)
        waitFor("verified") { page() is UserCenterFrag }
        assertEquals(1, server.verified)
        assertEquals("已实名", v(R.id.haveIdentity).text.toString())
        // Reopening after verification shows the stored identity masked: the name keeps its first
        // character, and the 18-character id keeps 6 leading and 4 trailing characters with 8
        // stars between. The id field cannot be focused and the button is gone.
        center.startAuth()
        page()
        assertEquals("张**", v(R.id.zc_auth_name).text.toString())
        assertEquals("110101********777X", v(R.id.zc_auth_idcard).text.toString())
        assertFalse(v(R.id.zc_auth_idcard).isFocusable)
        assertEquals(View.GONE, v(R.id.zc_auth_btn).visibility)
    }

    @Test
    fun codeButtonCountsDownSixtySecondsThenComesBack() {
        open()
        center.startBindMobile()
        page()
        type(R.id.zc_fr_bind_mobile, "13900001111")
        tap(R.id.zc_fr_bind_encrypt_btn)
        val btn = v(R.id.zc_fr_bind_encrypt_btn)
        // Right after the tap the button shows 60 seconds and is disabled.
        waitFor("countdown") { btn.text == "重新获取 60s" }
        assertFalse(btn.isEnabled)
        // Advancing 59 seconds leaves 60 - 59 = 1, so the countdown moves one step per second; one
        // more second restores the plain label and enables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertEquals("重新获取 1s", btn.text.toString())
        assertFalse(btn.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("重新获取", btn.text.toString())
        assertTrue(btn.isEnabled)
    }

    @Test
    fun modeOneBindsWithTypeOneOOneAndModeTwoChangesWithTheTokenAndTypeOneOFour() {
        open()
        // Round 1 opens binding with startBindMobile and round 2 opens changing with a token.
        // Because sent() drains the queue, round 2 reads only its own requests.
        for ((mode, path) in listOf(1 to "user/bind_mobile", 2 to "user/change_mobile")) {
            if (mode == 1) center.startBindMobile() else center.startChargeMobile("tok-2")
            page()
            type(R.id.zc_fr_bind_mobile, "13900001111")
            tap(R.id.zc_fr_bind_encrypt_btn)
            waitFor("code") { v(R.id.zc_fr_bind_encrypt_btn).text.endsWith("s") }
            // The SMS type tells the server which flow the code is for: 101 for binding, 104 for
            // changing.
            assertEquals(if (mode == 1) "101" else "104", sent("auth/send_sms")["type"])
            type(R.id.zc_fr_bind_encrypt, "000000")
            tap(R.id.zc_fr_bind_btn)
            // The bind button becomes enabled again once the answer to the wrong code has arrived.
            waitFor("answer") { v(R.id.zc_fr_bind_btn).isEnabled }
            // Only the change request carries the token given to startChargeMobile.
            assertEquals(if (mode == 1) null else "tok-2", sent(path)["token"])
            center.onBackPressed()
        }
        // After both rounds, the latest toast is the one asking to verify the original number
        // first.
        assertEquals("请先验证原手机号", toast())
    }

    @Test
    fun safetyPageMasksOnlyABoundMobileAndSendsAnUnboundOneToBinding() {
        // The account is unbound and already verified, so the safety rows show bind prompts and
        // the verified label, and the mobile row skips step one.
        server.mobile = ""
        server.verified = 1
        login()
        openSafety()
        assertEquals("去绑定", v(R.id.mobile).text.toString())
        assertEquals("绑定手机", v(R.id.mobile_action_text).text.toString())
        assertEquals("已认证", v(R.id.idNum).text.toString())
        tap(R.id.bindMobile)
        assertTrue(page() is BindMobileFrag)
    }
}
