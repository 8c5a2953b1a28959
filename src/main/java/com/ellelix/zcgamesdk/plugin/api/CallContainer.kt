/*
 * Holds a screen's Retrofit calls so they can all be cancelled together on clear.
 */
package com.ellelix.zcgamesdk.plugin.api

import retrofit2.Call

/*
* 在 activity 或者 fragment 销毁的时候 去调用 cancel 方法
* */

class CallContainer {
    private val mCalls = ArrayList<Call<*>>()
    fun add(call: Call<*>){
        mCalls.add(call)
    }

    fun clear() {
        try {
            for (call in mCalls) {
                // Only calls that have started and are not yet cancelled get cancel(); calls never
                // executed are just dropped from the list.
                if (!call.isCanceled && call.isExecuted) {
                    call.cancel()
                }
            }
            mCalls.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
