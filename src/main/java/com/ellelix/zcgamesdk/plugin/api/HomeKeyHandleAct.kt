/*
 * Base activity that closes itself when the system reports a home-key press or screen lock.
 * onCreate sets orientation, hands the application context to PluginApi, joins Util's shared
 * activity list and registers the receiver. onDestroy unregisters the receiver and leaves the
 * list, so the receiver is registered once per instance.
 */
package com.ellelix.zcgamesdk.plugin.api

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle

import com.ellelix.zcgamesdk.ZCProxy
import com.ellelix.zcgamesdk.util.Util

open class HomeKeyHandleAct: BaseCallerAct() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Translucent or floating activities on Android 8.0 go through Util.fixOrientation instead
        // of taking the proxy's screen orientation.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && Util.isTranslucentOrFloating(this)) {
            Util.fixOrientation(this)
        } else {
            requestedOrientation = ZCProxy.screenOrientation
        }
        super.onCreate(savedInstanceState)
        // PluginApi's header interceptor passes requests through unsigned until this context is
        // set.
        PluginApi.context = applicationContext
        Util.getActivityList().add(this)
        registerReceiver(mHomeKeyReceiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    override fun onDestroy() {
        unregisterReceiver(mHomeKeyReceiver)
        super.onDestroy()
        Util.getActivityList().remove(this)
    }

    private val mHomeKeyReceiver = HomeKeyReceiver()

    // 按下 home 键或锁屏时关闭当前界面
    private inner class HomeKeyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The close-system-dialogs broadcast carries a "reason" extra, and only "lock" and
            // "homekey" finish the activity.
            val reason = intent.getStringExtra("reason")
            if (reason != null) {
                when (reason) {
                    "lock" -> finish()
                    "homekey" -> finish()
                    else -> {
                    }
                }
            }
        }
    }

}
