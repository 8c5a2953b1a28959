/*
 * Runs a Retrofit Call asynchronously and reports its outcome through three callbacks: complete
 * first, then success with the body or error with a message. For a failed HTTP status, the error
 * body is parsed into HttpErrorMsg to get the message, which can be toasted through the shared
 * ctx. Status codes 403 and 422 then also end the session. Transport failures become the timeout
 * or connect message constants instead.
 */
package com.ellelix.zcgamesdk.plugin.api

import android.content.Context

import com.ellelix.zcgame.common.net.GsonUtils
import com.ellelix.zcgamesdk.ZCProxy
import com.ellelix.zcgamesdk.util.DialogConflict
import com.ellelix.zcgamesdk.util.Logger
import com.ellelix.zcgamesdk.util.Util

import java.net.SocketTimeoutException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Same as the overload below with needToast set to true; its own default error callback also
 * toasts the message it receives.
 */
fun <T> Call<T>.asyncCall(
        error: (String) -> Unit = { ctx.toast(it) },
        complete: () -> Unit = {},
        success: (T?) -> Unit = {}) {
    asyncCall(true, error, complete, success)
}

fun <T> Call<T>.asyncCall(
        needToast: Boolean,
        error: (String) -> Unit = { if (needToast) ctx.toast(it) },
        complete: () -> Unit = {},
        success: (T?) -> Unit = {}) {
    this.enqueue(object : Callback<T> {

        // complete runs before success or error, and it runs even when the call was cancelled.
        override fun onResponse(call: Call<T>, response: Response<T>) {
            complete()
            Logger.e("APICall", "onResponse")

            if (call.isCanceled) {
                Logger.e("APICall", "isCanceled")
            } else {
                if (response.isSuccessful) {
                    try {
                        Logger.e("APICall", "response.body()=" + response.body())
                        // A throw from success is caught and only printed, so it does not escape
                        // the callback.
                        success(response.body())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    Logger.e("APICall", "failure")
                    // The error body can be read only once.
                    val errorMsg = response.errorBody()?.string()
                    try {
                        // A null error body makes the !! throw; that lands in the catch below and
                        // yields HTTP_ERROR_CONNECT.
                        val errorBean =  GsonUtils.parserJsonToBean(errorMsg!!, HttpErrorMsg::class.java)
                        Logger.e("APICall", "errorBean" +  errorBean.error)
                        if (needToast) {
                            ctx.toast(errorBean.error)
                        }
                        error(errorBean.error)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.e("APICall", "errorMsg=" + errorMsg)
                        // An error body of exactly "[]" is passed to success instead of error; any
                        // other body that is no error object gets the generic message.
                        if (!errorMsg.isNullOrEmpty() && errorMsg.equals( "[]")){
                            // Retrofit's body() is null for a non-successful response, so success
                            // receives null here.
                            success(response.body())
                        } else {
                            error(HTTP_ERROR_CONNECT)
                        }
                    }
                    // Runs whether or not the error body parsed, so a 403 or 422 still ends the
                    // session even when the body is unreadable.
                    when (response.code()) {
                        // 登录失效：关闭所有页面并清除登录信息
                        403 -> {
                            for (i in 0..Util.getActivityList().size - 1) {
                                Util.getActivityList().get(i).finish()
                            }

                            ZCProxy.clearLoginInfo(ctx)
                        }
                        // 账号冲突：退出登录并弹出提示
                        422 -> {
                            ZCProxy.exitLogin(ctx)
                            DialogConflict.getInstance().showDialog(ZCProxy.activity as Context)
                        }

                        else -> {
                        }
                    }
                }
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            Logger.e("APICall", "onFailure")

            t.printStackTrace()
            // A cancelled call gets no callbacks here, unlike onResponse, which still calls
            // complete.
            if (!call.isCanceled) {
                complete()
                if (t is SocketTimeoutException) {


                    error(HTTP_ERROR_TIMEOUT)
                } else {

                    error(HTTP_ERROR_CONNECT)
                }
            }
        }
    })
}
