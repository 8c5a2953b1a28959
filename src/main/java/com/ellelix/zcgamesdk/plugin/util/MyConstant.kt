/*
 * Holds deep-link URIs for game pages, feedback, service and rebate, plus two global mutable
 * flags. Schemes ending in "id=" expect the caller to append an id.
 */
package com.ellelix.zcgamesdk.plugin.util

object MyConstant {

    const val GameDetailScheme = "kepansdk://intent/game?id="

    const val GameGiftScheme = "kepansdk://intent/gamegift?id="

    const val GameCouponScheme = "kepansdk://intent/gamecoupon?id="

    const val GameActiveScheme = "kepansdk://intent/gameactive?id="

    const val FeedbackScheme = "kepansdk://intent/feedback"

    const val ServerScheme = "kepansdk://intent/service"

    const val RebateScheme = "kepansdk://intent/rebate"

    var isFirstShowGiftRed = true //标记打开的游戏详情页是否显示红点

    var isFirstShowCouponRed = true //标记打开的游戏详情页是否显示红点

}
