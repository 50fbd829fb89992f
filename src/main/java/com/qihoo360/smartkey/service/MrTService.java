/*
 * Runs the recognition service with a notification built by the helper, and removes a media button
 * receiver registration for this package on each start command.
 */
package com.qihoo360.smartkey.service;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;

import com.belmelia.plugin.notification.NotificationHelper;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.recognition.SmartKeyService;

public class MrTService extends SmartKeyService {

    @Override
    protected Notification createNotification() {
        Notification notification = NotificationHelper.buildNotification(this);
        return notification;
    }

    private ComponentName mComponentName;

    @Override
    public void onCreate() {
        super.onCreate();
        String pkg = getPackageName();
        // Android calls onCreate before onStartCommand, so this name is set before the unregister
        // call uses it.
        mComponentName = new ComponentName(pkg,
                pkg + ".receiver.MediaButtonReceiver");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Any failure here is ignored, so the start command still proceeds.
            SystemServices.getAudioManager(this).unregisterMediaButtonEventReceiver(
                    mComponentName);
        } catch (Exception e) {
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
