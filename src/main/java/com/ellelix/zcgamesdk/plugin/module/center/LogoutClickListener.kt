/*
 * Handles the logout click. It sends a sign-out request with DownTimer.duration, then posts
 * LogoutRunnable to run 50 ms later, separately from the request's callback.
 */
package com.ellelix.zcgamesdk.plugin.module.center

import android.os.Handler
import android.view.View

import com.ellelix.zcgamesdk.plugin.api.PluginApi
import com.ellelix.zcgamesdk.plugin.api.repository.LoginRepository
import com.ellelix.zcgamesdk.util.DownTimer

class LogoutClickListener(
    val frag: UserCenterFrag
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val call = PluginApi.service().signout(DownTimer.duration)
        LoginRepository.anyCallbackNoTip(call, LogoutCallBack())
        Handler().postDelayed(LogoutRunnable(this), 50)
    }
}
