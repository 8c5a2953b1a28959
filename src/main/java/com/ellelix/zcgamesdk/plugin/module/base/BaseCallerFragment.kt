/*
 * Fragment base that gathers Retrofit calls passed to manageCall in one CallContainer and clears
 * it in onDestroyView, so the container's lifetime follows the view rather than the fragment.
 */
package com.ellelix.zcgamesdk.plugin.module.base

import android.support.v4.app.Fragment
import com.ellelix.zcgamesdk.plugin.api.CallContainer
import retrofit2.Call

/**
 * @desc Retrofit请求管理基类
 */
open class BaseCallerFragment : Fragment() {
    /**
     * 统一管理网络请求
     */
    val callContainer: CallContainer = CallContainer()

    /**
     * 对请求进行管理
     *
     *
     * @param call
     */
    fun manageCall(call: Call<*>) {
        callContainer.add(call)
    }

    override fun onDestroyView() {
        callContainer.clear()
        super.onDestroyView()
    }

}
