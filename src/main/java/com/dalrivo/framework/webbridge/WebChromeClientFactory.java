/*
 * Hides ChromeClientWrapper behind two static factories, one that also wraps an existing
 * WebChromeClient, both passing the WebView and JSON object straight through.
 */
package com.dalrivo.framework.webbridge;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONObject;

public abstract class WebChromeClientFactory {
    public static WebChromeClient newInstance(WebView view, JSONObject bridge) {
        return new ChromeClientWrapper(view, bridge);
    }

    public static WebChromeClient newInstance(WebView view, JSONObject bridge, WebChromeClient client) {
        return new ChromeClientWrapper(view, bridge, client);
    }
}
