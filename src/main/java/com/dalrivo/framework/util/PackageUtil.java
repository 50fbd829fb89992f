/*
 * Looks up facts about installed packages through the PackageManager of the SmartKey context.
 * Activity-level lookups resolve an explicit intent for the named class and fall back to the
 * application-level icon or label, which in turn rely on getPackageInfo2. A missing package gives
 * null, false, an empty string, 0 or an empty list depending on the method, rather than an
 * exception. Each call queries afresh and nothing is cached.
 */
package com.dalrivo.framework.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.dalrivo.framework.SmartKey;

import java.util.List;

/**
 * 包的工具类
 */

public final class PackageUtil {
    /**
     * 获取指定的包图标
     */
    public static Drawable getIcon(String packageName, String className) {
        Context context = SmartKey.getInstance();
        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        // An explicit intent resolves to at most the named activity, so the first entry is that
        // activity; the list is empty when that class is not found in that package.
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        if (apps != null && !apps.isEmpty()) {
            return apps.get(0).activityInfo.loadIcon(pm);
        }
        // Falls back to the application icon, which is null if the package is not installed.
        return getApplicationIcon(packageName);
    }

    /**
     * 获取本地应用列表
     */
    public static List<ApplicationInfo> getInstalledApplications2(int flags) {
        Context context = SmartKey.getInstance();
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getInstalledApplications(flags);
    }

    /**
     * 检查指定的apk是否安装到android
     *
     * @param packageName 测试包名
     * @return 是否安装
     */
    public static boolean isInstalled(String packageName) {
        Context context = SmartKey.getInstance();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // An absent package throws NameNotFoundException, which is mapped to false.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            return false;
        }
        return packageInfo != null;
    }

    /**
     * 获取版本名称
     */
    public static String getVersionName(String packageName) {
        Context context = SmartKey.getInstance();
        PackageManager packageManager = context.getPackageManager();
        try {
            // Any exception, including a missing package, yields an empty string rather than null.
            return packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取指定的ACTIVITY的名称
     */
    public static String getLabel(String packageName, String className) {
        Context context = SmartKey.getInstance();
        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        if (apps != null && !apps.isEmpty()) {
            // Wrapped in String.valueOf because loadLabel returns a CharSequence.
            return String.valueOf(apps.get(0).activityInfo.loadLabel(pm));
        }

        // Falls back to the application label, which is null when the package is not installed.
        return getApplicationLabel(packageName);
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode(String packageName) {
        Context context = SmartKey.getInstance();
        PackageManager packageManager = context.getPackageManager();
        try {
            // Any failure, including a missing package, yields 0.
            return packageManager.getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 检查指定的apk是否有桌面入口
     *
     * @param packageName 测试包名
     * @return 是否包含桌面入口
     */
    public static boolean hasLauncherActivity(String packageName) {
        List<ResolveInfo> resolveInfos = getLauncherActivities(packageName);
        // True when at least one MAIN/LAUNCHER activity exists in the package; a null list counts
        // as none.
        return (resolveInfos != null && !resolveInfos.isEmpty());
    }

    /**
     * 获取指定应用程序的桌面入口的Activity列表
     */
    public static List<ResolveInfo> getLauncherActivities(String packageName) {
        Context context = SmartKey.getInstance();
        PackageManager packageManager = context.getPackageManager();

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // setPackage limits matching to that one package; with the action and category this finds
        // the activities shown on the home screen.
        resolveIntent.setPackage(packageName);

        return packageManager.queryIntentActivities(resolveIntent, 0);
    }

    public static Drawable getApplicationIcon(String packageName) {
        Context context = SmartKey.getInstance();
        PackageManager pm = context.getPackageManager();

        PackageInfo info = getPackageInfo2(packageName);
        if (info != null) {
            // Uses the icon declared on the application, not on any one activity.
            return pm.getApplicationIcon(info.applicationInfo);
        }
        return null;
    }

    public static String getApplicationLabel(String packageName) {
        Context context = SmartKey.getInstance();
        PackageManager pm = context.getPackageManager();

        PackageInfo info = getPackageInfo2(packageName);
        if (info != null) {
            return String.valueOf(pm.getApplicationLabel(info.applicationInfo));
        }
        return null;
    }

    public static PackageInfo getPackageInfo2(String packageName) {
        Context context = SmartKey.getInstance();

        PackageInfo info = null;
        try {
            // Flags 0 fetch only basic package data; a missing package leaves info null.
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            // return null.
        }
        return info;
    }
}
