/*
 * Robolectric tests for the recharge record screen and its consume list fragment. The first test
 * builds ZCRechargeRecordActivity and waits until both pager pages have listed amounts. It then
 * moves the ViewPager with a synthetic swipe and with tab taps, and after each move checks that
 * the current page, the tab text colours and the indicator bars agree. Finally it checks that the
 * back view finishes the activity. The second test hosts a ZCConsumeFragment alone in a plain
 * FragmentActivity and counts its list items.
 */
package com.ellelix.zcgamesdk.plugin.record

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.ellelix.zcgamesdk.plugin.PluginTestBase
import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.module.record.ZCConsumeFragment
import com.ellelix.zcgamesdk.plugin.module.record.ZCRechargeRecordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class RechargeRecordActivityTest : PluginTestBase() {

    @Test
    fun pagesShowConsumeAndIncomeRecordsTabsFollowSwipesAndTapsAndBackCloses() {
        val a = Robolectric.buildActivity(ZCRechargeRecordActivity::class.java, Intent(game, ZCRechargeRecordActivity::class.java))
            .setup().get()
        // Runs the work that setup posted to the main looper, so the views and fragments exist
        // before they are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val pager = a.findViewById<ViewPager>(R.id.zc_recharge_record_viewpager)
        val consume = a.findViewById<TextView>(R.id.zc_recharge_record_consume_text)
        val recharge = a.findViewById<TextView>(R.id.zc_recharge_record_recharge_text)
        val consumeBar = a.findViewById<View>(R.id.zc_recharge_record_consume_indicator)
        val rechargeBar = a.findViewById<View>(R.id.zc_recharge_record_recharge_indicator)
        assertEquals(2, pager.adapter!!.count)
        // Takes the views of the first two fragments in manager order as the consume page and the
        // income page; fewer than two fragments, or one without a view yet, fails here.
        val (out, inc) = a.supportFragmentManager.fragments.map { it.view!! }
        // Both lists load after creation, so the test waits until each page shows at least one
        // amount before reading them.
        waitFor("records") { texts(out, R.id.zc_adapter_consume_amount).isNotEmpty() && texts(inc, R.id.zc_adapter_consume_amount).isNotEmpty() }
        // Consume amounts carry a minus sign and income amounts a plus, both with two decimals.
        assertEquals("-72.00", texts(out, R.id.zc_adapter_consume_amount)[0])
        assertEquals("+120.00", texts(inc, R.id.zc_adapter_consume_amount)[0])

        // Checks the whole tab state for one page: the selected tab is coloured #00af66 and shows
        // its bar, while the other tab is #666666 with its bar INVISIBLE.
        fun shows(page: Int) {
            assertEquals(page, pager.currentItem)
            assertEquals(Color.parseColor(if (page == 0) "#00af66" else "#666666"), consume.currentTextColor)
            assertEquals(Color.parseColor(if (page == 1) "#00af66" else "#666666"), recharge.currentTextColor)
            assertEquals(if (page == 0) View.VISIBLE else View.INVISIBLE, consumeBar.visibility)
            assertEquals(if (page == 1) View.VISIBLE else View.INVISIBLE, rechargeBar.visibility)
        }

        shows(0)
        // A swipe to the left.
        val t = SystemClock.uptimeMillis()
        val y = pager.height / 2f
        // Down at 90% of the width, then five moves 10 ms apart, each 15% further left (0.90 - 5 ×
        // 0.15 = 0.15), then up at 60 ms. That is a 75% leftward drag, and the check below expects
        // it to turn to page 1.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.width * 0.9f, y, 0))
        for (i in 1..5) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, pager.width * (0.9f - i * 0.15f), y, 0))
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, pager.width * 0.15f, y, 0))
        shows(1)
        // Tab taps switch pages in both directions, whatever page the swipe left.
        consume.performClick()
        shows(0)
        recharge.performClick()
        shows(1)

        a.findViewById<View>(R.id.back).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun consumeFragmentListsItsRecordsNotTheAccounts() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val frag = ZCConsumeFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, frag).commitNow()
        // The fragment gets no wait and no looper idling here, so its 20 items must be in the
        // adapter as soon as commitNow returns.
        assertEquals(20, frag.view!!.findViewById<RecyclerView>(R.id.zc_recycler).adapter!!.itemCount)
    }
}
