/*
 * Robolectric tests for the standalone safety activities. start() builds a screen through its full
 * lifecycle. follow() taps a view, takes the Intent that the activity started from its shadow and
 * builds that activity from it, so each navigation step is walked one activity at a time. The
 * checks cover the masked mobile, the verification label, the two-step mobile change, the password
 * and real-name forms, and the server state after each submit.
 */
package com.ellelix.zcgamesdk.plugin.safe

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.ellelix.zcgamesdk.plugin.PluginTestBase
import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.module.safe.ZCAuthActivity
import com.ellelix.zcgamesdk.plugin.module.safe.ZCBindMobileActivity
import com.ellelix.zcgamesdk.plugin.module.safe.ZCCheckMobileActivity
import com.ellelix.zcgamesdk.plugin.module.safe.ZCModifyPwdActivity
import com.ellelix.zcgamesdk.plugin.module.safe.ZCSafetyActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ZCSafetyActivityTest : PluginTestBase() {

    /**
     * Builds the activity from an explicit Intent on the game context and runs it through setup,
     * so its views are ready on return.
     */
    private fun <T : Activity> start(cls: Class<T>): T = Robolectric.buildActivity(cls, Intent(game, cls)).setup().get()

    /** Taps [id] on [a] and starts the activity it asks for. */
    private fun follow(a: Activity, id: Int): Activity {
        a.findViewById<android.view.View>(id).performClick()
        // nextStartedActivity removes the Intent from the shadow's queue, so repeated follow calls
        // on the same screen each see only their own tap; a tap that started nothing gives null
        // and fails here.
        val next = shadowOf(a).nextStartedActivity
        // The class is loaded by the component's name, so any activity can be followed, and the
        // same Intent, extras included, goes to the new activity.
        return Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next)
            .setup().get()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun safetyScreenShowsTheAccountAndItsRowsChangePasswordAndRealName() {
        val safety = start(ZCSafetyActivity::class.java)
        assertEquals("138****5678", text(safety, R.id.mobile))
        assertEquals("去认证", text(safety, R.id.idNum))
        // With a bound number, the row first leads to the old-number check, and its next button
        // leads to step two of the change.
        val check = follow(safety, R.id.bindMobile) as ZCCheckMobileActivity
        assertEquals("您的手机号：138****5678", text(check, R.id.zc_check_mobile_text))
        val bind = follow(check, R.id.zc_check_mobile_next_btn) as ZCBindMobileActivity
        assertEquals("换绑手机第二步", text(bind, R.id.zc_bind_mobile_title))

        // The safety screen is reused for each row, because every follow takes only the Intent
        // from its own tap.
        val pwd = follow(safety, R.id.alterPwd) as ZCModifyPwdActivity
        pwd.findViewById<TextView>(R.id.zc_modify_pwd_btn).performClick()
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast())
        pwd.findViewById<TextView>(R.id.zc_modify_pwd_old).text = "123456"
        pwd.findViewById<TextView>(R.id.zc_modify_pwd_new).text = "abcdef"
        pwd.findViewById<TextView>(R.id.zc_modify_pwd_repeat).text = "abcdef"
        pwd.findViewById<TextView>(R.id.zc_modify_pwd_btn).performClick()
        // A successful submit finishes the activity, and the server then holds the new password.
        waitFor("password changed") { pwd.isFinishing }
        assertEquals("abcdef", server.password)

        val auth = follow(safety, R.id.auth) as ZCAuthActivity
        auth.findViewById<TextView>(R.id.zc_auth_name).text = "张三丰"
        auth.findViewById<TextView>(R.id.zc_auth_btn).performClick()
        assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast())
        // An 18-digit id made only of digits is accepted.
        auth.findViewById<TextView>(R.id.zc_auth_idcard).text = "110101199003077777"
        auth.findViewById<TextView>(R.id.zc_auth_btn).performClick()
        waitFor("verified") { auth.isFinishing }
        assertEquals(1, server.verified)
    }

    @Test
    fun safetyScreenWithoutMobileGoesStraightToBindingAndReadsVerified() {
        // An empty server mobile followed by login() makes the row skip the check step and open
        // binding directly, showing the current account.
        server.mobile = ""
        server.verified = 1
        login()
        val safety = start(ZCSafetyActivity::class.java)
        assertEquals("未绑定", text(safety, R.id.mobile))
        assertEquals("已认证", text(safety, R.id.idNum))
        val bind = follow(safety, R.id.bindMobile) as ZCBindMobileActivity
        assertEquals("绑定手机", text(bind, R.id.zc_bind_mobile_title))
        assertEquals("当前账号：demo001", text(bind, R.id.zc_bind_mobile_top_text))
    }
}
