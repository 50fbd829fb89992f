/*
 * Reports wired headset connection changes to the system under a given name, and checks names
 * against the default name and a fixed known set. applyWiredState picks one of two reflective
 * routes by API level. Below Jelly Bean it sends a sticky ACTION_HEADSET_PLUG broadcast tagged
 * from_smartkey; otherwise it calls AudioManager's hidden setWiredDeviceConnectionState. Any
 * failure is logged and swallowed.
 */
package com.dalrivo.framework.recognition.detection;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class WiredDeviceHelper {

    private final static SmartLogger log = LoggerFactory2.getLogger(WiredDeviceHelper.class);

    private static final Set<String> knownHeadsets = new HashSet<String>();
    static {
        knownHeadsets.add("headset-zhijian-artificial");
        knownHeadsets.add("klick-headset");
    }

    private WiredDeviceHelper() {
    }

    /**
     * Reports the default headset name as plugged (state 1).
     */
    public static void setHeadsetPlugged(int hasMic) {
        applyWiredState(SmartKey.getAnnotatedName(), 1, hasMic);
    }

    /**
     * state is 1 for plugged and 0 for unplugged. A microphone value of 0 selects device type 8,
     * and any other value selects type 4; for example, (name, 0, 1) calls
     * setWiredDeviceConnectionState(4, 0, name).
     */
    @SuppressWarnings("deprecation")
    public static void applyWiredState(String name, int state, int microphone) {
        AudioManager audioManager = SystemServices.getAudioManager(SmartKey.getInstance());

        log.logLine("setWiredDeviceConnectionState(" + name + ", " + state + ", " + microphone);

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                Intent i = new Intent();
                i.putExtra("name", name);
                i.putExtra("state", state);
                i.putExtra("microphone", microphone);
                i.putExtra("from_smartkey", 1);
                // Delivered only to dynamically registered receivers; the from_smartkey extra lets
                // HeadsetPlugReceiver skip this echo for unknown names.
                i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                i.setAction(Intent.ACTION_HEADSET_PLUG);

                Class<?> servicemanager = Class.forName("android.app.ActivityManagerNative");
                Method broadcastStickyIntent = servicemanager.getMethod("broadcastStickyIntent", Intent.class, String.class);
                broadcastStickyIntent.setAccessible(true);
                broadcastStickyIntent.invoke(servicemanager, i, null);
            } else {
                Method method = audioManager.getClass().getMethod("setWiredDeviceConnectionState", int.class, int.class, String.class);
                method.setAccessible(true);

                // 8: wired headphone (no mic), 4: wired headset
                method.invoke(audioManager, microphone == 0 ? 8 : 4, state, name);
            }
        } catch (Throwable e) {
            log.logThrowableLine(e);
        }
    }

    /**
     * Exact, case-sensitive match against SmartKey's default headset name.
     */
    public static boolean isDefaultHeadset(String name) {
        return SmartKey.getAnnotatedName().equals(name);
    }

    public static void setHeadsetUnplugged(int microphone) {
        applyWiredState(SmartKey.getAnnotatedName(), 0, microphone);
    }

    /**
     * Exact-match lookup in the fixed set; a null name returns false.
     */
    public static boolean isKnownHeadset(String name) {
        return knownHeadsets.contains(name);
    }
}
