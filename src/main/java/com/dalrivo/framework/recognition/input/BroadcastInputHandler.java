/*
 * Forwards media-button broadcasts from AVRCP devices to other apps' receivers and never yields a
 * gesture itself. InputDispatcher asks accepts first, then calls handle, which always ends by
 * throwing UnknownInputException so the dispatcher moves on to its next handler.
 */
package com.dalrivo.framework.recognition.input;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.InputDevice;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.recognition.Gesture;

import java.util.List;

public class BroadcastInputHandler implements InputHandler {

    @Override
    public Gesture handle(final Context context, final Intent intent) throws UnknownInputException {
        Context currCntext = SmartKey.getInstance();

        String packageName = currCntext.getPackageName();

        final PackageManager packageManager = currCntext.getPackageManager();

        // Works on a copy with the component cleared, so the query resolves by intent filter
        // rather than to one named receiver, and the caller's intent stays untouched.
        Intent launchIntent = new Intent(intent);
        launchIntent.setComponent(null);
        List<ResolveInfo> rinfos = packageManager.queryBroadcastReceivers(launchIntent, 0);
        for (ResolveInfo rinfo : rinfos) {
            String infoPackage = rinfo.activityInfo.packageName;
            String infoName = rinfo.activityInfo.name;

            if (!infoPackage.equals(packageName)) {// 排除自己
                // Each send targets one receiver explicitly by reusing the same copy with a new
                // component.
                launchIntent.setComponent(new ComponentName(infoPackage, infoName));
                currCntext.sendBroadcast(launchIntent);
            }
        }

        throw new UnknownInputException(intent.toString());
    }

    @Override
    public boolean accepts(InputDevice device) {
        if (device == null) {
            return false;
        }

        if ("AVRCP".equalsIgnoreCase(device.getName())) {
            return true;
        }

        return false;
    }
}
