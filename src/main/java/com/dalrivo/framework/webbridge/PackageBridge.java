/*
 * Exposes package queries, APK installation and app launching to page script, backed by
 * PackageUtil and activity intents started on the WebView's context. A receiver registered in the
 * constructor calls the page's global onPackageAdded with each newly installed package name, and
 * finalize unregisters it. getInstalledApplications reports name, version code, version name and
 * label for each installed app on the chosen side of a flag mask.
 */
package com.dalrivo.framework.webbridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dalrivo.framework.util.PackageUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包管理相关接口。
 */
@SuppressWarnings("unused")
class PackageBridge {

    private final WebView webView;

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_REPLACING is true when an existing package is reinstalled, so updates are
            // ignored and only first-time installs reach the page.
            if (intent == null ||
                    !Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ||
                    intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            // The data is a package: URI, so its scheme-specific part is the bare name, e.g.
            // package:com.example.app gives com.example.app.
            String packageName = intent.getData().getSchemeSpecificPart();
            webView.loadUrl("javascript:onPackageAdded('" + packageName + "')");
        }
    };

    PackageBridge(WebView webView) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The "package" scheme is needed for the filter to match, since these broadcasts carry a
        // package: data URI.
        filter.addDataScheme("package");
        // Assigned before registering because the receiver reads webView when a broadcast arrives.
        this.webView = webView;
        this.webView.getContext().registerReceiver(packageReceiver, filter);

    }

    @Override
    protected void finalize() throws Throwable {
        webView.getContext().unregisterReceiver(packageReceiver);
        super.finalize();
    }

    @JavascriptInterface
    public String getInstalledApplications(int flags, boolean include) {
        JSONArray array = new JSONArray();
        // The list is always fetched with 0; the flags argument only filters the results.
        List<ApplicationInfo> applicationInfos = PackageUtil.getInstalledApplications2(0);
        for (ApplicationInfo applicationInfo : applicationInfos) {
            // flags is a mask tested against each app's flags and include picks which side to
            // keep: with flags = ApplicationInfo.FLAG_SYSTEM (1) and include true only system apps
            // are listed, with include false only the rest.
            boolean isSystemApp = (applicationInfo.flags & flags) != 0;
            if (isSystemApp == include) {
                JSONObject object = new JSONObject();
                String packageName = applicationInfo.packageName;
                PackageInfo packageInfo = PackageUtil.getPackageInfo2(packageName);
                // Each field is put separately so a failing put drops only that field, not the
                // whole entry.
                try {
                    object.put("packageName", packageInfo.packageName);
                } catch (JSONException e) {
                }
                try {
                    object.put("versionCode", packageInfo.versionCode);
                } catch (JSONException e) {
                }
                try {
                    object.put("versionName", packageInfo.versionName);
                } catch (JSONException e) {
                }
                try {
                    object.put("label", PackageUtil.getApplicationLabel(packageName));
                } catch (JSONException e) {
                }
                array.put(object);
            }
        }
        return array.toString();
    }

    @JavascriptInterface
    public int getVersionCode(String packageName) {
        return PackageUtil.getVersionCode(packageName);
    }

    @JavascriptInterface
    public String getVersionName(String packageName) {
        return PackageUtil.getVersionName(packageName);
    }

    @JavascriptInterface
    public boolean hasInstalled(String packageName) {
        return PackageUtil.isInstalled(packageName);
    }

    @JavascriptInterface
    public void install(String filepath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the WebView's context need not be an activity; a failing
        // start is only printed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse(filepath), "application/vnd.android.package-archive");
        try {
            webView.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void launch(String packageName) {
        // First tries an implicit launcher intent limited to the package.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(packageName);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            webView.getContext().startActivity(intent);
        } catch (Exception e) {
            // On failure, retries with each launcher activity named explicitly and stops at the
            // first one that starts; if none start, nothing is reported to the page.
            List<ResolveInfo> launchers = PackageUtil.getLauncherActivities(packageName);
            for (ResolveInfo info : launchers) {
                intent.setClassName(packageName, info.activityInfo.name);
                try {
                    webView.getContext().startActivity(intent);
                    break;
                } catch (Exception ex) {
                }
            }
        }
    }
}
