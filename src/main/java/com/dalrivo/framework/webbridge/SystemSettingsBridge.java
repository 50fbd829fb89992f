/*
 * Gives page script the device's Settings.Secure ANDROID_ID string, read through the WebView
 * context's content resolver on every call rather than stored.
 */
package com.dalrivo.framework.webbridge;

import android.content.Context;
import android.provider.Settings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

class SystemSettingsBridge {
    private final WebView webView;

    SystemSettingsBridge(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public String getAndroidId() {
        Context context = webView.getContext();
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
