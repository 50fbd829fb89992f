/*
 * Watches outgoing-call and phone-state broadcasts. When a call is dialled out, or when the phone
 * rings while the switch is on, it reports the headset as unplugged using the saved mic state. The
 * off-hook and idle states are only logged.
 */
package com.dalrivo.framework.recognition.detection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

public class PhoneStateReceiver extends BroadcastReceiver {

    /**
     * Filter that matches both actions handled in onReceive.
     */
    public static final IntentFilter intentFilter;

    static {
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    }

    private final static SmartLogger log = LoggerFactory2.getLogger(PhoneStateReceiver.class);

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        TelephonyManager tm = SystemServices.getTelephonyManager(context);

        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            handleCall();
        } else {
            // The call state comes from TelephonyManager, not from the broadcast's own state
            // extra, so it reflects the state at the moment this runs.
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    handleCall();

                    // The number is only logged; a missing extra logs as "null".
                    String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    log.logLine("Incomming call:" + number);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    log.logLine("CALL_STATE_OFFHOOK");
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    log.logLine("CALL_STATE_IDLE");
                    break;
            }
        }
    }

    /**
     * Acts only while the switch is on, and passes the saved mic flag so the unplug report matches
     * the headset type.
     */
    private void handleCall() {
        if (SmartKey.isSwitchOn()) {
            WiredDeviceHelper.setHeadsetUnplugged(SmartKey.getHeadsetMicState());
        }
    }
}
