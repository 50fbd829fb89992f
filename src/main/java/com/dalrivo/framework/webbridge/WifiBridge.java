/*
 * Reads Wi-Fi connection details for page script through the WifiManager from SystemServices,
 * switching Wi-Fi on first if it is off. Any exception, including one from enabling Wi-Fi, makes
 * the method return null.
 */
package com.dalrivo.framework.webbridge;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dalrivo.framework.SystemServices;

class WifiBridge {
    private WebView webView;

    WifiBridge(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public String getIpAddress() {
        Context context = webView.getContext();
        WifiManager wifiManager = SystemServices.getWifiManager(context);
        try {
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();
            // getIpAddress packs the IPv4 address lowest byte first, so splitting it in this order
            // keeps address order: for example, ip 0x0100A8C0 gives bytes C0 A8 00 01, which toHex
            // then turns into a string.
            return DigestBridge.toHex(new byte[] {(byte)(ip & 0xFF), (byte)((ip >> 8) & 0xFF), (byte)((ip >> 16) & 0xFF), (byte)((ip >> 24) & 0xFF)});
        } catch (Exception e) {
            return null;
        }
    }

    @JavascriptInterface
    public String getMacAddress() {
        Context context = webView.getContext();
        WifiManager wifiManager = SystemServices.getWifiManager(context);
        try {
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return wifiInfo.getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }
}
