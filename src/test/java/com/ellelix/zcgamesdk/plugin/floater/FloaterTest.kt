/*
 * Drives the floating ball the plugin adds to the window manager after login. Setup registers
 * PluginFloater with ZCProxy and reports a login, and each test then finds the ball and the hide
 * target in the shadow window manager's view list. Touches are dispatched straight to the ball,
 * the main looper is idled for posted work and animations, and accelerometer readings are sent to
 * the registered listeners. The tests check placement, edge snapping, the hide dialog, how a tap
 * is routed by login state, and whether the sensor listener follows pause, resume and logout.
 */
package com.ellelix.zcgamesdk.plugin.floater

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import com.ellelix.zcgamesdk.ZCEventReceiver
import com.ellelix.zcgamesdk.ZCProxy
import com.ellelix.zcgamesdk.model.SubAccount
import com.ellelix.zcgamesdk.plugin.PluginTestBase
import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.module.center.UserCenterActivity
import com.ellelix.zcgamesdk.plugin.util.DensityUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

class FloaterTest : PluginTestBase() {
    private lateinit var sensors: SensorManager
    /**
     * Added to the shadow SensorManager in showBall so the floater finds an accelerometer; flip
     * sends its readings through this same sensor.
     */
    private val accel: Sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)

    @Before
    fun showBall() {
        // Window frames follow gravity as on a device (the hide target sits at the bottom).
        System.setProperty("robolectric.windowManager.useRequestedSize", "true")
        sensors = game.getSystemService(SensorManager::class.java)
        shadowOf(sensors).addSensor(accel)
        // Starts with no receiver, so a tap without login takes the toast path; one test installs
        // its own receiver later.
        ZCProxy.zcsdkEventReceiver = null
        // What the sub-account choice after login does; the host shows the ball on its activity.
        ZCProxy.registerFloaterImpl(PluginFloater.newInstance())
        ZCProxy.loginSuccess()
        idle()
    }

    @After
    fun clearProperty() {
        // The size property is global to the JVM, so it is cleared to keep it from changing window
        // frames in later test classes.
        System.clearProperty("robolectric.windowManager.useRequestedSize")
    }

    /**
     * idleFor runs main-looper tasks that are due within ms. The default of 0 runs only tasks that
     * are already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun views() = Shadow.extract<ShadowWindowManagerImpl>(game.windowManager).views
    private fun ball() = views().firstOrNull { it is FloaterView }
    private fun target() = views().firstOrNull { it is FloaterHiddenView }
    private fun params() = ball()!!.layoutParams as WindowManager.LayoutParams
    /**
     * Builds the event with down time, event time and meta state all 0. The coordinates go to the
     * ball as given, and ball()!! fails the test if the ball is not shown.
     */
    private fun touch(action: Int, x: Int, y: Int) =
        ball()!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x.toFloat(), y.toFloat(), 0))
    /**
     * Only z varies, with x and y at 0. The default pair, −9.9 then 9.9, is the sequence that
     * toggles the ball.
     */
    private fun flip(vararg z: Float = floatArrayOf(-9.9f, 9.9f)) = z.forEach {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
            .setSensor(accel).setValues(floatArrayOf(0f, 0f, it)).build())
    }

    @Test
    fun ballIsShownAtLeftEdgeMidHeight() {
        val p = params()
        assertEquals(0, p.x)
        // y is pinned to half the screen height less 26.5 dp converted to pixels, and x to the
        // left edge.
        assertEquals(game.resources.displayMetrics.heightPixels / 2 - DensityUtil.dip2px(26.5f), p.y)
    }

    @Test
    fun dragFollowsFingerWithTargetAndSnapsToNearestEdge() {
        val (x0, y0) = params().x to params().y
        touch(MotionEvent.ACTION_DOWN, 10, y0 + 10)
        touch(MotionEvent.ACTION_MOVE, 260, y0 + 30)
        // The move is 250 px right and 20 px down from the press, and the layout params shift by
        // exactly that delta.
        assertEquals(x0 + 250, params().x)
        assertEquals(y0 + 20, params().y)
        assertTrue(target() != null)
        touch(MotionEvent.ACTION_UP, 260, y0 + 30)
        assertNull(target())
        // 300 ms lets the release animation finish. The ball then rests at the right edge, screen
        // width less 44 dp, because the drag ended nearer that side on the test screen.
        idle(300)
        assertEquals(game.resources.displayMetrics.widthPixels - DensityUtil.dip2px(44f), params().x)
        // A drag this long ends with no dialog and no activity start, unlike a tap.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertNull(shadowOf(game).nextStartedActivity)
    }

    @Test
    fun dropOnTargetOpensHideDialogWhoseConfirmHidesBall() {
        val w = game.resources.displayMetrics.widthPixels
        val h = game.resources.displayMetrics.heightPixels
        touch(MotionEvent.ACTION_DOWN, 10, params().y + 10)
        // The first move brings the ball over the target at bottom centre. The idle runs what that
        // posts, and the 1 px second move is what the target answers with its sdk_hide_2 image.
        touch(MotionEvent.ACTION_MOVE, w / 2, h - 60)
        idle()
        touch(MotionEvent.ACTION_MOVE, w / 2 + 1, h - 60)
        // The image sits two levels down, as the first child of the target's first child.
        val image = ((target() as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) as ImageView
        assertEquals(R.drawable.sdk_hide_2, shadowOf(image.drawable).createdFromResId)
        touch(MotionEvent.ACTION_UP, w / 2 + 1, h - 60)
        assertNull(target())
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // zc_dialog_floater_btnr is the confirm button. Clicking it dismisses the dialog and
        // removes the ball from the window manager.
        dialog.window!!.findViewById<View>(R.id.zc_dialog_floater_btnr).performClick()
        assertFalse(dialog.isShowing)
        assertNull(ball())
    }

    @Test
    fun tapOpensCenterWhenLoggedInElseLoginOrToast() {
        val y = params().y
        assertTrue("the press is handled", touch(MotionEvent.ACTION_DOWN, 10, y + 10))
        // A 4 px move in each direction still counts as a tap, so the release opens
        // UserCenterActivity.
        touch(MotionEvent.ACTION_MOVE, 14, y + 14)
        touch(MotionEvent.ACTION_UP, 14, y + 14)
        assertEquals(UserCenterActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)

        ZCProxy.clearLoginInfo(game)
        touch(MotionEvent.ACTION_DOWN, 10, params().y + 10)
        touch(MotionEvent.ACTION_UP, 10, params().y + 10)
        // With login info cleared and no receiver set, a tap only shows a toast asking to log in
        // first.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())

        ZCProxy.zcsdkEventReceiver = object : ZCEventReceiver {
            override fun onZCLoginSuccess(subAccount: SubAccount) {}
            override fun onZCPaySuccess() {}
            override fun onZCPayFailed(message: String) {}
            override fun onZCPayCancel() {}
        }
        touch(MotionEvent.ACTION_DOWN, 10, params().y + 10)
        touch(MotionEvent.ACTION_UP, 10, params().y + 10)
        // With a receiver present, the tap goes to ZCProxy's login path, seen as a ZCProxy log
        // line starting with startLogin, and starts no activity.
        assertTrue(ShadowLog.getLogsForTag("ZCProxy").any { it.msg.startsWith("startLogin") })
        assertNull(shadowOf(game).nextStartedActivity)
    }

    @Test
    fun flipTogglesBallAndSensorFollowsPauseResumeRemoved() {
        // The readings 9.9, −9.8 and 9.8 leave the ball shown, while each default −9.9 then 9.9
        // pair hides or restores it.
        flip(9.9f, -9.8f, 9.8f)
        assertTrue(ball() != null)
        flip()
        assertNull(ball())
        flip()
        assertTrue(ball() != null)
        // Pausing this instance removes the listener the setup ball registered, so the test
        // expects newInstance to hand back that same floater.
        val floater = PluginFloater.newInstance()
        floater.onPause()
        assertTrue(shadowOf(sensors).listeners.isEmpty())
        floater.onResume()
        assertEquals(1, shadowOf(sensors).listeners.size)
        // Logging out removes the ball and unregisters its sensor listener.
        ZCProxy.exitLogin(game)
        assertNull(ball())
        assertTrue(shadowOf(sensors).listeners.isEmpty())
    }
}
