/*
 * Parses a console message from a web page and tries to open a native app from the JSON it
 * carries. handleSchemeUrl checks the message prefix and token and stores the context.
 * handleJsonResponse then reads the URLs and package name into fields and prefers app_url over
 * pkg_name. On failure the stored webUrl and leidianUrl are passed to the callback's fallback. The
 * context must be set by handleSchemeUrl before either launch path runs.
 */
package com.belmelia.plugin.search.web;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenAppHandler  {

    private Context context;

    private String appUrl;
    private String webUrl;
    private String leidianUrl;
    private String packageName;

    /**
     * Stays null unless assigned elsewhere, and each use checks for null first.
     */
    private OpenAppCallback callback;

    private void handleJsonResponse(String jsonText) {
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            appUrl = jsonObject.optString("app_url","");
            webUrl = jsonObject.optString("web_url","");
            leidianUrl = jsonObject.optString("leidian_url","");
            // The fallback URLs are stored before launching so the catch blocks in both launch
            // paths can pass them to onFallback.
            packageName = jsonObject.optString("pkg_name","");

            // When neither app_url nor pkg_name is present, nothing is launched and no callback
            // fires.
            if(!TextUtils.isEmpty(appUrl)) {
                launchUri(appUrl);
            } else if(!TextUtils.isEmpty(packageName)) {
                launchPackage(packageName);
            }
        } catch (JSONException e) {
            if(callback!=null) {
                callback.onError(e.toString());
            }
        }
    }

    private boolean launchUri(String uri) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // NEW_TASK is needed because the context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            if(callback != null) {
                callback.onOpened();
            }
            return true;

        } catch (Exception e) {

            if (callback != null) {
                callback.onFallback(webUrl, leidianUrl);
            }

            Log.d("OpenApp Util", "app not found");

            return false;
        }
    }

    public void handleSchemeUrl(Context context, String message) {
        // The message must contain the token that WebViewInjector exposes to pages as mse_token.
        // It must also begin with the scheme prefix, so other console output is ignored.
        if (message.contains(TokenProvider.getToken()) && message.startsWith("$web_app#scheme_url:")) {
            try {
                this.context = context;
                Log.d("OpenAppUtils", "console = " + message);
                // Splitting on "{" with exactly two parts required means JSON holding any nested
                // object or a brace in a value is ignored silently.
                String[ ] array = message.split("\\{");
                if (array.length== 2) {
                    handleJsonResponse("{" + array[ 1] );
                }
            } catch (Exception e) {
                if(callback!=null) {
                    callback.onError(e.toString());
                }
            }
        }
    }

    /**
     * If handleSchemeUrl has not set context, or the package has no launch intent, the exception
     * path reports fallback. Unlike launchUri, a successful launch does not call onOpened.
     */
    public void launchPackage(String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } catch (Exception e) {

            if (callback != null) {
                callback.onFallback(webUrl, leidianUrl);
            }
        }
    }

    public interface OpenAppCallback {
        void onOpened();
        void onFallback(String webUrl, String leidianUrl );
        void onError(String msg);
    }
}
