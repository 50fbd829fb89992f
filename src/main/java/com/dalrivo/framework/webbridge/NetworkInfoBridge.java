/*
 * Lets page JavaScript read Android connectivity state as JSON text. The ConnectivityManager is
 * fetched once from the WebView's context at construction and used by both bridge methods. Each
 * method looks up a NetworkInfo, copies its fields into a JSONObject under the same ten keys, and
 * returns the serialised string. When there is no NetworkInfo it returns null instead.
 */
package com.dalrivo.framework.webbridge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.log.SmartLogger;

import org.json.JSONException;
import org.json.JSONObject;

class NetworkInfoBridge {

    private static final SmartLogger logger = com.dalrivo.framework.log.LoggerFactory2
            .getLogger(NetworkInfoBridge.class);

    /**
     * Resolved in the constructor, so every call reuses the same manager instead of looking up the
     * service again.
     */
    private final ConnectivityManager connectivityManager;
    private final WebView webView;

    public NetworkInfoBridge(WebView webView) {
        final Context context = webView.getContext();
        this.webView = webView;
        this.connectivityManager = SystemServices.getConnectivityManager(context);
    }

    /**
     * @see ConnectivityManager#getActiveNetworkInfo()
     */
    @JavascriptInterface
    public String getActiveNetworkInfo() {
        // Null here means the device has no active network, and the page then receives null
        // instead of a JSON object.
        NetworkInfo info = this.connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            final JSONObject result = new JSONObject();
            // Each put has its own try block, so a field that fails is logged and left out while
            // the rest are still written.
            try {
                result.put("type", info.getType());
            } catch (JSONException e) {
                logger.logThrowableLine(e);
            }
            try {
                result.put("typeName", info.getTypeName());
            } catch (JSONException e) {
                logger.logThrowableLine(e);
            }
            try {
                result.put("subtype", info.getSubtype());
            } catch (JSONException e) {
                logger.logThrowableLine(e);
            }
            try {
                // org.json removes a key when put is given null, so extraInfo is missing from the
                // output when the platform reports none; reason below behaves the same way.
                result.put("extraInfo", info.getExtraInfo());
            } catch (JSONException e) {
                logger.logThrowableLine(e);
            }
            try {
                result.put("available", info.isAvailable());
            } catch (JSONException e) {
                logger.logThrowableLine(e);
            }
            try {
                result.put("connected", info.isConnected());
            } catch (JSONException e) {
                logger.logThrowableLine(e);
            }
            try {
                result.put("failover", info.isFailover());
            } catch (JSONException e) {
                logger.logThrowableLine(e);
            }
            try {
                result.put("roaming", info.isRoaming());
            } catch (JSONException e) {
                logger.logThrowableLine(e);
            }
            try {
                result.put("reason", info.getReason());
            } catch (JSONException e) {
                logger.logThrowableLine(e);
            }
            try {
                // The state is sent as the enum ordinal instead of its name, so its number depends
                // on the declaration order of NetworkInfo.State and scripts must compare numbers.
                result.put("state", info.getState().ordinal());
            } catch (JSONException e) {
                logger.logThrowableLine(e);
            }
            // The JSON is serialised here because the bridge returns a string for the page to
            // parse.
            return result.toString();
        }
        return null;
    }

    /**
     * @see ConnectivityManager#getNetworkInfo(int)
     */
    @JavascriptInterface
    public String getNetworkInfo(int networkType) {
        // The numeric type comes from the script as an int. Null is returned when the device does
        // not report a network of that type, and the page sees null.
        NetworkInfo info = this.connectivityManager.getNetworkInfo(networkType);
        if (info != null) {
            final JSONObject result = new JSONObject();
            try {
                // Builds the same keys, in the same order and with the same per-field error
                // handling, as getActiveNetworkInfo, so scripts can read both results the same
                // way.
                result.put("type", info.getType());
            } catch (JSONException e) {
                logger.logThrowableLine(e);
            }
            try {
                result.put("typeName", info.getTypeName());
            } catch (JSONException e) {
                logger.logThrowableLine(e);
            }
            try {
                result.put("subtype", info.getSubtype());
            } catch (JSONException e) {
                logger.logThrowableLine(e);
            }
            try {
                result.put("extraInfo", info.getExtraInfo());
            } catch (JSONException e) {
                logger.logThrowableLine(e);
            }
            try {
                result.put("available", info.isAvailable());
            } catch (JSONException e) {
                logger.logThrowableLine(e);
            }
            try {
                result.put("connected", info.isConnected());
            } catch (JSONException e) {
                logger.logThrowableLine(e);
            }
            try {
                result.put("failover", info.isFailover());
            } catch (JSONException e) {
                logger.logThrowableLine(e);
            }
            try {
                result.put("roaming", info.isRoaming());
            } catch (JSONException e) {
                logger.logThrowableLine(e);
            }
            try {
                result.put("reason", info.getReason());
            } catch (JSONException e) {
                logger.logThrowableLine(e);
            }
            try {
                // Uses the same ordinal encoding as getActiveNetworkInfo, so a state number means
                // the same thing from either method.
                result.put("state", info.getState().ordinal());
            } catch (JSONException e) {
                logger.logThrowableLine(e);
            }
            return result.toString();
        }
        return null;
    }
}
