/*
 * Fragment base that cancels Retrofit calls registered through manageCall once its view is
 * destroyed, not the fragment itself.
 */
package com.ellelix.zcgamesdk.plugin.api

import android.support.v4.app.Fragment
import retrofit2.Call

open class BaseCallerFragment: Fragment() {
    val callContainer = CallContainer()//会在销毁时自动cancel
    protected fun manageCall(call: Call<*>) = callContainer.add(call)
    override fun onDestroyView() {
        callContainer.clear()
        super.onDestroyView()
    }
}
