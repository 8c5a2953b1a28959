/*
 * Runs Retrofit calls behind one shared loading dialog and forwards their results to an optional
 * ResultCallBack. Overloads that take a Context first call showDialog, then hand off to the
 * overloads without a Context, which attach a cancel listener to the dialog and start the request
 * through asyncCall. On completion the dialog is closed unless needCloseDialog is false, and then
 * onComplete runs. Data goes to onSuccess, and the NeedError and NoTip variants also pass failure
 * messages to onFailure. Because the object holds a single dialog instance, every request shares
 * it.
 */
package com.ellelix.zcgamesdk.plugin.api.repository

import android.content.Context
import android.content.DialogInterface
import android.support.v4.app.FragmentActivity
import com.ellelix.zcgamesdk.plugin.api.asyncCall
import com.ellelix.zcgamesdk.plugin.minterface.ResultCallBack
import com.ellelix.zcgamesdk.plugin.widget.DialogLoading
import retrofit2.Call

object LoginRepository {
    /**
     * Shared by every request. Each call replaces the cancel listener, so cancelling the dialog
     * cancels only the call that set the listener most recently.
     */
    var dialogLoading = DialogLoading()
    fun <T> anyCallback(call: Call<T>,
                        callback: ResultCallBack<T>?) {
        // Passes needCloseDialog as true, so the dialog closes when the call completes.
        anyCallback(call, true, callback)
    }

    fun <T> anyCallbackNeedError(call: Call<T>,
                                 callback: ResultCallBack<T>?) {
        anyCallbackNeedError(call, true, callback)
    }

    fun <T> anyCallback(context: Context?, call: Call<T>, callback: ResultCallBack<T>) {
        // Shows the dialog before delegating. The cancel listener is set twice, here and again in
        // the delegate, and both are bound to the same call.
        showDialog(context, call)
        anyCallback(call, callback)
    }

    fun <T> anyCallbackNeedError(context: Context, call: Call<T>, callback: ResultCallBack<T>) {
        showDialog(context, call)
        anyCallbackNeedError(call, callback)
    }

    fun <T> anyCallback(context: Context, call: Call<T>,
                        needCloseDialog: Boolean,
                        callback: ResultCallBack<T>) {
        showDialog(context, call)
        // When needCloseDialog is false, the dialog stays up after completion and the caller has
        // to call closeDialog itself.
        anyCallback(call, needCloseDialog, callback)
    }

    fun <T> anyCallbackNeedError(context: Context, call: Call<T>,
                                 needCloseDialog: Boolean,
                                 callback: ResultCallBack<T>) {
        showDialog(context, call)
        anyCallbackNeedError(call, needCloseDialog, callback)
    }

    fun <T> anyCallback(call: Call<T>,
                        needCloseDialog: Boolean,
                        callback: ResultCallBack<T>?) {
        if (dialogLoading != null) {
            dialogLoading.setOnCancelListener(object : DialogLoading.OnCancelListener {
                override fun onCancel(dialog: DialogInterface) {
                    // Cancels only a call that has already been executed and leaves an unstarted
                    // call alone.
                    if (call != null && call.isExecuted) {
                        call.cancel()
                    }
                }
            })
        }
        // Only the complete and data handlers are passed, so this variant never calls onFailure.
        call.asyncCall(complete = {
            if (needCloseDialog)
                closeDialog()
            if (callback != null) callback.onComplete()
        }) { data ->
            if (callback != null) callback.onSuccess(data)
        }
    }

    fun <T> anyCallbackNeedError(call: Call<T>,
                                 needCloseDialog: Boolean,
                                 callback: ResultCallBack<T>?) {
        if (dialogLoading != null) {
            dialogLoading.setOnCancelListener(object : DialogLoading.OnCancelListener {
                override fun onCancel(dialog: DialogInterface) {
                    if (call != null && call.isExecuted) {
                        call.cancel()
                    }
                }
            })
        }
        // The first handler forwards the failure message to onFailure, which the plain anyCallback
        // never does.
        call.asyncCall({ message ->
            if (callback != null) callback.onFailure(message)
        }, {
            if (needCloseDialog)
                closeDialog()
            if (callback != null) callback.onComplete()
        }, { data ->
            if (callback != null) callback.onSuccess(data)
        })
    }

    fun <T> anyCallbackNoTip(call: Call<T>,
                             callback: ResultCallBack<T>?) {
        if (dialogLoading != null) {
            dialogLoading.setOnCancelListener(object : DialogLoading.OnCancelListener {
                override fun onCancel(dialog: DialogInterface) {
                    if (call != null && call.isExecuted) {
                        call.cancel()
                    }
                }
            })
        }
        call.asyncCall(
            false,
            { message ->
                if (callback != null) callback.onFailure(message)
            },
            {
                // Closes the dialog every time, because this variant has no needCloseDialog flag.
                closeDialog()
                if (callback != null) callback.onComplete()
            },
            {data ->
                if (callback != null) callback.onSuccess(data)
            }
        )
    }

    // Cancelling the loading dialog cancels the running request
    fun <T> showDialog(context: Context?, call: Call<T>) {
        if (dialogLoading == null)
            dialogLoading = DialogLoading()
        dialogLoading.setOnCancelListener(object : DialogLoading.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                if (call != null && call.isExecuted) {
                    call.cancel()
                }
            }
        })
        // The added, visible and removing checks stop a second show while the dialog is already
        // up; in that case only the listener above switches to the new call. A null context or one
        // that is not a FragmentActivity gets no dialog.
        if (context is FragmentActivity && !dialogLoading.isAdded && !dialogLoading.isVisible && !dialogLoading.isRemoving) {
            dialogLoading.show(context)
        }
    }

    fun closeDialog() {
        // Does nothing when the dialog was never added.
        if (dialogLoading != null && dialogLoading.isAdded) {
            dialogLoading.dismiss()
        }
    }

}
