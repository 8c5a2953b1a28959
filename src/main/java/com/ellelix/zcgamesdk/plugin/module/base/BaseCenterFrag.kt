/*
 * Fragment base that captures the host activity as a CenterHost in onAttach; reading centerHost
 * throws if that activity does not implement CenterHost.
 */
package com.ellelix.zcgamesdk.plugin.module.base

import android.content.Context
import com.ellelix.zcgamesdk.plugin.module.center.CenterHost

open class BaseCenterFrag : BaseCallerFragment() {
    private lateinit var mCenterHost: CenterHost
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CenterHost) {
            mCenterHost = context
        }
    }

    val centerHost: CenterHost get() = mCenterHost

}
