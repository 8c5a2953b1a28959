package com.ellelix.zcgamesdk.plugin.module.center

import com.ellelix.zcgamesdk.ZCProxy

class LogoutRunnable(
    private val outer: LogoutClickListener
) : Runnable {
    /**
     * Clears login info before finishing while the fragment's activity is still available. Throws
     * if mDialog is null.
     */
    override fun run() {
        ZCProxy.clearLoginInfo(outer.frag.getActivity())
        outer.frag.centerHost.finishActivity()
        outer.frag.mDialog!!.dismiss()
    }
}
