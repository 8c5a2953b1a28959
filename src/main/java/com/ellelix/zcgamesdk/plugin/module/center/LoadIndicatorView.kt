package com.ellelix.zcgamesdk.plugin.module.center

/**
 * A screen that can show and remove a blocking loading indicator.
 */
interface LoadIndicatorView {
    fun showLoadIndicator()
    fun dismissLoadIndicator()
}
