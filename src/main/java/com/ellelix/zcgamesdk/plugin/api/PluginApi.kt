/*
 * Builds the SDK's single Retrofit client and plugin API service, both created lazily on first
 * use. Every request passes through a header interceptor that gathers form or query parameters,
 * adds APPID, NONCE and TIMESTAMP, signs the sorted set with the game key and attaches auth,
 * device and network headers. The interceptor needs context, which HomeKeyHandleAct assigns in
 * onCreate. Response callbacks are posted to the main looper.
 */
package com.ellelix.zcgamesdk.plugin.api

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper

import com.ellelix.zcgamesdk.ZCProxy
import com.ellelix.zcgamesdk.ZCSDKVersion
import com.ellelix.zcgamesdk.util.ChannelUtil
import com.ellelix.zcgamesdk.util.ConfigUtil
import com.ellelix.zcgamesdk.util.Constant
import com.ellelix.zcgamesdk.util.Logger
import com.ellelix.zcgamesdk.util.MD5Util
import com.ellelix.zcgamesdk.util.StringRandom
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util

import java.util.TreeMap

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object PluginApi {
    /**
     * The zcsdk.api.url system property overrides the default host; Retrofit requires the base URL
     * to end with a slash.
     */
    private val BASE_URL = System.getProperty("zcsdk.api.url", "https://sdk.api-host.example/")

    lateinit var context: Context

    private val apiService: PluginApiService by lazy {
        retrofit.create(PluginApiService::class.java)
    }

    /**
     * The logging interceptor is added after the header interceptor, so logged requests already
     * carry the injected headers.
     */
    internal val retrofit: Retrofit by lazy {
        val httpClient = OkHttpClient.Builder()
        httpClient.addInterceptor(headerInterceptor())
        if (Logger.debug()) {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BODY
            httpClient.addInterceptor(logging)
        }
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(httpClient.build())
            // Responses are handled on the main thread, whatever VM Retrofit detects.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
    }

    @JvmStatic fun service() = apiService

    internal fun headerInterceptor(): Interceptor = Interceptor { chain ->
        val request = chain.request()
        // Without a context there is no config or device info, so the request goes out with no
        // signature or extra headers.
        if(!::context.isInitialized){
            return@Interceptor chain.proceed(request)
        }
        val parameter = TreeMap<String, String>()
        val body = request.body()
        // Only POST form bodies and GET query strings feed the signature; any other request signs
        // just APPID, NONCE and TIMESTAMP.
        if (request.method().equals("POST") && body is FormBody) {
            (0 until body.size()).forEach {
                parameter.put(body.name(it), body.value(it))
            }
        } else if (request.method().equals("GET")
        ) {
            request.url().queryParameterNames().forEach {
                parameter.put(it, request.url().queryParameterValue(
                    request.url().queryParameterNames().indexOf(it)))
            }
        }
        var cfg = ConfigUtil.ins(context)
        val network = if (Util.isWifiConnect(context)) {
            "wifi_network"
        } else {
            "mobile_network"
        }
        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER
        val systemVersion = "(Android " + Build.VERSION.RELEASE + ")"
        // For example, a width of 1080, a height of 1794 and a status bar of 126 give "1080x1920".
        val screen = Util.screenWidth().toString() + "x" + (Util.screenHeight() + Util.statusBarHeight())// 高度要加上状态栏高度
        val channel = ChannelUtil.getChannel(context);
        val appid = ZCProxy.mGameId
        val nonce = StringRandom.getStringRandom(8)
        val timestamp = Util.getTimeMillis()
        // These keys overwrite any request parameter of the same name before signing.
        parameter.put("APPID", appid)
        parameter.put("NONCE", nonce)
        parameter.put("TIMESTAMP", timestamp)
        // 签名：参数按键排序拼接，加上 gameKey 后取 MD5 大写
        var str = ""
        val iter = parameter.keys.iterator()
        while (iter.hasNext()) {
            val key = iter.next()
            val value = parameter[key] as String

            str+= "&" + key + "=" + value
        }
        // TreeMap sorts keys in string order, uppercase before lowercase, so {b=2, a=1} becomes
        // "APPID=x&NONCE=n&TIMESTAMP=t&a=1&b=2"; substring drops the leading "&", then the game
        // key is appended before hashing.
        var sign  =MD5Util.MD5((str.substring(1, str.length)) + ZCProxy.mGameKey)!!.uppercase()
        val url = request.url().toString()

        // header() replaces an existing value while addHeader() appends one; the APPID, TIMESTAMP
        // and NONCE headers carry the same values that were signed.
        val build = request
            .newBuilder()
            .addHeader("Authorization",
                UserInfo.getToken(cfg))
            .addHeader("Content-Type",
                "application/x-www-form-urlencoded")
            .removeHeader("User-Agent")
            .addHeader("User-Agent", manufacturer + model + systemVersion)
            .header("APPNAME", Constant.APP_NAME)
            .header("User-Agent", manufacturer + model + systemVersion)
            .header("VERSION",
                ZCSDKVersion.getSDKVersion())
            .header("IMEI", Util.getIMEI(context))
            .header("NETWORK", network)
            .header("SCREEN", screen)
            .addHeader("CONNECTION", "close")
            .header("APPID", appid)
            .header("TIMESTAMP", timestamp)
            .header("NONCE", nonce)
            .header("SIGN", sign)
            .header("CHANNEL", channel)
            .url(url)
            .build()

        return@Interceptor chain.proceed(build)
    }
}
