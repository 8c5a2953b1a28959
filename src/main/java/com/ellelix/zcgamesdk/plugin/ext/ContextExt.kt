/*
 * Context extensions for permission and package checks. hasPermissions with no arguments returns
 * true, since all() holds on an empty array; installed delegates to Util.installed.
 */
package com.ellelix.zcgamesdk.plugin.ext

import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import com.ellelix.zcgamesdk.util.Util

/** True when every given permission is granted. */
fun Context.hasPermissions(vararg permissions: String): Boolean =
    permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }

fun Context.installed(packageName: String): Boolean = Util.installed(this, packageName)
