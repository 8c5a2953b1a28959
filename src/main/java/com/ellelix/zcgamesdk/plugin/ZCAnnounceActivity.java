/*
 * Shows one announcement page in a WebView. onCreate takes an AnnounceBean from the intent extra
 * "announceBean"; without it, every activity in Util.getActivityList() is finished. Otherwise the
 * title is set, addHeader builds and signs a header map, and the page is loaded with those
 * headers. webViewClient routes link clicks: links on the announcement's own host reload with
 * freshly signed headers, other web links load without headers, and other schemes go to an
 * external app. Closing can store the current time through SPUtil, and the back key is ignored.
 */
package com.ellelix.zcgamesdk.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellelix.zcgamesdk.ZCProxy;
import com.ellelix.zcgamesdk.ZCSDKVersion;
import com.ellelix.zcgamesdk.http.ZCHttpEngine;
import com.ellelix.zcgamesdk.plugin.model.AnnounceBean;
import com.ellelix.zcgamesdk.plugin.module.base.BaseActivity;
import com.ellelix.zcgamesdk.plugin.module.base.Constants;
import com.ellelix.zcgamesdk.plugin.util.DateCompat;
import com.ellelix.zcgamesdk.util.ChannelUtil;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.Constant;
import com.ellelix.zcgamesdk.util.Logger;
import com.ellelix.zcgamesdk.util.MD5Util;
import com.ellelix.zcgamesdk.util.SPUtil;
import com.ellelix.zcgamesdk.util.StringRandom;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import java.util.Iterator;
import java.util.TreeMap;

public class ZCAnnounceActivity extends BaseActivity implements Constants {
    private Context mContext;
    private WebView zc_announce_webview;
    private TextView zc_announce_title;
    private CheckBox zc_announce_box;
    private LinearLayout zc_announce_box_layout;

    private AnnounceBean announceBean;
    private boolean isChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.zc_announce);
        Intent intent = getIntent();
        if (intent != null) {
            announceBean = (AnnounceBean) intent.getSerializableExtra("announceBean");
        }
        if (announceBean != null) {
            init();
            initListener();
        } else {
            // With nothing to show, this closes the whole activity stack kept by Util, including
            // this screen if it is listed.
            for (int i = 0; i < Util.getActivityList().size(); i++) {
                Util.getActivityList().get(i).finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        zc_announce_webview = (WebView) findViewById(R.id.zc_announce_webview);
        zc_announce_title = (TextView) findViewById(R.id.zc_announce_title);
        zc_announce_box = (CheckBox) findViewById(R.id.zc_announce_box);
        zc_announce_box_layout = (LinearLayout) findViewById(R.id.zc_announce_box_layout);
        zc_announce_title.setText(announceBean.getTitle());
        // addHeader must fill map before loadUrl, which sends that map as extra request headers.
        addHeader();
        WebSettings settings = zc_announce_webview.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks http resources inside an https page. The setting only exists from API 21
            // (LOLLIPOP), hence the version check.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        zc_announce_webview.setHorizontalScrollBarEnabled(false);
        // loadUrl with a map sends each entry as an HTTP request header for this load.
        zc_announce_webview.loadUrl(announceBean.getUrl(), map);

        zc_announce_webview.setWebViewClient(webViewClient);
        zc_announce_webview.setWebChromeClient(mChromeClient);
        zc_announce_webview.setLongClickable(true);
    }

    /**
     * Header map filled by addHeader and passed with every load on the announcement host. It is a
     * TreeMap, so its keys iterate in sorted order, which the signature string depends on.
     */
    TreeMap map = new TreeMap();

    /**
     * Gathers device, network and account values, signs APPID, NONCE and TIMESTAMP with the game
     * key, then stores everything as request headers in map.
     */
    private void addHeader() {
        ConfigUtil cfg = ConfigUtil.ins(ZCHttpEngine.getContext());
        String network;
        if (Util.isWifiConnect(ZCHttpEngine.getContext())) {
            network = "wifi_network";
        } else {
            network = "mobile_network";
        }
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String systemVersion = "(Android " + Build.VERSION.RELEASE + ")";
        // Height includes the status bar: a width of 1080, a height of 2280 and a bar of 60 give
        // "1080x2340".
        String screen = Util.screenWidth() + "x" + (Util.screenHeight() + Util.statusBarHeight());
        String channel = ChannelUtil.getChannel(ZCHttpEngine.getContext());
        String appid = ZCProxy.mGameId;
        // A new nonce and timestamp are made on every call, so each signed load carries a
        // different signature.
        String nonce = StringRandom.getStringRandom(8);
        String timestamp = Util.getTimeMillis();
        // The map must hold only these three keys here, because the loop below signs every key
        // present. It starts empty on the first call, and the link handler clears it before
        // calling again.
        map.put("APPID", appid);
        map.put("NONCE", nonce);
        map.put("TIMESTAMP", timestamp);
        Iterator iter = map.keySet().iterator();
        String sign = "";
        // Keys come out sorted, so APPID=g1, NONCE=ab12cd34 and TIMESTAMP=t build
        // "&APPID=g1&NONCE=ab12cd34&TIMESTAMP=t".
        while (iter.hasNext()) {
            String key = (String) iter.next();
            sign = sign + "&" + key + "=" + map.get(key);
        }
        // substring(1) drops the leading "&". The game key is then appended with no separator, and
        // the upper-cased MD5 hex of the result becomes SIGNATURE.
        sign = sign.substring(1, sign.length());
        sign += ZCProxy.mGameKey;
        String signature = MD5Util.MD5(sign).toUpperCase();
        map.put("User-Agent", manufacturer + model + systemVersion);
        map.put("AUTHORIZATION", UserInfo.getToken(cfg));
        map.put("APPNAME", Constant.APP_NAME);
        map.put("VERSION", ZCSDKVersion.getSDKVersion());
        map.put("IMEI", Util.getIMEI(ZCHttpEngine.getContext()));
        map.put("NETWORK", network);
        map.put("SCREEN", screen);
        map.put("CONNECTION", "close");
        // These keys already hold the same values; a TreeMap keeps one entry per key, so no header
        // is repeated.
        map.put("APPID", appid);
        map.put("TIMESTAMP", timestamp);
        map.put("NONCE", nonce);
        map.put("SIGNATURE", signature);
        map.put("CHANNEL", channel);
        // Only when debug logging is on, every header is written in key order.
        if (Logger.debug()) {
            for (Iterator iters = map.keySet().iterator(); iters.hasNext(); ) {
                String key = (String) iters.next();
                // the auth token is not written to the log
                Object value = "AUTHORIZATION".equals(key) ? "***" : map.get(key);
                Logger.e("WebviewHeader", "key:" + key + "-----value:" + value);
            }
        }
    }

    private void initListener() {
        findViewById(R.id.zc_announce_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the current time only when isChecked was set by the box-row handler
                // below.
                if(isChecked){
                    SPUtil.setAnnounceTime(mContext, DateCompat.getTime());
                }
                finish();
            }
        });

        zc_announce_box_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One tap on the row toggles the box, stores the time if it is now ticked, and
                // closes the screen. Unticking therefore closes without storing anything.
                zc_announce_box.toggle();
                isChecked = zc_announce_box.isChecked();
                if(isChecked){
                    SPUtil.setAnnounceTime(mContext, DateCompat.getTime());
                }
                finish();
            }
        });
    }

    /**
     * Only forwards received titles to the default handling.
     */
    WebChromeClient mChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //拦截 url 跳转,在里边添加点击链接跳转或者操作
            if (url.startsWith("http") || url.startsWith("https")) {
                // Any web link lands here, since the "http" prefix also matches "https". Same-host
                // links clear the map and re-sign, so the new load carries a fresh NONCE,
                // TIMESTAMP and SIGNATURE. The clear is needed because addHeader signs whatever
                // keys the map already holds.
                if (isAnnounceHost(url)) {
                    map.clear();
                    addHeader();
                    zc_announce_webview.loadUrl(url, map);
                } else {
                    // Links to other hosts load with no extra headers, so the token and signature
                    // go only to the announcement host.
                    zc_announce_webview.loadUrl(url);
                }
            } else {
                try { // Activity may not handle uri, so use a try catch just in case
                    // Non-web schemes are handed to any app that resolves ACTION_VIEW; if none
                    // resolves, the click does nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning true means the WebView never follows a link by itself; each navigation
            // happens only through the loadUrl calls above.
            return true;
        }
    };

    /**
     * Compares hosts case-insensitively. A URL without a host gives false, and so does an
     * announcement URL without one, because equalsIgnoreCase returns false for null.
     */
    private boolean isAnnounceHost(String url) {
        String host = Uri.parse(url).getHost();
        String announceHost = Uri.parse(announceBean.getUrl()).getHost();
        return host != null && host.equalsIgnoreCase(announceHost);
    }

    /**
     * This override has no super call, so the back key does not close the screen; only the close
     * button or the box row does.
     */
    @Override
    public void onBackPressed() {
    }

}
