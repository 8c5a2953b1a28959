/*
 * Activity base that collects Retrofit calls registered through manageCall in one CallContainer.
 * It clears that container in onDestroy, before the superclass teardown runs.
 */
package com.ellelix.zcgamesdk.plugin.module.base

import android.support.v4.app.FragmentActivity
import com.ellelix.zcgamesdk.plugin.api.CallContainer
import retrofit2.Call

/**
 * @desc Retrofit请求管理基类
 */
open class BaseCallerAct : FragmentActivity() {
    /**
     * 统一管理网络请求
     */
    val callContainer: CallContainer = CallContainer()

    /**
     * 对请求进行管理
     *
     * @param call
     */
    protected fun manageCall(call: Call<*>) {
        callContainer.add(call)
    }

    override fun onDestroy() {
        callContainer.clear()
        super.onDestroy()
    }
}
