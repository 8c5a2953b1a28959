/*
 * Checks the sub-account page of the user center: the marker on the current account, renaming
 * through a dialog that rejects blank names, and adding through a separate activity until the list
 * holds ten. Each step drains the main looper without moving the clock and waits for server
 * results with waitFor.
 */
package com.ellelix.zcgamesdk.plugin.center.lists

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.ellelix.zcgamesdk.model.SubAccount
import com.ellelix.zcgamesdk.plugin.PluginTestBase
import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.ZCAddSubaccountActivity
import com.ellelix.zcgamesdk.plugin.module.center.UserCenterActivity
import com.ellelix.zcgamesdk.server.SdkServer
import com.ellelix.zcgamesdk.util.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class SubAccountTest : PluginTestBase() {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun names(center: UserCenterActivity) = texts(center.window.decorView, R.id.zc_adapter_manage_subaccout_name)

    @Test
    fun listMarksTheCurrentSubAccountAndRenamesOne() {
        // The second account becomes current, so only its name carries the marker.
        SubAccount.getInstance().setSubAccount(UserInfo.getInstance().accounts[1])
        val center = openCenter().get()
        center.startManageSubAccount()
        idle()
        assertEquals(listOf("小号1", "小号2【当前登录】"), names(center))
        center.findViewById<RecyclerView>(R.id.zc_manage_subaccount_recycler).getChildAt(0).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val name = dialog.window!!.findViewById<EditText>(R.id.zc_modify_subaccount_name)
        val save = dialog.window!!.findViewById<View>(R.id.zc_modify_subaccount_btn)
        assertEquals("小号1", name.text.toString())
        // A name of only spaces counts as empty and is refused before any request.
        name.setText("  ")
        save.performClick()
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast())
        name.setText("大号")
        save.performClick()
        waitFor("renamed") { !dialog.isShowing }
        // Both the server record and the list change without reopening the page.
        assertEquals("大号", server.accounts[0].name)
        assertEquals(listOf("大号", "小号2【当前登录】"), names(center))
    }

    @Test
    fun addCreatesASubAccountShownOnReturnAndStopsAtTen() {
        // Adds seven accounts to the server's two, nine in all, so one more is allowed; login()
        // reloads them.
        synchronized(server) { for (i in 3..9) server.accounts.add(SdkServer.SubAccountRec("${20100 + i}", "小号$i")) }
        login()
        val controller = openCenter()
        val center = controller.get()
        center.startManageSubAccount()
        idle()
        val add = center.findViewById<View>(R.id.zc_manage_subaccount_add)
        assertTrue(add.isEnabled)
        add.performClick()
        // The intent the add button started is used to build and run the add activity.
        val adding = Robolectric.buildActivity(ZCAddSubaccountActivity::class.java, shadowOf(center).nextStartedActivity).setup().get()
        adding.findViewById<View>(R.id.zc_add_subaccount_btn).performClick()
        assertEquals("请输入小号名称", ShadowToast.getTextOfLatestToast())
        adding.findViewById<EditText>(R.id.zc_add_subaccount_name).setText("新号")
        adding.findViewById<View>(R.id.zc_add_subaccount_btn).performClick()
        waitFor("created") { adding.isFinishing }
        // Pausing and resuming the center makes it load the list again.
        controller.pause().resume()
        val list = center.findViewById<RecyclerView>(R.id.zc_manage_subaccount_recycler)
        // Scrolls to the tenth row so it is attached and found by names().
        list.scrollToPosition(9)
        idle()
        assertEquals("新号", names(center).last())
        assertEquals(10, list.adapter!!.itemCount)
        // At ten accounts the add button is disabled.
        assertFalse(add.isEnabled)
    }
}
