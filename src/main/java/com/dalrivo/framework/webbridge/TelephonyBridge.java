/*
 * Lets page script read the device ID, the SIM serial number and whether a SIM is present, from
 * the TelephonyManager that SystemServices returns for the WebView's context. Each method looks
 * the manager up again; nothing is cached.
 */
package com.dalrivo.framework.webbridge;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dalrivo.framework.SystemServices;

class TelephonyBridge {
    private final WebView webView;

    TelephonyBridge(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public String getDeviceId() {
        Context context = webView.getContext();
        TelephonyManager telephonyManager = SystemServices.getTelephonyManager(context);
        // Requires the phone-state permission; without it the platform throws SecurityException,
        // which is not caught here.
        return telephonyManager.getDeviceId();
    }

    @JavascriptInterface
    public String getSimSerialNumber() {
        Context context = webView.getContext();
        TelephonyManager telephonyManager = SystemServices.getTelephonyManager(context);
        return telephonyManager.getSimSerialNumber();
    }

    @JavascriptInterface
    public boolean hasIccCard() {
        Context context = webView.getContext();
        TelephonyManager telephonyManager = SystemServices.getTelephonyManager(context);
        return telephonyManager.hasIccCard();
    }
}
