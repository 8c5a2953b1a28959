/*
 * Lets any Context show a toast by passing the message to ToastView.
 */
package com.ellelix.zcgamesdk.plugin.api

import android.content.Context

import com.ellelix.zcgamesdk.util.ToastView

fun Context.toast(message: String) {
    ToastView.makeText(this, message)
}
