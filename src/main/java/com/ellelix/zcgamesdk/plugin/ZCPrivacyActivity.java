/*
 * Shows the agreement page, whose address comes from the shared config, in a WebView, and sends a
 * set of signed request headers with each load it starts itself. addHeader fills the shared
 * TreeMap with device, app and auth values plus a SIGNATURE built from APPID, NONCE and TIMESTAMP.
 * init uses that map for the first load, and the WebViewClient clears and rebuilds it before each
 * later in-app load, so each such request gets a new nonce and timestamp. Links to other hosts and
 * non-web schemes go to outside apps through ACTION_VIEW, page scripts reach an AndroidtoJs
 * object, and the button closes the screen.
 */
package com.ellelix.zcgamesdk.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellelix.zcgamesdk.ZCProxy;
import com.ellelix.zcgamesdk.ZCSDKVersion;
import com.ellelix.zcgamesdk.http.ZCHttpEngine;
import com.ellelix.zcgamesdk.model.ConfigBean;
import com.ellelix.zcgamesdk.plugin.module.base.BaseActivity;
import com.ellelix.zcgamesdk.plugin.module.base.Constants;
import com.ellelix.zcgamesdk.plugin.util.AndroidtoJs;
import com.ellelix.zcgamesdk.util.ChannelUtil;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.Constant;
import com.ellelix.zcgamesdk.util.Logger;
import com.ellelix.zcgamesdk.util.MD5Util;
import com.ellelix.zcgamesdk.util.StringRandom;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import java.util.Iterator;
import java.util.TreeMap;

public class ZCPrivacyActivity extends BaseActivity implements Constants {

    //webview
    private WebView zc_privacy_webview;
    private Context mContext;

    WebChromeClient mChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http") || url.startsWith("https")) {
                if (isAgreementHost(url)) {
                    // Clearing first matters because addHeader signs every key already in the map,
                    // so leftover headers such as SIGNATURE from the last load would otherwise
                    // enter the signed string.
                    map.clear();
                    addHeader();
                    zc_privacy_webview.loadUrl(url, map);
                } else {
                    // Other sites open in the browser, away from the page's JavaScript bridge.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            } else {
                // Non-web schemes are sent to whatever app handles them; parse or launch errors
                // are caught and only printed.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    };
    /**
     * Raw TreeMap shared by addHeader and both loadUrl calls; its sorted keys fix the order of the
     * signed string.
     */
    TreeMap map = new TreeMap();

    /**
     * Compares only hosts, ignoring case, so any path on the agreement host counts; returns false
     * when no agreement URL is set or the base has no host.
     */
    private boolean isAgreementHost(String url) {
        String base = ConfigBean.getInstance().getAgreement_url();
        if (base == null) {
            return false;
        }
        String baseHost = Uri.parse(base).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * Must run after setContentView because it looks up the WebView; the headers are built before
     * the first load so that request carries them.
     */
    private void init() {
        zc_privacy_webview = (WebView) findViewById(R.id.zc_privacy_webview);
        addHeader();
        WebSettings webSettings = zc_privacy_webview.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from API 21, hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许JS操作
        webSettings.setDomStorageEnabled(true);// 启用。
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        zc_privacy_webview.setHorizontalScrollBarEnabled(false);// 设置是否显示水平滚动条
        zc_privacy_webview.loadUrl(ConfigBean.getInstance().getAgreement_url(), map);
        zc_privacy_webview.setWebViewClient(webViewClient);
        zc_privacy_webview.setWebChromeClient(mChromeClient);
        zc_privacy_webview.setLongClickable(true);
        // Downloads are not handled in the WebView; the link is passed to an outside app instead.
        zc_privacy_webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // new AndroidJavaScript
        AndroidtoJs androidtoJs = new AndroidtoJs(this);
        // Page scripts reach the AndroidtoJs methods through the global object this name creates.
        zc_privacy_webview.addJavascriptInterface(androidtoJs, "zennotro");
    }

    private void initListener() {
        findViewById(R.id.zc_privacy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only finishes this screen; nothing is saved or reported.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();

        setContentView(R.layout.zc_privacy);
        init();
        initListener();
    }

    /**
     * Signs first, then adds the rest: with a cleared map the sorted keys give
     * "APPID=g&NONCE=n&TIMESTAMP=t", the game key is appended with no separator, and the MD5 is
     * upper-cased into SIGNATURE. SCREEN adds the status bar to the height, e.g. width 1080,
     * height 2296 and a 64 px bar give "1080x2360".
     */
    private void addHeader() {
        ConfigUtil cfg = ConfigUtil.ins(ZCHttpEngine.getContext());
        // 网络
        String network = Util.isWifiConnect(ZCHttpEngine.getContext()) ? "wifi_network" : "mobile_network";
        // 手机型号
        String model = Build.MODEL;
        // 手机厂商
        String manufacturer = Build.MANUFACTURER;
        // android系统版本
        String systemVersion = "(Android " + Build.VERSION.RELEASE + ")";
        // 屏幕分辨率
        String screen = Util.screenWidth() + "x" + (Util.screenHeight() + Util.statusBarHeight());
        String channel = ChannelUtil.getChannel(ZCHttpEngine.getContext());
        String appid = ZCProxy.mGameId;
        // Eight random characters; with the timestamp they change the signed string on every call.
        String nonce = StringRandom.getStringRandom(8);
        String timestamp = Util.getTimeMillis();

        map.put("APPID", appid);
        map.put("NONCE", nonce);
        map.put("TIMESTAMP", timestamp);
        Iterator iter = map.keySet().iterator();
        String sign = "";
        while (iter.hasNext()) {
            Object key = iter.next();
            sign = sign + "&" + key + "=" + map.get(key);
        }
        // substring(1) drops the "&" the loop puts before the first pair.
        sign = sign.substring(1, sign.length()) + ZCProxy.mGameKey;
        sign = MD5Util.MD5(sign).toUpperCase();

        // Keys put from here on come after the signing, so SIGNATURE does not cover them.
        map.put("User-Agent", manufacturer + model + systemVersion);
        map.put("AUTHORIZATION", UserInfo.getToken(cfg));

        map.put("APPNAME", Constant.APP_NAME);
        map.put("VERSION", ZCSDKVersion.getSDKVersion());
        map.put("IMEI", Util.getIMEI(ZCHttpEngine.getContext()));
        map.put("NETWORK", network);
        map.put("SCREEN", screen);

        map.put("CONNECTION", "close");
        map.put("APPID", appid);
        map.put("TIMESTAMP", timestamp);
        map.put("NONCE", nonce);
        map.put("SIGNATURE", sign);
        map.put("CHANNEL", channel);

        // Runs only with debug logging on, one line per header in sorted key order.
        if (Logger.debug()) {
            Iterator iters = map.keySet().iterator();
            while (iters.hasNext()) {
                Object key = iters.next();
                // the auth token is not written to the log
                Object value = "AUTHORIZATION".equals(key) ? "***" : map.get(key);
                Logger.e("WebviewHeader", "key:" + key + "-----value:" + value);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
