/*
 * Robolectric tests for utility helpers: screenshot saving gated on storage permission, the
 * account list JSON round trip, DateCompat dates and friendly relative times, the app version,
 * PluginExecutors thread hops and Utiltools region dates. Expected strings are built with
 * SimpleDateFormat in the default zone at call time, so they follow the same zone as the code
 * under test. Tests that change the default zone restore it in finally.
 */
package com.ellelix.zcgamesdk.plugin.util

import android.Manifest
import android.graphics.BitmapFactory
import android.os.Environment
import android.os.Looper
import com.ellelix.zcgamesdk.plugin.PluginTestBase
import com.ellelix.zcgamesdk.plugin.model.Account
import com.ellelix.zcgamesdk.plugin.model.ServerBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.SimpleTimeZone
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicReference

class UtilHelpersTest : PluginTestBase() {

    private fun fmt(pattern: String, ms: Long) = SimpleDateFormat(pattern).format(Date(ms))

    @Test
    fun accountScreenshotIsSavedToPicturesOnlyWithStoragePermission() {
        // The screenshot is expected as account-password.jpg in the public Pictures directory.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "demo001-123456.jpg")
        // Without the storage permission, nothing is written and no toast is shown.
        AccountScreenshot.createAccountScreenshot(game, "demo001", "123456")
        assertFalse(file.exists())
        assertNull(ShadowToast.getTextOfLatestToast())

        shadowOf(game.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AccountScreenshot.createAccountScreenshot(game, "demo001", "123456")
        // With the permission, the image is as wide as the screen, a toast confirms the save, and
        // exactly this one path is handed to the media scanner.
        assertEquals(game.resources.displayMetrics.widthPixels, BitmapFactory.decodeFile(file.path).width)
        assertEquals("您的账号已经保存，请到您的相册查看", ShadowToast.getTextOfLatestToast())
        assertEquals(setOf(file.path), ShadowMediaScannerConnection.getSavedPaths())
    }

    @Test
    fun accountListGoesToJsonAndBackAndBadJsonGivesNothing() {
        // The second account has a non-ASCII name and a quote in its password, which checks that
        // escaping survives the round trip.
        val list = arrayListOf(Account("demo001", "123456", "u1").setAddtime("1700000000"),
            Account("两个", "p\"w", "u2").setAddtime("1700000100"))
        val back = AccountParse.stringToList(AccountParse.listToString(list))
        assertEquals(list.map { listOf(it.account, it.pwd, it.userid, it.addtime) },
            back.map { listOf(it.account, it.pwd, it.userid, it.addtime) })
        // Both text that is not JSON and a single JSON object, rather than a list, give an empty
        // list.
        assertEquals(0, AccountParse.stringToList("not json").size)
        assertEquals(0, AccountParse.stringToList("{\"account\":\"a\"}").size)
    }

    @Test
    fun helpersGiveDatesAndVersionAndRunInTheBackgroundThenOnMain() {
        // getTime is in seconds, so it is checked between two clock reads divided by 1000.
        val before = System.currentTimeMillis() / 1000
        val time = DateCompat.getTime()
        assertTrue(time.toLong() in before..System.currentTimeMillis() / 1000)
        // getDateString takes seconds or milliseconds: the 10-digit 1700000000 and the 13-digit
        // 1700000000123 both format as the same moment, and an empty input gives an empty string.
        assertEquals(fmt("yyyy-MM-dd HH:mm", 1700000000000), DateCompat.getDateString("1700000000", "yyyy-MM-dd HH:mm"))
        assertEquals(fmt("yyyy-MM-dd HH:mm", 1700000000123), DateCompat.getDateString("1700000000123", "yyyy-MM-dd HH:mm"))
        assertEquals("", DateCompat.getDateString("", "yyyy-MM-dd"))
        assertEquals(fmt("yyyy-MM-dd", System.currentTimeMillis()), DateCompat.getCurrentDateString("yyyy-MM-dd"))
        assertEquals("1.0.0", AppInfo.getAppVersionName(game))

        val bg = AtomicReference<Thread>()
        val ui = AtomicReference<Thread>()
        // The outer block runs on a background thread, and the nested block is posted back to the
        // main thread; waitFor lets the main looper run it.
        PluginExecutors.runOnDiskIo {
            bg.set(Thread.currentThread())
            PluginExecutors.runOnUiThread { ui.set(Thread.currentThread()) }
        }
        waitFor("main thread block") { ui.get() != null }
        assertNotEquals(Looper.getMainLooper().thread, bg.get())
        assertEquals(Looper.getMainLooper().thread, ui.get())
    }

    @Test
    fun regionDateGivesOtherDaysTheirDateInTheLocalZone() {
        Class.forName(DateCompat::class.java.name) // its static formats keep the zone they load in
        val zone = TimeZone.getDefault()
        // Shanghai has no daylight saving time, so midnight arithmetic below is a fixed +8 hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        try {
            val day = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            }
            // start_time is today's midnight plus days × 1440 + minutes minutes, in seconds. For
            // example, region(-1, 1439) is one minute before today's midnight, so it reads
            // yesterday's date at 23:59.
            fun region(days: Int, minutes: Int) = Utiltools.formatRegionDate(ServerBean().apply {
                name = "S1"
                start_time = ((day.timeInMillis + (days * 1440L + minutes) * 60000) / 1000).toString()
            })
            fun date(days: Int) = SimpleDateFormat("MM月dd日").format((day.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, days) }.time)
            assertEquals("S1 " + date(2) + " 00:00", region(2, 0))
            assertEquals("S1 " + date(-1) + " 23:59", region(-1, 1439))
            // An empty server name gives the fixed text whatever the start time.
            assertEquals("动态开服", Utiltools.formatRegionDate(ServerBean().apply { name = ""; start_time = "1700000000" }))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun friendlyTimesFollowTheDayDifference() {
        val now = System.currentTimeMillis()
        // Local midnight is now minus the local time of day. With offset +8 h and a local time of
        // 02:00, (now + offset) mod one day is 2 h, so d0 = now - 2 h.
        val d0 = now - (now + TimeZone.getDefault().getOffset(now)) % 86400000 // local midnight
        val h = 3600000L
        fun secs(ms: Long) = (ms / 1000).toString()
        assertEquals(fmt("MM-dd HH:mm", 1700000000000), DateCompat.friendly_time(1700000000))

        // maxOf keeps the moment within today even just after midnight; 30 seconds ago reads as
        // one minute ago.
        assertEquals("1分钟前", DateCompat.friendly_time1(maxOf(now - 30000, d0) / 1000))
        // Midnight minus 12 h is yesterday noon and minus 36 h is the day before; minus 108 h (4.5
        // days) shows the weekday, and minus 228 h (9.5 days) shows month and day.
        assertEquals("昨天 " + fmt("ah:mm", d0 - 12 * h), DateCompat.friendly_time1((d0 - 12 * h) / 1000))
        assertEquals("前天 " + fmt("ah:mm", d0 - 36 * h), DateCompat.friendly_time1((d0 - 36 * h) / 1000))
        assertEquals(fmt("EEEE ah:mm", d0 - 108 * h), DateCompat.friendly_time1((d0 - 108 * h) / 1000))
        assertEquals(fmt("MM-dd ah:mm", d0 - 228 * h), DateCompat.friendly_time1((d0 - 228 * h) / 1000))

        assertEquals("1分钟前", DateCompat.friendly_time2(secs(maxOf(now - 30000, d0))))
        // This call passes milliseconds while the others pass seconds, so friendly_time2 must
        // accept both.
        assertEquals("昨天" + fmt("HH:mm", d0 - 12 * h), DateCompat.friendly_time2((d0 - 12 * h).toString()))
        assertEquals("前天" + fmt("HH:mm", d0 - 36 * h), DateCompat.friendly_time2(secs(d0 - 36 * h)))
        // Midnight minus 228 h reads as ten days ago, while minus 252 h (10.5 days) switches to a
        // month-day date.
        assertEquals("10天前", DateCompat.friendly_time2(secs(d0 - 228 * h)))
        assertEquals(fmt("MM-dd HH:mm", d0 - 252 * h), DateCompat.friendly_time2(secs(d0 - 252 * h)))

        assertEquals("刚刚", DateCompat.friendly_timeA(secs(maxOf(now - 30000, d0))))
        val year = Calendar.getInstance().get(Calendar.YEAR) - 1
        // Dates in an earlier year show year/month/day plus a period word chosen by the hour, on a
        // 12-hour clock. The cases hit the 05:59 to 06:00 boundary, noon, afternoon and evening.
        fun lastYear(hour: Int, minute: Int) =
            secs(Calendar.getInstance().apply { set(year, Calendar.JUNE, 15, hour, minute, 0) }.timeInMillis)
        assertEquals("$year/06/15 凌晨05:59", DateCompat.friendly_timeA(lastYear(5, 59)))
        assertEquals("$year/06/15 上午06:00", DateCompat.friendly_timeA(lastYear(6, 0)))
        assertEquals("$year/06/15 中午12:30", DateCompat.friendly_timeA(lastYear(12, 30)))
        assertEquals("$year/06/15 下午03:30", DateCompat.friendly_timeA(lastYear(15, 30)))
        assertEquals("$year/06/15 晚上09:00", DateCompat.friendly_timeA(lastYear(21, 0)))

        // Far enough east of UTC that local midnight falls on the previous UTC day: still today.
        val zone = TimeZone.getDefault()
        // Half the milliseconds left until the next UTC midnight, rounded down to whole minutes.
        // At 20:00 UTC, 4 h remain, so the offset is 2 h. The local date then still equals the UTC
        // date, while local midnight is 22:00 UTC on the previous day.
        val offset = (86400000 - now % 86400000) / 120000 * 60000 // whole minutes
        TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "east"))
        try {
            // UTC midnight today minus the offset is today's local midnight, which none of the
            // three labels may call yesterday.
            val midnight = now - now % 86400000 - offset
            for (label in listOf(DateCompat.friendly_time1(midnight / 1000), DateCompat.friendly_time2(secs(midnight)),
                    DateCompat.friendly_timeA(secs(midnight)))) {
                assertFalse(label, label.startsWith("昨天"))
            }
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
