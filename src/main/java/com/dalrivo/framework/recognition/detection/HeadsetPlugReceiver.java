/*
 * Reacts to wired headset plug broadcasts by logging each one and routing it by headset name.
 * Names in the known set update saved state. On the first event seen by the process, an unplug of
 * the default headset turns the switch on and is reported as unplugged again through
 * WiredDeviceHelper. Other names, unless the broadcast carries the from_smartkey extra, are saved
 * with their mic flag. A plug of such a name starts a resolve activity, while an unplug turns the
 * switch off and destroys every open session.
 */
package com.dalrivo.framework.recognition.detection;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.input.Session;
import com.dalrivo.framework.input.SessionManager;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

public class HeadsetPlugReceiver extends BroadcastReceiver {

    /**
     * Registration filter for headset plug broadcasts, set to the highest priority value an
     * IntentFilter accepts.
     */
    public static final IntentFilter intentFilter;

    static {
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        intentFilter.setPriority(Integer.MAX_VALUE);
    }

    private final static SmartLogger log = LoggerFactory2.getLogger(HeadsetPlugReceiver.class);

    /**
     * Process-wide flag that stays true until the first broadcast with extras arrives; it is read
     * outside the lock below and cleared inside it.
     */
    private static boolean firstEvent = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Missing extras default to 0, which means unplugged and no microphone.
            int state = intent.getIntExtra("state", 0);
            int microphone = intent.getIntExtra("microphone", 0);
            String name = intent.getStringExtra("name");

            // Captures the first-event status before the flag is cleared, so the startup branch
            // below can run only for that first delivery.
            boolean first = firstEvent;
            synchronized (HeadsetPlugReceiver.class) {
                if (firstEvent) {
                    firstEvent = false;
                }
            }

            log.logLine(name + ":" + state + ":" + microphone);

            // Known names take this branch, but its nested unplug handling fires only when the
            // name is also SmartKey's default headset name.
            if (WiredDeviceHelper.isKnownHeadset(name)) {
                if (WiredDeviceHelper.isDefaultHeadset(name)) {
                    SmartKey.saveHeadsetState(state, name);
                    // On the first event, an unplugged default headset turns the switch on and is
                    // reported as unplugged with its mic flag, and processing stops there.
                    if (first && state == 0) {
                        SmartKey.setSwitch(true);
                        WiredDeviceHelper.setHeadsetUnplugged(microphone);
                        return;
                    }
                }
            } else if (!extras.containsKey("from_smartkey")) {
                SmartKey.saveHeadsetStateWithMic(state, name, microphone);
                if (state != 0) {
                    log.logFormat("headset[%s] plugged\n", name);
                    // Passes the plug details to whichever activity handles the custom
                    // HEADSET_RESOLVE action, in a fresh task kept out of recents.
                    Intent i = new Intent();
                    i.putExtra("name", name);
                    i.putExtra("state", state);
                    i.putExtra("microphone", microphone);
                    i.setAction("com.dalrivo.intent.action.HEADSET_RESOLVE");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    try {
                        context.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // If no activity handles that action, the failure is only logged.
                        log.logThrowableLine(e);
                    }
                } else {
                    if (!WiredDeviceHelper.isKnownHeadset(name)) {
                        log.logFormat("headset[%s] unplugged\n", name);
                        SmartKey.setSwitch(false);

                        // An unplug of an unknown headset tears down every session that
                        // SessionManager holds.
                        Session[] sessions = SessionManager.getInstance().getSessions();

                        for (Session session : sessions) {
                            session.destroy();
                        }
                    }
                }
            }
        }
    }
}
