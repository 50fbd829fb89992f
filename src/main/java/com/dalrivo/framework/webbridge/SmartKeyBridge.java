/*
 * Exposes app switches, version and headset data, device queries and intent launching to
 * JavaScript in a WebView, through methods marked @JavascriptInterface. Most calls forward
 * straight to SmartKey, either to its static methods or to its singleton, so the page works
 * directly on SmartKey's values. Device queries are grouped into sub-bridge objects created once
 * in the constructor, and their getters hand script the same instance each time. Each sub-bridge
 * resolves its Context from the shared WebView only when called. startActivity and startService
 * take a JSON string that buildIntent turns into an Intent, so the page can describe intents as
 * plain objects.
 */
package com.dalrivo.framework.webbridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartKeyBridge {
    private static final SmartLogger log = LoggerFactory2.getLogger(SmartKeyBridge.class);
    /**
     * Held for its Context, which finish, getPackageName and the intent launchers fetch on every
     * call, so they use whatever Context the view has at that moment.
     */
    private final WebView webView;
    private final NetworkInfoBridge connectivityBridge;
    private final DownloadBridge downloadBridge;
    private final BuildInfoBridge systemPropertiesBridge;
    private final PackageBridge packageManagerBridge;
    private final TelephonyBridge telephonyBridge;
    private final WifiBridge wifiBridge;
    private final SystemSettingsBridge systemSettingsBridge;
    private final DigestBridge messageDigestBridge;

    /**
     * Each sub-bridge is built once here around this WebView, so repeated get* calls from script
     * return the same object.
     */
    public SmartKeyBridge(Context context, WebView webView) {
        this.webView = webView;
        this.connectivityBridge = new NetworkInfoBridge(webView);
        this.downloadBridge = new DownloadBridge(webView);
        this.systemPropertiesBridge = new BuildInfoBridge(webView);
        this.packageManagerBridge = new PackageBridge(webView);
        this.telephonyBridge = new TelephonyBridge(webView);
        this.wifiBridge = new WifiBridge(webView);
        this.systemSettingsBridge = new SystemSettingsBridge(webView);
        this.messageDigestBridge = new DigestBridge(webView);
    }

    // Builds an Intent from a JSON description; keys that are not intent fields become extras.
    private static Intent buildIntent(Context context, String s) {
        // Starts empty: if the string is not a JSON object, the JSONObject constructor throws
        // before any key is read, and this bare Intent is returned after the error is logged.
        Intent intent = new Intent();
        JSONObject object;
        try {
            object = new JSONObject(s);
            Iterator<String> iterator = object.keys();
            // Each key is handled on its own, so a wrong-typed value for a known key, such as
            // "flags":"x", is logged and skipped while the other keys still apply.
            while (iterator.hasNext()) {
                String key = String.valueOf(iterator.next());
                if ("action".equals(key)) {
                    try {
                        intent.setAction(object.getString("action"));
                    } catch (Exception e) {
                        log.logThrowableLine(e);
                        continue;
                    }
                } else if ("className".equals(key)) {
                    try {
                        // The two-argument form resolves the class within this app's own package,
                        // which it takes from the context.
                        intent.setClassName(context, object.getString("className"));
                    } catch (Exception e) {
                        log.logThrowableLine(e);
                        continue;
                    }
                } else if ("flags".equals(key)) {
                    try {
                        // addFlags ORs into any flags already set; outside an Activity, a new
                        // activity needs FLAG_ACTIVITY_NEW_TASK, that is "flags":268435456.
                        intent.addFlags(object.getInt("flags"));
                    } catch (Exception e) {
                        log.logThrowableLine(e);
                        continue;
                    }
                } else if ("category".equals(key)) {
                    try {
                        intent.addCategory(object.getString("category"));
                    } catch (Exception e) {
                        log.logThrowableLine(e);
                        continue;
                    }
                } else if ("type".equals(key)) {
                    try {
                        intent.setType(object.getString("type"));
                    } catch (Exception e) {
                        log.logThrowableLine(e);
                        continue;
                    }
                } else if ("data".equals(key)) {
                    try {
                        intent.setData(Uri.parse(object.getString("data")));
                    } catch (Exception e) {
                        log.logThrowableLine(e);
                        continue;
                    }
                } else if ("dataAndType".equals(key)) {
                    // setData clears any type and setType clears any data, so separate data and
                    // type keys keep only the one visited last; this nested form sets both, e.g.
                    // {"dataAndType":{"data":"...","type":"image/png"}}.
                    try {
                        JSONObject nobj = object.getJSONObject("dataAndType");
                        intent.setDataAndType(Uri.parse(nobj.getString("data")), nobj.getString("type"));
                    } catch (Exception e) {
                        log.logThrowableLine(e);
                        continue;
                    }
                } else if ("package".equals(key)) {
                    try {
                        intent.setPackage(object.getString("package"));
                    } catch (Exception e) {
                        log.logThrowableLine(e);
                        continue;
                    }
                } else {
                    // Other keys become extras typed by the parsed value: {"count":3} adds int 3,
                    // {"ratio":0.5} adds double 0.5 and {"on":true} adds boolean true. Nested
                    // objects and arrays are stored as their JSON text, and JSON null or any other
                    // type adds nothing.
                    Object temp = object.opt(key);
                    if (temp instanceof String) {
                        intent.putExtra(key, (String)temp);
                    } else if (temp instanceof Integer) {
                        intent.putExtra(key, (int)temp);
                    } else if (temp instanceof Long) {
                        intent.putExtra(key, (long)temp);
                    } else if (temp instanceof Float) {
                        intent.putExtra(key, (float)temp);
                    } else if (temp instanceof Byte) {
                        intent.putExtra(key, (byte)temp);
                    } else if (temp instanceof Short) {
                        intent.putExtra(key, (short)temp);
                    } else if (temp instanceof Double) {
                        intent.putExtra(key, (double)temp);
                    } else if (temp instanceof Boolean) {
                        intent.putExtra(key, (boolean)temp);
                    } else if (temp instanceof JSONObject || temp instanceof JSONArray) {
                        intent.putExtra(key, temp.toString());
                    }
                }
            }

        } catch (JSONException e) {
            log.logThrowableLine(e);
        }
        // Returns whatever was built, even after a parse error, and never null.
        return intent;
    }

    @JavascriptInterface
    public void finish() {
        Context context = webView.getContext();
        // Does nothing when the view lives in a non-Activity context, and script gets no sign of
        // whether the page closed.
        if (context instanceof Activity) {
            ((Activity)context).finish();
        }
    }

    @JavascriptInterface
    public int getChannelNumber() {
        SmartKey smartKey = SmartKey.getInstance();
        return smartKey.getVersionCodeByte();
    }

    @JavascriptInterface
    public NetworkInfoBridge getConnectivityManager() {
        return connectivityBridge;
    }

    @JavascriptInterface
    public DownloadBridge getDownloadManager() {
        return downloadBridge;
    }

    @JavascriptInterface
    public int getHeadsetMicroPhone() {
        return SmartKey.getHeadsetMicState();
    }

    @JavascriptInterface
    public String getHeadsetName() {
        return  SmartKey.getSavedHeadsetName();
    }

    @JavascriptInterface
    public int getHeadsetState() {
        return SmartKey.getHeadsetState();
    }

    @JavascriptInterface
    public String getLauncher() {
        // Returns only the class name of the launcher component, without its package.
        return SmartKey.getLauncherComponent().getClassName();
    }

    @JavascriptInterface
    public DigestBridge getMessageDigest() {
        return messageDigestBridge;
    }

    @JavascriptInterface
    public String getMetaData(String key) {
        SmartKey smartKey = SmartKey.getInstance();
        return smartKey.getMetaData(key);
    }

    @JavascriptInterface
    public PackageBridge getPackageManager() {
        return packageManagerBridge;
    }

    @JavascriptInterface
    public String getPackageName() {
        return webView.getContext().getPackageName();
    }

    @JavascriptInterface
    public long getRecognitionTimeout() {
        return SmartKey.getRecognitionTimeout();
    }

    @JavascriptInterface
    public BuildInfoBridge getSystemProperties() {
        return systemPropertiesBridge;
    }

    @JavascriptInterface
    public SystemSettingsBridge getSystemSettings() {
        return systemSettingsBridge;
    }

    @JavascriptInterface
    public TelephonyBridge getTelephonyManager() {
        return telephonyBridge;
    }

    @JavascriptInterface
    public int getVersionCode() {
        SmartKey smartKey = SmartKey.getInstance();
        return smartKey.getVersionCode();
    }

    @JavascriptInterface
    public String getVersionName() {
        SmartKey smartKey = SmartKey.getInstance();
        return smartKey.getVersionName();
    }

    @JavascriptInterface
    public WifiBridge getWifiManager() {
        return wifiBridge;
    }

    @JavascriptInterface
    public boolean isFileLogEnabled() {
        return SmartKey.isFileLogOn();
    }

    @JavascriptInterface
    public boolean isKeepAwakeEnabled() {
        return SmartKey.isKeepAwakeSwitchOn();
    }

    @JavascriptInterface
    public boolean isNotificationEnabled() {
        return SmartKey.isNotificationSwitchOn();
    }

    @JavascriptInterface
    public boolean isPocketModeEnabled() {
        return SmartKey.isPocketModeOn();
    }

    @JavascriptInterface
    public boolean isScreenOn() {
        return SmartKey.isScreenOn3();
    }

    @JavascriptInterface
    public boolean isSwitchOn() {
        return SmartKey.isSwitchOn();
    }

    @JavascriptInterface
    public boolean isVibratorEnabled() {
        return SmartKey.isVibratorSwitchOn();
    }

    @JavascriptInterface
    public void setFileLogEnabled(boolean enabled) {
        SmartKey.setFileLogSwitch(enabled);
    }

    @JavascriptInterface
    public void setKeepAwakeEnabled(boolean enabled) {
        SmartKey.setKeepAwakeSwitch(enabled);
    }

    @JavascriptInterface
    public void setNotificationEnabled(boolean enabled) {
        SmartKey.setNotificationSwitch(enabled);
    }

    @JavascriptInterface
    public void setPocketModeEnabled(boolean enabled) {
        SmartKey.setPocketModeSwitch(enabled);
    }

    @JavascriptInterface
    public void setRecognitionTimeout(long timeout) {
        // The value is passed through as a long with no range check here.
        SmartKey.saveRecognitionTimeout(timeout);
    }


    @JavascriptInterface
    public void setSwitchOn(boolean enabled) {
        SmartKey.setSwitch(enabled);
    }

    @JavascriptInterface
    public void setVibratorEnabled(boolean enabled) {
        SmartKey.setVibratorSwitch(enabled);
    }

    @JavascriptInterface
    public void startActivity(String intent) {
        // The cast holds for Activity and Service contexts. Only ActivityNotFoundException is
        // caught, so other failures propagate out of this method, such as starting from a
        // non-Activity context without the new-task flag.
        ContextWrapper context = (ContextWrapper)webView.getContext();
        try {
            context.startActivity(buildIntent(context, intent));
        } catch (ActivityNotFoundException e) {
            log.logThrowableLine(e);
        }

    }

    @JavascriptInterface
    public void startService(String intent) {
        Context context = webView.getContext();
        try {
            Intent i = buildIntent(context, intent);
            // Added after buildIntent, so it replaces any "original" key the JSON supplied and
            // always carries this class's name.
            i.putExtra("original", SmartKeyBridge.class.getName());
            context.startService(i);
        } catch (Exception e) {
            log.logThrowableLine(e);
        }
    }
}
