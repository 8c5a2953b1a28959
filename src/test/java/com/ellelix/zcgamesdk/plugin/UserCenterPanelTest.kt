package com.ellelix.zcgamesdk.plugin

import org.junit.Assert.assertEquals
import org.junit.Test

class UserCenterPanelTest : PluginTestBase() {

    @Test
    fun centerOpensWithTenLabelledCells() {
        val center = openCenter().get()
        waitFor("panel") { texts(center.window.decorView, R.id.label).count { it.isNotEmpty() } == 10 }
        assertEquals(listOf("小号管理", "账号安全", "活动公告", "消息", "礼包", "代金券", "推荐游戏", "联系客服", "充值记录", "邀请好友"),
            texts(center.window.decorView, R.id.label).filter { it.isNotEmpty() })
    }
}
