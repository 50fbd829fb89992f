/*
 * Prepares a WebView after loading by running the package-list script from AppIndex and defining a
 * mse_token variable for search pages. OpenAppHandler later requires that token in console
 * messages it accepts.
 */
package com.belmelia.plugin.search.web;

import android.text.TextUtils;
import android.webkit.WebView;

import com.belmelia.plugin.search.lookup.AppIndex;

public class WebViewInjector {

    public static void inject(WebView webview) {
        if(webview == null)
            return;

        loadCustomScript(webview);
        // The current URL may be null, and injectToken calls startsWith on it without a null
        // check.
        injectToken(webview, webview.getUrl());

    }

    public static void injectToken(WebView webview, String url) {
        // Pages on other hosts never receive the token.
        if (url.startsWith("http://m.so.com")) {
            webview.loadUrl("javascript:var mse_token='" + TokenProvider.getToken() + "';");
        }
    }

    public static void loadCustomScript(WebView webView) {
        // If the script is not built yet, this pass only starts building it and loads nothing, so
        // the script runs on a later inject call.
        if (!TextUtils.isEmpty(AppIndex.packageListScript)) {
            webView.loadUrl(AppIndex.packageListScript);
        } else {
            AppIndex.buildPackageListScript(webView.getContext());
        }
    }
}
