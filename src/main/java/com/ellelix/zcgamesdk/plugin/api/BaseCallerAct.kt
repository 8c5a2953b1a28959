/*
 * Activity base that tracks Retrofit calls registered through manageCall and cancels them when the
 * activity is destroyed.
 */
package com.ellelix.zcgamesdk.plugin.api

import android.support.v4.app.FragmentActivity
import retrofit2.Call

open class BaseCallerAct: FragmentActivity() {
    val callContainer = CallContainer()//会在销毁时自动cancel
    protected fun manageCall(call: Call<*>) = callContainer.add(call)
    override fun onDestroy() {
        callContainer.clear()
        super.onDestroy()
    }
}
