/*
 * Checks the plug-in's API client against the test server: request signing and headers, how error
 * bodies and timeouts reach callbacks and toasts, what expired-login and account-conflict answers
 * do, and the loading dialog's life around a call. Requests are read back from the mock server's
 * queue. Callbacks arrive on the main looper, which waitFor runs until each expected outcome
 * appears.
 */
package com.ellelix.zcgamesdk.plugin.api

import android.os.Looper
import com.ellelix.zcgamesdk.plugin.PluginTestBase
import com.ellelix.zcgamesdk.plugin.api.repository.LoginRepository
import com.ellelix.zcgamesdk.plugin.minterface.ResultCallBack
import com.ellelix.zcgamesdk.util.ConfigUtil
import com.ellelix.zcgamesdk.util.UserInfo
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.security.MessageDigest
import java.util.TreeMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class PluginApiTest : PluginTestBase() {

    /**
     * Drains every request queued so far without waiting and returns the last one whose path
     * starts with the given prefix; with no match it throws, failing the test.
     */
    private fun take(path: String): RecordedRequest {
        var found: RecordedRequest? = null
        while (true) {
            val r = server.mockWebServer.takeRequest(0, TimeUnit.MILLISECONDS) ?: break
            if (r.path.startsWith("/$path")) found = r
        }
        return found!!
    }

    /**
     * Rebuilds the signature the client should send. The form or query params and the APPID, NONCE
     * and TIMESTAMP headers are sorted by key, joined as key=value with &, followed by the game
     * key, then hashed with MD5 into upper-case hex. Upper-case keys sort before lower-case ones,
     * so the GET case signs "APPID=1001&NONCE=…&TIMESTAMP=…&limit=20&offset=20test-game-key".
     */
    private fun expectedSign(params: Map<String, String>, r: RecordedRequest): String {
        val all = TreeMap(params)
        for (h in listOf("APPID", "NONCE", "TIMESTAMP")) all[h] = r.getHeader(h)
        val text = all.entries.joinToString("&") { "${it.key}=${it.value}" } + GAME_KEY
        return MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02X".format(it) }
    }

    /**
     * Makes the server accept requests and never answer, so calls stay pending until they are
     * cancelled or time out.
     */
    private fun silence() {
        server.mockWebServer.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)
        })
    }

    @Test
    fun getIsSignedOverItsQueryWithTokenAndDeviceHeaders() {
        assertTrue(PluginApi.service().getActive(20, 20).execute().isSuccessful)
        val r = take("game/activity")
        assertEquals(expectedSign(mapOf("offset" to "20", "limit" to "20"), r), r.getHeader("SIGN"))
        assertEquals(GAME_ID, r.getHeader("APPID"))
        assertEquals(server.token, r.getHeader("Authorization"))
        for (h in listOf("NONCE", "TIMESTAMP", "NETWORK", "SCREEN", "CHANNEL", "VERSION", "APPNAME")) {
            assertFalse(h, r.getHeader(h).isNullOrEmpty())
        }
        // The IMEI header must be present and empty, unlike the other device headers checked
        // above.
        assertEquals("", r.getHeader("IMEI"))
    }

    @Test
    fun postIsSignedOverItsFormFields() {
        assertTrue(PluginApi.service().modifySubaccount("20001", "新名字").execute().isSuccessful)
        val r = take("user/modify_account")
        assertEquals(expectedSign(mapOf("account_id" to "20001", "name" to "新名字"), r), r.getHeader("SIGN"))
    }

    @Test
    fun errorBodyReachesTheErrorCallbackAndToast() {
        var failure: String? = null
        LoginRepository.anyCallbackNeedError(PluginApi.service().modifyPwd("wrong", "1234567", "1234567"),
            object : ResultCallBack<Any>() {
                override fun onFailure(msg: String?) { failure = msg }
            })
        // The test server refuses the old password "wrong"; its message must reach both onFailure
        // and the latest toast unchanged.
        waitFor("error") { failure != null }
        assertEquals("原密码错误", failure)
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun errorBodyOfAnEmptyListIsASuccessAndAnyOtherBodyAnError() {
        var body = "[]"
        // The dispatcher reads body on each request, so changing the variable below changes the
        // next answer without a new dispatcher.
        server.mockWebServer.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(500).setBody(body)
        })
        var outcome: String? = null
        val callback = object : ResultCallBack<UserInfo>() {
            override fun onSuccess(response: UserInfo?) { outcome = "success" }
            override fun onFailure(msg: String?) { outcome = msg }
        }
        LoginRepository.anyCallbackNeedError(PluginApi.service().getUserinfo(), callback)
        waitFor("empty list") { outcome != null }
        // A 500 whose body is "[]" still counts as success; an HTML body with the same status
        // gives the generic network-failure message.
        assertEquals("success", outcome)
        body = "<html>busy</html>"
        outcome = null
        LoginRepository.anyCallbackNeedError(PluginApi.service().getUserinfo(), callback)
        waitFor("error") { outcome != null }
        assertEquals("网络连接失败，请稍后重试。", outcome)
    }

    @Test
    fun timeoutGetsItsOwnMessage() {
        silence()
        var failure: String? = null
        LoginRepository.anyCallbackNeedError(PluginApi.service().getUserinfo(), object : ResultCallBack<UserInfo>() {
            override fun onFailure(msg: String?) { failure = msg }
        })
        // The wait is longer than the default five seconds because the client must reach its own
        // timeout first.
        waitFor("timeout", 20000) { failure != null }
        assertEquals("网络连接超时，请稍后重试。", failure)
    }

    @Test
    fun expiredLoginClosesEveryScreenAndClearsTheLogin() {
        val center = openCenter().get()
        server.token = "expired"
        // A null callback is passed; the expired-token handling must still finish open screens and
        // clear the stored token and user id.
        LoginRepository.anyCallback(PluginApi.service().getUserinfo(), null)
        waitFor("center closed") { center.isFinishing }
        assertEquals("", UserInfo.getToken(ConfigUtil.ins(game)))
        assertNull(UserInfo.getInstance().id)
    }

    @Test
    fun conflictExitsTheLoginAndShowsTheDialog() {
        server.accountConflict = true
        LoginRepository.anyCallback(PluginApi.service().getUserinfo(), null)
        // The conflict is shown as an alert dialog, and the stored token is cleared as well.
        waitFor("conflict dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("", UserInfo.getToken(ConfigUtil.ins(game)))
    }

    @Test
    fun loadingDialogShowsWhileACallRunsAndCancellingItCancelsTheCall() {
        val center = openCenter().get()
        val loading = LoginRepository.dialogLoading
        var fast = false
        LoginRepository.anyCallback(center, PluginApi.service().getUserinfo(), object : ResultCallBack<UserInfo>() {
            override fun onComplete() { fast = true }
        })
        waitFor("fast answer") { fast }
        // Idling again lets the dialog's pending fragment transaction run, so a call answered
        // quickly leaves no dialog added.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(loading.isAdded)

        val answer = CountDownLatch(1)
        val real = server.dispatcher
        server.mockWebServer.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Blocks the server thread, not the main looper, until the latch opens, then
                // answers as the normal dispatcher would; the dialog must be visible in the
                // meantime.
                answer.await()
                return real.dispatch(request)
            }
        })
        var done = false
        LoginRepository.anyCallback(center, PluginApi.service().getUserinfo(), object : ResultCallBack<UserInfo>() {
            override fun onComplete() { done = true }
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(loading.isVisible)
        answer.countDown()
        waitFor("answer") { done }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(loading.isAdded)

        silence()
        val call = PluginApi.service().getUserinfo()
        LoginRepository.anyCallback(center, call, object : ResultCallBack<UserInfo>() {})
        shadowOf(Looper.getMainLooper()).idle()
        // Cancelling the dialog, as the back key would, must cancel the pending call, which after
        // silence() would otherwise never finish.
        loading.dialog!!.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(call.isCanceled)
    }
}
