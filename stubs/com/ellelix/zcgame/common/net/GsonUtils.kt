package com.ellelix.zcgame.common.net

import com.google.gson.Gson

/** Stand-in for the host game app's GsonUtils: JSON to model parsing. */
object GsonUtils {

    fun <T> parserJsonToBean(json: String?, clazz: Class<T>): T = Gson().fromJson(json, clazz)
}
