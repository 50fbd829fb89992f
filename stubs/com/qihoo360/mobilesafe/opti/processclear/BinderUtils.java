/*
 * Stand-in for the package-manager helpers of the process-clear library that ProcessClear was
 * taken from, which can't be had here: they ask the package manager directly.
 */
package com.qihoo360.mobilesafe.opti.processclear;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class BinderUtils {

	public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags) throws PackageManager.NameNotFoundException {
		return pm.getPackageInfo(packageName, flags);
	}

	public static List<ResolveInfo> queryIntentActivities(PackageManager pm, Intent intent, int flags) {
		return pm.queryIntentActivities(intent, flags);
	}

	public static List<ApplicationInfo> getInstalledApplications(PackageManager pm, int flags) {
		return pm.getInstalledApplications(flags);
	}
}
