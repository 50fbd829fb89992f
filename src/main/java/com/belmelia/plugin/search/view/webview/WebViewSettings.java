/*
 * Applies one fixed configuration to a WebView: JavaScript and DOM storage on, pages fitted to the
 * screen with no zoom controls, HTTP caching bypassed, geolocation enabled, and a suffix added to
 * the user agent. It also sets overlay scrollbars and removes the searchBoxJavaBridge_ interface
 * on API 11 and later. The method keeps no state, so it must run on each WebView before its first
 * load for the first request to carry the new user agent.
 */
package com.belmelia.plugin.search.view.webview;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;

public class WebViewSettings {
    // 为webview添加一些辅助功能
    @SuppressLint("SetJavaScriptEnabled")
    public static void configure(WebView searchWebView){
        WebSettings settings = searchWebView.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);

        settings.setAppCacheEnabled(true);

        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);


        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setGeolocationEnabled(true);
        // LOAD_NO_CACHE sends every load to the network instead of using the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setRenderPriority(RenderPriority.LOW);
        settings.setDefaultZoom(ZoomDensity.MEDIUM);
        settings.setLoadWithOverviewMode(true);

        String ua = settings.getUserAgentString();
        // The suffix is appended to the default user agent rather than replacing it. Calling
        // configure twice on the same view appends it twice.
        ua += " mso_app";
        settings.setUserAgentString(ua);

        // FadingEdge & ScrollBar
        searchWebView.setScrollbarFadingEnabled(true);

        searchWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        searchWebView.setMapTrackballToArrowKeys(true);

        // Drop the built-in search box bridge exposed to page scripts
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // removeJavascriptInterface exists only from API 11, hence the version check. Removing
            // the bridge leaves page scripts unable to call into it.
            searchWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }
}
