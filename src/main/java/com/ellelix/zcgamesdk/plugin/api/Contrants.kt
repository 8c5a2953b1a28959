/*
 * User-facing Chinese messages for HTTP timeout, connection and server errors.
 */
package com.ellelix.zcgamesdk.plugin.api

const val HTTP_ERROR_TIMEOUT = "网络连接超时，请稍后重试。"
const val HTTP_ERROR_CONNECT = "网络连接失败，请稍后重试。"
const val HTTP_ERROR_SERVICE = "服务器不稳定，请稍后重试。"
