package com.ellelix.zcgamesdk.plugin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ellelix.zcgamesdk.ZCProxy
import com.ellelix.zcgamesdk.model.ConfigBean
import com.ellelix.zcgamesdk.plugin.api.PluginApi
import com.ellelix.zcgamesdk.plugin.api.repository.LoginRepository
import com.ellelix.zcgamesdk.plugin.floater.PluginFloater
import com.ellelix.zcgamesdk.plugin.module.center.UserCenterActivity
import com.ellelix.zcgamesdk.plugin.widget.DialogLoading
import com.ellelix.zcgamesdk.server.SdkServer
import com.ellelix.zcgamesdk.util.ConfigUtil
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.ServerSocket

/**
 * Each test gets a fresh server stand-in on the port PluginApi was pointed at, the game's settings
 * on ZCProxy, a game activity, and a logged-in user as the host's login leaves it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class PluginTestBase {
    lateinit var server: SdkServer
    lateinit var game: Activity

    companion object {
        const val GAME_ID = "1001"
        const val GAME_KEY = "test-game-key"
        /** PluginApi reads its URL once, so every test's server binds the same port. */
        private val port: Int by lazy {
            val port = ServerSocket(0).use { it.localPort }
            System.setProperty("zcsdk.api.url", "http://127.0.0.1:$port/")
            port
        }
    }

    @Before
    fun startServer() {
        server = SdkServer(GAME_ID, GAME_KEY)
        server.start(port)
        ZCProxy.mGameId = GAME_ID
        ZCProxy.mGameKey = GAME_KEY
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        ZCProxy.activity = game
        Util.getActivityList().clear()
        LoginRepository.dialogLoading = DialogLoading()
        login()
    }

    @After
    fun stopServer() {
        PluginFloater.newInstance().removed()
        server.shutdown()
    }

    /** What the host does at start and after its login: config, token, user info. */
    fun login() {
        PluginApi.context = RuntimeEnvironment.getApplication()
        UserInfo.setToken(ConfigUtil.ins(game), server.token)
        ConfigBean.setInstance(PluginApi.service().config().execute().body())
        UserInfo.getInstance().setUserinfo(PluginApi.service().getUserinfo().execute().body())
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    fun waitFor(what: String = "condition", millis: Long = 5000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** The user center as the floating ball opens it. */
    fun openCenter(): ActivityController<UserCenterActivity> {
        val intent = Intent().setClassName(game, UserCenterActivity::class.java.name)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return Robolectric.buildActivity(UserCenterActivity::class.java, intent).setup()
    }

    fun texts(root: View, id: Int): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.id == id && v is TextView) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }
}
