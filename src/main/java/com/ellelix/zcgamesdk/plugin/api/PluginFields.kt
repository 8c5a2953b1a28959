/*
 * Exposes the plugin context, which is read from PluginApi.context on first use and then reused.
 */
package com.ellelix.zcgamesdk.plugin.api

import android.content.Context

val ctx: Context by lazy { PluginApi.context }
