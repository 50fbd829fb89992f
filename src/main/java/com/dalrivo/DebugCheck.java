/*
 * Reports whether the running app package has the debuggable flag set, and also answers true when
 * the package lookup fails.
 */
package com.dalrivo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

import com.dalrivo.framework.SmartKey;

public final class DebugCheck {
    
    public static boolean isDebuggable() {
        try {
            SmartKey smartKey = SmartKey.getInstance();
            PackageInfo packageInfo = smartKey.getPackageManager().getPackageInfo(
                    smartKey.getPackageName(), 0);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
        } catch (NameNotFoundException e) {
            // The app cannot find its own package info, so the check leans toward reporting a
            // debug build.
            return true;
        }
        return false;
    }
}
