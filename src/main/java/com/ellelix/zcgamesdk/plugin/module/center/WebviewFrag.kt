/*
 * Shows an H5 page in a WebView inside the center screen and sends device, user and signature data
 * as extra HTTP headers with each load it starts itself. newInstance puts the URL into the
 * fragment arguments, onCreate reads it back, and onViewCreated builds the headers with addHeader,
 * configures the WebView and loads the page. Each link the page follows goes through
 * mWebViewClient to otherShouldOverrideUrlLoading. That method hands non-web links to another app,
 * reloads links on the starting page's host with freshly built headers, and sends links to other
 * hosts to an outside viewer. The shared map holds the header set and is cleared before each
 * rebuild.
 */
package com.ellelix.zcgamesdk.plugin.module.center

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.ellelix.zcgamesdk.ZCProxy
import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.api.PluginApi
import com.ellelix.zcgamesdk.plugin.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.plugin.util.AndroidtoJs
import com.ellelix.zcgamesdk.plugin.util.AppInfo
import com.ellelix.zcgamesdk.util.ChannelUtil
import com.ellelix.zcgamesdk.util.ConfigUtil
import com.ellelix.zcgamesdk.util.Constant
import com.ellelix.zcgamesdk.util.Logger
import com.ellelix.zcgamesdk.util.MD5Util
import com.ellelix.zcgamesdk.util.StringRandom
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util

import java.util.TreeMap

/**
 * 适用于H5
 */

class WebviewFrag : BaseCenterFrag() {

    private lateinit var zc_webview: WebView
    /**
     * A TreeMap keeps the keys sorted, and addHeader relies on that order when it builds the
     * string it signs.
     */
    val map = TreeMap<String, String>()
    /**
     * Stays empty until onCreate copies in the URL from the arguments.
     */
    private var url: String = ""

    companion object {
        private val KEY_URL = "url"

        /**
         * The URL goes into the arguments Bundle, so the fragment framework hands it back when it
         * recreates the fragment.
         */
        fun newInstance(url: String): WebviewFrag {
            val fragment = WebviewFrag()
            val args = Bundle()
            args.putString(KEY_URL, url)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty string when there are no arguments or the key is absent.
        url = this.arguments?.getString(KEY_URL)?:""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.zc_fr_webview, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("消息内容")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zc_webview = view.findViewById(R.id.zc_webview)
        // The headers must exist before the loadUrl call below, because that call passes map as
        // its extra headers.
        addHeader()
        val webSettings = zc_webview.settings
        //5.0以上不加载混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        zc_webview.isHorizontalScrollBarEnabled = false//水平不显示
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.domStorageEnabled = true
        webSettings.allowFileAccess = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.useWideViewPort = true
        webSettings.setAppCacheEnabled(true)
        webSettings.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        webSettings.pluginState = WebSettings.PluginState.ON_DEMAND
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        //这块，主要是方便H5  做下载用跳转。拉起系统的浏览器进行下载。
        zc_webview.setDownloadListener(object : DownloadListener {
            override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long) {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }
        })
        zc_webview.loadUrl(url, map)
        zc_webview.webViewClient = mWebViewClient

        zc_webview.webChromeClient = mChromeClient
        zc_webview.isLongClickable = true

        // Page JavaScript can reach AndroidtoJs through the global name "zennotro".
        zc_webview.addJavascriptInterface(AndroidtoJs(context), "zennotro")


    }

    var mWebViewClient: WebViewClient = object : WebViewClient() {
        // Returning true stops the WebView from navigating by itself, so every navigation follows
        // the rules in otherShouldOverrideUrlLoading.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            otherShouldOverrideUrlLoading(url)
            return true
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
        }


    }
    var mChromeClient: WebChromeClient = object : WebChromeClient() {}

    //    跳转其他Activity的时候
    fun otherShouldOverrideUrlLoading(url: String?) {
        // Any URL that does not start with "http" is handed to the system as an intent, for
        // example a custom scheme link.
        if (!(url?.startsWith("http")!! || url.startsWith("https"))) {
            try {
                val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(url))
                val packageManager = activity?.packageManager
                // The activity starts only if some installed app can handle the intent; otherwise
                // the link is dropped silently.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            // The map is cleared so the new signature covers only a fresh APPID, NONCE and
            // TIMESTAMP.
            map.clear()
            if (isSameHost(url)) {
                addHeader()
                zc_webview.loadUrl(url, map)
            } else {
                // Other sites open in the browser, away from the page's JavaScript bridge.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                if (intent.resolveActivity(activity?.packageManager) != null) {
                    startActivity(intent)
                }
            }
        }

    }

    private fun isSameHost(target: String): Boolean {
        // A base URL with no host, such as the empty default, makes every http link count as
        // another site.
        val baseHost = Uri.parse(this.url).host ?: return false
        return baseHost.equals(Uri.parse(target).host, ignoreCase = true)
    }

    /**
     * Fills map with the request headers. SIGNATURE is the uppercase MD5 of the sorted APPID,
     * NONCE and TIMESTAMP pairs joined by "&", followed by the game key. For example,
     * "APPID=7&NONCE=ab12cd34&TIMESTAMP=1000" plus the key gives the signed string.
     */
    fun addHeader() {
        val cfg = ConfigUtil.ins(PluginApi.context)
        //网络状态
        val network: String
        if (Util.isWifiConnect(PluginApi.context)) {
            network = "wifi_network"
        } else {
            network = "mobile_network"
        }
        val systemModel = android.os.Build.MODEL
        val supplier = android.os.Build.MANUFACTURER
        val systemVersion = "(Android " + android.os.Build.VERSION.RELEASE + ")"
        //屏幕尺寸//状态栏高度
        val screenset = Util.screenWidth().toString() + "x" + (Util.screenHeight() + Util.statusBarHeight())
        val ChannelId = ChannelUtil.getChannel(PluginApi.context)
        val appid = ZCProxy.mGameId
        val nonce = StringRandom.getStringRandom(8)
        val timestamp = Util.getTimeMillis()
        map["APPID"] = appid
        map["NONCE"] = nonce
        map["TIMESTAMP"] = timestamp
        val keySet = map.keys
        var parameter = ""
        // The loop walks the keys in ascending order, so each entry adds "&KEY=value" in sorted
        // order.
        for (key in keySet) {
            parameter = "$parameter&$key=${map[key]}"
        }
        // substring(1) drops the leading "&" that the loop adds before the first pair.
        parameter = parameter.substring(1, parameter.length) + ZCProxy.mGameKey
        var MD5ss: String? = MD5Util.MD5(parameter)
        MD5ss = MD5ss!!.uppercase()
        Logger.e("test", MD5ss)

        // These headers are added after signing, so they are not part of the signed string.
        map["User-Agent"] = supplier + systemModel + systemVersion
        val token = UserInfo.getToken(cfg)
        map["AUTHORIZATION"] = token
        map["APPNAME"] = Constant.APP_NAME
        map["VERSION"] = AppInfo.getAppVersionName(PluginApi.context)
        map["IMEI"] = Util.getIMEI(PluginApi.context)
        map["NETWORK"] = network
        map["SCREEN"] = screenset
        map["CONNECTION"] = "close"
        // APPID, TIMESTAMP and NONCE are written again with the same values they were signed with.
        map["APPID"] = appid
        map["TIMESTAMP"] = timestamp
        map["NONCE"] = nonce
        map["SIGNATURE"] = MD5ss
        map["CHANNEL"] = ChannelId


    }

    override fun onDestroyView() {
        // The WebView is destroyed along with the fragment's view, before the base class tears the
        // view down.
        zc_webview.destroy()
        super.onDestroyView()
    }

}
