/*
 * Runs the delayed logout cleanup: clears saved login info, finishes the host activity, then
 * dismisses the fragment's dialog.
 */
package com.ellelix.zcgamesdk.plugin.module.center

import com.ellelix.zcgamesdk.ZCProxy

class LogoutRunnable(
    private val listener: LogoutClickListener
) : Runnable {
    override fun run() {
        ZCProxy.clearLoginInfo(listener.frag.getActivity())
        listener.frag.centerHost.finishActivity()
        listener.frag.mDialog!!.dismiss()
    }
}
