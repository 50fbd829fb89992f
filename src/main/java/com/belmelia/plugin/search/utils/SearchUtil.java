/*
 * Logging helpers that tag each message with the calling class's simple name, method and line,
 * plus a helper that starts a service in another package with fixed extras. Logging is gated by
 * static flags, and only the debug and error flags are read here.
 */
package com.belmelia.plugin.search.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class SearchUtil {
    public static String logPrefix = "";
    public static boolean debugEnabled = true;
    public static boolean errorEnabled = true;
    public static boolean infoEnabled = true;
    public static boolean warnEnabled = true;
    public static boolean verboseEnabled = true;
    public static boolean traceEnabled = true;

    /**
     * The frame of the code that called the logging method. The index counts from this method's
     * own frame and assumes one logging method sits between this call and the code being
     * reported; a different call depth logs the wrong frame.
     */
    public static StackTraceElement callerElement()
    {
        return new Throwable().getStackTrace()[2];
    }

    private static String formatElement(StackTraceElement stack) {
        String className = stack.getClassName();
        className = className.substring(className.lastIndexOf(".") + 1);
        String format = String.format("%s[%s, %d]", className, stack.getMethodName(), stack.getLineNumber());
        if(!TextUtils.isEmpty(logPrefix))
            format = logPrefix + ":" + format;
        return format;
    }

    public static void startPopupSwitchService(Context context, String key) {
        try {
            Intent intent = new Intent();
            ComponentName component = new ComponentName("com.qihoo360.launcher",
                    "com.qihoo360.launcher.features.popupswitcher.PopupSwitchService");

            intent.setComponent(component);
            intent.putExtra("key", "widget.search");
            intent.putExtra("PopupSwitchServiceMotion", "MOTION_STAT");
            intent.putExtra("sub_key", key);

            // Failures to start the service, such as an unresolvable component or a security
            // error, are printed and swallowed, so callers never see them.
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logError(Exception ex){
        if(!errorEnabled) return;
        // Concatenating with an empty string logs the exception's toString, or the text null for a
        // null argument.
        Log.e(formatElement(callerElement()), ""+ex);
    }

    public static void logDebug(String message){
        if(!debugEnabled) return;
        Log.d(formatElement(callerElement()), message);
    }
}
