/*
 * Applies a shared set of WebView settings: wide viewport, overview fit, zoom, JavaScript, DOM
 * storage, database and app cache. The cache mode is picked from the network state. A second
 * helper loads a URL only while the network is available.
 */
package com.torbelio.voice.mobile.support;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torbelio.wifi.ws.util.CommonUtil;
import com.torbelio.voice.mobile.base.ApiUtil;

public class WebViewHelper {

    @SuppressLint("SetJavaScriptEnabled")
    public static void configure(WebView webView, boolean mix) {

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);

        // Allow pages to scale to fit the WebView
        settings.setLoadWithOverviewMode(true);

        // Allow zooming
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);

        // Allow JavaScript
        settings.setJavaScriptEnabled(true);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Offline, cached copies are served even if stale, with the network as a fallback. Online,
        // the normal cache rules apply. The mode is chosen once here and is not changed if
        // connectivity changes later.
        if (!CommonUtil.getSingleton().isNetworkAvailable()) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        settings.setDomStorageEnabled(true);

        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);

    }


    public static void loadUrlIfOnline(WebView webView, String url) {
        if (!CommonUtil.getSingleton().isNetworkAvailable()) {
            return;
        }
        webView.loadUrl(url);
    }

}
